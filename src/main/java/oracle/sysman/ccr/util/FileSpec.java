package oracle.sysman.ccr.util;

import java.io.File;

/**
 * File path helper. Builds platform paths from their parts.
 */
public class FileSpec
{
   /**
    * Joins the parts with the platform separator. Null and empty parts are skipped, so a path
    * built from an empty root stays relative, and a part that already ends with a separator
    * gets no second one.
    *
    * @param parts the path parts, in order
    * @return the joined path
    */
   public static String catfile(String[] parts)
   {
      StringBuffer path = new StringBuffer();
      for (int i = 0; i < parts.length; i++)
      {
         if (parts[i] == null || parts[i].length() == 0)
            continue;
         if (path.length() > 0 && !path.toString().endsWith(File.separator))
            path.append(File.separator);
         path.append(parts[i]);
      }
      return path.toString();
   }
}
