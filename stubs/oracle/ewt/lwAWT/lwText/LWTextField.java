/*
 * Stand-in for the maker's lightweight text field, which cannot be had here: a plain AWT
 * TextField.
 */
package oracle.ewt.lwAWT.lwText;

import java.awt.TextField;

/**
 * A one-line text field.
 */
public class LWTextField extends TextField
{
   public LWTextField()
   {
      super();
   }

   /**
    * @return the number of characters in the field
    */
   public int getTextLength()
   {
      return getText().length();
   }
}
