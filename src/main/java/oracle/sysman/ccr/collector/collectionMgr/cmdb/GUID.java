package oracle.sysman.ccr.collector.collectionMgr.cmdb;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import oracle.sysman.ccr.util.Utils;

/**
 * Class that provides a method to generate (weakly) GUIDs.
 */
public class GUID {
    /** Name of the host on which the JVM is generating the GUID
     */
    private static String m_hostname = null;
    /** Used to generate secure long/int
     */
    private static SecureRandom m_secRand = new SecureRandom();

    /** Generates a GUID seeded with the local host name and a
     * secure random number.
     */
    public static String generateGuid() throws UnknownHostException{
      // A fresh random value on each call keeps GUIDs on one host distinct, even though the host
      // name is cached.
      Long randomSeed = new Long(m_secRand.nextLong());

      // The host name is looked up once, on the first call, and then kept for the life of the JVM.
      if (null == m_hostname){
        InetAddress address = InetAddress.getLocalHost();
        m_hostname = address.getHostName();
      }
      String[] seed = { m_hostname, randomSeed.toString()};
      String guid = null;
      try{
        guid = Utils.generateGUID(seed);
      }catch(Exception e){
        // Any failure from Utils.generateGUID is reported as UnknownHostException, the only
        // checked exception callers handle. Only its message is kept.
        throw new UnknownHostException(new StringBuffer().append("Failed to generate GUID: ")
                                         .append(e.getMessage()).toString());
      }
      return guid;
    }

}
