/*
 * Stand-in for the maker's lightweight checkbox, which cannot be had here: a plain AWT Checkbox.
 * As in AWT, setState fires no item event; callers fire one themselves when they need it.
 */
package oracle.ewt.lwAWT;

import java.awt.Checkbox;

/**
 * A checkbox with a label.
 */
public class LWCheckbox extends Checkbox
{
   public LWCheckbox(String label, boolean state)
   {
      super(label, state);
   }
}
