/*
 * Stand-in for the maker's multi-line label, which cannot be had here: a plain AWT text area,
 * not editable and without scroll bars, which wraps its text.
 */
package oracle.ewt.multiLineLabel;

import java.awt.TextArea;

/**
 * A read-only label whose text wraps onto several lines.
 */
public class MultiLineLabel extends TextArea
{
   public MultiLineLabel(String text)
   {
      super(text, 3, 60, SCROLLBARS_NONE);
      setEditable(false);
   }
}
