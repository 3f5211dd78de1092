/*
 * Stand-in for the maker's scroll box, which cannot be had here: a plain AWT Panel holding its
 * content, which scrolls by itself.
 */
package oracle.ewt.scrolling.scrollBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Panel;

/**
 * Holds one scrolling component.
 */
public class ScrollBox extends Panel
{
   private Component m_content;

   /**
    * @param content the component shown
    * @param horizontal ignored
    * @param vertical ignored
    */
   public ScrollBox(Component content, int horizontal, int vertical)
   {
      super(new BorderLayout());
      m_content = content;
      add(content, BorderLayout.CENTER);
   }

   public Component getContent()
   {
      return m_content;
   }
}
