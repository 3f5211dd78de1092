package oracle.sysman.ccr.util;

import java.io.IOException;

import oracle.sysman.ccr.common.Config;

/**
 * This class provides a way to read a property configuration file.
 */
public class PropConfig extends Config
{
	private final static String OVERRIDE_PROPERTY = "CCR_CONFIG";

	private static String SYSMAN_PATH = null;
	private static String CONFIG_PATH = null;
	
	private static String CONFIGDIR_PATH = null;
	
	/**
	 * Static blocks run in textual order, so this one sets SYSMAN_PATH and CONFIG_PATH before the
	 * block below joins them.
	 */
	static 
	{
		SYSMAN_PATH = "sysman";
		CONFIG_PATH = "config";
	}
	
	
	// Initialization of config directory
	static 
	{
		String strOracleHome = System.getProperty("oracle.home");
		
		// CONFIGDIR_PATH stays null when oracle.home is unset or blank; otherwise it is
		// oracle.home/sysman/config.
		if (strOracleHome != null)
		{
			strOracleHome = strOracleHome.trim();
			if (strOracleHome.length() != 0)
			{
				CONFIGDIR_PATH = FileSpec.catfile(new String[] {strOracleHome, SYSMAN_PATH, CONFIG_PATH});
			}
		}		
	}

	/**
	 * This is the constructor for the PropConfig.
	 * 
	 * @param cfgFileName
	 * @throws IOException 
	 */
	public PropConfig(String cfgFileName) throws IOException
	{
		// CCR_CONFIG is the override property name handed to Config.
		super(cfgFileName, CONFIGDIR_PATH, null, OVERRIDE_PROPERTY);
	}

}
