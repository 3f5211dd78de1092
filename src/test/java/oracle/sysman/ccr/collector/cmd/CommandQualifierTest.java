package oracle.sysman.ccr.collector.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Qualifier parsing: -name or -name=value, names lower-cased, an empty value is none.
 */
public class CommandQualifierTest
{
   @Test
   public void parsesNameAndValue()
   {
      CommandQualifier q = new CommandQualifier("-Diagnostic=(SR=1.2,FILE=a=b)");
      assertEquals("diagnostic", q.getQualifierName());
      assertEquals("(SR=1.2,FILE=a=b)", q.getQualifierValue());

      assertNull(new CommandQualifier("-force").getQualifierValue());
      assertNull(new CommandQualifier("-collection=").getQualifierValue());
      assertTrue(CommandQualifier.isQualifier("-x"));
      assertFalse(CommandQualifier.isQualifier("collect"));
   }
}
