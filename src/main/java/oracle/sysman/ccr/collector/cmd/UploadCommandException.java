package oracle.sysman.ccr.collector.cmd;

/**
 * Exception class to be thrown by the UploadCmd class for exceptions encountered 
 * during processing.
 */

public class UploadCommandException extends CommandException
  {

    public UploadCommandException(String strMsg)
    {
      super (strMsg);
    }
    
    /**
     * Keeps the underlying network or lookup failure as the cause.
     */
    public UploadCommandException(String strMsg,
                                  Throwable excp)
    {
      super (strMsg, excp);
    }
    

  }
