/*
 * Stand-in for the maker's group box, which cannot be had here: a plain AWT container showing a
 * title component, left-aligned, above its content, inside a painted frame.
 */
package oracle.ewt.layout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;

import oracle.ewt.lwAWT.LWContainer;

/**
 * A framed group of components with a title component, such as a checkbox.
 */
public class GroupBoxContainer extends LWContainer
{
   public GroupBoxContainer(Component title, LWContainer content)
   {
      super(new BorderLayout());
      LWContainer top = new LWContainer(new FlowLayout(FlowLayout.LEFT, 0, 0));
      top.add(title);
      add(top, BorderLayout.NORTH);
      add(content, BorderLayout.CENTER);
   }

   public Insets getInsets()
   {
      return new Insets(4, 4, 4, 4);
   }

   public void paint(Graphics g)
   {
      g.setColor(getBackground());
      g.draw3DRect(1, 1, getWidth() - 3, getHeight() - 3, false);
      super.paint(g);
   }
}
