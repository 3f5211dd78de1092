/*
 * Adds no fields or behaviour of its own; both constructors hand their arguments to CCRException,
 * so command failures can be caught by this one type.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.common.exception.CCRException;

/**
 * Base class of the exceptions raised while a collector command is processed.
 */
public class CommandException extends CCRException
{
   public CommandException(String message)
   {
      super(message);
   }

   /**
    * cause is kept as the cause of this exception.
    */
   public CommandException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
