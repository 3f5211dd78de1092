/*
 * Checked CCRException for a target type with no usable metadata; both constructors pass straight
 * to the superclass, and the second keeps the underlying cause.
 */
package oracle.sysman.ccr.collector.targets;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Generated if the type of target is undefined 
 */
public class TargetTypeUndefinedException extends CCRException
{
	/**
	 * Creates instance with supplied message.
	 */
	public TargetTypeUndefinedException(String message)
	{
		super(message);
	}

	/**
	 * Creates instance with supplied message & cause.
	 */
	public TargetTypeUndefinedException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
