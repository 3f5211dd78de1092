/*
 * Stand-in for the maker's fixed-width border painter, which cannot be had here: it only holds
 * the border widths.
 */
package oracle.ewt.painter;

import java.awt.Insets;

/**
 * An empty border of fixed widths.
 */
public class FixedBorderPainter
{
   private Insets m_insets;

   public FixedBorderPainter(int top, int left, int bottom, int right)
   {
      m_insets = new Insets(top, left, bottom, right);
   }

   /**
    * @return a copy of the border widths
    */
   public Insets getInsets()
   {
      return (Insets)m_insets.clone();
   }
}
