package oracle.sysman.ccr.collector.fetchlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Properties;
import java.util.Vector;

import oracle.sysman.ccr.collector.collectionMgr.CollectionResult;

import org.junit.Test;

/**
 * The fetchlet's rows, environment and failures, and the row diff of INCREMENTAL metrics that
 * relies on their order.
 */
public class OSLineTokenTest
{
   private static MetricResult run(String command) throws FetchletException
   {
      Properties p = new Properties();
      p.setProperty("command", command);
      p.setProperty("delimiter", ";");
      p.setProperty("ENVGREETING", "hi");
      return new OSLineToken().getMetric(p);
   }

   private static String rows(MetricResult r)
   {
      StringBuffer sb = new StringBuffer();
      Vector rows = r.getValueRows();
      for (int i = 0; i < rows.size(); i++)
      {
         ValueRow row = (ValueRow) rows.get(i);
         sb.append(row.getValue(0)).append(',').append(row.getValue(1)).append(' ');
      }
      return sb.toString().trim();
   }

   @Test
   public void rowsAreSortedSplitAndDiffed() throws Exception
   {
      MetricResult curr = run("printf 'c;3\\nb;%s\\na;1\\n' \"$GREETING\"");
      assertEquals("a,1 b,hi c,3", rows(curr));

      CollectionResult prev = new CollectionResult("m", true, false, null, run("printf 'c;3\\na;1\\n'"));
      new CollectionResult("m", true, false, null, curr).diffRows(prev);
      assertEquals("b,hi", rows(curr));
   }

   @Test
   public void aFailingCommandCarriesItsOutput()
   {
      try
      {
         run("echo partial; exit 3");
         fail();
      }
      catch (FetchletException e)
      {
         assertTrue(e.getMessage(), e.getMessage().contains("exit code 3") && e.getMessage().contains("partial"));
      }
   }
}
