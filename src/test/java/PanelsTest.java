import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import oracle.ewt.lwAWT.BufferedFrame;
import oracle.sysman.ccr.CcrHome;
import oracle.sysman.ccr.ServerFixture;

import org.junit.After;
import org.junit.Test;

/**
 * The installer panels in real windows. AWT reads DISPLAY when it starts, so the panel tests
 * (OnDisplay) run in a child JVM: on the display given, or else on an Xvfb started here.
 */
public class PanelsTest
{
   @Test
   public void panelsOnAnXServer() throws Exception
   {
      ProcessBuilder pb = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
         "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
         "org.junit.runner.JUnitCore", OnDisplay.class.getName()).redirectErrorStream(true);
      Process xvfb = null;
      if (System.getenv("DISPLAY") == null)
      {
         xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-nolisten", "tcp", "-screen", "0", "1280x1024x24")
            .redirectError(ProcessBuilder.Redirect.DISCARD).start();
         String display = new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine();
         assertNotNull("Xvfb did not start", display);
         pb.environment().put("DISPLAY", ":" + display.trim());
      }
      try
      {
         Process p = pb.start();
         String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
         assertEquals(out, 0, p.waitFor());
         assertTrue(out, out.contains("OK (8 tests)"));
      }
      finally
      {
         if (xvfb != null)
            xvfb.destroy();
      }
   }

   /** The panels' jobs and rules, driven through their own components and listeners. */
   public static class OnDisplay
   {
      @After
      public void closeWindows()
      {
         for (Window w : Window.getWindows())
            w.dispose();
      }

      /** Job 17: the window of main(), licence accepted, Test Registration with the server up and down. */
      @Test
      public void registrationPanelTestsTheRegistration() throws Exception
      {
         ServerFixture server = new ServerFixture(false);
         System.setProperty("CCR.endPoint", server.url("localhost"));
         OiCcrCsi.main(new String[0]);
         OiCcrCsi panel = (OiCcrCsi)window(BufferedFrame.class).getComponent(0);
         assertTrue(panel.isShowing());
         tick(get(panel, "b_useRegistration"), true);
         OiCcrLicense licence = window(OiCcrLicense.class);
         click(get(licence, "b_acceptButton"));
         until(() -> !licence.isShowing());
         sync();
         assertTrue(((Checkbox)get(panel, "b_useRegistration")).getState() && ((TextField)get(panel, "csiTxt")).isEnabled());
         type(get(panel, "csiTxt"), "12345678");
         type(get(panel, "metaLinkTxt"), "user@example.com");
         later(() -> ((java.awt.Choice)get(panel, "countryCode")).select("Germany"));
         click(get(panel, "registrationTest"));
         assertTrue(message().contains("completed successfully"));

         server.stop();
         click(get(panel, "registrationTest"));
         assertTrue(message().contains("Connection refused"));
      }

      /** Job 17: makeResources prints the property records and exits. */
      @Test
      public void makeResourcesPrintsTheRecords() throws Exception
      {
         CcrHome home = new CcrHome();
         try
         {
            assertEquals(home.out, 0, home.java("OiCcrCsi", new String[0], "makeResources"));
            assertTrue(home.out, home.out.matches("(?s)BEGIN_DIALOG OiCcrCsi\n.*PROPERTY name=s_csiTxt variable=TRUE value=\"\"\n.*END_DIALOG\n"));
         }
         finally
         {
            home.delete();
         }
      }

      /** Job 17: without the country file the panel still builds, with no countries. */
      @Test
      public void panelBuildsWithoutTheCountryFile() throws Exception
      {
         CcrHome home = new CcrHome();
         try
         {
            java.nio.file.Path classes = home.home.toPath().resolve("classes");
            CcrHome.copy(CcrHome.PROJECT.resolve("target/classes"), classes);
            java.nio.file.Files.delete(classes.resolve("resource/country_codes.properties"));
            String cp = classes + java.io.File.pathSeparator + CcrHome.PROJECT.resolve("target/dependency/*");
            int rc = home.run(java.util.Arrays.asList(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                                                      "-cp", cp, "OiCcrCsi", "makeResources"), null);
            assertEquals(home.out, 0, rc);
            assertTrue(home.out, home.out.contains("BEGIN_DIALOG OiCcrCsi"));
         }
         finally
         {
            home.delete();
         }
      }

      /** Job 18: ticking Enable opens the licence; Decline unticks and leaves the fields off. */
      @Test
      public void licenceDeclineUnticks() throws Exception
      {
         OiCcrCsi panel = show(new OiCcrCsi());
         tick(get(panel, "b_useRegistration"), true);
         OiCcrLicense licence = window(OiCcrLicense.class);
         click(get(licence, "b_decline"));
         until(() -> !licence.isShowing());
         sync();
         assertFalse(((Checkbox)get(panel, "b_useRegistration")).getState());
         assertFalse(((TextField)get(panel, "csiTxt")).isEnabled());
      }

      /** Job 19: Test and OK go through the proxy entered; unticked, the registration goes direct. */
      @Test
      public void proxyDialogUsesTheEnteredProxy() throws Exception
      {
         ServerFixture server = new ServerFixture(false);
         System.setProperty("CCR.endPoint", server.url("localhost"));
         ServerSocket proxy = new ServerSocket(0);
         AtomicInteger connections = new AtomicInteger();
         Thread t = new Thread(() -> {
            while (true)
               try (Socket s = proxy.accept()) { connections.incrementAndGet(); }
               catch (Exception e) { return; }
         });
         t.setDaemon(true);
         t.start();
         try
         {
            OiCcrCsi panel = show(new OiCcrCsi());
            later(() -> panel.setb_useRegistration(Boolean.TRUE));
            type(get(panel, "csiTxt"), "12345678");
            type(get(panel, "metaLinkTxt"), "user@example.com");
            click(get(panel, "connectionSet"));
            OiCcrProxy dialog = window(OiCcrProxy.class);
            tick(get(dialog, "b_useProxy"), true);
            type(get(dialog, "s_proxyServer"), "localhost");
            type(get(dialog, "s_proxyPort"), "" + proxy.getLocalPort());
            click(get(dialog, "proxyTest"));
            assertTrue(message().contains("successfully"));
            until(() -> connections.get() == 1);
            click(get(dialog, "okButton"));
            assertTrue(message().contains("successfully"));
            until(() -> !dialog.isShowing() && connections.get() == 2);
            click(get(panel, "registrationTest"));
            message();
            until(() -> connections.get() > 2);
            int viaProxy = connections.get();

            click(get(panel, "connectionSet"));
            OiCcrProxy again = window(OiCcrProxy.class);
            tick(get(again, "b_useProxy"), false);
            click(get(again, "okButton"));
            until(() -> !again.isShowing());
            click(get(panel, "registrationTest"));
            assertTrue(message().contains("completed successfully"));
            assertEquals(viaProxy, connections.get());
         }
         finally
         {
            proxy.close();
            server.stop();
         }
      }

      /** Job 19: OK through a proxy with a user leaves the panel's install home in place. */
      @Test
      public void proxyOkKeepsThePanelsHome() throws Exception
      {
         ServerFixture server = new ServerFixture(false);
         System.setProperty("CCR.endPoint", server.url("localhost"));
         ServerSocket proxy = new ServerSocket(0);
         Thread t = new Thread(() -> {
            while (true)
               try (Socket s = proxy.accept()) { }
               catch (Exception e) { return; }
         });
         t.setDaemon(true);
         t.start();
         try
         {
            OiCcrCsi panel = show(new OiCcrCsi());
            panel.sets_oracleHome(CcrHome.PROJECT.toString());
            later(() -> panel.setb_useRegistration(Boolean.TRUE));
            click(get(panel, "connectionSet"));
            OiCcrProxy dialog = window(OiCcrProxy.class);
            tick(get(dialog, "b_useProxy"), true);
            type(get(dialog, "s_proxyServer"), "localhost");
            type(get(dialog, "s_proxyPort"), "" + proxy.getLocalPort());
            type(get(dialog, "s_proxyUser"), "proxyuser");
            type(get(dialog, "s_proxyPassword"), "proxypass");
            click(get(dialog, "okButton"));
            assertTrue(message().contains("successfully"));
            until(() -> !dialog.isShowing());
            assertTrue(new java.io.File(panel.gets_oracleHome()).isDirectory());
         }
         finally
         {
            proxy.close();
            server.stop();
         }
      }

      /** Test Registration is enabled only with two characters in both fields and the box ticked. */
      @Test
      public void testButtonNeedsBothFieldsAndTheBox() throws Exception
      {
         OiCcrCsi panel = show(new OiCcrCsi());
         Button test = get(panel, "registrationTest");
         later(() -> panel.setb_useRegistration(Boolean.TRUE));
         type(get(panel, "csiTxt"), "12");
         type(get(panel, "metaLinkTxt"), "u");
         sync();
         assertFalse(test.isEnabled());
         type(get(panel, "metaLinkTxt"), "us");
         until(test::isEnabled);
         later(() -> panel.setb_useRegistration(Boolean.FALSE));
         until(() -> !test.isEnabled());
      }

      /** The proxy fields are enabled only while the proxy box is ticked. */
      @Test
      public void proxyFieldsFollowTheBox() throws Exception
      {
         OiCcrProxy dialog = new OiCcrProxy(new Frame(), new Properties());
         TextField host = get(dialog, "s_proxyServer");
         assertFalse(host.isEnabled());
         tick(get(dialog, "b_useProxy"), true);
         sync();
         assertTrue(host.isEnabled() && ((TextField)get(dialog, "s_proxyPassword")).isEnabled());
         tick(get(dialog, "b_useProxy"), false);
         sync();
         assertFalse(host.isEnabled() || ((TextField)get(dialog, "s_proxyUser")).isEnabled());
      }

      // ---- driving the widgets as a user would, on the event thread ----

      private static OiCcrCsi show(OiCcrCsi panel) throws Exception
      {
         BufferedFrame frame = new BufferedFrame();
         frame.add(panel);
         frame.setSize(600, 400);
         EventQueue.invokeAndWait(() -> frame.setVisible(true));
         return panel;
      }

      @SuppressWarnings("unchecked")
      private static <T> T get(Object o, String field)
      {
         try
         {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return (T)f.get(o);
         }
         catch (ReflectiveOperationException e)
         {
            throw new IllegalStateException(e);
         }
      }

      private static void later(Runnable r)
      {
         EventQueue.invokeLater(r);
      }

      /**
       * Waits until the events posted so far are handled (none of them may open a modal window).
       * Focus events may still come later, so a state they can change is awaited with until.
       */
      private static void sync() throws Exception
      {
         EventQueue.invokeAndWait(() -> { });
      }

      private static void click(Button b)
      {
         later(() -> b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel())));
      }

      private static void tick(Checkbox cb, boolean on)
      {
         later(() -> {
            cb.setState(on);
            cb.dispatchEvent(new ItemEvent(cb, ItemEvent.ITEM_STATE_CHANGED, cb.getLabel(),
                                           on ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
         });
      }

      private static void type(TextField f, String text)
      {
         later(() -> {
            f.setText(text);
            f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                                         KeyEvent.VK_A, 'a'));
         });
      }

      private static void until(BooleanSupplier condition) throws InterruptedException
      {
         for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(50))
            assertTrue("timed out", System.currentTimeMillis() < end);
      }

      /** Waits for a showing window of the class. */
      @SuppressWarnings("unchecked")
      private static <T extends Window> T window(Class<T> type) throws InterruptedException
      {
         Window[] found = new Window[1];
         until(() -> {
            for (Window w : Window.getWindows())
               if (type.isInstance(w) && w.isShowing())
                  found[0] = w;
            return found[0] != null;
         });
         return (T)found[0];
      }

      /** Waits for a message box, closes it and returns its text. */
      private static String message() throws Exception
      {
         JDialog box = window(JDialog.class);
         String text = ((JOptionPane)box.getContentPane().getComponent(0)).getMessage().toString();
         later(() -> box.setVisible(false));
         until(() -> !box.isShowing());
         return text;
      }
   }
}
