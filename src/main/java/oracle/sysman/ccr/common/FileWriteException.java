package oracle.sysman.ccr.common;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Signals that a properties file could not be opened or written. ConfigWriter appends the
 * underlying exception text to the message.
 */
public class FileWriteException extends CCRException
{

    /**
     * Constructor for FileWriteException.
     * @param arg0
     */
    public FileWriteException(String arg0)
    {
        super(arg0);
    }

    /**
     * Constructor for FileWriteException.
     * @param arg0
     * @param arg1
     */
    public FileWriteException(String arg0, Throwable arg1)
    {
        super(arg0, arg1);
    }

}
