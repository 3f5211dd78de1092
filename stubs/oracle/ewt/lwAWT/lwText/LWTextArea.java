/*
 * Stand-in for the maker's lightweight text area, which cannot be had here: a plain AWT TextArea
 * with a vertical scroll bar only, so that its lines wrap at word boundaries.
 */
package oracle.ewt.lwAWT.lwText;

import java.awt.TextArea;

import oracle.ewt.textWrapper.WordWrapper;

/**
 * A multi-line text area.
 */
public class LWTextArea extends TextArea
{
   public LWTextArea()
   {
      super("", 0, 0, SCROLLBARS_VERTICAL_ONLY);
   }

   /**
    * Does nothing: this area always wraps words.
    */
   public void setTextWrapper(WordWrapper wrapper)
   {
   }
}
