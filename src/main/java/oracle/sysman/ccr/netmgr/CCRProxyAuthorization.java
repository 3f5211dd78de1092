package oracle.sysman.ccr.netmgr;

import HTTPClient.AuthorizationInfo;
import HTTPClient.AuthorizationPrompter;
import HTTPClient.NVPair;

import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.UplinkSystemConfig;

/**
* Internal CCR class.  Used to obtain the username and password from the CCR
* configuration when an HTTP 407 Proxy Authorization Required error is received.
*
*/
public class CCRProxyAuthorization  implements AuthorizationPrompter
{
	
	public NVPair getUsernamePassword(AuthorizationInfo info, boolean blnProxyAuthorization)
	{
		NVPair mvAuthInfo = null;
		
		// pull the web proxy authorization information from the config
		Config config = UplinkSystemConfig.getInstance();

		String strUsername = config.getProperty("http.proxyUser");
		String strPassword = config.getProperty("http.proxyPassword");
		// Credentials are offered only when both the user and the password are configured.
		// Otherwise null is returned, and the proxy challenge gets no username or password.
		if (strUsername != null && strPassword != null)
		{
			mvAuthInfo = new NVPair(strUsername, strPassword);
		}
		
		return mvAuthInfo;
	}
	
}
