/*
 * Abstract parent of PackageAccessException, PackageModifiedException and
 * PackageNotFoundException, so one catch clause handles all three; constructors only forward
 * message and cause.
 */
package oracle.sysman.ccr.diagnostic.common.exception.diagpkg;

import oracle.sysman.ccr.diagnostic.common.exception.DiagnosticException;

abstract public class DiagnosticPackageException extends DiagnosticException 
{   
   public DiagnosticPackageException(String message)
   {
       super(message);
   }
   
   public DiagnosticPackageException(String message, Throwable cause) 
   {
       super(message, cause);
   }   
}
