/*
 * Stand-in for the maker's window helpers, which cannot be had here.
 */
package oracle.ewt.util;

import java.awt.Window;

/**
 * Window placement.
 */
public class WindowUtils
{
   /**
    * Centres a window on its owner, or on the screen when the owner is null or not showing.
    */
   public static void centerWindow(Window window, Window owner)
   {
      window.setLocationRelativeTo(owner);
   }
}
