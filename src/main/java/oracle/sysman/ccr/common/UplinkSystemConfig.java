package oracle.sysman.ccr.common;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * Configuration properties<br>
 * Derived from Config, which returns a singleton object of type Config. The
 * object accesses the list of configuration properties for the application.
 * <p>
 * See Config for a list of methods. In particular, use the getProperty method to
 * access Configuration properties.
 */
public class UplinkSystemConfig extends Config
{    
   // Env variables for configuring config manager
   
   // Property to override default properties file and load after default property file.
   private static final String OVERRIDE_PROPERTY = "CCR_SYSTEM_CONFIG";   
    
   // Config dir within default path(s)
   private static String DEFAULT_PATH = null; 
   
   // Singleton
   private static Config m_instance = null;
   
   /**
    * Same path rules as UplinkHomeConfig: a missing or blank root state dir leaves DEFAULT_PATH as
    * the relative "config" and USER_OVERRIDE_PATH null.
    */
   static
   {  
       DEFAULT_PATH = "config";
       
       String rootDir = oracle.sysman.ccr.common.AgentConfig.getRootStateDir();
       
       if ( rootDir != null )
       {
           rootDir = rootDir.trim();
           
           // USER_OVERRIDE_PATH is declared after this block with no initializer, so the value set
           // here survives. Adding an initializer would reset it.
           if ( rootDir.length() != 0 )
           {        
               DEFAULT_PATH = FileSpec.catfile(new String[] {rootDir, UplinkPath.DEFAULT_CONFIG_PATH});
               
               USER_OVERRIDE_PATH = FileSpec.catfile(new String[] {rootDir, UplinkPath.CONFIG_PATH});       
           }
       }               
   }
   
   // where user overrides of config are stored (set in the static block above)
   static String USER_OVERRIDE_PATH; 
  
   // All configuration property names are defined here.
   
   /*-------------- Properties -----------------*/
   /**
    * Property name of system config properties file "ccr.properties"
    */
   static final String FILENAME = "ccr.properties";
   
   /**
    * Property name of endpoint for LiveLink connection alias
    */   
   public static final String LIVELINK_ENDPOINT_PROP = "ccr.endpoint";
   
   /**
    * Property for CCR certificate file
    */
   public static final String LIVELINK_CERTIFICATE_FILE_PROP = "certificate_file";
  
   /**
    * Property for Support Id for live-link session
    */
   public static final String LIVELINK_SUPPORTID_PROP = "ccr.support_id";

   /**
    * Property for MetaLink Id for live-link session
    */
   public static final String LIVELINK_METALINKID_PROP = "ccr.metalink_id";

   /**
    * Property for CountryCode for live-link session
    */
   public static final String LIVELINK_COUNTRYCODE_PROP = "ccr.country_code";
  
   /**
    * Property for Hostname    
    */
   public static final String HOSTNAME_PROP = "oracle.sysman.ccr.hostname";   

   /**
    * Property name for operating system (java.lang.System property)
    */
   public static final String PLATFORM_PROP = "os.name";
   
   /**
    * Property name for system shared library variable
    */
   public static final String LD_SHLIB_PROP = "SHLIB_VAR";

   /**
    * Property name for proxy user (used globally in JVM)
    */
   public static final String PROXY_USER = "http.proxyUser";
   
   /**
    * Property name for proxy password (used globally in JVM)
    */
   public static final String PROXY_PASSWORD = "http.proxyPassword";
   
   /**
    * Property name for proxy host (used globally in JVM)
    */
   public static final String PROXY_HOST = "http.proxyHost";
   
   /**
    * Property name for proxy port (used globally in JVM)
    */
   public static final String PROXY_PORT = "http.proxyPort";
   
   /**
    * Property name for proxy password seed
    */
   public static final String CCR_PROXY_PSWD_SEED = "ccr.proxypswd.seed";
   
   
   /**
    * Property name for proxy password encrypted flag
    */
   public static final String PROXY_PSWD_ENCRYPTED = "ccr.proxyPaswdEncrypted";


   /**
    * Private constructor.
    */
   private UplinkSystemConfig()
   throws IOException
   {        
      // Same as the home config, but reads ccr.properties, honours CCR_SYSTEM_CONFIG and passes an
      // extra true flag to Config.
      super(FILENAME, DEFAULT_PATH, 
                     USER_OVERRIDE_PATH, 
                     OVERRIDE_PROPERTY,
                     true);      
   }

   /**
    * Gets an instance of UplinkSystemConfig.
    * 
    * @return a valid config object.
    * @throws IllegalStateException
    *            If the config file cannot be loaded for any reason.
    */
   public static Config getInstance()
   {
      if (m_instance == null)
      {
         // UplinkHomeConfigWriter and UplinkSystemConfigWriter also lock on this class object when
         // creating their instances.
         synchronized (UplinkSystemConfig.class)
         {
            if (m_instance == null)
            {
               try
               {
                  m_instance = new UplinkSystemConfig();
               }
               catch (IOException ioe)
               {
                  // Wrapped as an unchecked exception. m_instance stays null, so a later call
                  // tries again.
                  throw new IllegalStateException(
                        "Unable to load config properties (" + FILENAME
                              + ") " + ioe.getMessage());
               }
            }
         }
      }
      return m_instance;   
   }
   
   public static void main(String[] args)
   {
      // Prints each property name with the value getProperty returns for it. Fails with
      // IllegalStateException if the config cannot be loaded.
      Config config = UplinkSystemConfig.getInstance();
      Properties props = config.getProperties();
      
      Enumeration e = props.propertyNames();
      
      while (e.hasMoreElements())
      {
         String prop = (String)e.nextElement();
         
         System.out.println(prop + "=" + config.getProperty(prop));
      }
   }
}
