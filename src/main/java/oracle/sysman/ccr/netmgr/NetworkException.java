package oracle.sysman.ccr.netmgr;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Raised for a failure talking to the server.
 */
public class NetworkException extends CCRException
{
   public NetworkException(String message)
   {
      super(message);
   }

   /**
    * cause is kept as the cause of this exception.
    */
   public NetworkException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
