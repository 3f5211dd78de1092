package oracle.sysman.ccr.common;

import java.security.SecureRandom;
import java.util.Properties;
import java.util.Random;

import oracle.sysman.util.crypt.Crypt;

/**
 * Configuration writer for the System. Includes the methods necessary to write (persist) user override
 * properties for the uplink system config, keeping the proxy password encrypted on disk.
 * 
 * END USER SOFTWARE SHOULD NOT INVOKE METHODS IN THIS CLASS.
 */
public class UplinkSystemConfigWriter extends ConfigWriter
{
    private Properties m_systemUserProps = null;
    
    private static volatile UplinkSystemConfigWriter m_instance = null;
    
    private UplinkSystemConfigWriter()
    throws FileReadException, FileWriteException
    {
        super(UplinkSystemConfig.getInstance());

        m_systemUserProps = loadProperties(UplinkSystemConfig.USER_OVERRIDE_PATH, UplinkSystemConfig.FILENAME);
        
        // With forceWrite true, a plain-text proxy password found on load is encrypted and written
        // back at once. An encrypted one is decrypted into memory instead.
        processSensitiveProperties(true);
    }
    
    private void encryptSave(String proxyPwd, boolean forceWrite)
    throws FileWriteException
    {
        Crypt crypt = new Crypt();
        
        String encryptSeed = 
            m_systemUserProps.getProperty(UplinkSystemConfig.CCR_PROXY_PSWD_SEED);       
        
        String encproxyPwd = null;
        
        // Writes only when forced or when settings have changed. Otherwise nothing is stored and
        // the plain password stays in memory.
        if (forceWrite || getSettingsChanged())
        {            
            //generate a seed        
            Random rndm = new SecureRandom();
            
            // A fresh seed is made on every write, so the same password encrypts differently each
            // time. Math.abs leaves Long.MIN_VALUE negative, so the seed text can start with '-'.
            encryptSeed = Long.toString(Math.abs(rndm.nextLong()));        
        
            encproxyPwd = crypt.encrypt(proxyPwd, encryptSeed);        
                          
            m_systemUserProps.setProperty(UplinkSystemConfig.PROXY_PASSWORD, encproxyPwd);
            
            //keep the pwd encrypted in output file
            m_systemUserProps.setProperty(UplinkSystemConfig.PROXY_PSWD_ENCRYPTED, 
                           String.valueOf(true));        
                      
            //replace the printable seed with the generated one
            setProperty(UplinkSystemConfig.CCR_PROXY_PSWD_SEED, 
                        encryptSeed);
            
            setSettingsChanged(true);
            
            //persist the props for proxy password...
            persistProperties(UplinkSystemConfig.USER_OVERRIDE_PATH, 
                              UplinkSystemConfig.FILENAME, 
                              m_systemUserProps);
            
            //revert back to plain text                  
            setProperty(UplinkSystemConfig.PROXY_PSWD_ENCRYPTED, 
                      String.valueOf(false));
            // After the write, memory goes back to the plain password with the flag false. Only
            // the file holds the encrypted form and its seed. The override set gets the flag
            // directly, as setProperty skips it when the config already holds false.
            m_systemUserProps.setProperty(UplinkSystemConfig.PROXY_PSWD_ENCRYPTED, 
                                        String.valueOf(false));
            m_systemUserProps.setProperty(UplinkSystemConfig.PROXY_PASSWORD, 
                                        proxyPwd);
        }              
    }
    
    /**
     * Gets a instance.
     * 
     * @return instance
     */
    public static ConfigWriter getInstance()
    throws FileReadException, FileWriteException
    {
        if (m_instance == null)
        {
            synchronized (UplinkSystemConfig.class)
            {
                if (m_instance == null)
                {
                   m_instance = new UplinkSystemConfigWriter();
                }
            }
        }
        
        return m_instance;        
    }

    public void persistProperties()
    throws FileWriteException
    {
        // The password is encrypted and written first if it has changed, and only then is the
        // override file written.
        processSensitiveProperties(false);
        
        persistProperties(UplinkSystemConfig.USER_OVERRIDE_PATH, UplinkSystemConfig.FILENAME, m_systemUserProps);
    }         
    
    /**
   * Process properties that have sensitive/encrypted values (ie. proxy password)
   */
  public void processSensitiveProperties(boolean forceWrite) 
  throws FileWriteException 
  {     
     String proxyPwd = m_systemUserProps.getProperty(UplinkSystemConfig.PROXY_PASSWORD);
     
     // With no password the seed and flag would be stale, so both are removed from the config and
     // the overrides.
     if (proxyPwd == null)
     {
         //no password: drop the seed and encrypted flag
         removeProperty(UplinkSystemConfig.CCR_PROXY_PSWD_SEED);
         removeProperty(UplinkSystemConfig.PROXY_PSWD_ENCRYPTED);
         
         return;
     }
     
     // A missing flag counts as false. Any value other than "true" (ignoring case) means plain
     // text, which is then encrypted.
     String proxyPropsEncrypted = 
            m_systemUserProps.getProperty(UplinkSystemConfig.PROXY_PSWD_ENCRYPTED, "false");

     if (!Boolean.valueOf(proxyPropsEncrypted)
            .booleanValue())
     {        
        encryptSave(proxyPwd, forceWrite);                
     }
     else
     {               
        Crypt crypt = new Crypt();
        
        String encryptSeed = 
            m_systemUserProps.getProperty(UplinkSystemConfig.CCR_PROXY_PSWD_SEED);
        
        // Needs the seed stored alongside the password, and encryptSave writes the two together.
        proxyPwd = crypt.decrypt(proxyPwd, encryptSeed);
        
        //go back to in memory unencrypted pwd
        setProperty(UplinkSystemConfig.PROXY_PASSWORD, 
                  proxyPwd);        
        
        // The flag is set false to match the decrypted in-memory value. Settings are then marked
        // unchanged, so this step alone does not cause a later re-encryption.
        setProperty(UplinkSystemConfig.PROXY_PSWD_ENCRYPTED, 
                      String.valueOf(false));
     }
     
     //not changed
     setSettingsChanged(false);                          
  }    
    
    /**
     * Removes an Uplink Config property from the config and from the user overrides.
     */
    public void removeProperty(String key)
    {
        super.remove(key, true);
        
        m_systemUserProps.remove(key);
    }        
    
    public void setProperty(String name, String value)
    {
       // The override set is updated only when the base writer returns true.
       if (setProperty(name, value, true))
       {
          m_systemUserProps.setProperty(name, value);
       }
    }
}
