package oracle.sysman.ccr.diagnostic.common.exception.diagpkg;

/**
 * This is an exception class used to indicate unexpected package access error.
 */
public class PackageAccessException extends DiagnosticPackageException
{
    /**
     * Raised by DiagPackage when the package file cannot be read or skipped.
     */
    public PackageAccessException(String message)
    {
        super(message);
    }

    public PackageAccessException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
