package oracle.sysman.ccr.collector.fetchlets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import oracle.sysman.ccr.common.AgentConfig;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * This class is responsible for maintaining the Fetchlet registery ( fetchlets.reg ) which is
 * a Java Properties file that maps the fetchlet id to the fetchlet class name.  Also
 * this class will load and instantiate fetchlet classes on behalf of clients.
 * 
 * This is a singleton.
 */
public class FetchletManager
{
  // Class variables
  static final String  FETCHLETS_REG      = "fetchlets.reg";
  
  // Java properties object that stores the fetchlets.reg information
  Properties           m_propFetchlets    = null;
  
  // This is the singleton of the FetchletManager
  static FetchletManager m_managerFetchlets = null;

  /**
   * Default Constructor reads in the fetchlets file into a Java Properties
   */
  private FetchletManager() throws FileNotFoundException, IOException
  {
    // The registry is read from the agent's root state directory, not from ORACLE_HOME. A missing
    // file propagates FileNotFoundException out of getInstance.
    String strFetchletsReg = FileSpec.catfile( new String[]{
           AgentConfig.getRootStateDir(),
           UplinkPath.DEFAULT_CONFIG_PATH,
           FETCHLETS_REG
    });

    File           fileFetchletsReg = new File( strFetchletsReg );

      try (FileInputStream inStream = new FileInputStream( fileFetchletsReg ))
      {
        m_propFetchlets = new Properties();
        m_propFetchlets.load( inStream );
      }
  }

  /**
   * Returns the Fetchlet instance
   */
  public Fetchlet getFetchlet( String fetchletId ) throws FetchletException
  {
    // Each id maps to a fully qualified class name. An unknown id fails before any class is
    // loaded.
    String        strFetchletImpl = m_propFetchlets.getProperty( fetchletId );
    Class         classFetchlet   = null;
    Fetchlet      fetchletImpl    = null;
    
    if ( strFetchletImpl == null )
    {
      throw new FetchletException("Fetchlet " + fetchletId + " not found");
    }
    
    try
    {
      // Loading the class runs its static initializer. A new instance is created on every call, so
      // callers never share a fetchlet.
      classFetchlet = Class.forName( strFetchletImpl );

      /* An Exception will be thrown if the class does not implement
       * the Fetchlet interface.
       */
      Object obj = classFetchlet.newInstance();
      
      // The instance is created before this check, so its constructor has already run even when
      // the class is rejected here.
      if ( obj instanceof Fetchlet )
      {
        fetchletImpl = (Fetchlet)obj;
      }
      else
      {
        throw new FetchletException("Fetchlet " +
                                    fetchletId + " does not implement " +
                                    "the Fetchlet interface.");
      }
      
    }
    catch( ClassNotFoundException e )
    {
      throw new FetchletException( "Class " +
                                   strFetchletImpl +
                                   " unable to be loaded, class not " +
                                   "found" );
    }
    catch( InstantiationException e )
    {
       // Covers abstract classes, interfaces and classes without a no-argument constructor.
       throw new FetchletException( "Unable to instantiate the fetchlet class", e );
    }
    catch( IllegalAccessException e )
    {
      throw new FetchletException( e );
    }

    return fetchletImpl;
  }

  /**
   * Return the singleton instance
   */
  public synchronized static FetchletManager getInstance() throws FileNotFoundException,
                                                                  IOException
  {
    // The method is synchronized, so the registry is read once. A failed read leaves the field
    // null, and the next call retries.
    if ( m_managerFetchlets == null )
    {
      m_managerFetchlets = new FetchletManager();
    }

    return m_managerFetchlets;
  }

  /**
   * Returns whether the fetchlet is a valid fetchlet
   * @return boolean  true: valid fetchlet;  false: not a valid fetchlet
   */
  public boolean isValidFetchlet( String fetchletId )
  {
    boolean bReturn = false;

    // This only checks for a non-empty registry entry. The class is not loaded, so getFetchlet can
    // still fail for an id reported as valid.
    String strClassId = m_propFetchlets.getProperty( fetchletId );

    if ( strClassId != null && !strClassId.equals("") )
    {
      bReturn = true;
    }

    return bReturn;
  }
}
