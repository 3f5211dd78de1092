package oracle.sysman.ccr.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.UplinkSystemConfig;

/**
 * This class provides the canonical hostname of the local machine.
 */
public class Hostname
{
	private static String m_strHostname = null;
	
	/**
	 * Resolves the hostname once, when the class is loaded.
	 * A configured override takes precedence over the resolved local hostname.
	 */

    static
    {
    	try
    	{
    		m_strHostname = getHostnameOverride();
    		if (m_strHostname == null || m_strHostname.trim().length() == 0)
    		{
				InetAddress local = InetAddress.getLocalHost();
				if (local != null)
				{
					// Building an address from the numeric IP and asking for its name forces a
					// reverse lookup, so the name comes from the resolver rather than from
					// whatever getLocalHost reported.
					local = InetAddress.getByName(local.getHostAddress());
					m_strHostname = local.getHostName();
				}    			
    		}
    		// Lowercasing applies to both the override and the looked-up name, so callers always
    		// get lowercase.
    		m_strHostname = m_strHostname.toLowerCase();
    	}
    	catch(UnknownHostException ex)
    	{
    		// After a failed lookup the value stays null or the blank override.
    		ex.printStackTrace();
    	}
    }
	
    /**
     * Get the hostname that was detected when the class was loaded.
     * @return string containing the hostname
     */
	public static String getHostname()
	{    
		return m_strHostname;
	}

	/**
	 * Check the UplinkConfig for a value to be used as the hostname, otherwise return null.
	 * @return a string for the hostname
	 */
	private static String getHostnameOverride()
	{
		String strOverride = null;
		try
		{
			// A config that throws IllegalStateException counts as having no override.
			Config cfg = UplinkSystemConfig.getInstance();
			strOverride = cfg.getProperty(UplinkSystemConfig.HOSTNAME_PROP);
		} 
		catch (IllegalStateException e)
		{
			strOverride = null;
		}

		return strOverride;
    }

}
