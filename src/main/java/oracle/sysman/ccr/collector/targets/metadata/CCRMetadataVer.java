/*
 * Supplies the metadata version and per-plugin versions, loading them once into a shared map.
 * Agent mode picks the source. In grid agent mode every property of protocol.ini under the agent
 * state directory is copied, with an omsver command qualifier as fallback when the file can't be
 * read. Otherwise only the first line of the version file under the Oracle home is stored as
 * OMS_VERSION. Both readers test the same map field, so whichever fills it first fixes the
 * versions for the process. An unreadable source throws RuntimeException on each call until one
 * succeeds.
 */
package oracle.sysman.ccr.collector.targets.metadata;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandQualifier;
import oracle.sysman.ccr.common.AgentConfig;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

public class CCRMetadataVer {
	private static final String	OMS_VER_FILE	= "ocm_midtier.ver";
	private static final String	PROTOCOL_INI_FILE	= "protocol.ini";
	/**
	 * Volatile so that threads on the unlocked fast path see a map published inside the lock.
	 */
	private static volatile HashMap	m_versions		= null;

	private static final String	OMS				= "OMS_VERSION";
	private static final String	PLUGIN			= "PLUGIN_";
	private static final String OMSVER_QUALIFIER = "omsver";
	
	public static String getMetadataVer() throws RuntimeException {
		readVersionInfo();
		return (String) m_versions.get(OMS);
	}

	public static String getPluginVer(String plugin) throws RuntimeException {
		readVersionInfo();

		// Plugin names are upper-cased, so getPluginVer("db") looks up PLUGIN_DB and falls back to
		// OMS_VERSION when that key is absent.
		String version = (String) m_versions.get(PLUGIN + plugin.toUpperCase());
		if (version == null) {
			version = (String) m_versions.get(OMS);
		}
		return version;
	}

	private static void readOcmMidTierVer() throws RuntimeException {
		if (m_versions != null)
			return;

		synchronized (CCRMetadataVer.class) {
			if (m_versions == null) {
				String filePath = FileSpec.catfile(new String[] { Collector.getOracleHome(), 
						UplinkPath.METADATA_PATH, OMS_VER_FILE });
				BufferedReader file = null;

				try {
					FileInputStream fin = new FileInputStream(filePath);
					file = new BufferedReader(new InputStreamReader(fin));
					// Only the first line is read; an empty file makes readLine return null, which
					// is stored as the version.
					String line = file.readLine();
					m_versions = new HashMap();
					m_versions.put(OMS, line);
					file.close();
				} catch (IOException e) {
					// When opening or reading fails, m_versions is not yet assigned, so the next
					// call tries again.
					throw new RuntimeException("Unable to read file: " + filePath);
				}
			}
		}
	}

	private static void readProtocolIni() throws RuntimeException {
		if (m_versions != null)
			return;

		synchronized (CCRMetadataVer.class) {
			if (m_versions == null) {
				String filePath = FileSpec.catfile(new String[] {
						AgentConfig.getRootStateDir(), UplinkPath.AGENT_EMD_PATH, PROTOCOL_INI_FILE });
				try {
					FileInputStream fin = new FileInputStream(filePath);
					Properties p=new Properties();
					try {
						p.load(fin);
					} finally {
						// Closing in finally releases the stream even when load throws.
						fin.close();
					}
					// Every property is copied as-is, so OMS_VERSION and PLUGIN_<NAME> keys come
					// straight from protocol.ini. The map is filled before it is published.
					HashMap versions = new HashMap();
					Enumeration e=p.propertyNames();
					while(e.hasMoreElements()){
						String pname=(String)e.nextElement();
						String value=p.getProperty(pname);
						if(pname!=null && value!=null){
							versions.put(pname,value);
						}
					}
					m_versions = versions;
				} catch (IOException e) {
					//if the protocol.ini is not available, check for a command line qualifier
					//i.e, omsver
					CommandQualifier verq = Collector.getQualifier(OMSVER_QUALIFIER);
					if(verq == null){
						//if protocol.ini is not available and the omsver is not passed throw a runtime exception.
						throw new RuntimeException("Unable to read file: " + filePath);
					} else {
						// The fallback map holds only OMS_VERSION, so every plugin lookup returns
						// the qualifier value.
						m_versions = new HashMap();
						m_versions.put(OMS, verq.getQualifierValue());
					}
				}
			}
		}
	}

	private static void readVersionInfo() throws RuntimeException {
		// Both readers return at once once m_versions is set, so the mode matters only for the
		// first successful load.
		if (UplinkPath.gridAgentMode()) {
			readProtocolIni();
		} else {
			readOcmMidTierVer();
		}
	}
}
