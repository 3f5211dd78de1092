/*
 * Stand-in for the maker's push button, which cannot be had here: a plain AWT Button. AWT has no
 * tooltips or grouped button edges, so those settings are only stored.
 */
package oracle.ewt.button;

import java.awt.Button;

/**
 * A push button.
 */
public class PushButton extends Button
{
   private String m_toolTip;
   private boolean m_leftmost;
   private boolean m_rightmost;

   public PushButton(String label)
   {
      super(label);
   }

   public void setToolTipValue(String tip)
   {
      m_toolTip = tip;
   }

   public void setLeftmost(boolean leftmost)
   {
      m_leftmost = leftmost;
   }

   public void setRightmost(boolean rightmost)
   {
      m_rightmost = rightmost;
   }
}
