package oracle.sysman.ccr.collector.cmd;

/**
 * Exception class to be thrown by the UpdateCmd class for exceptions encountered 
 * during processing.
 */

public class UpdateCommandException extends CommandException
  {

    public UpdateCommandException(String strMsg)
    {
      super (strMsg);
    }
    
    /**
     * UpdateCmd rewraps its own instances through this form, keeping the cause.
     */
    public UpdateCommandException(String strMsg,
                                  Throwable excp)
    {
      super (strMsg, excp);
    }
  }
