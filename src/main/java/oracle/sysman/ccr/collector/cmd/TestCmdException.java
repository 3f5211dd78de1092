package oracle.sysman.ccr.collector.cmd;

/**
 * Exception class to be thrown by the TestCmd class for exceptions encountered 
 * during processing.
 */

public class TestCmdException extends CommandException
  {
    public TestCmdException(String strMsg)
    {
      super (strMsg);
    }

    /**
     * Keeps the underlying failure as the cause for callers and logs.
     */
    public TestCmdException(String strMsg,
                            Throwable excp)
    {
      super (strMsg, excp);
    }

  }
