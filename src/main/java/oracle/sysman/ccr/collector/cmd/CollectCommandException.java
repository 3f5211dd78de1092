package oracle.sysman.ccr.collector.cmd;

/**
 * CommandException raised for collect failures, optionally carrying a cause.
 */
public class CollectCommandException extends CommandException
{

	/**
	 * @param arg0 Failure message 
	 */
	public CollectCommandException(String arg0)
	{
		super(arg0);
	}

	/**
	 * Constructor with underlying cause
	 * @param arg0
	 * @param arg1
	 */
	public CollectCommandException(String arg0, Throwable arg1)
	{
		super(arg0, arg1);
	}

}
