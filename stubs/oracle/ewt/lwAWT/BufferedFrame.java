/*
 * Stand-in for the maker's double-buffered frame, which cannot be had here: a plain AWT Frame
 * that is disposed when its window is closed.
 */
package oracle.ewt.lwAWT;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A top-level window.
 */
public class BufferedFrame extends Frame
{
   public BufferedFrame()
   {
      super();
      addWindowListener(new WindowAdapter()
      {
         public void windowClosing(WindowEvent e)
         {
            dispose();
         }
      });
   }
}
