/*
 * Keeps the process-wide registry of discovered targets and their type metadata in static maps
 * shared by a single instance built when the class loads. processTargets reads the default, custom
 * and, in grid agent mode, agent targets.xml files through SAX parsers. processTargetMetadata must
 * come after it, because it builds one TargetMetadata per type already in the registry and then
 * asks each target of that type to generate its GUID property. Targets are stored as type name to
 * a map of target key Vector to Target, and every lookup, listing and custom-target method reads
 * that same structure. Disabled targets can be written back to the custom targets.xml through a
 * temp file, and the constructor records which supported metric columns the configuration turns
 * off.
 */
package oracle.sysman.ccr.collector.targets;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.cmd.DiscoveryCommandException;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.common.AgentConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.UplinkHomeConfig;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.ccr.util.XMLOps;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This class represents a singleton target manager, which is responsible for 
 * discovering targets, and retreiving target metadata.
 */
public class TargetManager
{
	// constants that define namespace for disabled columns
	public static final String DISABLE_COL_NAMESPACE = "ccr.metric";
	/**
	 * Together with DISABLE_COL_NAMESPACE this forms the property names below: the namespace, the
	 * delimiter and a column path such as host.ecm_hw_nic.mac_address give
	 * ccr.metric.host.ecm_hw_nic.mac_address.
	 */
	public static final String DISABLE_COL_DELIM = ".";

	// An array of metric columns that we support disable for at this moment
	private static String[] m_disableSupportedColumns = new String[] {
		"ccr.metric.host.ecm_hw_nic.inet_address",
		"ccr.metric.host.ecm_hw_nic.mac_address",
		};

	/**
	 * Used as a set: a column name is a key, with a null value, only when the configuration
	 * disables it, and enabled columns are never added. It is declared before the static block so
	 * it already exists when the constructor fills it.
	 */
	public static HashMap m_disabledColumns = new HashMap();
	private static Logger s_log = 
		Logger.getInstance(TargetManager.class);
	private static MessageBundle s_msgBundle = 
		MessageBundle.getInstance(TargetsMsgID.FACILITY);
	private static TargetManager m_instance = null;
	/**
	 * Maps target type name to a HashMap of target key Vector to Target; addTarget creates the
	 * inner map when the first target of a type arrives.
	 */
	private static HashMap m_hashTargets = null;
	/**
	 * Maps target type name to its TargetMetadata; addTargetMetadata fills it at most once per
	 * type.
	 */
	private static HashMap m_hashTargetMetadata = null;
	private static final String TARGETS_XML = "targets.xml";
	private static final String TEMP_TARGETS_XML = "tempTargets.xml";
	public static final String TARGETS = "Targets";

	/**
	 * Runs after the field initializers above, so the logger, message bundle and disabled-column
	 * map exist before the constructor uses them.
	 */
	static
	{
		m_hashTargets = new HashMap();
		m_hashTargetMetadata = new HashMap();
		m_instance = new TargetManager();
	}

	/**
	 * Private constructor as this is a singleton class
	 */
	private TargetManager()
	{
		// Collect enalbe/disable information for all metric columns we support
		for (int i = 0; i < m_disableSupportedColumns.length; i++)
		{
			Config config = UplinkHomeConfig.getInstance();
			String propName = m_disableSupportedColumns[i];
			// A missing property defaults to true, so a column counts as disabled only when the
			// configuration sets it to false.
			boolean isColumnEnabled = config.getProperty(propName, true);
			if (!isColumnEnabled)
			{
				m_disabledColumns.put(propName, null);
			}
		}
	}

	/**
	 * Adds a target to the list of discovered targets
	 *  
	 * @param target the Target object to add. If there exists another Target
	 *               object with exactly the same target key, this target will
	 *               not be added, unless it is a proxy target replacing a
	 *               local one.
	 */
	void addTarget(Target target)
	{
		if (target == null)
			return;

		// In grid agent mode remote targets are dropped before any map is touched, so they never
		// create an empty type entry.
		if (UplinkPath.gridAgentMode() && target.isRemote())
		{
			s_log.debug(new StringBuffer("Ignoring target ").
				append(target.getTargetName()).append(" of type "). 
				append(target.getTargetType()).
				append(" because it is defined as remote").toString());
			return;
		}		

		HashMap hashTargets = (HashMap)m_hashTargets.get(target.getTargetType());
		if (hashTargets == null)
		{
			hashTargets = new HashMap();
			m_hashTargets.put(target.getTargetType(), hashTargets);
		}
		
		// see whether such Target exists
		Target t = (Target)hashTargets.get(target.getTargetKey());
		// The first target with a given key wins, except that a proxy replaces a local one. Local
		// then proxy keeps the proxy, proxy then local keeps the proxy, and two locals or two
		// proxies keep the first.
		if (t == null || (!t.isProxyTarget() && target.isProxyTarget()))
		{
			// Target doesn't exist, or a proxy target replaces a local one
			hashTargets.put(target.getTargetKey(), target);
			if (t != null && s_log.isEnabledFor(Logger.DEBUG))
			{
				s_log.debug("Target discovered as both local and proxy. "+
					"Choosing proxy over local target.");
			}
		}
		else // we have a Target with that key
		{
			if (s_log.isEnabledFor(Logger.DEBUG))
			{
				s_log.debug(new StringBuffer("Ignoring target ").
					append(target.getTargetName()).append(" of type "). 
					append(target.getTargetType()).
					append(" because it has already been discovered").toString());
			}
		}
	}

	/**
	 * Adds a target type to list and create an instance of the metadata
	 * describing the properties & metrics available for the given targetType
	 * 
	 * @param strType the type of target to be discovered
	 *
	 */
	private void addTargetMetadata(String strType) 
		throws CommandException, TargetTypeUndefinedException
	{
		try
		{
			// Metadata is built only once per type, but GUIDs are regenerated on every call, so a
			// repeat call also covers targets added since.
			if (!m_hashTargetMetadata.containsKey(strType))
				m_hashTargetMetadata.put(strType, new TargetMetadata(strType));
			generateTargetGUIDsForTargets(strType);
		}
		catch (SAXException e)
		{
			throw new CommandException(
				"Metadata Parsing failure for " + strType, e);
		}
		catch (FileNotFoundException e)
		{
			// A missing metadata file marks the type as unsupported. processTargetMetadata catches
			// and logs this, so one such type does not stop the others, while a parsing failure
			// surfaces as CommandException and ends that loop.
			throw new TargetTypeUndefinedException(String.valueOf(strType) + " is not a supportable type", e);
		}
	}

	/**
	 * Remove any temporary items checked pointed by other components
	 * Throw a RuntimeExeption if the cleanup method fails.
	 */
	public void clearTemporaryCollectionState()
	{
		String strTempDirSpec = FileSpec.catfile
			(new String[] { 
				oracle.sysman.ccr.common.AgentConfig.getRootStateDir(),
				UplinkPath.STATE_TEMP_PATH });
		File tempDir = new File(strTempDirSpec);
		String[] tempFiles = null;
		try
		{
			// list returns null when the directory is absent or unreadable, and a
			// SecurityException also leaves tempFiles null, so both cases reach the early return.
			tempFiles = tempDir.list();
		}
		catch (SecurityException e)
		{
			if (s_log.isEnabledFor(Logger.ERROR))
			{
				s_log.error(TargetsMsgID.ERR_LISTING_TEMP_DIR, 
					new String[] { strTempDirSpec }, e);
			}
		}
		// nothing to clean up if the directory is missing or unreadable
		if (tempFiles == null)
			return;
		for (int i=0; i<tempFiles.length; i++)
		{
			String strTempFileSpec = FileSpec.catfile
				(new String[] { strTempDirSpec, tempFiles[i] });
			File tempFile = new File(strTempFileSpec);
			// Only a SecurityException stops the loop, after logging and throwing RuntimeException
			// with the bundle message; a false return from delete is passed over and the next file
			// is tried.
			try
			{
				tempFile.delete();
			}
			catch (SecurityException e)
			{
				if (s_log.isEnabledFor(Logger.ERROR))
				{
					s_log.error(TargetsMsgID.ERR_DEL_TEMP_DIR, 
						new String[]{ strTempFileSpec}, e);
				}
				String strMsg = s_msgBundle.getMessage(TargetsMsgID.ERR_DEL_TEMP_DIR, 
					false, new String[] { strTempFileSpec });
				throw new RuntimeException(strMsg);
			}
		}
	}

	/**
	 * Asks the discovery engine to set up various handlers that will
	 * start processing events based upon Targets.
	 */
	public void discover() throws DiscoveryCommandException
	{
		// Discovery reads the same default-config targets.xml that processTargets parses first.
		File targetsXML = 
			new File(
				FileSpec.catfile
					(new String[]{
						 AgentConfig.getRootStateDir(),
						 UplinkPath.DEFAULT_CONFIG_PATH,
						 TARGETS_XML }));

		DiscoveryEngine engine = DiscoveryEngine.getInstance();
		engine.discover(targetsXML);
	}

	/**
	 * Generate the hashcode for the target.
	 * This has to be done after the metadata is downloaded.
	 */
	void generateTargetGUIDsForTargets(String strType) throws SAXException
	{
		// The type must already be a key in m_hashTargets; the caller in this class iterates only
		// such keys.
		HashMap hashTargetInstances = (HashMap)m_hashTargets.get(strType);
		Set setTargetInstances = hashTargetInstances.keySet();
		Iterator iter = setTargetInstances.iterator();
		while (iter.hasNext())
		{
			Vector targetKey = (Vector)iter.next();
			Target target = (Target)hashTargetInstances.get(targetKey);
			target.generateTargetGUIDProperty();
		}
	}

	/**
	 * Returns all custom (disabled) targets
	 *
	 * @return HashMap containing target types & instances in {typeName, HashMap of instances} pairs
	 */
	public HashMap getAllCustomTargets()
	{
		// Builds fresh outer and inner maps holding the same Target objects, in the
		// type-to-key-to-target shape that writeCustomTargets accepts. A type appears only when at
		// least one of its targets is disabled, so the result may be empty but never holds an
		// empty inner map.
		HashMap hashCustomTargets = new HashMap();
		String[] targetTypes = getTargetTypes();
		for (int type = 0; type < targetTypes.length; type++)
		{
			HashMap hashTargets = (HashMap)m_hashTargets.get(targetTypes[type]);
			if (hashTargets != null)
			{
				Set targetKeys = hashTargets.keySet();
				boolean empty = true;
				HashMap customTargets = new HashMap();
				Iterator it = targetKeys.iterator();
				while(it.hasNext())
				{
					Vector targetKey = (Vector)it.next();
					Target target = (Target)hashTargets.get(targetKey);
					if (target.isDisabled())
					{
						customTargets.put(targetKey, target);
						empty = false;
					}
				}
				
				if (!empty)
				{
					hashCustomTargets.put(targetTypes[type], customTargets);
				}
			}
		}
		
		return hashCustomTargets;
	}

	/** The cached instance of TargetManager */
	public static TargetManager getInstance()
	{
		return m_instance;
	}

	/** 
	 * This method returns a particular target instance based on the targetKey
	 * and targetType. The unique key for a target is composed of target type
	 * and target properites that can uniquely identify the target. These
	 * properties are used as target key.
	 * 
	 * @param targetKey    This is the unique key for the target instance
	 * @param targetType   This is the target type
	 */
	public Target getTarget(Vector targetKey, String targetType)
	{
		Target target = null;
		HashMap hashTargets = 
			(HashMap)m_hashTargets.get(targetType);
		// An unknown type or key yields null rather than an exception.
		if (hashTargets != null)
			target = (Target)hashTargets.get(targetKey);

		return target;
	}

	/** 
	 * This method returns a list of target instances for the target type
	 * 
	 * @param strTargetType String containing the target type
	 * @return Returns an array of targets
	 */
	public Target[] getTargetInstances(String strTargetType)
	{
		// Starts as an empty array, so an unknown type returns length zero instead of null;
		// element order follows HashMap iteration and is unspecified.
		Target[] listTargets = new Target[0];

		// get target instances from the hashtable
		HashMap hashTargets = (HashMap)m_hashTargets.get(strTargetType);
		if (hashTargets != null)
		{
			Collection targets = hashTargets.values();
			listTargets = new Target[targets.size()];
			
			// copy target instances into the Target[]
			int i = 0;
			Iterator targetIter = targets.iterator();
			while (targetIter.hasNext())
			{
				listTargets[i] = (Target)targetIter.next();
				i++;
			}
			return listTargets;
		}
		
		return listTargets;
	}

	/**
	 * Get the metadata for the given target type.
	 * @param strTargetType the type of target to get metadata for. 
	 * @return the TargetMetadata for the given type of target. If
	 *     there is no metadata for the given target type, then null is
	 *     returned.
	 */
	public TargetMetadata getTargetMetadata(String strTargetType)
	{
		return (TargetMetadata)m_hashTargetMetadata.get(strTargetType);
	}

	/* Returns the display name of the target type, or "" if unknown */
	public String getTargetTypeDisplayName(String targetType)
	{
		String strDisplayName = "";
		TargetMetadata md = (TargetMetadata)m_hashTargetMetadata.get(targetType);
		if (md != null)
			strDisplayName = md.getTypeDisplayString();
		return strDisplayName;
	}

	/**
	 * Returns the list of target types discovered
	 *
	 * @return String[] of target types discovered
	 */
	public String[] getTargetTypes()
	{
		Set typeSet = m_hashTargets.keySet();
		// Copies the keys into a new array, so later additions to the registry do not change it;
		// order is unspecified.
		String[] strResultArray = new String[typeSet.size()];
		
		int i = 0;
		Iterator iterType = typeSet.iterator();
		while (iterType.hasNext())
		{
			strResultArray[i] = (String)iterType.next();
			i++;
		}
		return strResultArray;	
	}

	/**
	 * Returns the list of targets discovered
	 *
	 * @return a vector of targets 
	 */
	public Vector getTargets(boolean enabled)
	{
		Vector targets = new Vector();
		
		Target[] targetArr;	
		boolean targetEnabled=false;

		Set typeSet = m_hashTargets.keySet();
		Iterator iterType = typeSet.iterator();
		while (iterType.hasNext())
		{
			targetArr = getTargetInstances((String)iterType.next());
			for (int i=0; i < targetArr.length; i++)
			{
				// Each target goes into exactly one of the two possible results: getTargets(true)
				// returns the enabled ones and getTargets(false) the disabled ones.
				targetEnabled=!targetArr[i].isDisabled();
				if (enabled && targetEnabled)
				{
					targets.add(targetArr[i]);
				}
				
				if (!enabled && !targetEnabled)
				{
					targets.add(targetArr[i]);
				}
			}
		}
		
		return targets;	
	}

	/**
	 * Copies the disabled flag of a custom target onto the discovered target with the same type
	 * and key. Returns false and changes nothing when no such target was discovered.
	 */
	public boolean overrideTarget(CustomTarget target)
	{
		boolean overridden = false;
		Target discoveredTarget = getTarget(target.getTargetKey(), target.getTargetType());
		if (discoveredTarget != null)
		{
			discoveredTarget.disable(target.isDisabled());
			overridden = true;
		}

		return overridden;
	}

	private void processAgentTargets() throws CommandException
	{
		TargetsXMLParser parser = new TargetsXMLParser();
		String agentTargetsXML = FileSpec.catfile
			(new String[]{
				 oracle.sysman.ccr.common.AgentConfig.getRootStateDir(),
				 UplinkPath.AGENT_EMD_PATH,
				 TARGETS_XML });

		File file = new File(agentTargetsXML);

		// A missing or empty agent file is skipped silently instead of failing in readTargets.
		if (!file.isFile() || file.length() == 0)
		{
			return;
		}

		try
		{
			readTargets(agentTargetsXML, parser);
		}
		catch (CommandException e)
		{
			if (s_log.isEnabledFor(Logger.DEBUG))
			{
				s_log.debug("Error in parsing agent targets.xml.");
				s_log.error(e);
			}
		}
	}

	private void processCustomTargets() throws CommandException
	{
		TargetsXMLParser parser = new CustomTargetsXMLParser();
		String customTargetsXML = FileSpec.catfile
			(new String[]{
				 oracle.sysman.ccr.common.AgentConfig.getRootStateDir(),
				 UplinkPath.CONFIG_PATH,
				 TARGETS_XML });

		File file = new File(customTargetsXML);
		// Unlike the agent file, a custom file that exists but fails to parse raises
		// CommandException to the caller.
		if (!file.isFile() || file.length() == 0)
		{
			return;
		}

		readTargets(customTargetsXML, parser);
	}

	/**
	 * Call after processTargets, since only types already present in m_hashTargets get metadata
	 * and GUIDs.
	 */
	public void processTargetMetadata() throws CommandException
	{
		Set setTypes = m_hashTargets.keySet();
		Iterator iter = setTypes.iterator();
		while (iter.hasNext())
		{
			String strTargetType = (String)iter.next();
			try
			{
				if (s_log.isEnabledFor(Logger.DEBUG))
				{
					s_log.debug(new StringBuffer("Getting the targetMetadata for ").
						append(strTargetType).toString());
				}
				addTargetMetadata(strTargetType);
			}
			catch (TargetTypeUndefinedException e)
			{
				Throwable e1 = e;
				// Walks the cause chain and logs each link, but descends only while the current
				// exception is a CCRException; the first non-CCR cause is logged and ends the
				// walk.
				while (e1 != null)
				{
					s_log.error(e1);
					if (e1 instanceof CCRException)
					{
						e1 = e1.getCause();
					}
					else
						e1 = null;
				}
			}
		}
	}

	public void processTargets() throws CommandException
	{
		String targetsXML = FileSpec.catfile
			(new String[]{
				 oracle.sysman.ccr.common.AgentConfig.getRootStateDir(),
				 UplinkPath.DEFAULT_CONFIG_PATH,
				 TARGETS_XML });

		TargetsXMLParser parser = new TargetsXMLParser();
		// The default file has no existence check, so if it is missing, readTargets turns
		// FileNotFoundException into CommandException before the custom or agent files are read.
		readTargets(targetsXML, parser);
		// Files are read in a fixed order: default, then custom, then agent targets only in grid
		// agent mode.
		processCustomTargets();
		if (UplinkPath.gridAgentMode())
			processAgentTargets();
	}

	private void readTargets(String targetsXML, TargetsXMLParser parser)
		throws CommandException
	{
		FileInputStream inputStream = null;
		try
		{
			inputStream = new FileInputStream(targetsXML);

			/* Create an XML parser */
			org.xml.sax.XMLReader xmlReader = 
				XMLReaderFactory.createXMLReader("oracle.xml.parser.v2.SAXParser");

			/* Do not resolve external entities, where the parser allows it */
			try
			{
				// Both external entity kinds are switched off. A parser that rejects a feature
				// throws SAXException, which is ignored so parsing goes ahead; if the first call
				// throws, the second is not attempted.
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException e)
			{
				// feature not supported by this parser
			}

			/* Assign it a handler for processing the XML */
			xmlReader.setContentHandler(parser);

			/* Create an input source for reading the input */
			InputSource targets = new InputSource(inputStream);

			/* Process the data */
			xmlReader.parse(targets);

			/* close the input file */
			inputStream.close();
		}
		catch (SAXException e)
		{
			// A parser class that cannot be created by the name above also arrives here as a
			// SAXException.
			throw new CommandException("Error parsing targets.xml", e);
		}
		catch (FileNotFoundException e)
		{
			// FileNotFoundException is an IOException, so it must be caught before the general
			// handler; only this case names the path in the message.
			StringBuffer sb = new StringBuffer();
			sb.append("Unable to access ");
			sb.append(targetsXML);
			throw new CommandException(sb.toString(), e);
		}
		catch (java.io.IOException e)
		{
			throw new CommandException("Error reading targets.xml", e);
		}
		finally
		{
			try
			{
				// The try block may have closed the stream already, and closing a FileInputStream
				// again has no effect. Any close error here is ignored so it cannot hide an
				// earlier exception.
				if (inputStream != null)
					inputStream.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Expects hashTargets shaped as type name to a map of targets. Writes its disabled targets to
	 * a temp file in the config directory, then swaps that file in for the custom targets.xml.
	 */
	public void writeCustomTargets(HashMap hashTargets) throws IOException
	{
		// Create a tempFile that contains the targets
		String tempTargetsXML = FileSpec.catfile
			(new String[]{
				 oracle.sysman.ccr.common.AgentConfig.getRootStateDir(),
				 UplinkPath.CONFIG_PATH,
				 TEMP_TARGETS_XML });
		String customTargetsXML = FileSpec.catfile
			(new String[]{
				 oracle.sysman.ccr.common.AgentConfig.getRootStateDir(),
				 UplinkPath.CONFIG_PATH,
				 TARGETS_XML });

		FileWriter fWriter = null;
		File tempFile = new File(tempTargetsXML);
		BufferedWriter bWriter = null;
		PrintWriter pWriter = null;
		try 
		{
			fWriter = new FileWriter(tempTargetsXML);
			bWriter = new BufferedWriter(fWriter);
			pWriter = new PrintWriter(bWriter);
			writeTargetsToStream(pWriter, hashTargets);
		}
		finally
		{
			// Closing the PrintWriter closes the wrapped writers too, so the later close calls do
			// nothing more. An IOException from closing propagates before the old file is touched.
			if (pWriter != null)
				pWriter.close();
			if (bWriter != null)
				bWriter.close();
			if (fWriter != null)
				fWriter.close();
		}

		// overwrite the old targets.xml
		try
		{
			File targetsFile = new File(customTargetsXML);
			// The old file is deleted first so the rename has no existing file in its way. If the
			// rename still fails, the temp file is copied over and then removed.
			targetsFile.delete();
			if (!tempFile.renameTo(targetsFile))
			{
				oracle.sysman.ccr.util.Utils.copyFile(tempFile,targetsFile);
				tempFile.delete();
			}
		}
		catch (IOException e)
		{
			// On a copy failure the temp file is removed and the exception is rethrown; by then
			// the old targets.xml has already been deleted.
			tempFile.delete();
			s_log.error(e);
			throw e;
		}
	}

	private void writeTargetsToStream(PrintWriter pWriter, HashMap hashTargets)
	{
		// Output is the XML directive, a Targets start tag, the XML of each disabled target, then
		// the end tag.
		pWriter.println(XMLOps.createXMLDirective(true));
		pWriter.println(XMLOps.getStartTag(TARGETS));

		Set typeSet = hashTargets.keySet();
		Iterator itType = typeSet.iterator();
		while (itType.hasNext())
		{
			HashMap targetInstances = (HashMap)hashTargets.get(itType.next());
			Collection targets = targetInstances.values();
			Iterator targetIter = targets.iterator();
			while (targetIter.hasNext())
			{
				Target target = (Target)targetIter.next();
				// Only disabled targets are written, so enabled entries in the map are left out of
				// the file.
				if (target.isDisabled())
					pWriter.print(target.toXML());
			}
		}

		pWriter.println(XMLOps.getEndTag(TARGETS));
	}
}
