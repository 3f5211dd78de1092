package oracle.sysman.ccr.collector.security;

/** Provides interface to get the ID (an identifier that is unique to the
 * registered collector), Key (typically requires to establish identity
 * and/or authorization and/or for HMAC calculation) and OrgId (the
 * identifier for the customer that purchased the product). 
 */ 
public class SecurityMgr
{
  /**
   * Created lazily by getInstance.
   */
  private static SecurityMgr s_instance = null;
  
  /** Private class constructor
   */ 
  private SecurityMgr()
  {
  }

  /** @return the authentication key associated with registration
   */
  public AuthenticationKey getAuthenticationKey()
    throws AuthenticationFailure
  {
    // The key is loaded on first use and cached. A failed load leaves the field null, so the next
    // call reads the file again.
    if (m_authenticationKey == null)
      m_authenticationKey = new AuthenticationKey();
    return m_authenticationKey;
  }
  
  /** 
   * This method retrieves the registered key string from the Oracle
   * Configuration Manager.
   * @return the string representation of the authentication key
   */
  public String getAuthenticationKeyString() 
  {
    try
    {
      AuthenticationKey key = getAuthenticationKey();
      return key.getKey();
    }
    catch (AuthenticationFailure af)
    {
      // Every registration failure becomes null here, so callers cannot tell a missing
      // registration from an unreadable file.
      return null;
    }
  }

  /** 
   * This method retrieves the GCID value from the Oracle Configuration 
   * Manager registration.
   * @return   the global customer id
   */
  public String getCustomerOrgId()
  {
    try
    {
      AuthenticationKey key = getAuthenticationKey();
      return key.getGCID();
    }
    catch (AuthenticationFailure af)
    {
      return null;
    }
  }

  /**
   * Return an singleton instance of this class.
   * @return the global singleton instance of this Class.
   */
  public static SecurityMgr getInstance()
  {
    if (s_instance == null)
    {
      synchronized (SecurityMgr.class)
      {
        if (s_instance == null)
          s_instance = new SecurityMgr();
      }
    }
    return s_instance;
  }

  /** Set the authentication key to string
   *  This will typically be used by a framework component to set the 
   *  key during registration.
   * @param authenticationKey the new authentication key
   */
  public void setAuthenticationKey(AuthenticationKey authenticationKey)
  {
	// Replaces the cached key, so later getters return it without rereading the registration file.
	m_authenticationKey = authenticationKey;
  }

  private AuthenticationKey m_authenticationKey;
  
}
