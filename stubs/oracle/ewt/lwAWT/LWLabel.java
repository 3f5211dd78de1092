/*
 * Stand-in for the maker's lightweight label, which cannot be had here: a plain AWT Label.
 */
package oracle.ewt.lwAWT;

import java.awt.Label;

/**
 * A one-line text label.
 */
public class LWLabel extends Label
{
   public LWLabel(String text)
   {
      super(text);
   }
}
