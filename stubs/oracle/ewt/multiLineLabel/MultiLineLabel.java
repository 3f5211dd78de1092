/*
 * Stand-in for the maker's multi-line label, which cannot be had here: a plain AWT lightweight
 * component that paints its text wrapped at word boundaries to its current width.
 */
package oracle.ewt.multiLineLabel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Vector;

/**
 * A read-only label whose text wraps onto as many lines as it needs.
 */
public class MultiLineLabel extends Component
{
   private static final int DEFAULT_WIDTH = 400;
   private String m_text;
   private int m_laidWidth = 0;

   public MultiLineLabel(String text)
   {
      m_text = text;
   }

   public String getText()
   {
      return m_text;
   }

   public void setText(String text)
   {
      m_text = text;
      relayout();
   }

   public void setFont(Font font)
   {
      super.setFont(font);
      relayout();
   }

   /**
    * The preferred width is that of the longest line, at most DEFAULT_WIDTH; the preferred height
    * is that of the lines wrapped to the current width (or to DEFAULT_WIDTH before layout).
    */
   public Dimension getPreferredSize()
   {
      FontMetrics fm = getFontMetrics(font());
      int width = 0;
      Vector lines = wrap(fm, Integer.MAX_VALUE);
      for (int i = 0; i < lines.size(); i++)
         width = Math.max(width, fm.stringWidth((String)lines.elementAt(i)));
      int wrapWidth = getWidth() > 0 ? getWidth() : Math.min(width, DEFAULT_WIDTH);
      return new Dimension(Math.min(width, DEFAULT_WIDTH),
                           wrap(fm, wrapWidth).size() * fm.getHeight());
   }

   public Dimension getMinimumSize()
   {
      return getPreferredSize();
   }

   /**
    * A change of width changes the wrapped height, so the window is laid out again.
    */
   public void setBounds(int x, int y, int width, int height)
   {
      super.setBounds(x, y, width, height);
      if (width > 0 && width != m_laidWidth)
      {
         m_laidWidth = width;
         relayout();
      }
   }

   public void paint(Graphics g)
   {
      FontMetrics fm = g.getFontMetrics(font());
      g.setFont(font());
      g.setColor(getForeground());
      Vector lines = wrap(fm, getWidth());
      for (int i = 0; i < lines.size(); i++)
         g.drawString((String)lines.elementAt(i), 0, i * fm.getHeight() + fm.getAscent());
   }

   private Font font()
   {
      Font font = getFont();
      return font != null ? font : new Font("Dialog", Font.PLAIN, 12);
   }

   private void relayout()
   {
      invalidate();
      repaint();
      EventQueue.invokeLater(new Runnable()
      {
         public void run()
         {
            // Invalidated again here: a mark made while the parent was being laid out is
            // cleared when that layout ends.
            invalidate();
            Container top = getParent();
            while (top != null && top.getParent() != null)
               top = top.getParent();
            if (top != null)
               top.validate();
         }
      });
   }

   /**
    * Splits the text at line breaks, then at spaces so that no line is wider than width (a single
    * word wider than that keeps a line to itself).
    */
   private Vector wrap(FontMetrics fm, int width)
   {
      Vector lines = new Vector();
      String[] paragraphs = (m_text == null ? "" : m_text).split("\n", -1);
      for (int p = 0; p < paragraphs.length; p++)
      {
         String[] words = paragraphs[p].split(" ");
         StringBuffer line = new StringBuffer();
         for (int i = 0; i < words.length; i++)
         {
            if (line.length() > 0 && fm.stringWidth(line + " " + words[i]) > width)
            {
               lines.addElement(line.toString());
               line.setLength(0);
            }
            if (line.length() > 0)
               line.append(' ');
            line.append(words[i]);
         }
         lines.addElement(line.toString());
      }
      return lines;
   }
}
