package oracle.sysman.ccr.diagnostic.common.exception.diagpkg;

/**
 * This is an exception class used to indicate package modification
 */
public class PackageModifiedException extends DiagnosticPackageException
{
    /**
     * Raised by DiagPackage when the file ends before a requested skip offset.
     */
    public PackageModifiedException(String message)
    {
        super(message);
    }

    public PackageModifiedException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
