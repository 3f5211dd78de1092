/*
 * Stand-in for the maker's push button, which cannot be had here: a plain AWT Button. AWT has no
 * tooltips or grouped button edges, so those settings are ignored.
 */
package oracle.ewt.button;

import java.awt.Button;

/**
 * A push button.
 */
public class PushButton extends Button
{
   public PushButton(String label)
   {
      super(label);
   }

   public void setToolTipValue(String tip)
   {
   }

   public void setLeftmost(boolean leftmost)
   {
   }

   public void setRightmost(boolean rightmost)
   {
   }
}
