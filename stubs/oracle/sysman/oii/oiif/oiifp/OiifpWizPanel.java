/*
 * Stand-in for the installer host's wizard page, which cannot be had here: a plain AWT container
 * with a title above the page's own mainPanel. Pages may register it as a key listener of their
 * fields; its key methods do nothing unless a page overrides them.
 */
package oracle.sysman.oii.oiif.oiifp;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Label;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import oracle.ewt.lwAWT.LWContainer;

/**
 * A titled installer wizard page.
 */
public class OiifpWizPanel extends LWContainer implements KeyListener
{
   /** The container a page puts its components in. */
   protected LWContainer mainPanel = new LWContainer();
   protected Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
   protected Cursor defCursor = Cursor.getDefaultCursor();
   private Label m_title;

   public OiifpWizPanel(String title)
   {
      super(new BorderLayout());
      m_title = new Label(title);
      m_title.setFont(new Font("Dialog", Font.BOLD, 14));
      add(m_title, BorderLayout.NORTH);
      add(mainPanel, BorderLayout.CENTER);
   }

   public String getTitleLabel()
   {
      return m_title.getText();
   }

   public void setTitleLabel(String title)
   {
      m_title.setText(title);
   }

   public void keyPressed(KeyEvent e)
   {
   }

   public void keyReleased(KeyEvent e)
   {
   }

   public void keyTyped(KeyEvent e)
   {
   }
}
