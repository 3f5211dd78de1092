/*
 * Runs the collector's main class directly in agent mode against a temporary home, with the agent
 * state folder copied in from stubs/agentstate. The test checks that collect writes numbered
 * upload files under the -uploadfile base, that collect is refused without that qualifier, and
 * that the agent configuration class prints the merged properties. The home is built without
 * licence acceptance, and tearDown removes it even when an assertion fails partway.
 */
package oracle.sysman.ccr.collector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import oracle.sysman.ccr.CcrHome;

import org.junit.After;
import org.junit.Test;

/**
 * Agent mode (-DAGENT_HOME=1): collect for a host agent whose state folder is a copy of the
 * stand-in stubs/agentstate, with the shipped ccr/ folder as the agent's ORACLE_HOME.
 */
public class AgentModeTest
{
   private CcrHome m_home;

   @After
   public void tearDown() throws Exception
   {
      // Null when the constructor failed before assigning it.
      if (m_home != null)
         m_home.delete();
   }

   @Test
   public void collectWritesUploadFilesForTheAgent() throws Exception
   {
      // No licence signer and no registration: agent mode skips both.
      m_home = new CcrHome(false);
      // ORACLE_HOME is the ccr subfolder rather than the home root.
      m_home.oracleHome = m_home.file("ccr");
      File state = m_home.file("agentstate");
      CcrHome.copy(CcrHome.PROJECT.resolve("stubs/agentstate"), state.toPath());
      String[] props = {"-DAGENT_HOME=1", "-DEMSTATE=" + state, "-DPERL5LIB=" + m_home.file("ccr/sysman/admin/discover")};
      // Absolute base path; the collector writes files named base plus a suffix, read back below
      // as up0.1 and up0.2.
      String base = m_home.file("up").getPath();

      assertEquals(m_home.out, 0, m_home.java(Collector.class.getName(), props, "collect", "-uploadfile=" + base));
      // One file per collection of ccr/sysman/admin/default_collection/host.xml.
      String[] uploads = {m_home.read("up0.1"), m_home.read("up0.2")};
      // No third file, so exactly two were written.
      assertFalse(m_home.file("up0.3").exists());
      for (String upload : uploads)
      {
         assertTrue(upload, upload.startsWith("<UPLOAD OMS_PROTOCOL_VERSION=\"1.0.0\""));
         assertTrue(upload, upload.contains("EMD_URL=\"http://localhost:3872/emd/main/\""));
         assertTrue(upload, upload.contains("TABLE=\"MGMT_CMDB_TARGETS\""));
      }
      // Checked on both files together, since the test does not fix which file holds each row.
      String both = uploads[0] + uploads[1];
      assertTrue(both, both.contains("<NAME>lo</NAME>"));
      // Read from /proc, so this comparison needs a Linux host.
      String release = new String(Files.readAllBytes(new File("/proc/sys/kernel/osrelease").toPath())).trim();
      assertTrue(both, both.contains("<KERNEL_RELEASE>" + release + "</KERNEL_RELEASE>"));
      assertTrue(new File(state, "sysman/log/collector.log").length() > 0);
      // Collecting in agent mode left no registration file in the home.
      assertFalse(m_home.file("ccr/config/default/uplinkreg.bin").exists());

      // Without -uploadfile= the collection is refused.
      assertEquals(m_home.out, 3, m_home.java(Collector.class.getName(), props, "collect"));
      assertTrue(m_home.out, m_home.out.contains("Mandatory qualifier -uploadfile missing"));

      // The merged agent configuration: emd.properties under a user override.
      Files.write(new File(state, "sysman/cmdb/config/emd.properties").toPath(), "agentSeed=s1\n".getBytes());
      assertEquals(m_home.out, 0, m_home.java("oracle.sysman.ccr.common.AgentConfig", props));
      assertTrue(m_home.out, m_home.out.contains("EMD_URL=http://localhost:3872/emd/main/\n"));
      assertTrue(m_home.out, m_home.out.contains("agentSeed=s1\n"));
   }
}
