/*
 * Stand-in for the installer host's session manager, which cannot be had here: one manager
 * holding one install session.
 */
package oracle.sysman.oii.oiic;

/**
 * Gives pages access to the running install session.
 */
public class OiicSessionInterfaceManager
{
   private static final OiicSessionInterfaceManager s_manager = new OiicSessionInterfaceManager();
   private final OiicInstallSession m_session = new OiicInstallSession();

   public static OiicSessionInterfaceManager getInterfaceManager()
   {
      return s_manager;
   }

   public OiicInstallSession getSession()
   {
      return m_session;
   }
}
