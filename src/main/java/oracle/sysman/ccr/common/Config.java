package oracle.sysman.ccr.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import oracle.sysman.ccr.util.FileSpec;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * Abstract Class Config provides generic implementation of access to its
 * properties.  Extenders should implement static getInstance()
 * method to return respective Config object.
 */
public abstract class Config
{
    private static MessageBundle s_bundle=MessageBundle.getInstance(CommonMsgID.FACILITY);
    /**
     * Matches "${name}". Paren 1 is the name. An empty "${}" never matches because at least one
     * non-'}' character is required.
     */
    private static final String SYSPROP_PATTERN = "\\$\\{([^}]+)\\}";
    private static RE s_patternProperties=null;

    private Properties m_props = null;
    private String m_strPropFilename = null;

    //prefix used for ccr configuration properties
    static final String CCR_PROP_PREFIX = "oracle.sysman.ccr";

    /**
     * The pattern is compiled once. A bad pattern fails class initialization.
     */
    static
    {
        try
        {
            s_patternProperties = new RE(SYSPROP_PATTERN);
        }
        catch (RESyntaxException rese)
        {
            throw new RuntimeException(s_bundle.getMessage(CommonMsgID.INVALID_PATTERN, false,
                new String[]{SYSPROP_PATTERN}));
        }
    }

    protected Config(String strFilename, String strDefaultPath,
        String strUserOverridePath, String strPropertyOverride)
        throws IOException
    {
        this(strFilename, strDefaultPath, strUserOverridePath,
            strPropertyOverride, false);
    }

    protected Config(String strFilename, String strDefaultPath,
        String strUserOverridePath, String strPropertyOverride,
        boolean bOverrideSystemProps) throws IOException
    {
        loadConfig(strFilename, strDefaultPath, strUserOverridePath,
            strPropertyOverride, bOverrideSystemProps);
    }

    /**
     * When we are parsing a string to escape specific characters we
     * wanted used in a match. Escaping them is necessary due to the
     * fact that we will use the string to create and regular expression
     */
    private String escapeString(String str)
    {
        // Backslash-escapes '$', '{' and '}' so the matched "${...}" text can be reused as a
        // literal pattern. All other characters pass through unchanged.
        StringBuffer retString = new StringBuffer();
        for (int i = 0; i < str.length(); i++)
        {
            switch (str.charAt(i))
            {
                case '$':
                case '{':
                case '}':
                {
                    retString.append("\\");
                    retString.append(str.charAt(i));
                    break;
                }
                default:
                {
                    retString.append(str.charAt(i));
                    break;
                }
            }
        }
        return retString.toString();
    }

    /**
     * Returns the full path to the configuration file for this object.
     *
     * @return String configuration file path
     */
    public String getConfigFilename()
    {
        return m_strPropFilename;
    }

    /**
     * Returns the entire set of properties.
     *
     * @return java.util.Properties
     */
    public Properties getProperties()
    {
        // Returns a copy, so changes to the result do not affect this config.
        Properties ret = new Properties();
        Enumeration enumProperties = m_props.propertyNames();
        while (enumProperties.hasMoreElements())
        {
            String strName = (String) enumProperties.nextElement();
            String strValue = m_props.getProperty(strName);
            // The setProperty will end up calling
            // Properties.put, which ensures thread
            // safe property acess.
            ret.setProperty(strName, strValue);
        }
        return ret;
    }

    /**
     * Returns an individual property by name.  This is threadsafe due to the way
     * Properties are stored.
     *
     * @param strProperty
     * @return Object
     */
    public String getProperty(String strProperty)
    {
        // Values are trimmed, and a missing key gives null. All typed getters build on this.
        String o = m_props.getProperty(strProperty);

        return (o == null) ? o : o.trim();
    }

    /**
     * Special accessor to interpret the System property
     * string into an integer.  If there's a problem parsing to the
     * integer value then return the default int value parameter.
     * If the parameter is not found return the integer parameter.
     *
     * @param strProperty
     * @param nDefault
     * @return int
     */
    public int getProperty(String strProperty, int nDefault)
    {
        String strResult = getProperty(strProperty);

        if (strResult == null)
        {
            return nDefault;
        }

        int value;

        try
        {
            // Unparsable text falls back to the default. For example "abc" returns nDefault, and "
            // 42 " returns 42.
            value = Integer.valueOf(strResult.trim()).intValue();
        }
        catch (NumberFormatException e)
        {
            value = nDefault;
        }

        return value;
    }

    /**
     * Special accessor for override property to accept
     * a default value if the read value does not exist..
     *
     * @param strProperty
     * @return String
     */
    public String getProperty(String strProperty, String strDefault)
    {
        String value;
        value = getProperty(strProperty);

        if (value == null)
        {
            return strDefault;
        }

        return value;
    }

    public boolean getProperty(String strProperty, boolean bDefault)
    {
        String value;
        value = getProperty(strProperty);

        if (value == null)
            return bDefault;

        // A present value other than "true" (in any case) yields false, not bDefault.
        return (Boolean.valueOf(value.trim())).booleanValue();
    }

    /**
     * Iteratively parse all property values to instantiate
     * values that are system property values into their
     * complete state.
     *
     * IE.  If "x" = "${foo.bar} dogs and cats" and system property "foo.bar"
     * exists with value "I have 3" then value for "x" == "I have 3 dogs and cats"
     *
     * @return Properties with complete values
     */
    private Properties instantiateSystemPropertyValues()
    {
        Properties props = new Properties();

        Enumeration enumNames = m_props.propertyNames();
        while ( enumNames.hasMoreElements() )
        {
            String propName = (String)enumNames.nextElement();
            String value = m_props.getProperty(propName);

            // The shared RE instance keeps match state between match and getParen. Concurrent use
            // would mix up results, hence the lock.
            synchronized(s_patternProperties) {
                int nStartParseLoc = 0;

                // Worked example: with A="/opt", "${A}/x" becomes "/opt/x". The next scan starts
                // at 0 + 4, so text that was substituted in is never expanded again. Unset names
                // stay literal and are skipped past.
                while (s_patternProperties.match(value, nStartParseLoc))
                {
                    // we've got a matching pattern, which could look like
                    // "${foo.bar}" wherein the inner most "{}" is a system
                    // property; this next statement effectively selects the
                    // entire pattern "${foo.bar}"
                    String propertyExpression = s_patternProperties.getParen(0);
                    // we've got the value of the inner most part of the
                    // pattern, which is the system property name; next do a look up
                    // of the property and determine it's value
                    String propertyName = s_patternProperties.getParen(1);
                    String sysPropValue = System.getProperty(propertyName);
                    // we've got a value for our system property
                    // so do a substitution in the "value" of the original
                    // property we are parsing for values
                    if (sysPropValue != null)
                    {
                       RE subExpression = null;
                       try
                       {
                          // we need to escape the '$','{','}' characters in
                          // the property expression as need to create a regular
                          // expression based on the matched value
                          String escapedExpression = escapeString(propertyExpression);
                          subExpression = new RE(escapedExpression);
                          // subst replaces every occurrence of this expression in value, not only
                          // the current match.
                          value = subExpression.subst(value, sysPropValue);
                       }
                       catch (RESyntaxException rese)
                       {
                           throw new RuntimeException(s_bundle.getMessage(
                                    CommonMsgID.SUBSTRING_SUBST_ERR, false,
                                    new String[]{propertyExpression, propName}));
                       }
                       // we've replaced an expression in the string
                       // with some other set of values in the string
                       // in our string for loop we need to adjust our
                       // parse location if the length of our system property
                       // value is different than our original pattern.
                       nStartParseLoc =
                          s_patternProperties.getParenStart(0) + sysPropValue.length();
                    }
                    else
                    {
                       // we don't have an actual value for our property
                       // search again but start the parsing after this match
                       nStartParseLoc = s_patternProperties.getParenEnd(0);
                    }
                }
            }

            props.setProperty( propName, value );
        }

        return props;
    }

    /**
     * Main initialization/loading routine.
     * Load properties using various algorithms to get the final Properties object loaded.
     *
     * @param strFilename
     * @param strConfigPath
     * @param strUserOverridePath
     * @param strConfigPathOverride
     */
    private void loadConfig(String strFilename, String strConfigPath,
        String strUserOverridePath, String strConfigPathOverride)
        throws IOException
    {
        loadConfig(strFilename, strConfigPath, strUserOverridePath,
            strConfigPathOverride, false);
    }

    /**
     * Main initialization/loading routine.
     * Load properties using various algorithms to get the final Properties object loaded.
     *
     * @param strFilename
     * @param strConfigPath
     * @param strUserOverridePath
     * @param strConfigPathOverride
     * @param bLoadIntoSystemProps
     */
    private void loadConfig(
       String strFilename,
       String strConfigPath,
       String strUserOverridePath,
       String strConfigPathOverride,
       boolean bLoadIntoSystemProps
    ) throws IOException
    {
        String config = null;
        // Precedence, with later steps winning: the directory named by the override property, or
        // the default path; then the user override file; then system properties.
        if( strConfigPathOverride != null )
        {
            // Check for the environment variable for the override path
            config = System.getProperty( strConfigPathOverride );
        }

        String configPath = new String();
        if( config != null )
        {
            // Okay, we actually found an environment variable and it has a value
            configPath = config;
        }
        else
        {
            // We'll use the default path
            configPath = strConfigPath;
        }

        // Load the properties file in the final location we've come up with
        m_strPropFilename = FileSpec.catfile(new String[]{configPath,strFilename});
        // A missing main file throws FileNotFoundException out of the constructor.
        m_props = loadProperties( m_strPropFilename );

        // If we have indicated a user specific override, then apply those props
        // over this properties object.
        if( strUserOverridePath != null )
        {
            String strUserConfig = FileSpec.catfile(new String[]{strUserOverridePath,strFilename});
            try
            {
                Properties userProperties = loadProperties( strUserConfig );
                // Every key in the user file is applied, including keys the main file lacks. A
                // missing file is skipped, but any other read error is fatal.
                overrideProperties( userProperties, false );
            }
            catch( FileNotFoundException fnfe )
            {
                // Ignore - user override file is optional
            }
            catch( IOException ioe )
            {
                throw new RuntimeException("Unable to load user configuration properties ("+strUserConfig+")\n"+ioe.toString());
            }
        }

        // Override these properties with any system properties
        // Command-line overrides
        // applyFilter = 'true' - Apply filter to ONLY grab CCR props from system
        overrideProperties( System.getProperties(), true );

        // Evaluate these property values to handle system property
        // attributes like "mydir=${HOME}/hamster"
        m_props = instantiateSystemPropertyValues();

        // Copies the final, expanded values into the system properties.
        if (bLoadIntoSystemProps)
        {
            //load props into system ala comms trigger service, etc.
            Enumeration enumConfigProps = m_props.propertyNames();
            while( enumConfigProps.hasMoreElements() )
            {
                String strProperty = (String)enumConfigProps.nextElement();
                System.setProperty(strProperty,m_props.getProperty(strProperty));
            }
        }
    }

    /**
     * Routine to load the passed filename into a Properties object.
     */
    protected Properties loadProperties( String path )
       throws FileNotFoundException, IOException
    {
        Properties prop = new Properties();
        File file = new File(path);
        FileInputStream stream = null;
        try
        {
            // The explicit existence check reports a missing file as FileNotFoundException.
            // Callers rely on that to treat optional files as absent rather than broken.
            if( !file.exists() ) {
               throw new FileNotFoundException("Cannot find Property file: "+file.getPath());
            }
            stream = new FileInputStream( file );
            prop.load( stream );
        }
        catch (FileNotFoundException fnfe)
        {
            throw fnfe;
        }
        catch (IOException ioe)
        {
            // Only the path is kept. The original cause is not chained.
            throw new IOException("Cannot read Property file: "+file.getPath());
        }
        finally
        {
            try
            {
                if( stream != null )
                {
                    stream.close();
                }
            }
            catch (IOException ioe){}
        }
        return prop;
    }

    /**
     * Routine to override values in internal m_props with the given
     * property settings, if applicable.
     *
     * @param bApplyFilter = true: Then the filter applied
     */
    private void overrideProperties( Properties props , boolean bApplyFilter)
    {
        // No-op until m_props has been loaded.
        if( m_props != null )
        {
            Enumeration enumeration = props.propertyNames();

            while( enumeration.hasMoreElements() )
            {
                // Override these values
                String strPropName = (String)enumeration.nextElement();
                if ( m_props.containsKey(strPropName)   ||
                    !bApplyFilter || strPropName.startsWith(CCR_PROP_PREFIX)  )
                {
                    m_props.put( strPropName, props.getProperty( strPropName ) );
                }
            }
        }
    }

   /**
    * Remove a property from the configuration and optionally from the system properties.
    * For now the expected use would be to prevent already configured system properties
    * from being propagated to managed jvm's across launch boundaries.
    * 
    * @param key String property name
    * @param fromSys true, to remove from system as well
    * @return String removed from configuration object
    */
   public String removeProperty(String key, boolean fromSys)
   {
      // Removing the key from the system properties is unconditional and ignores whether it was
      // present.
      if (fromSys)
      {
         // remove from system, don't care of success.
         Properties sysprops = System.getProperties();
         sysprops.remove(key);
      }
      
      return (String) m_props.remove(key);
   }

    /**
     * Method to override property values in the internal Properties
     * object based on what was passed in.  If any keys in the internal object
     * match the overriding set of properties, then the value from the overriding
     * set will trump the internal set.
     *
     * @param props
     */
    protected void setProperties( Properties props, boolean refresh )
    {
        // Values set here are stored as given and are not "${...}"-expanded. When refresh is true
        // they are mirrored into the system properties.
        if( m_props != null )
        {
            Enumeration enumeration = props.propertyNames();

            while( enumeration.hasMoreElements() )
            {
                String strPropName = (String)enumeration.nextElement();
                String value = props.getProperty( strPropName );
                m_props.put( strPropName, value );
                if( refresh ) System.setProperty( strPropName, value );
            }
        }
    }

    /**
     * Method to override/set a single property value with the given
     * key with the given value.
     *
     * @param key
     * @param value
     * @param refresh if true, refresh values in the System properties
     */
    public void setProperty( String key, String value, boolean refresh )
    {
        if( m_props != null )
        {
            // Ignored if the config was never loaded.
            m_props.put( key, value );
            if( refresh ) System.setProperty( key, value );
        }
    }
}
