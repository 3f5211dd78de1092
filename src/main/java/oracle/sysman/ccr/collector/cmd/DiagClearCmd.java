/*
 * Deletes diagnostic upload state files and reports the outcome on standard output. When both an
 * SR number and a package name are known, one state file is cleared and its SR directory is then
 * removed if it is empty. Otherwise every state file is walked, either for one SR or for all SRs,
 * which requires the -diagnostic qualifier. The -completed qualifier limits deletion to requests
 * in the COMPLETED state, and -force also deletes state files that fail to parse. The actionTaken
 * flag, set by clear, selects the final message.
 */
package oracle.sysman.ccr.collector.cmd;

import java.io.File;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.exception.SRFormatException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.DiagState;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.uploader.UploadState;
import oracle.sysman.ccr.diagnostic.uploader.UploaderMsgID;

public class DiagClearCmd extends DiagnosticCmd
{
  private static Logger s_logger =
         Logger.getInstance(DiagClearCmd.class);
  private static MessageBundle s_msgBundle =
                                 MessageBundle.getInstance(UploaderMsgID.FACILITY);

  private static MessageBundle s_cmdMsgBundle =
                                 MessageBundle.getInstance(CollectorCmdMsgID.FACILITY);

  /**
   * The dispatcher matches this word case-insensitively.
   */
  public static final String COMMAND = "clear";
  private File m_stateFile = null;
  private UploadState m_state = null;
  /**
   * Only clear sets this flag, and nothing in this class resets it.
   */
  private boolean actionTaken = false;

  public DiagClearCmd()
  { }

  /**
   * Deletes the file held in m_stateFile, so that field must be set first. If the immediate delete
   * fails, deletion is scheduled for JVM exit instead.
   */
  private void clear()
  {
    actionTaken = true;

    if (s_logger.isDebugEnabled())
      s_logger.debug("Clearing state file: " + m_stateFile.getAbsolutePath());

    if (! m_stateFile.delete())
      m_stateFile.deleteOnExit();
  }

  public int processRequest()
    throws InvalidQualifierException, SRFormatException,
           InvalidStateException, StateAccessException, NoSuchReqException
  {
    preProcessRequest();

    initializeParams();
    // Both qualifiers are read from the global Collector state, not from this object.
    boolean completed = Collector.qualifierSpecified("completed");
    boolean forced = Collector.qualifierSpecified("force");
    String msg;

    // SR or package missing - go through the state files and clear all that
    // apply based on the qualifiers specified
    if (m_SRNumber == null || m_pkgName == null)
    {
      // Without both SR and package, the -diagnostic qualifier is required
      if (! Collector.qualifierSpecified("diagnostic"))
      {
        msg = s_msgBundle.getMessage(UploaderMsgID.INVALID_COMMAND_NO_DIAG_QUAL, false);
        throw new InvalidQualifierException(msg);
      }

      DiagState diagState = null;

      // If an SR # is specified then only remove state files for that SR
      // Otherwise remove all state files under the Diagnostics State Dir
      if (m_SRNumber != null)
      {
        if (! isValidSRFormat(m_SRNumber))
        {
          // On this branch m_SRNumber is set, so m_pkgName must be null. It is replaced with ""
          // before being passed to prefixMsg.
          m_pkgName = "";
          msg = s_msgBundle.getMessage(UploaderMsgID.INVALID_SR_FORMAT, false);
          throw new SRFormatException(prefixMsg(msg, m_SRNumber, m_pkgName));
        }

        diagState = new DiagState(Collector.getOracleHome(), m_SRNumber, true);
      }
      else
        diagState = new DiagState(Collector.getOracleHome(), true);

      // The walk continues until getNextStateFile returns null. Each state file is handled on its
      // own, so one bad file does not stop the rest.
      while ((m_stateFile = diagState.getNextStateFile()) != null)
      {
        try
        {
          // Parsing the file may throw. With -completed, files whose state is not exactly
          // "COMPLETED" (case-sensitive) are skipped.
          m_state = new UploadState(m_stateFile);

          // With -completed, only clear completed requests
          if (completed && ! m_state.getState().equals("COMPLETED"))
            continue;
          else
            clear();
        }
        catch (InvalidStateException e)
        {
          if (s_logger.isDebugEnabled())
            s_logger.debug(e.getMessage());
          // An unparseable file is deleted only with -force. Without it, the error is printed to
          // stderr and logged, and the loop moves on.
          if (forced)
          // if FORCE, then remove the file anyway
          { clear(); }
          else
          {
            msg = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.CLEAR_FAILED, false);
            // For error messages, the package name is taken from the file name up to its last dot,
            // and the SR from the parent directory's name. For example, "pkgA.xml" under "1234"
            // gives package "pkgA" and SR "1234".
            String packageName = m_stateFile.getName().substring(0, m_stateFile.getName().lastIndexOf("."));
            String fullMsg = prefixMsg(msg, m_stateFile.getParentFile().getName(), packageName);
            System.err.println(fullMsg);
            s_logger.error(CollectorCmdMsgID.EXIT_ERROR_WRAPPER, new String[] { fullMsg });
          }
        }
        catch (StateAccessException e)
        {
          if (s_logger.isDebugEnabled())
            s_logger.debug(e.getMessage());
          // A file whose state cannot be read is deleted whether or not -force is given.
          clear();
        }
        catch (NoSuchReqException e)
        {
          // A file that does not correspond to a request is only logged and is left in place.
          if (s_logger.isDebugEnabled())
            s_logger.debug(e.getMessage());
        }
      }  // while
    }
    // SR # and package specified
    else
    {
      // Only the SR format is validated here. The package name is used as given.
      if (! isValidSRFormat(m_SRNumber))
      {
        msg = s_msgBundle.getMessage(UploaderMsgID.INVALID_SR_FORMAT, false);
        throw new SRFormatException(prefixMsg(msg, m_SRNumber, m_pkgName));
      }

      m_stateFile = new File(UploadState.getStateFilePath(m_SRNumber, m_pkgName));
      if (s_logger.isDebugEnabled())
        s_logger.debug(prefixMsg("Processing state file: " + m_stateFile.getAbsolutePath(),
                                 m_SRNumber, m_pkgName));

      try
      { m_state = new UploadState(m_stateFile); }
      catch (NoSuchReqException e)
      {
        if (s_logger.isDebugEnabled())
          s_logger.debug(e.getMessage());
        msg = s_msgBundle.getMessage(UploaderMsgID.NO_SUCH_REQ, false);
        // The exception is rethrown with the SR and package prefixed to the message.
        throw new NoSuchReqException(prefixMsg(msg, m_SRNumber, m_pkgName));
      }
      catch (InvalidStateException e)
      {
        // Without -force nothing is deleted, and a CLEAR_FAILED InvalidStateException is thrown.
        if (forced)
          // if FORCE, then remove the file anyway!
          clear();
        else
        {
          if (s_logger.isDebugEnabled())
            s_logger.debug(e.getMessage());
          msg = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.CLEAR_FAILED, false);
          throw new InvalidStateException(prefixMsg(msg, m_SRNumber, m_pkgName));
        }
      }

      // Now clear, and then delete the SR directory if it is empty
      clear();
      // File.delete fails on a non-empty directory, so the SR directory is removed only once it
      // holds no other state files. The same rule applies to the deletion scheduled for exit.
      File parentSRDir = m_stateFile.getParentFile();
      if (! parentSRDir.delete())
        parentSRDir.deleteOnExit();
    }

    // The -completed case with nothing deleted gets its own message. Nothing deleted otherwise
    // gives NO_UPLOAD_REQ, and any deletion gives CMD_SUCCESS. The single-file path always reaches
    // clear, so it always prints success.
    if (completed && ! actionTaken)
    {
      System.out.println();
      System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.NO_COMP_UPLOAD_REQ, false));
    }
    else
    if (! actionTaken)
    {
      System.out.println();
      System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.NO_UPLOAD_REQ, false));
    }
    else
    {
      System.out.println();
      System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.CMD_SUCCESS, false));
    }

    // Normal completion always returns 0. Every failure is reported by throwing.
    return CCR_SUCC;
  }

  /**
   * The dispatcher uses this value when it logs the queued command.
   */
  public String toString()
  { return COMMAND; }
}
