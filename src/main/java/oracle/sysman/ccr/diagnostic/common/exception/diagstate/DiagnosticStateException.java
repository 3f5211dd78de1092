/*
 * Abstract parent of StateAccessException and StateCreationException, letting one catch clause
 * handle both; constructors only forward message and optional cause.
 */
package oracle.sysman.ccr.diagnostic.common.exception.diagstate;

import oracle.sysman.ccr.diagnostic.common.exception.DiagnosticException;

abstract public class DiagnosticStateException extends DiagnosticException 
{   
   public DiagnosticStateException(String message)
   {
       super(message);
   }   
   
   public DiagnosticStateException(String message, Throwable cause) 
   {
       super(message, cause);
   }
}
