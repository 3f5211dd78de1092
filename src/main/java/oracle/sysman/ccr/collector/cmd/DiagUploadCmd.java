/*
 * Runs the diagnostic-upload command. It validates the command qualifiers and reads the SR number
 * and package name from the diagnostic qualifier, then checks both. It then either restarts an
 * earlier upload or starts a new one after preparing a validation request for the SR. The
 * inherited fields m_SRNumber and m_pkgName are filled by initializeParams, so that call must come
 * before any check that reads them. Each failure leaves processRequest as an exception, and the
 * finally block removes the SR's credentials file whether the upload succeeded or failed.
 */
package oracle.sysman.ccr.collector.cmd;

import java.io.File;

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
import oracle.sysman.ccr.diagnostic.uploader.Uploader;
import oracle.sysman.ccr.diagnostic.uploader.UploaderMsgID;
import oracle.sysman.ccr.diagnostic.uploader.ValidationRequest;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.SessionTimeoutLimitException;

public class DiagUploadCmd extends DiagnosticCmd
{
  private static Logger s_logger = Logger.getInstance(oracle.sysman.ccr.collector.cmd.DiagUploadCmd.class);
  /**
   * Supplies the uploader-facility text for validation errors; the collector-command bundle below
   * is used only for the success line.
   */
  private static MessageBundle s_msgBundle = MessageBundle.getInstance(UploaderMsgID.FACILITY);
  private static MessageBundle s_cmdMsgBundle = MessageBundle.getInstance(CollectorCmdMsgID.FACILITY);

  public static final String COMMAND = "diagupload";

  /**
   * Returns 0 only on success and throws on every error; getDiagExitCode in DiagnosticCmd maps
   * these exception types to distinct numeric codes.
   */
  public int processRequest()
    throws InvalidQualifierException, SRFormatException, PackageNotFoundException, InternalException, StateCreationException, StateAccessException, UploadReqExistsException, DuplicateUploadException, InvalidEndPointException, NetworkException, KeyMismatchException, AlreadyUploadedException, PackageAccessException, PackageModifiedException, InvalidResponseException, SessionTimeoutLimitException, InvalidStateException, InvalidRequestException, ServerException, InvalidSessionException, InvalidSRException, MessageFormatException, NoSuchReqException, NotSupportedException, CredentialsNotFoundException, InvalidCredentialsException, UploadReqExistsException, SRClosedException, CSIMismatchException
  {
    try
    {
      // Rejects any qualifier outside the accepted set before the parameters are parsed.
      preProcessRequest();

      initializeParams();

      // initializeParams throws its own errors only when the diagnostic qualifier has a value.
      // With no qualifier, or a null value, both fields stay null and this check reports it.
      if ((this.m_SRNumber == null) && (this.m_pkgName == null)) {
        String msg = s_msgBundle.getMessage(UploaderMsgID.INVALID_COMMAND_NO_SR_FILE, false);
        throw new InvalidQualifierException(msg);
      }
      // Reaching this point with FILE set means initializeParams also found SR, because it throws
      // when SR is missing, so the format check below never sees a null SR.
      if (this.m_pkgName == null) {
        String msg = s_msgBundle.getMessage(UploaderMsgID.INVALID_COMMAND_NO_FILE, false);
        throw new InvalidQualifierException(msg);
      }

      // For example, 1234567.890 passes, while 1234567 (no dot) and 12.3456 (four digits after the
      // dot) fail.
      if (!isValidSRFormat(this.m_SRNumber)) {
        String msg = s_msgBundle.getMessage(UploaderMsgID.INVALID_SR_FORMAT, false);
        throw new SRFormatException(prefixMsg(msg, this.m_SRNumber, this.m_pkgName));
      }

      // On restart no validation request is prepared; an Uploader is built from the same SR and
      // package and resumes through restart().
      if (Collector.qualifierSpecified("restart"))
      {
        if (s_logger.isDebugEnabled()) {
          s_logger.debug(prefixMsg("Restarting diagnsotic upload.", this.m_SRNumber, this.m_pkgName));
        }

        Uploader diagUploader = new Uploader(this.m_SRNumber, this.m_pkgName);
        diagUploader.restart();
      }
      else {
        if (s_logger.isDebugEnabled()) {
          s_logger.debug(prefixMsg("Starting diagnsotic upload.", this.m_SRNumber, this.m_pkgName));
        }

        // A new upload first prepares the validation request for the SR and only then hands it to
        // start().
        ValidationRequest valReq = new ValidationRequest();
        valReq.prepareValidationRequest(this.m_SRNumber);

        Uploader diagUploader = new Uploader(this.m_SRNumber, this.m_pkgName);

        diagUploader.start(valReq);
      }

      System.out.println();
      System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.CMD_SUCCESS, false));

      return 0;
    }
    finally {
      // The credentials file is removed whether or not the upload succeeded
      if (this.m_SRNumber != null) {
        String crdFilePath = DiagnosticCmd.getCRDFilePath(this.m_SRNumber);
        if (crdFilePath != null) {
          File crdFile = new File(crdFilePath);
          // If delete returns false, for example because the file does not exist, deletion is
          // requested again for when the JVM exits.
          if (!crdFile.delete())
            crdFile.deleteOnExit();
        }
      }
    }
  }

  /**
   * Returns the command word, diagupload.
   */
  public String toString()
  {
    return COMMAND;
  }
}
