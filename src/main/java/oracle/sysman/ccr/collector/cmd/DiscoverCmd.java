/*
 * Runs target discovery: after the common pre-processing succeeds, it asks the shared
 * TargetManager to discover targets and returns 0.
 */
package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.common.MessageBundle;

public class DiscoverCmd extends CollectorCmd
{
  static MessageBundle s_msgBundle = MessageBundle.getInstance(CollectorCmdMsgID.FACILITY);

  public static final String COMMAND = "discover";

  public DiscoverCmd()
  {
  }

  public DiscoverCmd(boolean bExplicitlyRequested)
  {
    super(bExplicitlyRequested);
  }

  public int processRequest() throws CommandException
  {
    try
    {
      preProcessRequest();
    }
    catch (AuthenticationFailure e)
    {
     // An authentication failure in pre-processing becomes a DiscoveryCommandException with the
     // generic discovery error text, and the failure is kept as its cause.
     throw new DiscoveryCommandException(s_msgBundle.getMessage(CollectorCmdMsgID.DISCOVERY_ERR, false), e);
    }

    TargetManager tm = TargetManager.getInstance();
    tm.discover();

    return 0;
  }

  public String toString()
  {
    return COMMAND;
  }
}
