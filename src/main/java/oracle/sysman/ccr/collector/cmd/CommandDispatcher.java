/*
 * Turns command words into command objects, queues them in order, and runs them one after another.
 * Each recognised word creates a new CollectorCmd subclass instance, and the word "upload"
 * resolves to one of two classes depending on a global qualifier. The singleton from getInstance
 * holds one list, so commands added through it accumulate until processRequests runs them. Running
 * stops at the first command that returns a non-zero code or throws, and that code or exception
 * reaches the caller.
 */
package oracle.sysman.ccr.collector.cmd;

import java.util.ArrayList;
import java.util.Iterator;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CSIMismatchException;
import oracle.sysman.ccr.common.exception.CredentialsNotFoundException;
import oracle.sysman.ccr.common.exception.InternalException;
import oracle.sysman.ccr.common.exception.InvalidCredentialsException;
import oracle.sysman.ccr.common.exception.InvalidEndPointException;
import oracle.sysman.ccr.common.exception.InvalidRequestException;
import oracle.sysman.ccr.common.exception.InvalidSRException;
import oracle.sysman.ccr.common.exception.KeyMismatchException;
import oracle.sysman.ccr.common.exception.MessageFormatException;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.exception.SRClosedException;
import oracle.sysman.ccr.common.exception.SRFormatException;
import oracle.sysman.ccr.common.exception.network.InvalidResponseException;
import oracle.sysman.ccr.common.exception.network.InvalidSessionException;
import oracle.sysman.ccr.common.exception.network.NotSupportedException;
import oracle.sysman.ccr.common.exception.network.ServerException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.exception.AlreadyUploadedException;
import oracle.sysman.ccr.diagnostic.common.exception.DuplicateUploadException;
import oracle.sysman.ccr.diagnostic.common.exception.UploadReqExistsException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageModifiedException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageNotFoundException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateCreationException;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.SessionTimeoutLimitException;

public class CommandDispatcher
{
  /**
   * MessageBundle from which message IDs are mapped to localized
   * messages.
   */
  private static MessageBundle s_bundle =
                                 MessageBundle.getInstance(
                                      CollectorCmdMsgID.FACILITY);

  /**
   * Logger
   */
  private static Logger s_log =
       Logger.getInstance(
         CommandDispatcher.class);

  /** Singleton */
  private static CommandDispatcher m_instance = null;

  /**
   * Raw list of CollectorCmd objects in the order they were added, which is also the order they
   * run in. It has no synchronization of its own.
   */
  private ArrayList m_listCmds;

  public CommandDispatcher()
  { m_listCmds = new ArrayList(); }

  /**
   * Words are matched case-insensitively, so "Collect" and "COLLECT" both queue a CollectCmd. An
   * unrecognised word throws CommandException, but commands queued by earlier calls stay in the
   * list.
   */
  public void addCommand(String command, boolean bExplicit)
    throws CommandException
  {
    s_log.info(CollectorCmdMsgID.RECVD_COMMAND,new String[] {command});
    if (command.equalsIgnoreCase(CollectCmd.COMMAND))
      addCommand(new CollectCmd(bExplicit));
    else
    if (command.equalsIgnoreCase(UpdateCmd.COMMAND))
      addCommand(new UpdateCmd(bExplicit));
    else
    if (command.equalsIgnoreCase(UploadCmd.COMMAND))
    {
      // The upload word is split on the global "diagnostic" qualifier. With it, a DiagUploadCmd is
      // built through its no-argument constructor, so bExplicit is not passed to it.
      if (Collector.qualifierSpecified("diagnostic"))
        addCommand(new DiagUploadCmd());
      else
        addCommand(new UploadCmd(bExplicit));
    }
    else
    if (command.equalsIgnoreCase(DiscoverCmd.COMMAND))
      addCommand(new DiscoverCmd(bExplicit));
    else
    if (command.equalsIgnoreCase(RegisterCmd.COMMAND))
      addCommand(new RegisterCmd(bExplicit));
    else
    if (command.equalsIgnoreCase(TestCmd.COMMAND))
      addCommand(new TestCmd(bExplicit));
    else
    if (command.equalsIgnoreCase(DiagClearCmd.COMMAND))
      addCommand(new DiagClearCmd());
    else
    if (command.equalsIgnoreCase(DiagStatusCmd.COMMAND))
      addCommand(new DiagStatusCmd());
    else
      throw new CommandException("Invalid collector command specified. Commands must be in the set: " +
                                 "register, discover, collect, getupdates, upload, test, clear, status");
  }

  /**
   * Logs each command's toString() value before queueing it. For example, a DiagClearCmd is logged
   * as "clear".
   */
  private void addCommand(CollectorCmd cmd)
  {
    s_log.info(CollectorCmdMsgID.ADDING_COMMAND, new String[] { cmd.toString() });
    m_listCmds.add(cmd);
  }

  /**
   * Every word in a non-empty array is passed with bExplicit set to true. The sequence stops at
   * the first invalid word, and words before it stay queued. A null array throws
   * NullPointerException when its length is read.
   */
  public void addCommand(String[] commands)
    throws CommandException
  {
    // If no command is specified, get updates, discover, collect and upload.
    if (commands.length != 0)
    {
      for (int i = 0; i < commands.length; i++)
        addCommand(commands[i], true);
    }
    else
    {
      // Default behavior.
      addCommand(new UpdateCmd());
      // The default sequence is update, discover, collect, then upload. Each is created with its
      // no-argument constructor rather than with an explicit flag.
      addCommand(new DiscoverCmd());
      addCommand(new CollectCmd());
      addCommand(new UploadCmd());
    }
  }

  /**
   * The method is synchronized, so two threads calling it for the first time still share a single
   * instance. The public constructor can still create separate dispatchers that are not this one.
   */
  public synchronized static CommandDispatcher getInstance()
  {
    if (m_instance == null)
      m_instance = new CommandDispatcher();
    return m_instance;
  }

  public int processRequests()
    throws CommandException, InvalidQualifierException, SRFormatException,
           PackageNotFoundException, InternalException, StateCreationException,
           StateAccessException, UploadReqExistsException,
           DuplicateUploadException, InvalidEndPointException,
           NetworkException, KeyMismatchException, AlreadyUploadedException,
           PackageAccessException, PackageModifiedException,
           InvalidResponseException, SessionTimeoutLimitException,
           InvalidStateException, InvalidRequestException,
           ServerException, InvalidSessionException, InvalidSRException,
           MessageFormatException, NoSuchReqException, NotSupportedException,
           CredentialsNotFoundException, InvalidCredentialsException,
           SRClosedException, CSIMismatchException
  {
    int retCode = CollectorCmd.CCR_SUCC;

    // The loop condition checks retCode before each step. For example, if three commands are
    // queued and the second returns 1, the third never runs and 1 is returned. An empty list
    // returns CCR_SUCC.
    for (Iterator iter = m_listCmds.iterator();
         (iter.hasNext() && retCode == CollectorCmd.CCR_SUCC); )
    {
      CollectorCmd element = (CollectorCmd) iter.next();
      // An exception thrown here leaves the loop at once, so the remaining commands are skipped.
      retCode = element.processRequest();
    }

    return retCode;
  }
}
