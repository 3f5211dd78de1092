/*
 * Signals a failure to load the trusted keystore, carrying a message and, optionally, the
 * underlying cause to CCRException.
 */
package oracle.sysman.ccr.util;

import oracle.sysman.ccr.common.exception.CCRException;

public class TrustedKeystoreException extends CCRException
{
	public TrustedKeystoreException(String message)
	{
		super(message);
	}

	public TrustedKeystoreException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
