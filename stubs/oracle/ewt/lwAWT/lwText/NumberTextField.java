/*
 * Stand-in for the maker's number field, which cannot be had here: a text field that ignores
 * typed characters other than digits.
 */
package oracle.ewt.lwAWT.lwText;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * A text field for a whole number.
 */
public class NumberTextField extends LWTextField
{
   public NumberTextField()
   {
      super();
      addKeyListener(new KeyAdapter()
      {
         public void keyTyped(KeyEvent e)
         {
            char c = e.getKeyChar();
            if (!Character.isDigit(c) && !Character.isISOControl(c))
               e.consume();
         }
      });
   }
}
