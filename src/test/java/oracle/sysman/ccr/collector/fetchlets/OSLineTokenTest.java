/*
 * Runs a shell command through OSLineToken that prints output and then exits with status 3. It
 * checks that the thrown FetchletException names the exit code and still carries the printed text.
 */
package oracle.sysman.ccr.collector.fetchlets;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.junit.Test;

/**
 * The fetchlet's failures: a command that ends with a non-zero exit code.
 */
public class OSLineTokenTest
{
   @Test
   public void aFailingCommandCarriesItsOutput() throws Exception
   {
      Properties p = new Properties();
      p.setProperty("command", "echo partial; exit 3");
      p.setProperty("delimiter", ";");
      try
      {
         // Reaching fail() means no exception was thrown. The catch then needs both "exit code 3"
         // and "partial" in the one message.
         new OSLineToken().getMetric(p);
         fail();
      }
      catch (FetchletException e)
      {
         assertTrue(e.getMessage(), e.getMessage().contains("exit code 3") && e.getMessage().contains("partial"));
      }
   }
}
