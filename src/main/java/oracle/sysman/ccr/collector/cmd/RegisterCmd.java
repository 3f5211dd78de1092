/*
 * Registers this collector with the configuration server. It resolves the registerUser endpoint,
 * then sends the configured support_id and metalink_id with a numeric country code. It stores the
 * returned authentication key and then resets local collection state. Network, authentication and
 * country-code failures are rethrown as RegisterCmdException with the original cause.
 */
package oracle.sysman.ccr.collector.cmd;

import HTTPClient.URI;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.collector.countryCodes.CountryCode;
import oracle.sysman.ccr.collector.countryCodes.CountryCodeException;
import oracle.sysman.ccr.collector.countryCodes.CountryCodeMap;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.AuthenticationKey;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.UplinkSystemConfig;
import oracle.sysman.ccr.netmgr.EndPoint;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.util.Hostname;

public class RegisterCmd extends CollectorCmd
{
  static final String COMMAND = "register";

  private static final MessageBundle s_msgBundle = MessageBundle.getInstance(CollectorCmdMsgID.FACILITY);

  public RegisterCmd()
    {
    }

    public RegisterCmd(boolean bExplicitlyRequested)
    {
        super(bExplicitlyRequested);
    }

    /**
     * Maps the short code in ccr.country_code through CountryCodeMap to its numeric value and
     * returns that number as a decimal string; a missing property throws CountryCodeException.
     */
    private String getCountryCode() throws CountryCodeException
    {
        Config config = UplinkSystemConfig.getInstance();
        String strShortCC = config.getProperty("ccr.country_code");
        if (strShortCC == null)
        {
            throw new CountryCodeException("Country Code not present in properties file for registration. Reinstall the collector.");
        }
        CountryCodeMap countryCodeMap = CountryCodeMap.getInstance();
        CountryCode countryCode = countryCodeMap.getCountryCode(strShortCC);
        return Integer.toString(countryCode.getValue());
    }

    private URI getRegistrationURI()
            throws RegisterCmdException
    {
        try
        {

            // Endpoint resolution errors are wrapped with a message that names the content
            // receiver endpoint.
            return getEndpointUri("/emccr/registerUser");
        }
        catch (CommandException e)
        {
            throw new RegisterCmdException("Unable to Determine Oracle Configuration Manager content receiver endpoint", e);
        }
    }

    public int processRequest() throws CommandException
    {
        Config config = UplinkSystemConfig.getInstance();
        String strHostname = Hostname.getHostname();
        String strHomePath = Collector.getOracleHome();
        // The URI is resolved before the try, so its RegisterCmdException reaches the caller
        // unchanged rather than through the catch blocks.
        URI registrationUri = getRegistrationURI();
        try
        {
            EndPoint endPoint = new EndPoint(registrationUri, strHostname, strHomePath, null, null);
            String strSupportId = config.getProperty("ccr.support_id");
            String strMetalinkId = config.getProperty("ccr.metalink_id");
            String strCountryCode = getCountryCode();
            // The server's XML reply is parsed into an AuthenticationKey and installed in the
            // SecurityMgr singleton.
            String strXMLResponse = endPoint.registerUser(strSupportId, strMetalinkId, strCountryCode);
            SecurityMgr securityMgr = SecurityMgr.getInstance();
            securityMgr.setAuthenticationKey(new AuthenticationKey(strXMLResponse));

            CollectionMgr   collectionMgr = CollectionMgr.getInstance();

            // Local collection state, review files and pending upload are cleared only after the
            // new key is stored; a failure at any earlier step leaves them in place.
            collectionMgr.clearCollectionState();
            collectionMgr.clearCollectionReviewFiles();
            collectionMgr.clearCollectionUpload();

            return 0;
        }
        catch (NetworkException e)
        {
            throw new RegisterCmdException("Failure in registering with Oracle Configuration Manager server", e);
        }
        catch (AuthenticationFailure e)
        {
            throw new RegisterCmdException("Registration failure", e);
        }
        catch (CountryCodeException e)
        {
            throw new RegisterCmdException("Unable to complete registration with Oracle.", e);
        }
    }

    public String toString()
    {
        return COMMAND;
    }
}
