package oracle.sysman.ccr.common;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Signals that a properties file exists but could not be read. ConfigWriter puts the cause text
 * into the message.
 */
public class FileReadException extends CCRException
{

    /**
     * Constructor for FileReadException.
     * @param arg0
     */
    public FileReadException(String arg0)
    {
        super(arg0);
    }

    /**
     * Constructor for FileReadException.
     * @param arg0
     * @param arg1
     */
    public FileReadException(String arg0, Throwable arg1)
    {
        super(arg0, arg1);
    }

}
