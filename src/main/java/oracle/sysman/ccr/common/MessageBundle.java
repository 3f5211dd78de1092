package oracle.sysman.ccr.common;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.sysman.ccr.common.logging.LogMsgID;
import oracle.sysman.ccr.common.logging.Logger;

/**
 * Resource bundle base class methods. MessageBundle provides support for multiple resource bundles
 * and localization. The localized bundle, if one exists, is used first, then if no message is found
 * there the system bundle is used. If no message is found in either, then a warning is logged
 * and the placeholder string "&lt;null&gt;" is used as the message.
 * <p> 
 * Message bundles follow a naming convention that must be adhered to for the MessageBundle class to
 * function properly.
 * <p>
 * END-USER SOFTWARE SHOULD NOT INVOKE METHODS IN THIS CLASS.
 */
public class MessageBundle
{
   private static Logger s_logger = Logger.getInstance(MessageBundle.class);

   private static final String RESOURCE_LOCATION = "resources";
   private static final String LOCAL_RESOURCE_LOCATION = "local";

   protected ResourceBundle m_resBundle = null; 
   protected ResourceBundle m_localBundle = null;  

   private String m_facility = null;
   private Locale m_locale = null;      

   /**
    * Cache of created bundles keyed by "facility|locale". Entries are never removed, so each
    * combination is loaded once and then shared.
    */
   private static Map m_hBundles = new HashMap();       
   /**
    * Read once at class load, so later changes to the JVM default locale do not affect
    * getInstance(String).
    */
   private static Locale m_defLocale = Locale.getDefault();        
   
   public MessageBundle()
   {
   }
   
   /**
    * Message bundle constructor
    */ 
   protected MessageBundle(String facility, Locale lc)
   {
      m_facility = facility;
      m_locale = lc;      
   }
   
   /**
    * Bundle names come from the facility: "Foo" gives system bundle "resources.FooMsg" and local
    * bundle "local.FooMsg". The local bundle is optional, but a missing system bundle is logged
    * and rethrown.
    */
   protected static MessageBundle createMessageBundle(String facility, Locale lc)
   {
      MessageBundle bndl = new MessageBundle(facility, lc);
      String sysName = new StringBuffer(RESOURCE_LOCATION).append(".").append(
            bndl.m_facility).append("Msg").toString();      
      String localName = new StringBuffer(LOCAL_RESOURCE_LOCATION).append(".")
            .append(bndl.m_facility).append("Msg").toString();      
      
      //
      // Load the local bundle. There may not be one, so ignore if
      // not found.
      //
      try
      {
         // A missing local bundle leaves m_localBundle null, and lookups then go straight to the
         // system bundle.
         bndl.m_localBundle = ResourceBundle.getBundle(localName, lc);
      }
      catch (MissingResourceException mre)
      {      
      }
      
      //
      // Load the system bundle. There should be an associated one.
      //
      try
      {
         bndl.m_resBundle = ResourceBundle.getBundle(sysName, lc);
      }      
      catch (MissingResourceException mre)
      {
         s_logger.debug("unable to find resource bundle", mre);                
         // Rethrown before anything is cached, so a later getInstance call tries the load again.
         throw mre;
      }
            
      return (bndl);
   }

   /**
    * Returns code string associated with a key  
    * (internal)<br>
    * 
    * @param key
    *           key string
    * @return key code
    */
   private String getCode(String key)
   {
      // Facility "Foo" and key "BAD_ARG" give "FOO:BAD_ARG". Only the facility is upper-cased.
      return (new StringBuffer(getFacility().toUpperCase())
            .append(":")
            .append(key)
            .toString());
   }

   /**
    * Returns facility for this bundle
    * 
    * @return facility
    */
   public String getFacility()
   {
      return (m_facility);
   }

   /**
    * Gets an instance of a message bundle using the default locale
    * 
    * @param facility
    *           the facility
    * @return a valid MessageBundle instance
    * @throws MissingResourceException
    *            if no matching system bundle could be found
    */
   public static MessageBundle getInstance(String facility)
   {
      return (getInstance(facility, m_defLocale));
   }

   /**
    * Gets an instance of a message bundle using the given locale
    * 
    * @param facility
    *           the logging facility
    * @return a valid MessageBundle instance
    * @throws MissingResourceException
    *            if no matching system bundle could be found
    */
   public static MessageBundle getInstance(String facility, Locale lc)
   {
      MessageBundle bndl = null;
      String bundleString = null;

      // Facility "Foo" with Locale.US gives the key "Foo|en_US". A null facility becomes "null",
      // and a null locale throws NullPointerException here.
      bundleString = new StringBuffer(String.valueOf(facility))
            .append("|")
            .append(lc.toString())
            .toString();

      // The bundle is created while the cache lock is held. Two threads never build the same
      // bundle, but every lookup waits while a load is running.
      synchronized (m_hBundles)
      {
         bndl = (MessageBundle)m_hBundles.get(bundleString);
         if (bndl == null)
         {
            bndl = createMessageBundle(facility, lc);
            m_hBundles.put(bundleString, bndl);
         }
      }

      return (bndl);
   }

   /**
    * Get locale
    * 
    * @return the locale
    */
   public Locale getLocale()
   {
      return (m_locale);
   }

   /**
    * Returns message string associated with a key  
    * (internal)<br>
    * 
    * @param key
    *           key string
    * @return message string
    */
   private String getMessage(String key)
   {
      return (getMessage(key, false));
   }

   /**
    * Returns message string associated with a key  
    * (internal)<br>
    * 
    * @param key
    *           key string
    * @return message string
    */
   private String getMessage(String key, boolean addNum)
   {
      String msg = null;

      //
      // Look into the local bundle. If the string is found, then use that value;
      // otherwise, use the default bundle value.
      //      
      if (m_localBundle != null)      
      {
         // A key missing from the local bundle falls through to the system bundle.
         try { msg = m_localBundle.getString(key); } catch (MissingResourceException ex) {}
      }
      
      if (msg == null) 
      {
         try 
         {            
            msg = getResourceBundle().getString(key);
         }   
         catch (MissingResourceException mre) 
         {   
            // When the key is in neither bundle, the placeholder is returned instead of an
            // exception, and a warning carrying the code is logged.
            msg = "<null>";
            
            s_logger.warn(LogMsgID.LOCAL_MESSAGE_NOT_FOUND,
                  new Object[] {getCode(key)});
         }
      }
      
      if (!addNum)
      {         
         return (msg);
      }
      else
      {
         // With addNum the code is prefixed, e.g. "FOO:BAD_ARG: text". The placeholder gets the
         // prefix too.
         return new StringBuffer(getCode(key))
               .append(": ")
               .append(msg)
               .toString();      
      }
   }

   /**
    * Returns formatted message string (format with arguments)   
    * (internal)<br> 
    *
    * @param key key string
    * @param num true if a code should be returned
    * @param obj array of objects
    * @return formatted message string
    */   
   private String getMessage(String key, boolean num, Object[] obj) 
   {       
      // The looked-up text, including any code prefix, is used as the MessageFormat pattern.
      // Single quotes and braces in it are format syntax, and a placeholder with no matching
      // argument stays as "{n}".
      return (MessageFormat.format(getMessage(key, num), obj));   
   }   
   
   /**
    * Returns message string associated with a resource ID 
    *
    * @param resID resource ID
    * @param num true if a code should be returned
    * @return message string
    */   
   public String getMessage(ResourceID resID, boolean num)
   {
      return (getMessage(resID.getName(), num));        
   }
   
   /**
    * Returns formatted message string (format with arguments)  
    *
    * @param resID resource ID
    * @param num true if a code should be returned
    * @param obj array of objects
    * @return formatted message string
    */ 
   public String getMessage(ResourceID resID, boolean num, Object[] obj)
   {
      return (getMessage(resID.getName(), num, obj));         
   }
   
   /**
    * Get resource bundle reference  
    * (internal)<br> 
    * 
    * @return resource bundle
    */  
   public ResourceBundle getResourceBundle()
   {
      return (m_resBundle); 
   }   
}
