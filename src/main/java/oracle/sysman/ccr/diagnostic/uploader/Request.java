package oracle.sysman.ccr.diagnostic.uploader;

/**
 * Base class of the requests sent to the diagnostic upload server. The request document is
 * the text returned by toString().
 */
public abstract class Request
{
   /**
    * Returns the XML document of this request.
    */
   public abstract String toString();
}
