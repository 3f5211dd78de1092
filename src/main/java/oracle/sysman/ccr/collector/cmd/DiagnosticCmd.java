/*
 * Shared base for diagnostic commands. It checks which collector qualifiers are allowed and parses
 * the diagnostic qualifier's value into an SR number and package name, kept in m_SRNumber and
 * m_pkgName. It also checks the SR format and builds message prefixes that name the SR and
 * package. Static helpers give the path of an SR's credentials file and map diagnostic exception
 * types to numeric exit codes. DiagUploadCmd calls preProcessRequest and then initializeParams
 * before it reads the two fields.
 */
package oracle.sysman.ccr.collector.cmd;

import java.util.HashMap;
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
import oracle.sysman.ccr.diagnostic.uploader.UploaderMsgID;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.ServerAccessException;
import oracle.sysman.ccr.netmgr.SessionTimeoutLimitException;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public abstract class DiagnosticCmd extends CollectorCmd
{
  private static Logger s_logger = Logger.getInstance(oracle.sysman.ccr.collector.cmd.DiagnosticCmd.class);
  private static MessageBundle s_msgBundle = MessageBundle.getInstance(UploaderMsgID.FACILITY);

  /**
   * Both fields stay null until initializeParams finds them in the diagnostic qualifier; they also
   * feed the log prefixes.
   */
  protected String m_SRNumber = null;
  protected String m_pkgName = null;

  // Parses "(KEY=value,KEY=value)" into a map with upper-cased keys
  private HashMap extractParams(String cmd)
  {
    HashMap params = new HashMap();
    RE pattern = null;
    try {
      // Group 1 takes everything up to the next '=' and group 2 everything up to the next ',' or
      // ')'. The leading '(' is optional, so later pairs, which start right after a comma, still
      // match.
      pattern = new RE("\\(?([^=]*)=([^,)]*)");
    }
    catch (RESyntaxException e) {
      if (s_logger.isDebugEnabled()) {
        s_logger.debug(prefixMsg(e.getMessage(), this.m_SRNumber, this.m_pkgName));
      }
    }
    int index = 0;

    while (pattern.match(cmd, index)) {
      // Only keys are upper-cased, so sr=... and SR=... land on the same entry and the later one
      // wins; values keep their case.
      params.put(pattern.getParen(1).toUpperCase(), pattern.getParen(2));
      // Resumes just past the value's end, skipping its ',' or ')'. For (SR=1234.5,FILE=a.zip),
      // the first match gives SR=1234.5 and moves past the comma. The second gives FILE=a.zip and
      // moves past ')', where no '=' remains and the loop ends.
      index = pattern.getParenEnd(2) + 1;
    }

    return params;
  }

  public static String getCRDFilePath(String srNumber) {
    if (srNumber == null) {
      return null;
    }

    // Example: SR 1234.5 gives <Oracle home>/<diagnostic state path>/1234.5/1234.5.crd, one
    // directory per SR.
    String path = FileSpec.catfile(new String[] { Collector.getOracleHome(), UplinkPath.STATE_DIAGNOSTIC_PATH, srNumber, srNumber + ".crd" });

    return path;
  }

  /**
   * Tests run in order and the first instanceof that matches wins, so an exception extending a
   * type tested earlier gets the earlier code; reordering the branches can change results. Types
   * not listed keep the default 56, the same code InternalException gets.
   */
  public static int getDiagExitCode(Exception e)
  {
    int exitCode = 56;
    if (s_logger.isDebugEnabled()) {
      s_logger.debug("Retrieving diagnostic exit code for exception: " + e);
    }

    if ((e instanceof InvalidQualifierException)) {
      exitCode = 55;
    }
    else if ((e instanceof InvalidSRException)) {
      // InvalidSRException and CSIMismatchException share 60, and MessageFormatException and
      // InvalidRequestException share 69.
      exitCode = 60;
    }
    else if ((e instanceof SRFormatException)) {
      exitCode = 51;
    }
    else if ((e instanceof InvalidEndPointException)) {
      exitCode = 68;
    }
    else if ((e instanceof InternalException)) {
      exitCode = 56;
    }
    else if ((e instanceof SessionTimeoutLimitException)) {
      exitCode = 63;
    }
    else if ((e instanceof ServerAccessException)) {
      exitCode = 61;
    }
    else if ((e instanceof NetworkException)) {
      exitCode = 62;
    }
    else if ((e instanceof MessageFormatException)) {
      exitCode = 69;
    }
    else if ((e instanceof NoSuchReqException)) {
      exitCode = 52;
    }
    else if ((e instanceof InvalidRequestException)) {
      exitCode = 69;
    }
    else if ((e instanceof NotSupportedException)) {
      exitCode = 72;
    }
    else if ((e instanceof KeyMismatchException)) {
      exitCode = 22;
    }
    else if ((e instanceof InvalidResponseException)) {
      exitCode = 67;
    }
    else if ((e instanceof ServerException)) {
      exitCode = 70;
    }
    else if ((e instanceof AlreadyUploadedException)) {
      exitCode = 54;
    }
    else if ((e instanceof UploadReqExistsException)) {
      exitCode = 65;
    }
    else if ((e instanceof DuplicateUploadException)) {
      exitCode = 64;
    }
    else if ((e instanceof PackageAccessException)) {
      exitCode = 59;
    }
    else if ((e instanceof PackageNotFoundException)) {
      exitCode = 58;
    }
    else if ((e instanceof PackageModifiedException)) {
      exitCode = 66;
    }
    else if ((e instanceof InvalidStateException)) {
      exitCode = 53;
    }
    else if ((e instanceof StateCreationException)) {
      exitCode = 71;
    }
    else if ((e instanceof StateAccessException)) {
      exitCode = 57;
    }
    else if ((e instanceof InvalidCredentialsException)) {
      exitCode = 73;
    }
    else if ((e instanceof CredentialsNotFoundException)) {
      exitCode = 74;
    }
    else if ((e instanceof SRClosedException)) {
      exitCode = 75;
    }
    else if ((e instanceof CSIMismatchException)) {
      exitCode = 60;
    }
    if (s_logger.isDebugEnabled()) {
      s_logger.debug("Diagnostic exit code for exception is: " + exitCode);
    }

    return exitCode;
  }

  /**
   * Reads only the diagnostic qualifier. When it is absent or has no value, the fields are left as
   * they are and nothing is thrown. A missing FILE alone is not an error here, so callers must
   * check m_pkgName themselves.
   */
  protected void initializeParams()
    throws InvalidQualifierException
  {
    CommandQualifier cmdQual = Collector.getQualifier("diagnostic");

    if (cmdQual == null) {
      return;
    }

    String cmdQualValue = cmdQual.getQualifierValue();

    if (cmdQualValue != null) {
      HashMap params = extractParams(cmdQualValue);

      // The lookups use upper-case keys because extractParams upper-cases every key.
      this.m_SRNumber = ((String)params.get("SR"));
      this.m_pkgName = ((String)params.get("FILE"));

      if (s_logger.isDebugEnabled()) {
        s_logger.debug("Extracted SR: " + this.m_SRNumber + ", FILE: " + this.m_pkgName);
      }

      if ((this.m_SRNumber == null) && (this.m_pkgName == null)) {
        String msg = s_msgBundle.getMessage(UploaderMsgID.INVALID_COMMAND_NO_SR_FILE, false);

        throw new InvalidQualifierException(msg);
      }

      if (this.m_SRNumber == null) {
        String msg = s_msgBundle.getMessage(UploaderMsgID.INVALID_COMMAND_NO_SR, false);
        throw new InvalidQualifierException(msg);
      }
    }
  }

  /**
   * The anchored pattern accepts digits, a dot, then one to three digits, for example 3012345.1 or
   * 3012345.123, and rejects 3012345 and 3012345.1234. A syntax error in the pattern is logged and
   * gives false.
   */
  protected boolean isValidSRFormat(String SRNumber) {
    RE pattern = null;
    try {
      pattern = new RE("^([0-9]+\\.[0-9]{1,3})$");

      if ((pattern.match(SRNumber)) && (SRNumber.length() == pattern.getParen(1).length())) {
        return true;
      }
    }
    catch (RESyntaxException e) {
      if (s_logger.isDebugEnabled()) {
        s_logger.debug(prefixMsg(e.getMessage(), this.m_SRNumber, this.m_pkgName));
      }

    }

    return false;
  }

  protected void preProcessRequest()
    throws InvalidQualifierException
  {
    validateQualifiers();
  }

  /**
   * The prefix is the bundle's COMMON_MSG_PREFIX text formatted with the SR number and package
   * name; msg is appended unchanged.
   */
  public static String prefixMsg(String msg, String SRNumber, String pkgName)
  {
    String msgPrefix = s_msgBundle.getMessage(UploaderMsgID.COMMON_MSG_PREFIX, false, new Object[] { SRNumber, pkgName });

    return msgPrefix + msg;
  }

  /**
   * Qualifier names are compared, ignoring case, against completed, diagnostic, restart, force,
   * silent and nointeractive. The first other name reached in the map's iteration order is
   * reported in the error.
   */
  private void validateQualifiers()
    throws InvalidQualifierException
  {
    if (s_logger.isDebugEnabled()) {
      s_logger.debug("Validating qualifiers...");
    }

    HashMap qualMap = Collector.getQualifierMap();

    Iterator qualIter = qualMap.keySet().iterator();
    String qual = null;
    while (qualIter.hasNext()) {
      qual = (String)qualIter.next();
      if (s_logger.isDebugEnabled()) {
        s_logger.debug("Validating qualifier: " + qual);
      }

      if ((!"completed".equalsIgnoreCase(qual)) && (!"diagnostic".equalsIgnoreCase(qual))) {
        if (!"restart".equalsIgnoreCase(qual))
          if (!"force".equalsIgnoreCase(qual))
            if (!"silent".equalsIgnoreCase(qual))
              if (!"nointeractive".equalsIgnoreCase(qual))
              {
                String msg = s_msgBundle.getMessage(UploaderMsgID.INVALID_COMMAND_QUAL, false, new Object[] { qual });

                throw new InvalidQualifierException(msg); }  
      }
    }
  }
}
