package oracle.sysman.ccr.common;

/**
 * Defines a resource ID.
 * 
 * <p>
 * 
 * <b>Do not invoke this method from user software or services.</b>
 */
public class ResourceID
{
   /**
    * Both fields are set only in the constructor and there are no setters, so an instance does not
    * change after it is built.
    */
   private String m_facility   = null;
   private String m_name       = null;

   /**
    * Resource ID constructor.
    * 
    * <p>
    * 
    * <b>Do not invoke this method from user software or services.</b>
    * 
    * @param facility
    *           facility name
    * @param name
    *           resource key string
    */
   public ResourceID(String facility, String name)
   {
      m_facility = facility;

      m_name = name;
   }

   /**
    * Get resource bundle name.
    * 
    * <p>
    * 
    * <b>Do not invoke this method from user software or services.</b>
    * 
    * @return bundle name
    */
   public String getBundle()
   {
      return (m_facility);
   }

   /**
    * Get the resource key name.
    * 
    * <p>
    * 
    * <b>Do not invoke this method from user software or services.</b>
    * 
    * @return key name
    */
   public String getName()
   {
      return (m_name);
   }

   /**
    * Convert resource ID to string.
    * 
    * <p>
    * 
    * <b>Do not invoke this method from user software or services.</b>
    * 
    * @return string representation of resource ID
    */
   public String toString()
   {
      // Gives "facility:name", e.g. "Foo:BAD_ARG". A null facility prints as "null", and unlike
      // MessageBundle codes the facility is not upper-cased.
      return (new StringBuffer(String.valueOf(m_facility)).append(":").append(m_name)
            .toString());
   }
}
