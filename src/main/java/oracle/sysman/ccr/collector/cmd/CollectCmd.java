/*
 * Runs the collect command. processRequest authenticates through preProcessRequest, clears the
 * previous upload data and, outside grid agent mode, the review files. It then has TargetManager
 * and CollectionMgr process targets, target metadata and collections before gathering
 * configuration metric data. In disconnected mode it first clears collection state and deletes any
 * earlier ocmconfig.jar. Afterwards it packs the upload directory's XML files into a new
 * ocmconfig.jar whose manifest records component versions, Oracle home, host and platform.
 */
package oracle.sysman.ccr.collector.cmd;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipException;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.collectionMgr.CollectionMgr;
import oracle.sysman.ccr.collector.fetchlets.FetchletException;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.softwareMgr.Component;
import oracle.sysman.ccr.collector.softwareMgr.SoftwareMgr;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.Hostname;
import oracle.sysman.ccr.util.UplinkPath;

public class CollectCmd extends CollectorCmd
	{

	static Logger s_log = Logger.getInstance(CollectCmd.class);

	static MessageBundle s_msgBundle = MessageBundle.getInstance(CollectorCmdMsgID.FACILITY);

	public final static String DISCONNECTED_CONFIG_JAR = "ocmconfig.jar";
	public final static String COMMAND = "collect";
	public final static String ANNOTATION_QUALIFIER = "annotation";

	public CollectCmd()
		{
		super();
		}

	public CollectCmd(boolean bExplicitlyRequested)
		{
		super(bExplicitlyRequested);
		}

	private static void createConfigJar() throws CommandException
		{
		String uploadDirName = FileSpec.catfile(new String[]
			{Collector.getOracleHome(), UplinkPath.STATE_UPLOAD_PATH});

		FilenameFilter serFilter = new FilenameFilter ()
			{
		   	public boolean accept(File dir, String name)
		   		{
		       	return (name.endsWith(".ser"));
	     		}
			};
		FilenameFilter xmlFilter = new FilenameFilter ()
			{
		   	public boolean accept(File dir, String name)
		   		{
		       	return (name.endsWith(".xml"));
	     		}
			};

		SoftwareMgr mgr = SoftwareMgr.getInstance();
		Component[] components = mgr.getDeployedComponents();
		// The manifest is built as text and parsed by Manifest below, so each line must be a
		// "name: value" pair ending in a newline. A component named db with version 1.0 adds
		// "db-version: 1.0".
		StringBuffer sb = new StringBuffer("Manifest-Version: 1.0\n");
		for (int i=0; i<components.length; i++)
			{
			sb.append(components[i].getComponentName())
			.append("-version: ").append(components[i].getComponentVersion()).append("\n");
			}
		String currPlatform = System.getProperty("os.name");
		// Any Windows variant, such as "Windows 10", is recorded simply as Windows; other systems
		// keep the full os.name.
		if (currPlatform.startsWith("Windows"))
			{
			currPlatform = "Windows";
			}

		sb.append("OracleHome: ").append(Collector.getOracleHome()).append("\n")
		.append("HostName: ").append(Hostname.getHostname()).append("\n")
		.append("platform: ").append(currPlatform).append("\n")
		.append("platform-version: ").append(System.getProperty("os.version")).append("\n")
		.append("platform-arch: ").append(System.getProperty("os.arch")).append("\n");
		
		ByteArrayInputStream manifestText = new ByteArrayInputStream(sb.toString().getBytes());

		try
			{
			File uploadDir = new File(uploadDirName);
			// The jar is written into the directory it reads from, but xmlFilter matches only .xml
			// names, so the jar is never packed into itself.
			File jarFile = new File(uploadDirName, DISCONNECTED_CONFIG_JAR);

			// Get the list of files to package in the JAR
			File[] tobeJared = uploadDir.listFiles(xmlFilter);
			// If the upload directory does not exist, listFiles returns null and the loop below
			// throws; the final generic catch turns that into a CommandException.
			File[] serFiles = uploadDir.listFiles(serFilter);
	
			byte buffer[] = new byte[512];
	
			// Open archive file
			FileOutputStream fos = new FileOutputStream(jarFile);
			JarOutputStream jos = new JarOutputStream(fos, new Manifest(manifestText));
	
			for (int i=0; i<tobeJared.length; i++)
			    {
	    	   JarEntry jarAdd = new JarEntry(tobeJared[i].getName());
	    	   jarAdd.setTime(tobeJared[i].lastModified());
		       jos.putNextEntry(jarAdd);

		       // Write file to archive
		       FileInputStream fin = new FileInputStream(tobeJared[i]);
		       int nRead;
		       // Copies each file in 512-byte chunks until read returns -1 at end of file.
		       while ((nRead = fin.read(buffer)) > 0) 
		       	{
		           jos.write(buffer, 0, nRead);
		       	}
		       fin.close();

		       // Set up to delete individual XML files...they will 
		       // be deleted when we exit
		       tobeJared[i].deleteOnExit();
		    	}
			// The ser files are deleted on exit too, however many there are
			for (int i=0; i<serFiles.length; i++)
				{
				// The .ser files are not packed, only scheduled for deletion like the packed XML
				// files. Deletion happens when the JVM exits, for example through System.exit in
				// Collector.main.
				serFiles[i].deleteOnExit();
				}
	
			// Close archive
			jos.close();
			fos.close();
			}
			
		catch (SecurityException e)
			{
			throw new CommandException(new StringBuffer("Access to upload dir denied by ").append(
				"security manager: ").append(e.toString()).toString());
			}

		catch (FileNotFoundException e)
			{
			// FileNotFoundException and ZipException are subclasses of IOException, so these
			// branches must stay ahead of the IOException catch to be reached.
			throw new CommandException(new StringBuffer("File not found: ").append(e.toString()).toString());
			}

		catch (ZipException e)
			{
			throw new CommandException(new StringBuffer("Error creating JAR: ").append(
				e.toString()).toString());
			}

    catch (IOException e)
    	{
    	throw new CommandException(new StringBuffer("IO exception in CollectCmd.createConfigJar: ").append(
				e.toString()).toString());
    	}
    	
    catch (Exception e)
    	{
    	throw new CommandException(new StringBuffer("Error in CollectCmd.createConfigJar: ").append(
				e.toString()).toString());
    	}
		}

	public int processRequest() throws CommandException
		{
		try
			{
			preProcessRequest();
			}
		catch (AuthenticationFailure e)
			{
			// An authentication failure keeps its cause, unlike the fetchlet failure below, whose
			// original exception is not attached.
			throw new CollectCommandException("Unable to perform a configuration collection.", e);
			}
		TargetManager targetManager = TargetManager.getInstance();
		
		CollectionMgr collectionMgr = CollectionMgr.getInstance();
		
		
		collectionMgr.clearCollectionUpload();
		
		// Outside grid agent mode, clear the Collection Review files here.
		
		if( !UplinkPath.gridAgentMode() )
		  {
		  collectionMgr.clearCollectionReviewFiles();
		  }
		 
		// if we are in disconnected mode, get rid of the config jar
		if (Collector.isDisconnected() == true)
			{
			// Clearing state and removing the old jar before collecting means a run that fails
			// later cannot leave the previous jar in place.
			collectionMgr.clearCollectionState();
			String uploadDirName = FileSpec.catfile(new String[]
				{Collector.getOracleHome(), UplinkPath.STATE_UPLOAD_PATH});
			File configJar = new File(uploadDirName, DISCONNECTED_CONFIG_JAR);
			if (configJar.exists() == true)
			    {
			    configJar.delete();
			    }
			}
		// The steps run in a fixed order: targets, target metadata, collections, then
		// configuration metric data.
		targetManager.processTargets();
		targetManager.processTargetMetadata();
		collectionMgr.processCollections();
		try
			{
			collectionMgr.collectConfigMetricData();
			}
		catch (FetchletException e)
			{
			throw new CollectCommandException("Unable to collect metrics due to fetchlet exception");
			}
			
		// if we are in disconnected mode, we need to package the xml
		// files in a jar file and delete the collection and target
		// meta files
		if (Collector.isDisconnected() == true)
		{
		// The jar is built only after metric collection finishes; temporary target state is
		// cleared after the jar is written.
		createConfigJar();
		
		// delete temporary target and collection state
		targetManager.clearTemporaryCollectionState();	
		}
		
		// Success is always reported as 0; failures leave through exceptions instead.
		return 0;
		
		}

	public String toString()
		{
		return COMMAND;
		}

	}
