/*
 * Abstract root of the diagnostic exception types, adding nothing beyond CCRException's message
 * and cause constructors.
 */
package oracle.sysman.ccr.diagnostic.common.exception;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Being abstract, it is only ever raised through a subclass.
 */
abstract public class DiagnosticException extends CCRException 
{
   public DiagnosticException(String message)
   {
       super(message);
   }
   
   public DiagnosticException(String message, Throwable cause) 
   {
       super(message, cause);
   }
}
