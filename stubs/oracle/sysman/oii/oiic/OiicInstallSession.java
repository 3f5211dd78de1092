/*
 * Stand-in for the installer host's install session, which cannot be had here. No installer
 * registers a main frame, so the first showing frame is used, or else a hidden frame of its own.
 */
package oracle.sysman.oii.oiic;

import java.awt.Frame;

/**
 * The running install session.
 */
public class OiicInstallSession
{
   private Frame m_hiddenFrame;

   /**
    * @return the installer's main frame; never null
    */
   public synchronized Frame getMainFrame()
   {
      Frame[] frames = Frame.getFrames();
      for (int i = 0; i < frames.length; i++)
      {
         if (frames[i].isShowing())
            return frames[i];
      }
      if (m_hiddenFrame == null)
         m_hiddenFrame = new Frame();
      return m_hiddenFrame;
   }
}
