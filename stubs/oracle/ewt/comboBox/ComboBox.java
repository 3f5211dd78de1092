/*
 * Stand-in for the maker's combo box, which cannot be had here: a plain AWT Choice, which is
 * never editable.
 */
package oracle.ewt.comboBox;

import java.awt.Choice;

/**
 * A drop-down list of strings.
 */
public class ComboBox extends Choice
{
   /**
    * @param editable ignored; the list cannot be edited
    */
   public ComboBox(boolean editable)
   {
      super();
   }
}
