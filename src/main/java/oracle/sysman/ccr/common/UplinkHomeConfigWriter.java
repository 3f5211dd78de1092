package oracle.sysman.ccr.common;

import java.util.Properties;

/**
 * Configuration writer for the Home. Includes the methods necessary to write (persist) user override
 * properties for the uplink home config.
 * 
 * END USER SOFTWARE SHOULD NOT INVOKE METHODS IN THIS CLASS.
 */
public class UplinkHomeConfigWriter extends ConfigWriter
{
    private Properties m_homeUserProps = null;
    
    private static ConfigWriter m_instance = null;
    
    /**
     * Sets up instance.
     */
    private UplinkHomeConfigWriter()
    throws FileReadException
    {
        // The home config is loaded first. If that fails, the IllegalStateException from
        // getInstance escapes this constructor.
        super(UplinkHomeConfig.getInstance());

        // Only the user override file is held here, so persistProperties writes the overrides and
        // not the merged defaults.
        m_homeUserProps = loadProperties(UplinkHomeConfig.USER_OVERRIDE_PATH, UplinkHomeConfig.FILENAME);
    }
    
    /**
     * Gets a instance.
     * 
     * @return instance
     */
    public static ConfigWriter getInstance()
    throws FileReadException
    {
        if (m_instance == null)
        {
            synchronized (UplinkSystemConfig.class)
            {
                if (m_instance == null)
                {
                   m_instance = new UplinkHomeConfigWriter();
                }
            }
        }
        
        return m_instance;        
    }

    public void persistProperties()
    throws FileWriteException
    {
        persistProperties(UplinkHomeConfig.USER_OVERRIDE_PATH, UplinkHomeConfig.FILENAME, m_homeUserProps);
    }         

    /**
     * Removes an Uplink Config property from the config and from the user overrides.
     */
    public void removeProperty(String key)
    {
        // Removed from both the config and the overrides, so the next persist drops it from the
        // file.
        super.remove(key, false);
        
        m_homeUserProps.remove(key);
    }        
    
    public void setProperty(String name, String value)
    {
       // The override set is updated only when the base writer returns true.
       if (setProperty(name, value, false))
       {
          m_homeUserProps.setProperty(name, value);
       }
    }
}
