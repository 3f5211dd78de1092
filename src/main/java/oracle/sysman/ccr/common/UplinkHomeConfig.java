package oracle.sysman.ccr.common;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * Configuration properties<br>
 * Derived from Config, which returns a singleton object of type Config. The
 * object accesses the list of configuration properties for the application. END
 * USER SOFTWARE SHOULD NOT INVOKE METHODS OF THIS CLASS AND ITS SUBCLASSES.
 * <p>
 * 
 * See Config for a list of methods. In particular, use the getProperty method to
 * access Configuration properties.
 */
public class UplinkHomeConfig extends Config
{   
   // Env variables for configuring config manager
   
   // Property to override default properties file and load after default property file.
   private static final String OVERRIDE_PROPERTY = "CCR_CONFIG";
   
   // Config dir within default path(s)
   private static String DEFAULT_PATH = null; 
   
   // Singleton
   private static volatile Config m_instance = null;
   
   /**
    * Runs at class load. With no root state dir, or one that is blank after trimming, DEFAULT_PATH
    * stays the relative "config" and USER_OVERRIDE_PATH stays null.
    */
   static
   {
       DEFAULT_PATH = "config";
       
       String rootDir = oracle.sysman.ccr.common.AgentConfig.getRootStateDir();

       if ( rootDir != null )
       {
           rootDir = rootDir.trim();
           
           // USER_OVERRIDE_PATH is declared below this block with no initializer, so the value
           // assigned here survives. Giving that declaration an initializer would overwrite it.
           if ( rootDir.length() != 0 )
           {    
               // This is the path to config files of the instance.
               DEFAULT_PATH = FileSpec.catfile(new String[] {rootDir, UplinkPath.DEFAULT_CONFIG_PATH});
  
               // Overrides for system start up properties to make available 
               // during runtime for the overall instance. Optional
               USER_OVERRIDE_PATH = FileSpec.catfile(new String[] {rootDir, UplinkPath.CONFIG_PATH});           
           }
       }               
   }
   
   // where user overrides of config are stored (set in the static block above)
   static String USER_OVERRIDE_PATH; 
  
   // All configuration property names are defined here.
   
   /*-------------- Properties -----------------*/
   /**
    * Property name of config properties file "collector.properties"
    */
   static final String FILENAME = "collector.properties";

   /**
    * Property name of oracle home install property string
    */   
   public static final String ORACLE_HOME_PROP = "ORACLE_HOME";
   
   /**
    * Property name for Perl executable location property string
    */   
   public static final String PERLBIN_PROP = "perlBin";
   
   /**
    * Property name for Scripts directory property string 
    */   
   public static final String SCRIPTSDIR_PROP = "scriptsDir";

   /**
    * Property name for Generate template property string.
    */
   public static final String GENTEMPLATE_PROP = "generateTemplate";
   
   /**
    * Property name for auto update enabled property string 
    */   
   public static final String AUTOUPDATE_ENABLED = "ccr.autoupdate";

   /**
    * Property to fail on the first error or ignore errors.
    */
   public static final String DEV_FAIL_ON_1ST_ERROR = "ccr.fail_on_error";   

   /**
    * Property name for connection timeout
    */
   public static final String CONNECTION_TIMEOUT_PROP = "ccr.netmgr.timeout.connect";
   
   /**
    * Property name for read timeout
    */
   public static final String READ_TIMEOUT_PROP = "ccr.netmgr.timeout.read";

   /**
    * Property name for register timeout
    */
   public static final String REGISTER_TIMEOUT_PROP = "ccr.netmgr.timeout.register";
   
   /**
    * Property name for process timeout
    */
   public static final String PROCESS_TIMEOUT_PROP = "ccr.process.timeout";

   /**
    * Property name for agent agreement signer
    */
   public static final String AGREEMENT_SIGNER_PROP = "ccr.agreement_signer";   

   /**
    * Property name for COLLECTOR Log file path
    */   
   public static final String COLLECTOR_LOG_FILE = "log4j.appender.Rolling.File";
   
   /**
    * Property name for disconnected mode
    */
   public static final String LIVELINK_DISCONNECTED_PROP = "ccr.disconnected";

   /**
    * Property name for download destination
    */
   public static final String DOWNLOAD_DESTINATION = "ccr.download_dest";
   
   /**
    * Private constructor.
    */
   private UplinkHomeConfig()
   throws IOException
   {
      // Passes the file name, default path, user override path and the CCR_CONFIG setting to
      // Config. An IOException from Config escapes to getInstance.
      super(FILENAME, DEFAULT_PATH, USER_OVERRIDE_PATH, OVERRIDE_PROPERTY);
   }

   /**
    * Gets an instance of UplinkHomeConfig.
    * 
    * @return a valid config object.
    * @throws IllegalStateException
    *            If the config file cannot be loaded for any reason.
    */
   public static Config getInstance()
   {
      // The check is repeated inside the lock so that only one instance is built.
      if (m_instance == null)
      {
         synchronized (UplinkHomeConfig.class)
         {
            if (m_instance == null)
            {
               try
               {
                  m_instance = new UplinkHomeConfig();
               }
               catch (IOException ioe)
               {
                  // A load failure is wrapped as an unchecked exception and m_instance stays null,
                  // so the next call tries to load again.
                  throw new IllegalStateException(
                        "Unable to load config properties (" + FILENAME
                              + ") " + ioe.getMessage());
               }
            }
         }
      }
      return m_instance;   
   }
   
   /**
    * Prints each property name with the value getProperty returns for it. Fails with
    * IllegalStateException if the config cannot be loaded.
    */
   public static void main(String[] args)
   {
      Config config = UplinkHomeConfig.getInstance();
      Properties props = config.getProperties();
      
      Enumeration e = props.propertyNames();
      
      while (e.hasMoreElements())
      {
         String prop = (String)e.nextElement();
         
         System.out.println(prop + "=" + config.getProperty(prop));
      }
   }
}
