/*
 * Stand-in for the maker's word-wrapping policy of its text widgets, which cannot be had here.
 * It carries no behaviour; the text area stand-in wraps words by itself.
 */
package oracle.ewt.textWrapper;

/**
 * Wraps lines of text at word boundaries.
 */
public class WordWrapper
{
   private static final WordWrapper s_wrapper = new WordWrapper();

   /**
    * @return the shared word wrapper
    */
   public static WordWrapper getTextWrapper()
   {
      return s_wrapper;
   }
}
