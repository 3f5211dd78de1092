package oracle.sysman.ccr.diagnostic.uploader;

import HTTPClient.ParseException;
import HTTPClient.URI;

import java.io.File;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.DiagnosticCmd;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.UplinkSystemConfig;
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
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.DiagnosticStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateCreationException;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.netmgr.ServerAccessException;
import oracle.sysman.ccr.netmgr.SessionTimeoutLimitException;
import oracle.sysman.ccr.netmgr.UploadConnection;
import oracle.sysman.ccr.util.Hostname;

/**
 * An upload implementation based on EMDiagnostic protocol.
 */
public class Uploader
{
   /** The logger for this class. */
   private static Logger s_logger = Logger.getInstance(Uploader.class);

   /** The localized message bundle. */
   private static MessageBundle s_msgBundle = MessageBundle.getInstance(UploaderMsgID.FACILITY);

   /** The service request number of the upload request. */
   private String m_SRNumber = null;

   /** The package to upload. */
   private DiagPackage m_diagPkg = null;

   /** The upload state to be maintained information. */
   private UploadState m_uploadState = null;

   /** The upload connection. */
   private UploadConnection m_diagCon = null;

   /** The upload request for the sequence of requests until session ends. */
   private UploadRequest m_uploadReq = null;

   /** The upload response for the sequence of requests until session ends. */
   private UploadResponse m_uploadRes = null;

   /** The progress of the upload request. */
   private long m_progress = -1;

   /** The state of the upload request. */
   private String m_state = null;

   /** The session timeout in seconds. */
   private int m_sessionTimeout = -1;

   /** The session ID. */
   private String m_sessionID = null;

   /** The chunk size. */
   private int m_chunkSize = -1;

   /** The upload request. */
   private UploadRequest m_request = null;

   /** The upload response. */
   private UploadResponse m_response = null;

   /** True if upload is resumed. */
   private boolean restart = false;

   /**
    * The Validation Request object
    */
   private ValidationRequest m_valRequest = null;

   /** The ORACLE_HOME of the host. */
   private String m_oracleHome = null;

   /** The host name. */
   private String m_hostName = null;

   /** The registration key. */
   private String m_regKey = null;

   /** Maximum session timeout in seconds. */
   private static final int s_maxSessionTimeout = 600;

   /** The URI to start a new upload request. */
   private static final String START_UPLOAD_URI = "/emdiag/upload";

   /** The URI to restart an upload request in case of failures. */
   private static final String RESTART_UPLOAD_URI = "/emdiag/restartUpload";

   /** The URI to continue a sequence of upload requests in a session. */
   private static final String CONTINUE_UPLOAD_URI = "/emdiag/continuation";


   /**
    * Initializes upload with specified service request number and package.
    * <p>
    * Does not perform upload preperation, that is performed in start() method.
    *
    * @param strServiceRequest Service request number to upload the package.
    * @param strPackageName Diagnostic package file name to upload.
    *
    * @throws PackageNotFoundException If the package file cannot be found.
    * @throws PackageAccessException If the package file cannot be accessed.
    * @throws InternalException If any other internal error occurs during initialization.
    */
   public Uploader(String strServiceRequest, String strPackageName)
          throws PackageNotFoundException, PackageAccessException, InternalException
   {

      if (s_logger.isDebugEnabled())
      {
         // Debug output is built only when enabled, which avoids the string work on every call.
         s_logger.debug(DiagnosticCmd.prefixMsg("Initializing upload.", strServiceRequest, strPackageName));
      }

      // The progress lines go to standard output, separately from the debug log.
      System.out.println(s_msgBundle.getMessage(UploaderMsgID.INIT_UPLOAD, false));

      // The session timeout defaults to 150 seconds and the chunk size to 524288 bytes. Both are
      // fixed here and only the timeout changes later, through adjustSessionTimeout.
      m_SRNumber = strServiceRequest;

      // The package is opened here, so missing or unreadable files fail in the constructor before
      // any network work is done.
      m_diagPkg = new DiagPackage(strPackageName);

      //Use the default session timeout value
      m_sessionTimeout = 150;

      //Use the default chunk size value
      m_chunkSize = 512 * 1024;

   }  /* End of constructor Uploader(). */


   /**
    * Calculates a new session timeout (as adding 10%) if the session
    * timeout timed out at server.
    *
    * @throws SessionTimeoutLimitException If session timeout reached to the limit of 10 mins.
    */
   private void adjustSessionTimeout()
           throws SessionTimeoutLimitException
   {
      // The timeout only grows by 10% per server timeout and is truncated to int. From the default
      // of 150 it goes 165, 181, 199, 218, 239, 262, 288, 316, 347, 381, 419, 460, 506, 556, then
      // 611, which is capped to 600. That is fifteen adjustments; the next timeout after that
      // throws here.
      if (m_sessionTimeout >= s_maxSessionTimeout)
      {
         String msg = s_msgBundle.getMessage(UploaderMsgID.SESSION_TIMEOUT_LIMIT_ERR, false,
                 new Object[] {Integer.toString(s_maxSessionTimeout)});
         throw new SessionTimeoutLimitException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()));
      }

      //Add %10 to the previous session timeout if the session timed out at server
      m_sessionTimeout = (int)(m_sessionTimeout * 1.1);
      // Without this cap the last step would overshoot the limit, for example 556 * 1.1 truncates
      // to 611.
      if (m_sessionTimeout > s_maxSessionTimeout)
      {
         m_sessionTimeout = s_maxSessionTimeout;
      }

   }  /* End of private method adjustSessionTimeout(). */


   /**
    * Cleanup after upload ends.
    */
   private void cleanup()
   {
      if (s_logger.isDebugEnabled())
      {
         s_logger.debug(DiagnosticCmd.prefixMsg("Cleaning up...", m_SRNumber, m_diagPkg.getName()));
      }

      // The package is closed only on this path, which upload reaches after the loop ends in
      // COMPLETED. Every thrown exception bypasses it.
      if (m_diagPkg != null)
      {
         m_diagPkg.close();
      }

   }  /* End of private method cleanup(). */


   /**
    * Create a new connection object to perform upload service.
    *
    * @throws InvalidEndPointException If diagnostic endpoint cannot be found or is in wrong format.
    * @throws NetworkException If error occurred while sending the request to the remote diagnostic repository or reading the response from it.
    * @throws ServerAccessException If error occurred while creating a connection to the specified remote diagnostic repository.
    * @throws KeyMismatchException If wrong registration key is specified while re-initialization of the protocol.
    */
   private void connect()
           throws InvalidEndPointException, NetworkException,
                  ServerAccessException, KeyMismatchException
   {

      if (s_logger.isDebugEnabled())
      {
         s_logger.debug(DiagnosticCmd.prefixMsg("Retrieving connection parameters for diagnostic upload.",
                                                      m_SRNumber,
                                                      m_diagPkg.getName()));
      }

      //Get the diagnostic end point URI
      URI diagEndPoint = getEndpoint();

      //Get the ORACLE_HOME
      m_oracleHome = Collector.getOracleHome();

      //Get the host name
      m_hostName = Hostname.getHostname();

      //Get the SecurityMgr instance
      SecurityMgr securityMgr = SecurityMgr.getInstance();

      if (s_logger.isDebugEnabled())
      {
         s_logger.debug(DiagnosticCmd.prefixMsg(new StringBuffer("Establishing connection to diagnostic receiver: ").append(diagEndPoint.toExternalForm()).toString(),
                                                      m_SRNumber,
                                                      m_diagPkg.getName()));

         //The registration key is a secret and is not written to the log
         s_logger.debug(DiagnosticCmd.prefixMsg(new StringBuffer("host name: ").append(m_hostName).append(", oracle home: ").append(m_oracleHome).append(", org id: ").append(securityMgr.getCustomerOrgId()).append(", registration key: ").append("********").toString(),
                                                      m_SRNumber,
                                                      m_diagPkg.getName()));
      }


      //Instantiate the UploadConnection to perform upload operation
      m_diagCon = new UploadConnection(getEndpoint(),
                                                        m_hostName,
                                                        m_oracleHome,
                                                        securityMgr.getCustomerOrgId(),
                                                        securityMgr.getAuthenticationKeyString(),
                                                        m_SRNumber,
                                                        m_diagPkg.getName(),
                                                        m_diagPkg.getSize(),
                                                        m_diagPkg.getDigest());

   }  /* End of private method connect(). */


   /**
    * Returns the diagnostic endpoint URI.
    *
    * @return A URI object for the diagnostic endpoint.
    *
    * @throws InvalidEndPointException If the diagnostic endpoint cannot be found or the specified diagnostic endpoint is in wrong format.
    */
   private URI getEndpoint()
           throws InvalidEndPointException
   {
      //Read the endpoint parameter from configuration
      Config config = UplinkSystemConfig.getInstance();
      String endPointStr = config.getProperty(UplinkSystemConfig.LIVELINK_ENDPOINT_PROP);

      //If diagnostic endpoint cannot be found, raise an exception
      if (endPointStr == null)
      {
         String msg = s_msgBundle.getMessage(UploaderMsgID.DIAGNOSTIC_ENDPOINT_ERROR, false);

         throw new InvalidEndPointException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()));
      }

      URI endPointUri = null;
      try
      {
         // Only the scheme, host and port of the configured endpoint are kept. Any path in
         // ccr.endpoint is replaced by the start or restart path chosen by the restart flag.
         URI uriEndPoint = new URI(endPointStr);

         //Specify the uri path to be used
         String uriPath = START_UPLOAD_URI;

         // The flag must already be set when this runs. restart() and start() set it before
         // connect() calls this method.
         if (restart)
         {
            uriPath = RESTART_UPLOAD_URI;
         }

         //Reform the full diagnostic end point URL
         endPointUri = new URI(uriEndPoint.getScheme(),
                               uriEndPoint.getHost(),
                               uriEndPoint.getPort(),
                               uriPath);
      }
      //ParseException is thrown if end point does not contain a valid URI
      catch(ParseException e)
      {
         String msg = s_msgBundle.getMessage(UploaderMsgID.DIAGNOSTIC_ENDPOINT_ERROR, false);

         throw new InvalidEndPointException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()));
      }

      return endPointUri;

   }  /* End of private method getEndpoint(). */


   /**
    * Handles a server failure response by throwing associated exception to the caller.
    *
    * @param firstRequest True if this is the first request of a session.
    *
    * @throws StateCreationException If the state file cannot be created in case of failures.
    * @throws StateAccessException If the state file cannot be written in case of failures.
    * @throws InvalidStateException If the state file cannot be written as another process tries to write to the file concurrently.
    * @throws InvalidRequestException If the server returns REQUEST_INVALID_ERROR failure code.
    * @throws PackageModifiedException If the package is modified.
    * @throws ServerException If the server returns internal server error.
    * @throws KeyMismatchException If wrong registration key is specified while re-initialization of the protocol.
    * @throws InvalidSessionException If the session is invalid.
    * @throws InvalidSRException If the service request cannot be found in the repository.
    * @throws MessageFormatException If the server returns message format error.
    * @throws NoSuchReqException If the restart upload requests current state with a server file info but server cannot find associated request.
    * @throws NotSupportedException If the uplink client version is not supported by the server end.
    * @throws DuplicateUploadException If there is already an ongoing upload operation for the same request.
    */
   private void handleFailureResponse(boolean firstRequest)
           throws StateCreationException, StateAccessException,
                  InvalidStateException, InvalidRequestException,
                  PackageModifiedException, ServerException,
                  KeyMismatchException, InvalidSessionException,
                  InvalidSRException, MessageFormatException,
                  NoSuchReqException, NotSupportedException, DuplicateUploadException,
                  AlreadyUploadedException,InvalidCredentialsException, SRClosedException,
                  CSIMismatchException
   {

      //Get the failure code and message of the response
      int failureCode = m_response.getFailureCode();

      // The failure message is passed into several server-side error texts below. Codes that use
      // only local messages ignore it.
      String failureMsg = m_response.getFailureMsg();

      //If not the first request of the session, update the state file if still existing
      if (!firstRequest)
      {
         // The FAILED state is written before the failure code is inspected. Every non-first
         // failure therefore leaves the state file resumable, except code 21, which then
         // overwrites it with COMPLETED.
         m_state = "FAILED";
         m_uploadState.update(m_state, m_progress);
      }

      // Every branch, including default, throws. This method never returns normally, so a caller
      // that invokes it does not continue past the call.
      switch (failureCode)
      {
         case 1:
            String msg = s_msgBundle.getMessage(UploaderMsgID.NOT_SUPPORTED, false, new Object[]{failureMsg});
            throw new NotSupportedException(msg);
         case 2:
            msg = s_msgBundle.getMessage(UploaderMsgID.CSI_MISMATCH, false, new Object[]{m_SRNumber});
            throw new CSIMismatchException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()));
         case 3:
            msg = s_msgBundle.getMessage(UploaderMsgID.NO_SUCH_REQ_RESTART, false);
            throw new NoSuchReqException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()));
         case 4:
            msg = s_msgBundle.getMessage(UploaderMsgID.INVALID_REG_KEY, false);
            throw new KeyMismatchException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()));
         case 5:
            msg = s_msgBundle.getMessage(UploaderMsgID.DUPLICATE_UPLOAD_REQ_SERVER, false, new Object[]{failureMsg});
            throw new DuplicateUploadException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()));
         case 7:
            msg = s_msgBundle.getMessage(UploaderMsgID.INVALID_UPLOAD_STATE, false);
            throw new InvalidStateException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()));
         case 8:
            msg = s_msgBundle.getMessage(UploaderMsgID.PACKAGE_MODIFIED_ERR, false, new Object[]{m_diagPkg.getName()});
            throw new PackageModifiedException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()));
         case 9:
            msg = s_msgBundle.getMessage(UploaderMsgID.DIAGNOSTIC_UPLOAD_ERROR, false, new Object[]{Integer.toString(failureCode), failureMsg});
            throw new InvalidSessionException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()));
         case 10:
            msg = s_msgBundle.getMessage(UploaderMsgID.PACKAGE_MODIFIED_ERR, false);
            throw new PackageModifiedException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()));
         case 14:
            msg = s_msgBundle.getMessage(UploaderMsgID.SERVER_ERROR, false, new Object[]{Integer.toString(failureCode), failureMsg});
            throw new ServerException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()));
         case 15:
            msg = s_msgBundle.getMessage(UploaderMsgID.SERVER_ERROR, false, new Object[]{Integer.toString(failureCode), failureMsg});
            throw new ServerException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()));
         case 16:
            msg = s_msgBundle.getMessage(UploaderMsgID.SERVER_ERROR, false, new Object[]{Integer.toString(failureCode), failureMsg});
            throw new ServerException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()));
         case 17:
            msg = s_msgBundle.getMessage(UploaderMsgID.DIAGNOSTIC_UPLOAD_ERROR, false, new Object[]{Integer.toString(failureCode), failureMsg});
            throw new InvalidRequestException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()));
         case 18:
            msg = s_msgBundle.getMessage(UploaderMsgID.DIAGNOSTIC_UPLOAD_ERROR, false, new Object[]{Integer.toString(failureCode), failureMsg});
            throw new MessageFormatException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()));
         // The server already has this package. The state file is set to COMPLETED so that a later
         // restart stops at AlreadyUploadedException instead of resending.
         case 21:
            //Package is already uploaded, update state file
            m_state = "COMPLETED";
            m_uploadState.update(m_state, m_progress);
            msg = s_msgBundle.getMessage(UploaderMsgID.ALREADY_UPLOADED, false);
            throw new AlreadyUploadedException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()));
         case 22:
            msg = s_msgBundle.getMessage(UploaderMsgID.INVALID_ML_CREDS, false);
            throw new InvalidCredentialsException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()));
         case 23:
            msg = s_msgBundle.getMessage(UploaderMsgID.SR_NOT_FOUND, false, new Object[]{m_SRNumber});
            throw new InvalidSRException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()));
         case 24:
            msg = s_msgBundle.getMessage(UploaderMsgID.SR_CLOSED, false, new Object[]{m_SRNumber});
            throw new SRClosedException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()));
         // Code 6 has no case of its own. The upload loop retries it before calling here, so it
         // only reaches this method from a failed validation and lands in this default as a
         // ServerException. Codes 14, 15 and 16 give the same result.
         default:
            msg = s_msgBundle.getMessage(UploaderMsgID.SERVER_ERROR, false, new Object[]{Integer.toString(failureCode), failureMsg});
            throw new ServerException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()));
      }

   }  /* End of private method handleFailureResponse(). */


   /**
    * Pre processes upload request for restart operation.
    *
    * @throws InvalidStateException If the state file cannot be written as another process tries to write to the file concurrently.
    * @throws StateAccessException If the state file cannot be read or written.
    * @throws NoSuchReqException If the state file does not exist.
    * @throws PackageModifiedException If the package is modified.
    * @throws AlreadyUploadedException If the package has already been uploaded.
    */
   private void preProcessRestartRequest()
           throws InvalidStateException, StateAccessException,
                  NoSuchReqException, PackageModifiedException,
                  AlreadyUploadedException
   {
      //Get the upload state from the file, if there is none, that means there is no request for this SR & Package
      try
      {
         // Restart needs an existing state file for this service request and package name. Without
         // one, there is nothing to resume.
         m_uploadState = new UploadState(m_SRNumber, m_diagPkg.getName());
      }
      catch (NoSuchReqException e)
      {
         String msg = s_msgBundle.getMessage(UploaderMsgID.NO_SUCH_REQ_RESTART, false);
         Throwable chainedEx = e.getCause();

         // The new exception carries the cause of the original one, not the original itself, and
         // replaces its message with the restart-specific text.
         throw new NoSuchReqException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()), chainedEx);
      }

      //Get the digest of the previous upload request
      //If the digest is different then throw an exception to restart from the first
      if (!m_diagPkg.getDigest().equalsIgnoreCase(m_uploadState.getPackageDigest()))
      {
         // The digest is compared ignoring case. Any change to the package since the saved state
         // makes resuming at the saved offset meaningless, so restart is refused.
         String msg = s_msgBundle.getMessage(UploaderMsgID.PACKAGE_MODIFIED_ERR, false);

         throw new PackageModifiedException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()));
      }

      //Get state of the upload request and decide whether it needs to be resumed
      if ("COMPLETED".equals(m_uploadState.getState()))
      {
         // A completed request is never resumed.
         String msg = s_msgBundle.getMessage(UploaderMsgID.ALREADY_UPLOADED, false);

         throw new AlreadyUploadedException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()));
      }

      //Get the progress of the upload request
      m_progress = m_uploadState.getProgress();

   }  /* End of private method preProcessRestartRequest(). */


   /**
    * Pre processes upload request for start operation.
    *
    * @throws UploadReqExistsException If there is a upload request in progress or stopped in an exceptional situation for the same request.
    */
   private void preProcessStartRequest()
           throws UploadReqExistsException
   {
      UploadState oldState = null;

      File stateFile = null;

      try
      {
         // The old state is read from its own file, separately from the new UploadState built in
         // start(), so a previous request can still be checked.
         stateFile = new File(UploadState.getStateFilePath(m_SRNumber, m_diagPkg.getName()));

         //Read in old upload state
         oldState = new UploadState(stateFile);
      }
      //Ignore exception if there is no such request, just upload
      catch(DiagnosticStateException e)
      {
         // A missing or unreadable old state counts as no earlier request, and the upload goes
         // ahead.
         return;
      }
      catch (NoSuchReqException nsre)
      {
         return;
      }

      // A completed earlier request is simply overwritten.
      if ("COMPLETED".equals(oldState.getState()))
      {
         if (s_logger.isDebugEnabled())
         {
            s_logger.debug(DiagnosticCmd.prefixMsg("Old upload request is in COMPLETED state. Overwriting...", m_SRNumber, m_diagPkg.getName()));
         }

         return;
      }
      else if (Collector.qualifierSpecified("force"))
      {
         return;
      }

      if (s_logger.isDebugEnabled())
      {
         s_logger.debug(DiagnosticCmd.prefixMsg("Old upload request is not in COMPLETED state and not forced. Exiting...", m_SRNumber, m_diagPkg.getName()));
      }

      String msg = s_msgBundle.getMessage(UploaderMsgID.UPLOAD_REQUEST_EXISTS, false);

      throw new UploadReqExistsException(DiagnosticCmd.prefixMsg(msg, m_SRNumber, m_diagPkg.getName()));

   }  /* End of private method preProcessStartRequest(). */


   /**
    * Restarts an existing upload request.
    * <p>
    * Restart is valid only for an existing request that has not been completed.
    *
    * @throws DuplicateUploadException If there is already an ongoing upload operation for the same request.
    * @throws InvalidStateException If the state file cannot be written as another process tries to write to the file concurrently.
    * @throws StateAccessException If the state file cannot be read or written.
    * @throws NoSuchReqException If the state file does not exist.
    * @throws PackageModifiedException If the package is modified.
    * @throws AlreadyUploadedException If the package has already been uploaded.
    * @throws InvalidEndPointException If diagnostic endpoint cannot be found or is in wrong format.
    * @throws NetworkException If error occurred while sending the request to the remote diagnostic repository or reading the response from it.
    * @throws ServerAccessException If error occurred while creating a connection to the specified remote diagnostic repository.
    * @throws KeyMismatchException If wrong registration key is specified while re-initialization of the protocol.
    * @throws StateCreationException If the state file cannot be created in case of failures.
    * @throws PackageAccessException If the package cannot be read in case of failures.
    * @throws InvalidResponseException If server cannot understand client request or client cannot understand server response.
    * @throws SessionTimeoutLimitException If session timeout reached to the limit of 10 mins.
    * @throws InvalidRequestException If the server returns REQUEST_INVALID_ERROR failure code.
    * @throws ServerException If the server returns internal server error.
    * @throws InvalidSessionException If the session is invalid.
    * @throws InvalidSRException If the service request cannot be found in the repository.
    * @throws MessageFormatException If the server returns message format error.
    * @throws NotSupportedException If the uplink client version is not supported by the server end.
    */
   public void restart()
           throws DuplicateUploadException, InvalidStateException,
                  StateAccessException, NoSuchReqException,
                  PackageModifiedException, AlreadyUploadedException,
                  InvalidEndPointException, NetworkException,
                  ServerAccessException, KeyMismatchException,
                  StateCreationException, PackageAccessException,
                  InvalidResponseException, SessionTimeoutLimitException,
                  InvalidRequestException, ServerException,
                  InvalidSessionException, InvalidSRException,
                  MessageFormatException, NotSupportedException, CredentialsNotFoundException,
                  InvalidCredentialsException, UploadReqExistsException, SRClosedException,
                  CSIMismatchException
   {

      // The flag is set before anything else because getEndpoint, upload and uploadChunk all
      // branch on it.
      this.restart = true;

      System.out.println(s_msgBundle.getMessage(UploaderMsgID.RESTARTING_UPLOAD, false));

      //Pre process restart upload request
      preProcessRestartRequest();

      //Upload the package
      upload();

   }  /* End of method restart(). */


   /**
    * Sends the validation request to the specified URI and closes it afterwards.
    *
    * @param uriPath The path portion of the full diagnostic end point URI.
    *
    * @return true if validation is successful, false otherwise.
    */
   private boolean sendValidationRequest(String uriPath)
           throws CredentialsNotFoundException, InvalidCredentialsException, NetworkException, ServerAccessException,
                  InvalidResponseException, StateCreationException, StateAccessException, NotSupportedException
   {
      try
      {
         //Send the validation request to the server
         if (s_logger.isDebugEnabled())
         {
            s_logger.debug(DiagnosticCmd.prefixMsg(new StringBuffer("Sending validation request to uri path ").append(uriPath).toString(), m_SRNumber, m_diagPkg.getName()));
         }

         m_response = null;

         // The validation request goes to the start path, and its response supplies the session ID
         // for the first chunk.
         m_response = m_diagCon.send(uriPath, m_valRequest, m_sessionID);



         //If the response is missing or unsuccessful, report failure
         if (m_response == null || !m_response.isSuccessful())
         {
            if (s_logger.isDebugEnabled())
            {
               s_logger.debug(DiagnosticCmd.prefixMsg(new StringBuffer("Validation unsuccessful. Server failure code: ").append(m_response.getFailureCode()).append(", message: ").append(m_response.getFailureMsg()).toString(),
                                                            m_SRNumber,
                                                            m_diagPkg.getName()));
            }

            return false;

         }

         if (s_logger.isDebugEnabled())
         {
            s_logger.debug(DiagnosticCmd.prefixMsg("Validation performed sucessfully.", m_SRNumber, m_diagPkg.getName()));
         }

         //Now update the session ID
         m_sessionID = m_response.getSessionID();

         return true;
      }
      finally
      {
         // The validation request is closed on every exit from this method, including when send
         // throws. A second call would send an already closed request.
         if (m_valRequest != null)
         {
            m_valRequest.close();
         }
      }

   } // End of private method sendValidationRequest();

   /**
    * Starts a new upload request with specified validation request.
    * <p>
    * Start is valid for a non-existing or completed request, or for any
    * existing request if the force qualifier is specified. After validating
    * the request it prepares the upload connection and continues as in
    * restart() method.
    *
    * @param  valReq The validation request sent before uploading; it is closed after it has been sent.
    * @throws UploadReqExistsException If there is a upload request in progress or stopped in an exceptional situation for the same request.
    * @throws StateCreationException If the state file cannot be created in case of failures.
    * @throws StateAccessException If the state file cannot be written in case of failures.
    * @throws InvalidStateException If the state file cannot be written as another process tries to write to the file concurrently.
    * @throws DuplicateUploadException If there is already an ongoing upload operation for the same request.
    * @throws InvalidEndPointException If diagnostic endpoint cannot be found or is in wrong format.
    * @throws NetworkException If error occurred while sending the request to the remote diagnostic repository or reading the response from it.
    * @throws KeyMismatchException If wrong registration key is specified while re-initialization of the protocol.
    * @throws AlreadyUploadedException If the package has already been uploaded.
    * @throws PackageAccessException If the package cannot be read in case of failures.
    * @throws InvalidResponseException If server cannot understand client request or client cannot understand server response.
    * @throws SessionTimeoutLimitException If session timeout reached to the limit of 10 mins.
    * @throws InvalidRequestException If the server returns REQUEST_INVALID_ERROR failure code.
    * @throws ServerException If the server returns internal server error.
    * @throws InvalidSessionException If the session is invalid.
    * @throws InvalidSRException If the service request cannot be found in the repository.
    * @throws MessageFormatException If the server returns message format error.
    * @throws NotSupportedException If the uplink client version is not supported by the server end.
    */
   public void start(ValidationRequest valReq)
           throws StateCreationException, StateAccessException,
                  UploadReqExistsException, DuplicateUploadException,
                  InvalidEndPointException, NetworkException,
                  KeyMismatchException, AlreadyUploadedException,
                  PackageAccessException, PackageModifiedException,
                  InvalidResponseException, SessionTimeoutLimitException,
                  InvalidStateException, InvalidRequestException,
                  ServerException, InvalidSessionException,
                  InvalidSRException, MessageFormatException, NoSuchReqException,
                  NotSupportedException,CredentialsNotFoundException, InvalidCredentialsException,
                  UploadReqExistsException, SRClosedException, CSIMismatchException

   {

      // This clears the flag so that an Uploader used for a restart before selects the start path
      // again.
      restart = false;

      System.out.println(s_msgBundle.getMessage(UploaderMsgID.STARTING_UPLOAD, false));

      //Instantiate new upload state as the start is called
      m_uploadState = new UploadState(m_SRNumber,
                                      m_diagPkg.getName(),
                                      m_diagPkg.getSize(),
                                      m_diagPkg.getDigest());

      /* Set the initial progress */
      m_progress = 0;
      
      /* Assign reference to the passed ValidationRequest */
      m_valRequest = valReq;

      //Pre process start upload request
      preProcessStartRequest();

      //Upload the package
      upload();

   }  /* End of method start(). */


   /**
    * Uploads the file.
    *
    * @throws InvalidEndPointException If diagnostic endpoint cannot be found or is in wrong format.
    * @throws NetworkException If error occurred while sending the request to the remote diagnostic repository or reading the response from it.
    * @throws ServerAccessException If error occurred while creating a connection to the specified remote diagnostic repository.
    * @throws KeyMismatchException If wrong registration key is specified while re-initialization of the protocol.
    * @throws StateCreationException If the state file cannot be created in case of failures.
    * @throws StateAccessException If the state file cannot be written in case of failures.
    * @throws PackageAccessException If the package cannot be read in case of failures.
    * @throws PackageModifiedException If the package is modified.
    * @throws InvalidResponseException If server cannot understand client request or client cannot understand server response.
    * @throws SessionTimeoutLimitException If session timeout reached to the limit of 10 mins.
    * @throws InvalidStateException If the state file cannot be written as another process tries to write to the file concurrently.
    * @throws InvalidRequestException If the server returns REQUEST_INVALID_ERROR failure code.
    * @throws ServerException If the server returns internal server error.
    * @throws InvalidSessionException If the session is invalid.
    * @throws InvalidSRException If the service request cannot be found in the repository.
    * @throws MessageFormatException If the server returns message format error.
    * @throws NoSuchReqException If the restart upload requests current state with a server file info but server cannot find associated request.
    * @throws NotSupportedException If the uplink client version is not supported by the server end.
    * @throws DuplicateUploadException If there is already an ongoing upload operation for the same request.
    * @throws AlreadyUploadedException If the package has already been uploaded.
    */
   private void upload()
           throws InvalidEndPointException, NetworkException,
                  ServerAccessException, KeyMismatchException,
                  StateCreationException, StateAccessException,
                  PackageAccessException, PackageModifiedException,
                  InvalidResponseException, SessionTimeoutLimitException,
                  InvalidStateException, InvalidRequestException,
                  ServerException, InvalidSessionException,
                  InvalidSRException, MessageFormatException,
                  NoSuchReqException, NotSupportedException,
                  DuplicateUploadException, AlreadyUploadedException, CredentialsNotFoundException, InvalidCredentialsException,
                  UploadReqExistsException, SRClosedException, CSIMismatchException
   {
      String uriPath = null;
      int bytesRead = 0;
      boolean uploaded = false;
      byte[] chunkBuffer = null;

      // connect can throw before any chunk is sent. On a start that leaves the state file
      // untouched; on a restart the finally below still marks it FAILED.
      System.out.println(s_msgBundle.getMessage(UploaderMsgID.CONNECTING, false));

      //Connect to the diagnostic receiver, on restart mark the state file as failed so a future upload request can resume
      try
      {
         connect();
      }
      finally
      {
         // This runs whether connect succeeds or throws. On restart the state file is therefore
         // marked FAILED before any chunk is sent, and an interrupted restart stays resumable.
         if (restart)
         {
            m_state = "FAILED";
            m_uploadState.update(m_state, m_progress);
         }
      }

      System.out.println(s_msgBundle.getMessage(UploaderMsgID.UPLOADING, false));

      //Start uploading file chunks

      if (s_logger.isDebugEnabled())
      {
         s_logger.debug(DiagnosticCmd.prefixMsg(new StringBuffer("Allocating ").append(m_chunkSize).append(" bytes memory for chunk buffer").toString(), m_SRNumber, m_diagPkg.getName()));
      }

      //Allocate memory before the loop
      chunkBuffer = new byte[m_chunkSize];

      //Instantiate UploadRequest before the loop
      m_request = new UploadRequest();

      //Specify the uri path to be used
      if (restart)
      {
         // On restart no validation request is sent. The first chunk is read at the offset saved
         // in the state file and sent to the restart path.
         uriPath = RESTART_UPLOAD_URI;

         //Read first chunk data after seek
         bytesRead = m_diagPkg.readChunk(m_progress, chunkBuffer);
      }
      else
      {
         uriPath = START_UPLOAD_URI;

         //Send the validation request
         if(!sendValidationRequest(uriPath))
         {
        	// A failed validation always ends the upload here, because handleFailureResponse
        	// always throws. It is passed true because no state file update is wanted before the
        	// first chunk.
        	handleFailureResponse(true);        	 
         }

         // After validation the first chunk already goes to the continuation path. It carries the
         // session ID that sendValidationRequest took from the validation response.
         uriPath = CONTINUE_UPLOAD_URI;

         //Read next chunk data to be uploaded
         bytesRead = m_diagPkg.readChunk(chunkBuffer);
      }

      //Specify the next state
      m_state = "STARTED";

      //Loop the upload chunk and readChunk operations until all the package is uploaded
      //Upload stops when m_state == COMPLETED
      while (!m_state.equalsIgnoreCase("COMPLETED"))
      {
         //Send the chunk; on a session timeout reinitialize upload via restartUpload
         uploaded = uploadChunk(uriPath, chunkBuffer, bytesRead);

         if (!uploaded)
         {
            // Failure code 6 means the session timed out at the server. It is the only failure the
            // loop retries itself; every other code goes to handleFailureResponse, which always
            // throws and ends the upload.
            if (m_response.getFailureCode() == 6)
            {
               if (s_logger.isDebugEnabled())
               {
                  s_logger.debug(DiagnosticCmd.prefixMsg("Session timed out at server.", m_SRNumber, m_diagPkg.getName()));
               }

               s_logger.error(UploaderMsgID.SESSION_TIMEOUT_ERR);

               // As for any other chunk failure, the state is FAILED (resumable) should the limit
               // below end the upload; a successful retry writes STARTED again.
               m_state = "FAILED";
               m_uploadState.update(m_state, m_progress);

               //Adjust session timeout with the previous value + 10%
               adjustSessionTimeout();

               // After a timeout the old session is gone, so the next request has to re-establish
               // the upload through restartUpload rather than continue it.
               uriPath = RESTART_UPLOAD_URI;

               //Make session ID null to get exception in case of any failures
               m_sessionID = null;

               // The retry resends the same chunk. continue skips the readChunk at the bottom of
               // the loop, so chunkBuffer and bytesRead are unchanged. m_progress is also
               // unchanged, because uploadChunk only advances it after a successful response. The
               // retry goes to the restart path with a null session ID and the longer timeout.
               continue;
            }
            else if (uriPath.equals(START_UPLOAD_URI))
            {
               //Handle the failure response for the first request of the session, re-throw exception to the caller
               handleFailureResponse(true);
            }
            else
            {
                //Handle the failure response, re-throw exception to the caller
                handleFailureResponse(false);
            }
         }

         //Specify the uri path to be used
         uriPath = CONTINUE_UPLOAD_URI;

         //Read the next chunk data to be uploaded
         bytesRead = m_diagPkg.readChunk(chunkBuffer);
      }

      // Cleanup
      this.cleanup();

      System.out.println(s_msgBundle.getMessage(UploaderMsgID.UPLOAD_COMPLETED, false));

   }  /* End of private method upload(). */


   /**
    * Uploads next package chunk to the specified URI.
    *
    * @param uriPath The path portion of the full diagnostic end point URI.
    *
    * @param chunk The byte array buffer to hold upload chunk data.
    *
    * @param length The length of the data available in the chunk buffer. Negative values are treated as zero. In case of zero, only session ID is returned from server, used to signal end of the upload.
    *
    * @return true if upload operation is successful, false otherwise.
    *
    * @throws NetworkException If error occurred while sending the request to the remote diagnostic repository or reading the response from it.
    * @throws ServerAccessException If error occurred while creating a connection to the specified remote diagnostic repository.
    * @throws InvalidResponseException If server cannot understand client request or client cannot understand server response.
    * @throws StateCreationException If the state file cannot be created in case of failures.
    * @throws StateAccessException If the state file cannot be written in case of failures.
    */
   private boolean uploadChunk(String uriPath, byte[] chunk, int length)
           throws NetworkException, ServerAccessException,
                  InvalidResponseException, StateCreationException,
                  StateAccessException
   {
      //A negative length is treated as zero, which signals the end of the upload
      if (length <= 0)
      {
         // Zero is the end-of-upload signal. A negative length, for example from a read at end of
         // file, is sent as an empty chunk rather than passed on.
         length = 0;
      }

      if (s_logger.isDebugEnabled())
      {
         s_logger.debug(DiagnosticCmd.prefixMsg(new StringBuffer("Preparing upload request for chunk of ").append(length).append(" bytes, offset is ").append(m_progress).append(" bytes, session timeout is ").append(m_sessionTimeout).append(" seconds.").toString(),
                                                      m_SRNumber,
                                                      m_diagPkg.getName()));
      }

      //Prepare upload request
      m_request.prepareUploadRequest(chunk, length, m_progress, m_sessionTimeout);

      if (s_logger.isDebugEnabled())
      {
         s_logger.debug(DiagnosticCmd.prefixMsg(new StringBuffer("Uploading chunk to uri path ").append(uriPath).append(" with session ID: ").append(m_sessionID).toString(), m_SRNumber, m_diagPkg.getName()));
      }

      try
      {
         //Reset m_response in case of getting exception before setting a new one
         m_response = null;

         //Send the upload request with the session ID
         m_response = m_diagCon.send(uriPath, m_request, m_sessionID);
      }
      finally
      {
         //Update the file on networking exceptions except the first request of the session
         if (m_response == null && !START_UPLOAD_URI.equals(uriPath))
         {
            // m_response is still null here only when send threw. For any request after the first
            // of a session, the state file is marked FAILED at the current progress so a later
            // restart can resume from it.
            m_state = "FAILED";
            m_uploadState.update(m_state, m_progress);
         }
      }

      //If the response is missing or unsuccessful, report failure
      if (m_response == null || !m_response.isSuccessful())
      {
         if (s_logger.isDebugEnabled())
         {
            s_logger.debug(DiagnosticCmd.prefixMsg(new StringBuffer("Upload unsuccessful. Server failure code: ").append(m_response.getFailureCode()).append(", message: ").append(m_response.getFailureMsg()).toString(),
                                                         m_SRNumber,
                                                         m_diagPkg.getName()));
         }

         // A false result leaves m_response holding the failure. The upload loop reads its failure
         // code, and handleFailureResponse reads it again.
         return false;

      }

      if (s_logger.isDebugEnabled())
      {
         s_logger.debug(DiagnosticCmd.prefixMsg("Chunk uploaded sucessfully.", m_SRNumber, m_diagPkg.getName()));
      }

      //Now update the session ID
      m_sessionID = m_response.getSessionID();

      //Server responses session ID equals "0" in case of upload is completed, done event
      if (m_sessionID.equals("0") && length == 0)
      {
         if (s_logger.isDebugEnabled())
         {
            s_logger.debug(DiagnosticCmd.prefixMsg("Diagnostic package uploaded sucessfully.", m_SRNumber, m_diagPkg.getName()));
         }

         // COMPLETED needs both a zero-length request and a session ID of "0" in its response. A
         // "0" returned for a non-empty chunk still leaves the state as STARTED, so the loop reads
         // and sends again.
         m_state = "COMPLETED";
      }
      else
      {
         // m_progress is advanced by the bytes sent only after a successful response and before
         // the state file is written. With the default 524288-byte chunks, three full chunks leave
         // it at 1572864, which a later restart uses as its read offset.
         m_state = "STARTED";
      }

      //Update the progress and set the state
      m_progress += length;

      //Update the state file
      m_uploadState.update(m_state, m_progress);

      // A true result means the chunk was accepted and both the progress and the state file
      // already reflect it.
      return true;

   }  /* End of private method uploadChunk(). */


}  /* End of class Uploader. */
