package oracle.sysman.ccr.collector.cmd;

/**
 * CommandException raised for collect failures, optionally carrying a cause.
 */
public class CollectCommandException extends CommandException
{

	/**
	 * @param message Failure message 
	 */
	public CollectCommandException(String message)
	{
		super(message);
	}

	/**
	 * Constructor with underlying cause
	 * @param message
	 * @param cause
	 */
	public CollectCommandException(String message, Throwable cause)
	{
		super(message, cause);
	}

}
