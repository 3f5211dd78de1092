package oracle.sysman.ccr.diagnostic.common.exception.diagpkg;

/**
 * This is an exception class used to indicate package not found.
 */
public class PackageNotFoundException extends DiagnosticPackageException
{
    /**
     * Raised by DiagPackage when the package file cannot be opened.
     */
    public PackageNotFoundException(String message)
    {
        super(message);
    }

    public PackageNotFoundException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
