/*
 * Stand-in for the installer host's cursor helper, which cannot be had here.
 */
package oracle.sysman.oii.oiif.oiifm;

import java.awt.Component;
import java.awt.Cursor;

/**
 * Sets the mouse cursor of installer components.
 */
public class OiifmCursorUtil
{
   public static void setCursor(Cursor cursor, Component component)
   {
      component.setCursor(cursor);
   }
}
