package oracle.sysman.ccr.collector.cmd;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.softwareMgr.Component;
import oracle.sysman.ccr.collector.softwareMgr.ComponentStateException;
import oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr;
import oracle.sysman.ccr.collector.softwareMgr.SoftwareUpdateException;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.NetworkException;

public class UpdateCmd extends CollectorCmd
{
  static Logger      s_log = Logger.getInstance(UpdateCmd.class); //$NON-NLS-1$
  static MessageBundle s_msgBundle = MessageBundle.getInstance(CollectorCmdMsgID.FACILITY);
  
  public static final String COMMAND = "getupdates"; //$NON-NLS-1$
  
  
  /**
   * Creates a UpdateCmd object
   */ 
  public UpdateCmd()
  {
  }
  
  /**
   * Creates a UpdateCmd object
   *
   * @param bExplicitlyRequested Indicates whether the command was explicitly requested
   */
  public UpdateCmd(boolean bExplicitlyRequested)
  {
    super(bExplicitlyRequested);
  }

  /**
   * Carries out the processing required to process the command
   *
   * @return        Returns the result of the command processing. A value of
   *                5 indicates that being called by enable or disable will
   *                notify, a value of 0 indicates no notification is necessary,
   *                Any other value indicates the exit status of the command.
   * @exception     CommandException    Thrown to indicate any exception encountered
   *                                    during processing
   */
 public int processRequest() throws CommandException
  {
  	int retCode = 0;
  	
    try
    {
      SoftwareMgr manager = SoftwareMgr.getInstance();
    
      // The list is fetched even when downloads are off, so pending components can still be
      // reported below.
      Component[] components = manager.getComponentDownloadList();
      
      // An explicit request downloads even when automatic updates are disabled.
      if (SoftwareMgr.autoUpdateEnabled() || cmdExplicitlyRequested())
      {
      	if (manager.downloadUpdates(components))
      	{
      		// 5 tells enable or disable callers to notify. It is returned only when
      		// downloadUpdates reports true; otherwise 0.
      		retCode = Collector.UPDATES_AVAILABLE;
      	}
      }
      else
      {
      	String strComponentList = SoftwareMgr.formatComponentList(components);
      	if (manager.containsMandatoryComponent(components))
      	{
      		if (s_log.isEnabledFor(Logger.ERROR))
            {
              s_log.error(CollectorCmdMsgID.MANDATORY_PENDING_DOWNLOAD, new String[]{strComponentList});
            }
            
            String msg = s_msgBundle.getMessage(CollectorCmdMsgID.MANDATORY_PENDING_DOWNLOAD, false,
                                                new String[]{strComponentList});          
      		// A pending mandatory component with downloads off is an error. Optional components
      		// only log a warning and the method returns 0.
      		throw new UpdateCommandException(msg);
      	}
      	
      	if (s_log.isEnabledFor(Logger.WARN))
      	{
          s_log.warn(CollectorCmdMsgID.DISABLED_PENDING_DOWNLOAD, new String[]{strComponentList});
      	}   
      }
      
    }
    catch (NetworkException e)
    {
      throw new UpdateCommandException(s_msgBundle.getMessage(CollectorCmdMsgID.UPDATE_COMM_FAILURE, false), e);
    }
    catch (SoftwareUpdateException e)
    {
      throw new UpdateCommandException(s_msgBundle.getMessage(CollectorCmdMsgID.UPDATE_REQUEST_ERR, false), e);
    }
    catch (ComponentStateException e)
    {
      /*
       * An internal inconsistency occurred in the state of a component.
       */
      throw new CommandException("Internal error encountered during component update", //$NON-NLS-1$
                                 e);
    }
    catch (UpdateCommandException e)
    {
      // Catches the exception thrown above and rewraps it with a generic message, keeping the
      // detail as the cause.
      throw new UpdateCommandException("Unable to get product updates.", e); //$NON-NLS-1$
    }
    
    return retCode;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    return COMMAND;
  }
}
