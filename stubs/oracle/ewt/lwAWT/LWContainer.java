/*
 * Stand-in for the maker's lightweight container of its widget toolkit, which cannot be had
 * here: a plain AWT Panel whose insets may come from a border painter.
 */
package oracle.ewt.lwAWT;

import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Panel;

import oracle.ewt.painter.FixedBorderPainter;

/**
 * A container with an optional fixed border.
 */
public class LWContainer extends Panel
{
   private Insets m_insets = new Insets(0, 0, 0, 0);

   public LWContainer()
   {
      super();
   }

   public LWContainer(LayoutManager layout)
   {
      super(layout);
   }

   /**
    * Uses the painter's border widths as this container's insets.
    */
   public void setBorderPainter(FixedBorderPainter painter)
   {
      m_insets = painter.getInsets();
      invalidate();
   }

   public Insets getInsets()
   {
      return (Insets)m_insets.clone();
   }
}
