package oracle.sysman.ccr.collector.cmd;

import HTTPClient.ParseException;
import HTTPClient.URI;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.softwareMgr.Component;
import oracle.sysman.ccr.collector.softwareMgr.ComponentStateException;
import oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr;
import oracle.sysman.ccr.collector.softwareMgr.SoftwareUpdateException;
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
import oracle.sysman.ccr.util.UplinkPath;

/**
 * Base class for every collector command. Subclasses implement processRequest and toString, and
 * the dispatcher runs them in order, stopping at the first non-zero return code.
 */
public abstract class CollectorCmd
{
  /**
   * True when the caller named this command, false when it was added as part of the default
   * sequence. The no-argument constructor leaves it false.
   */
  private boolean m_bExplicitlyRequested;

  /**
   * MessageBundle from which message IDs are mapped to localized
   * messages.
   */
  private static MessageBundle m_bundle =
                      MessageBundle.getInstance(
                       CollectorCmdMsgID.FACILITY);

  /**
   * Logger
   */
  private static Logger s_log =
       Logger.getInstance(
         CollectorCmd.class);
  
  public CollectorCmd()
  { m_bExplicitlyRequested = false; }

  public CollectorCmd(boolean bExplicitlyRequested)
  { m_bExplicitlyRequested = bExplicitlyRequested; }

  /**
   * Fails the command when a mandatory component is still waiting to be downloaded. A network or
   * update failure while fetching the list is reported as "availability unknown", not as
   * "pending", so the two cases give different messages.
   */
  protected void checkMandPackagesAvailable()
    throws CommandException
  {
    SoftwareMgr manager = SoftwareMgr.getInstance();
    Component[] components = null;

    try
    {
      components = manager.getComponentDownloadList();
    }
    catch (NetworkException e)
    {
      throw new CommandException(m_bundle.getMessage(
                                   CollectorCmdMsgID.MAND_PACKAGE_UNKNOWN_AVAIL_ERR, false),
                                 e);
    }
    catch (SoftwareUpdateException e)
    {
      throw new CommandException(m_bundle.getMessage(
                                   CollectorCmdMsgID.MAND_PACKAGE_UNKNOWN_AVAIL_ERR, false),
                                 e);
    }

    try
    {
      // Check whether a mandatory component is pending download
      if (manager.containsMandatoryComponent(components))
      {
        // The component names go only to the error log. The thrown message stays generic.
        String strComponentList = SoftwareMgr.formatComponentList(components );

        if (s_log.isEnabledFor(Logger.ERROR))
          s_log.error(CollectorCmdMsgID.MAND_PACK_NAME_PENDING_DOWNLOAD,
                      new String[] { strComponentList });

        String msg = m_bundle.getMessage(CollectorCmdMsgID.MAND_PACK_PENDING_DOWNLOAD,
                                          false );
        throw new CommandException(msg);
      }
    }
    catch (ComponentStateException e)
    { throw new CommandException(m_bundle.getMessage(CollectorCmdMsgID.INTERNAL_ERR,
                                                     false),
                                 e); }
  }

  protected boolean cmdExplicitlyRequested()
  { return m_bExplicitlyRequested; }

  /**
   * Keeps only the scheme, host and port of the ccr.endpoint property and uses strURI as the path.
   * Any path already in the property is dropped.
   */
  protected URI getEndpointUri(String strURI)
    throws CommandException
  {
    URI endPointUri = null;

    Config config = UplinkSystemConfig.getInstance();
    String endPointStr = config.getProperty("ccr.endpoint");

    // A missing endpoint is an error rather than a fallback to some default host.
    if (endPointStr == null)
      throw new CommandException("Oracle Configuration Manager endpoint unknown");
    else
    {
      try
      {
        // Both the configured endpoint and the combined URI must parse. Either failure becomes a
        // CommandException.
        URI uriEndPoint = new URI(endPointStr);
        endPointUri = new URI(uriEndPoint.getScheme(), uriEndPoint.getHost(), uriEndPoint.getPort(), strURI);
      }
      catch (HTTPClient.ParseException e)
      { throw new CommandException("Unable to construct URI for Oracle Configuration Manager connection", e); }
    }

    return endPointUri;
  }

  /**
   * Common checks a subclass runs before its own work. In grid agent mode both checks are skipped.
   * Otherwise the authentication key is fetched first, and an AuthenticationFailure stops the
   * command before any download list is requested.
   */
  protected void preProcessRequest()
    throws CommandException, AuthenticationFailure
  {
    // Skip all this if we're running through oagent
    if (UplinkPath.gridAgentMode())
      return;

    // Perform authentication to see if a key is cached
    SecurityMgr.getInstance().getAuthenticationKey();

    // Verify that we have the necessary downloads before starting a
    // collection
    if (! Collector.isDisconnected())
      checkMandPackagesAvailable();
  }
  /**
   * Success code. The dispatcher moves on to the next command only while each one returns this
   * value. Any other value is passed back unchanged.
   */
  public static final int CCR_SUCC = 0;

  /**
   *  Process this command.
   *
   * @return a return code that is 0 if successful. If unsuccessful,
   * the return code is set to a number appropriate for the failure.
   *
   * @throws CommandException when a problem occurs with this
   * command.
   * @throws InvalidQualifierException when a command qualifier is
   * invalid.
   * @throws SRFormatException when an SR number is not of the correct
   * format.
   * @throws PackageNotFoundException when the package name does not
   * exist.
   * @throws InternalException when there is some other internal
   * problem.
   * @throws StateCreationException when a state file could not be
   * created.
   * @throws StateAccessException when state information could not be
   * obtained from the state file.
   * @throws UploadReqExistsException when an upload request already
   * exists for the SR/package combination.
   * @throws DuplicateUploadException when an upload has already been
   * submitted for this SR/package combination.
   * @throws InvalidEndPointException if the endpoint is not of the
   * correct format.
   * @throws NetworkException when network problems occur.
   * @throws KeyMismatchException when a key returned from the server
   * does not match the one calculated by this client.
   * @throws AlreadyUploadedException when a certain SR/package
   * combination has already been uploaded.
   * @throws PackageAccessException when the package could not be
   * accessed.
   * @throws PackageModifiedException when the package has been
   * modified since it was created.
   * @throws ServerException when the server throws an exception
   * during processing of the request.
   * @throws InvalidSessionException when the session ID with which
   * the client is attempting to perform work is not valid.
   * @throws InvalidSRException when the Service Request is not valid.
   * @throws MessageFormatException when the server returns data that
   * is not of the expected format.
   * @throws NoSuchReqException when a package has not previously been
   * collected for the specified SR and package name.
   * @throws NotSupportedException when an operation is attempted that
   * is not supported.
   * @throws CredentialsNotFoundException when credentials can not be
   * found.
   * @throws InvalidCredentialsException when the credentials
   * specified by the user are not valid.
   *
   * @see CommandException
   */
  public abstract int processRequest()
    throws CommandException, InvalidQualifierException,
           SRFormatException, PackageNotFoundException, InternalException,
           StateCreationException, StateAccessException,
           UploadReqExistsException, DuplicateUploadException,
           InvalidEndPointException, NetworkException, KeyMismatchException,
           AlreadyUploadedException, PackageAccessException,
           PackageModifiedException, InvalidResponseException,
           SessionTimeoutLimitException, InvalidStateException,
           InvalidRequestException, ServerException,
           InvalidSessionException, InvalidSRException,
           MessageFormatException, NoSuchReqException, NotSupportedException,
           CredentialsNotFoundException, InvalidCredentialsException,
           UploadReqExistsException, SRClosedException, CSIMismatchException;

  /**
   * The name returned here is what the dispatcher writes to the log when it adds the command.
   */
  public abstract String toString();
}
