/*
 * Builds the relative directory paths the utility uses, once at class load, by joining fixed
 * directory names with FileSpec.catfile. The static block chooses between two layouts using
 * gridAgentMode(). In grid agent mode, state and config go under sysman/cmdb, logs go under
 * sysman, and the live link directory is emptied. Otherwise, state, config and logs are rooted at
 * the live link directory. The paths built after that choice all read LIVE_LINK_DIR, so they
 * follow whichever layout was chosen; TrustedKeystore, for one, reads SECURITY_PATH.
 */
package oracle.sysman.ccr.util;

/**
 * This class encapsulates in it the various paths used by the libraries in the CCR utility.
 */
public class UplinkPath
{
	public final static String CONFIG_DIR = "config";
	final static String DEFAULT_CONFIG_DIR = "default";
	final static String LOG_DIR = "log";
	
	/**
	 * Not final because grid agent mode resets it to an empty string before the remaining paths
	 * are built from it.
	 */
	static String LIVE_LINK_DIR = "ccr";
	
	final static String INVENTORY_DIR = "inventory";	
	public final static String INVENTORY_PENDING_DEPLOYMENT_DIR = "pending";	
	
	final static String STATE_ROOT_DIR = "cmdb";
	final static String STATE_DIR = "state";
	final static String STATE_REVIEW_DIR = "review";
	final static String STATE_TEMP_DIR = "temp";
	final static String STATE_PREV_DIR = "previous";
	final static String STATE_UPLOAD_DIR = "upload";
	final static String STATE_DIAGNOSTIC_DIR = "diagnostic";
	
	final static String SYSMAN_DIR = "sysman";
	final static String ADMIN_DIR = "admin";
	final static String METADATA_DIR = "metadata";
	final static String SCRIPTS_DIR = "scripts";
	final static String DEFAULT_COLLECTION_DIR = "default_collection";
	final static String DISCOVER_DIR = "discover";
	final static String SECURITY_DIR = "security";
	final static String DTD_DIR = "dtds";
	final static String EMD_DIR = "emd";
	final static String BIN_DIR = "bin"; 
	final static String DOC_DIR = "doc";	

	//
	// Check if we are running in GridAgent mode
	//
	static final String AGENT_HOME = "AGENT_HOME";
	
	/**
	 * Static initializers run in textual order, so this copies "ccr" before the static block runs;
	 * grid agent mode therefore has to clear this field separately.
	 */
	public static String LIVE_LINK_PATH = LIVE_LINK_DIR;
	public static String CONFIG_PATH;
	public static String DEFAULT_CONFIG_PATH;
	public static String AGENT_CONFIG_PATH;
	public static String AGENT_EMD_PATH;
	public static String INVENTORY_PATH;
	public static String INVENTORY_PENDING_DEPLOYMENT_PATH;
	public static String LOG_PATH;
	public static String METADATA_PATH;
	public static String STATE_PATH;
	public static String STATE_PREVIOUS_PATH;
	public static String STATE_REVIEW_PATH;
	public static String STATE_TEMP_PATH;
	public static String STATE_UPLOAD_PATH;
	public static String STATE_DIAGNOSTIC_PATH;
	public static String DEFAULT_COLLECTION_PATH;
	public static String DISCOVER_PATH;
	public static String SECURITY_PATH;
	public static String BIN_PATH;
	public static String DOC_PATH;
	public static String DTD_HOME_PATH;

	/**
	 * The mode branch must run before the joins below, since they read LIVE_LINK_DIR after it may
	 * have been emptied.
	 */
	static
	{
		if (gridAgentMode())
		{
			// With this empty, the later paths start from an empty first component instead of the
			// live link directory.
			LIVE_LINK_DIR = "";
			LIVE_LINK_PATH = "";
			setStatePaths(new String[] {SYSMAN_DIR, STATE_ROOT_DIR});
			setConfigPaths(new String[] {SYSMAN_DIR, STATE_ROOT_DIR});
			setLogPath(SYSMAN_DIR);
		}
		else
		{
			setStatePaths(new String[] {LIVE_LINK_DIR});
			setConfigPaths(new String[] {LIVE_LINK_DIR});
			setLogPath(LIVE_LINK_DIR);
		}
		
		// These agent paths start at sysman, not the live link directory, so they are built the
		// same way in both modes.
		AGENT_CONFIG_PATH = FileSpec.catfile(new String[] {SYSMAN_DIR, CONFIG_DIR});
		AGENT_EMD_PATH = FileSpec.catfile(new String[] {SYSMAN_DIR, EMD_DIR});
		INVENTORY_PATH = FileSpec.catfile(new String[] {LIVE_LINK_DIR, INVENTORY_DIR});
		INVENTORY_PENDING_DEPLOYMENT_PATH = FileSpec.catfile(new String[] {LIVE_LINK_DIR, INVENTORY_DIR, INVENTORY_PENDING_DEPLOYMENT_DIR});
		METADATA_PATH = FileSpec.catfile(new String[] {LIVE_LINK_DIR, SYSMAN_DIR, ADMIN_DIR, METADATA_DIR});
		DEFAULT_COLLECTION_PATH = FileSpec.catfile(new String[] {LIVE_LINK_DIR, SYSMAN_DIR, ADMIN_DIR, DEFAULT_COLLECTION_DIR});
		DISCOVER_PATH = FileSpec.catfile(new String[] {LIVE_LINK_DIR, SYSMAN_DIR, ADMIN_DIR, DISCOVER_DIR});
		//
		// The security directory used here is the one under the live link admin directory,
		// not the one under sysman.
		//
		SECURITY_PATH = FileSpec.catfile(new String[] { LIVE_LINK_DIR, ADMIN_DIR, SECURITY_DIR } );
		BIN_PATH = FileSpec.catfile(new String[] { LIVE_LINK_DIR, BIN_DIR } );
		DOC_PATH = FileSpec.catfile(new String[] { LIVE_LINK_DIR, DOC_DIR } );
		DTD_HOME_PATH = FileSpec.catfile(new String[] { LIVE_LINK_DIR, SYSMAN_DIR, ADMIN_DIR, DTD_DIR } );
	}
	
	/**
	 * Only the exact value "1" of the AGENT_HOME system property selects grid mode; "true" or " 1"
	 * do not. The paths are fixed at class load, so setting the property afterwards changes this
	 * result but not the paths.
	 */
	public static boolean gridAgentMode()
	{
		boolean bGridAgentMode = false;
		String agentHome = System.getProperty(AGENT_HOME);
		if (agentHome != null && agentHome.equals("1"))
			bGridAgentMode = true;
		return bGridAgentMode;
	}
	
	
	/**
	 * The rootDir parts are joined first, then config is appended; for example, {sysman, cmdb}
	 * yields sysman/cmdb/config and sysman/cmdb/config/default.
	 */
	private static void setConfigPaths(String[] rootDir)
	{
		String rootPath = FileSpec.catfile(rootDir);
		CONFIG_PATH = FileSpec.catfile(new String[] {rootPath, CONFIG_DIR});
		DEFAULT_CONFIG_PATH = FileSpec.catfile(new String[] {rootPath, CONFIG_DIR, DEFAULT_CONFIG_DIR});
	}
	
	
	private static void setLogPath(String rootDir)
	{
		LOG_PATH = FileSpec.catfile(new String[] {rootDir, LOG_DIR});
	}
	
	
	/**
	 * STATE_PATH is assigned first because every state subdirectory below is joined onto it.
	 */
	private static void setStatePaths(String[] rootDir)
	{
		String rootPath = FileSpec.catfile(rootDir);
		STATE_PATH = FileSpec.catfile(new String[] {rootPath, STATE_DIR});
		STATE_REVIEW_PATH = FileSpec.catfile(new String[] {STATE_PATH, STATE_REVIEW_DIR});
		STATE_PREVIOUS_PATH = FileSpec.catfile(new String[] {STATE_PATH, STATE_PREV_DIR});
		STATE_TEMP_PATH = FileSpec.catfile(new String[] {STATE_PATH, STATE_TEMP_DIR});
		STATE_UPLOAD_PATH = FileSpec.catfile(new String[] {STATE_PATH, STATE_UPLOAD_DIR});
		STATE_DIAGNOSTIC_PATH = FileSpec.catfile(new String[] {STATE_PATH, STATE_DIAGNOSTIC_DIR});
	}
}
