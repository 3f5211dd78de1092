/*
 * Stand-in for the maker's double-buffered dialog, which cannot be had here: a plain AWT Dialog.
 */
package oracle.ewt.lwAWT;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * A dialog owned by a frame; when modal, setVisible(true) blocks until it is hidden.
 */
public class BufferedDialog extends Dialog
{
   public BufferedDialog(Frame owner, String title, boolean modal)
   {
      super(owner, title, modal);
   }
}
