package oracle.sysman.ccr.common;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import oracle.sysman.ccr.util.FileSpec;

/**
 * Abstract Class ConfigWriter provides generic implementation of modifying
 * and persisting properties.  Extenders should implement public methods that
 * internally use the superclass implementation.
 *
 */
public abstract class ConfigWriter
{
    private MessageBundle s_bundle = MessageBundle.getInstance(CommonMsgID.FACILITY);

    private Config m_config = null;

    /**
     * Holds a pending-changes flag. persistProperties writes only when a set or remove actually
     * changed something.
     */
    private boolean settingsChanged = false;

    protected ConfigWriter(Config config)
    {
        m_config = config;
    }

    protected boolean getSettingsChanged()
    {
        return settingsChanged;
    }

    /**
     * Load properties from file
     * 
     * @param path fully qualified directory name
     * @param fileName simple file name
     * @return Properties
     * @throws FileReadException
     */
    protected Properties loadProperties(String path, String fileName)
        throws FileReadException
    {
        // A missing file yields an empty Properties object instead of an error.
        String strUserConfig = FileSpec.catfile(new String[]{path,fileName});

        Properties prop = new Properties();

        try
        {
            prop = m_config.loadProperties( strUserConfig );
        }
        catch( FileNotFoundException fnfe )
        {
            // Ignore - user override file is optional
        }
        catch (IOException ioe)
        {
            throw new FileReadException(s_bundle.getMessage(CommonMsgID.FILE_READ_ERR, false, new String[]{strUserConfig})
                + "\n" + ioe.toString());
        }

        return prop;
    }

    /**
     * Writes values of properties to file, so they will be persisted.
     * @throws FileWriteException 
     */
    public abstract void persistProperties() throws FileWriteException;

    protected void persistProperties(String path, String fileName, Properties props)
        throws FileWriteException
    {
        // Nothing is written unless a change is pending.
        if (!settingsChanged)
        {
            return;
        }

        OutputStream out = null;

        String strUserConfig = FileSpec.catfile(new String[]{path,fileName});

        try
        {
            // The whole file is overwritten. store with a null comment writes only its timestamp
            // header before the entries.
            out = new FileOutputStream(strUserConfig);
            props.store(out, null);
        }
        catch (FileNotFoundException e)
        {
            throw new FileWriteException(s_bundle.getMessage(CommonMsgID.FILE_OPEN_ERR, false, new String[]{strUserConfig})
                + "\n" + e.toString());
        }
        catch (IOException e)
        {
            throw new FileWriteException(s_bundle.getMessage(CommonMsgID.FILE_WRITE_ERR, false, new String[]{strUserConfig})
                + "\n" + e.toString());
        }
        finally
        {
            try
            {
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
            }
        }

        // Cleared only after a successful write. A thrown exception leaves the change pending.
        settingsChanged = false;
    }

    /**
     * Remove the property from the underlying config object and optionally
     * from the system properties.
     *
     * @param key
     * @param fromSys 
     */
    public void remove(String key, boolean fromSys)
    {
        String oldValue = m_config.removeProperty(key, fromSys);

        // Marks a change only if the key was actually present.
        if (oldValue != null)
        {
            settingsChanged = true;
        }
    }

    /**
    * @param key property name to remove
    */
    public abstract void removeProperty(String key);

    /**
     * Sets the value of a property.
     *
     * @param key property name to modify
     * @param value value to assign to property
     */
    public abstract void setProperty(String key, String value);

    /**
     * Sets the value of a property.
     * @param key property name to modify
     * @param value value to assign to property
     * @param refresh if true, also set the value in the System properties
     * @return boolean true if config value was changed
     */
    protected boolean setProperty(String key, String value, boolean refresh)
    {
        String oldValue = m_config.getProperty(key);

        // The comparison uses the trimmed stored value. An equal value is neither stored nor
        // marked as changed.
        if (oldValue != null && oldValue.equals(value))
        {
            return false;
        }

        Properties prop = new Properties();
        prop.setProperty(key, value);
        // A true refresh also updates the system properties.
        m_config.setProperties(prop, refresh);
        settingsChanged = true;

        return settingsChanged;
    }

    /**
     * @param b new value of the settings-changed flag
     */
    protected void setSettingsChanged(boolean b)
    {
        settingsChanged = b;
    }
}
