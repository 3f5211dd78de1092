package oracle.sysman.ccr.common;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * Class AgentConfig is the main configuration object for the agent.
 * Users who need access to the agent's configuration properties
 * should use AgentConfig.getInstance().
 */
public class AgentConfig extends Config
{
    // environment variable that can be defined to override configuration path
    private final static String OVERRIDE_PROPERTY = "CCR_AGENT_CONFIG";

    private static String DEFAULT_PATH = null;
    private static volatile Config m_instance = null;
    /**
     * This initializer runs before the static block below, because statics run in textual order.
     * Moving it after the block would wipe the root dir cached during class init.
     */
    private static String m_rootStateDir = null;

    static String USER_OVERRIDE_PATH = null;

    // name of configuration file (without path info)
    final static String FILENAME = "emd.properties";

    public final static String EMDURL_PROP = "EMD_URL";

    /**
     * The default config path is relative unless a root state dir is set and non-blank. The user
     * override path is set only in that case.
     */
    static
    {
        // default configuration path
        DEFAULT_PATH = UplinkPath.AGENT_CONFIG_PATH;

        String rootDir = getRootStateDir();

        if (rootDir != null)
        {
            // A root dir made only of whitespace counts as unset.
            rootDir = rootDir.trim();
            if (rootDir.length() != 0)
            {
                DEFAULT_PATH = FileSpec.catfile(new String[] {rootDir,
                        UplinkPath.AGENT_CONFIG_PATH});

                USER_OVERRIDE_PATH = FileSpec.catfile(new String[] {
                        rootDir, UplinkPath.CONFIG_PATH});
            }
        }
    }

    /**
     * Constructor for AgentConfig.
     */
    private AgentConfig() throws IOException
    {
        super(FILENAME, DEFAULT_PATH, USER_OVERRIDE_PATH, OVERRIDE_PROPERTY);
    }

    /**
     * Get the singleton instance of the AgentConfig object.
     * If it doesn't already exist create it and then return it.
     */
    public static Config getInstance()
    {
        // sanity check/create object
        if (m_instance == null)
        {
            // Double-checked locking. A failed construction leaves m_instance null, so the next
            // call tries again.
            synchronized (AgentConfig.class)
            {
                if (m_instance == null)
                {
                    try
                    {
                        m_instance = new AgentConfig();
                    }
                    catch (IOException ioe)
                    {
                        // bail out, can't run without the property objects
                        throw new IllegalStateException(
                                new StringBuffer()
                                        .append(
                                                "Unable to load config properties (")
                                        .append(FILENAME).append(") ").append(
                                                ioe.getMessage()).toString());
                    }
                }
            }
        }

        return m_instance;
    }

    /**
     * Method getRootStateDir.
     * uplinkPaht API does not work for WHS agent mode where the
     * WHS mechanism of controlling configuration is different compared to
     * grid agent mode. For WHS agent mode, uplink configuration information is
     * tightly-coupled with the name of JVM running whs and location of the
     * file containing the AGENT_ID. UplinkPath API cannot be used as it is
     * used by management commands needed for uplink configuration management as
     * well as runtime CCR.  THis API is for providing a rootStateDir which is
     * used in deriving the config file & the diagnostic area information.
     */
    public static String getRootStateDir()
    {
        // A non-null result is cached. A null ORACLE_HOME is not cached, so it is looked up again
        // on each call.
        if (m_rootStateDir != null)
        {
            return m_rootStateDir;
        }
        if (UplinkPath.gridAgentMode())
        {
            // EMSTATE and ORACLE_HOME are read as Java system properties, not environment
            // variables. EMSTATE is consulted only in grid agent mode.
            String strEmState = System.getProperty("EMSTATE");
            if (strEmState != null)
            {
                m_rootStateDir = strEmState;
                return m_rootStateDir;
            }
        }
        m_rootStateDir = System.getProperty("ORACLE_HOME");
        return m_rootStateDir;
    }

    // for testing
    public static void main(String[] args)
    {
        Config config = getInstance();
        Properties props = config.getProperties();

        Enumeration enumeration = props.propertyNames();

        while (enumeration.hasMoreElements())
        {
            String prop = (String) enumeration.nextElement();

            System.out.println(new StringBuffer().append(prop).append("=")
                    .append(config.getProperty(prop)).toString());
        }
    }

}
