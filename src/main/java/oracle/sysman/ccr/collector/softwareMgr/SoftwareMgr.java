package oracle.sysman.ccr.collector.softwareMgr;

import HTTPClient.NVPair;
import HTTPClient.ParseException;
import HTTPClient.URI;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.UplinkHomeConfig;
import oracle.sysman.ccr.common.UplinkSystemConfig;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.netmgr.EndPoint;
import oracle.sysman.ccr.netmgr.NetworkException;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.Hostname;
import oracle.sysman.ccr.util.UplinkPath;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/*
 * Class wrapping functionality related to the determination of installed software
 * managed by the Collector, and the determination of available updates to that software.
 */
public class SoftwareMgr {
    
	/**
	 * The instance and both caches below are filled once and never reset in this class.
	 */
	private static SoftwareMgr 			s_instance = null;
	private static volatile Vector		s_vecComponents = null;

	private static Logger				s_log = Logger.getInstance(SoftwareMgr.class);
	private static MessageBundle		s_msgBundle = MessageBundle.getInstance(SoftwareMgrMsgId.FACILITY);

    private static Component[]			s_componentDownloadList = null;

	private static final int			K_BLOCKS = 1024;
	public static final String			PACKAGES_PENDING_DEPLOYMENT = "pending";
	private static final String			JAR_SUFFIX = ".jar";
	private static final String			UPDATES_URI = "/emccr/contentServer/getUpgrades";

	/**
	 * An empty string means not yet resolved; getDownloadDest fills it on first use.
	 */
	private static String				s_downloadDest = "";

	private SoftwareMgr() {}
    
	public static boolean autoUpdateEnabled() {
	    Config config = UplinkHomeConfig.getInstance();
	    // Auto-update is on unless ccr.autoupdate says otherwise.
	    return config.getProperty(UplinkHomeConfig.AUTOUPDATE_ENABLED, true);
	}
    
	/**
	 * A missing marker is not an error; only a failed delete throws.
	 */
	private void clearDownloadState(File marker) throws SoftwareUpdateException {
	    if (marker.exists()) {
	        if (!marker.delete()) {
	            throw new SoftwareUpdateException("Unable to remove inprogress package marker " + marker.getName());
	        }
	    }
	}
    
	/**
	 * Builds one pair per component mapping its header to its version, plus header + "-ARCH" when
	 * an architecture is known. The org id, host, home, platform, OS version and OS arch follow.
	 * With null components only these host pairs are sent.
	 */
	private Vector constructInventoryURIParams(Component[] components) {
	    UplinkSystemConfig.getInstance();
	    Vector vecBuffer = new Vector();
        
	    if (components != null) {
	        for (int i = 0; i < components.length; i++) {
	            String compVer = components[i].getComponentVersion().toString();
                
	            vecBuffer.add(new NVPair(components[i].getComponentHeader(), compVer));
                
	            String compArch = components[i].getComponentArchitecture();
	            if (compArch != null) vecBuffer.add(new NVPair(components[i].getComponentHeader() + "-ARCH", compArch));
                
	        }
	    }
        
	    SecurityMgr securityMgr = SecurityMgr.getInstance();
	    vecBuffer.add(new NVPair("X-ORCL-ORGI", securityMgr.getCustomerOrgId()));
	    vecBuffer.add(new NVPair("X-ORCL-HOST", Hostname.getHostname()));
	    vecBuffer.add(new NVPair("X-ORCL-HOME", Collector.getOracleHome()));
        
	    String sCurPlat = System.getProperty("os.name");
	    // Every Windows variant is reported as "Windows", so "Windows XP" becomes "Windows"; other
	    // OS names pass through unchanged.
	    if (sCurPlat.startsWith("Windows")) sCurPlat = "Windows";
        
	    vecBuffer.add(new NVPair("X-ORCL-PLAT", sCurPlat));
	    vecBuffer.add(new NVPair("X-ORCL-PLVR", System.getProperty("os.version")));
	    vecBuffer.add(new NVPair("X-ORCL-ARCH", System.getProperty("os.arch")));
        
	    return vecBuffer;
	}
    
	public boolean containsMandatoryComponent(Component[] components) throws ComponentStateException {
	    boolean bMandatory = false;
	    if (components != null) {
	        // Stops at the first mandatory component; null or empty input gives false.
	        for (int i = 0; i < components.length && !bMandatory; i++)
	            bMandatory = components[i].isMandatory();
	    }
	    return bMandatory;
	}
    
	/*
	 * Accepts a list of Component instances and download them to the Collector.
	 */
	public boolean downloadUpdates(Component[] components) throws NetworkException, SoftwareUpdateException {
	    // Returns true if at least one component was written and verified. A component the server
	    // lacks (FileNotFoundException) is logged and skipped. A SoftwareUpdateException from
	    // persistComponent ends the loop.
	    Config config =  UplinkSystemConfig.getInstance();
	    String strCustomerId = config.getProperty("ccr.support_id");
        
	    String strHostname = Hostname.getHostname();
	    String strHomePath = Collector.getOracleHome();
    
	    /*
	     * Flag used to indicate whether or not a download was successfully staged for installation.
	     */ 
	    boolean downloadPackage = false;
        
	    URI contentServerURI = null;
	    try {
	        contentServerURI = getContentServerURI();
	    } catch (java.net.MalformedURLException e) {
	        throw new SoftwareUpdateException("Error constructing URI for update check - " + e.getMessage());
	    }

	    EndPoint endPoint = new EndPoint(contentServerURI, strHostname, strHomePath, SecurityMgr.getInstance().getCustomerOrgId(), SecurityMgr.getInstance().getAuthenticationKeyString());
        
	    InputStream is = null;
	    if (components != null) {
	        for (int i = 0; i < components.length; i++) {
	            try {
	                is = endPoint.getFile(components[i].getComponentFilename());
                        
	                // Sign verification occurs in the persistComponent call
	                if (persistComponent(components[i], is)) {
	                    downloadPackage = true;
	                }
	            } catch (java.io.FileNotFoundException e) {
                    if (s_log.isEnabledFor(Logger.WARN)) {
                        s_log.warn(SoftwareMgrMsgId.DOWNLOAD_UNAVAILABLE, new String[] {components[i].getComponentFilename()});
                    }
	            }
	        }
	    }
    
	    return downloadPackage;
	}
    
	private Component[] extractUpdateList(String strXMLComponentList) throws SoftwareUpdateException {
	    SoftwareUpdatesXMLParser updates = new SoftwareUpdatesXMLParser();
	    try	{
	        // createXMLReader throws SAXException if this parser class cannot be loaded, and that
	        // is reported like a bad response.
	        XMLReader xmlReader = XMLReaderFactory.createXMLReader("oracle.xml.parser.v2.SAXParser"); 
	        // Refuse external entities where the parser supports these features
	        try {
	            // The unrecognized and unsupported feature exceptions are subclasses of
	            // SAXException, so a parser lacking these features still parses.
	            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        } catch (SAXException e) {
	            // Feature not recognized or not supported by this parser
	        }
	        xmlReader.setContentHandler(updates);
      
	        StringReader strReader = new StringReader(strXMLComponentList);
	        InputSource source = new InputSource(strReader);

	        xmlReader.parse(source);
	    } catch(SAXException e) {
	        if(s_log.isEnabledFor(Logger.ERROR)) {
	            s_log.error(SoftwareMgrMsgId.CS_RESPONSE_ERR, new String[] { e.getMessage(), strXMLComponentList });
	        }
        
	        throw new SoftwareUpdateException(s_msgBundle.getMessage(SoftwareMgrMsgId.CS_RESPONSE_ERR, false, 
	        		new String[] {e.getMessage(), strXMLComponentList}));
	    } catch (IOException e) {
	    	// No real IOException will occur
	    }

	    return updates.getFilesForDownload(); 
	}
    
	/*
	 * Function that returns a string representation of the array of Component 
	 * instances passed as input
	 */
	public static String formatComponentList(Component[] components) {
	    StringBuffer sbResult = new StringBuffer();
	    if (components != null)
	        for (int i = 0; i < components.length; i++) {
	            if (i > 0) sbResult.append(", ");
	            sbResult.append(components[i].getComponentName());
	            sbResult.append(" (");
	            sbResult.append(components[i].getComponentVersion().toString());
	            sbResult.append(")");
	        }
	    return sbResult.toString();
	}
    
	/*
	 * Return a list of components that are available for download from the content server
	 * based on what is currently deployed.
	 */
	public Component[] getComponentDownloadList() throws NetworkException, SoftwareUpdateException {
	    // Computed on the first call and cached for the life of the process. Later calls return
	    // the same array even if deployed packages change.
	    if (s_componentDownloadList == null) {
	        synchronized (this) {
	            if (s_componentDownloadList == null) {
	                Component[] components = getDeployedComponents();
	                s_componentDownloadList = getComponentDownloadList(components, null);
	            }
	        }
	    }
	    return s_componentDownloadList;
	}

	/*
	 * Function takes an array of Component instances that describe 
	 * all components deployed to the Collector, and returns an array containing 
	 * Component instances as reported back by the content server for 
	 * each component deployed that is the latest available for that particular
	 * component.
	 */
	public Component[] getComponentDownloadList(Component[] comps, NVPair[] nvprs) throws NetworkException, SoftwareUpdateException {
	    // Caller parameters go after the inventory ones, so nvprs may repeat a name already
	    // present.
	    Vector vecParams = constructInventoryURIParams(comps);

	    // Append the passed in URI parameter list to the list of parameters derived
	    // from the components that are deployed to Collector
	    if (nvprs != null) {
	        for (int i = 0; i < nvprs.length; i++) {
	            vecParams.add(nvprs[i]);
	        }
	    }

	    // This call to the EndPoint instance could possibly throw a NetworkException
	    String strXMLComponentList = sendComponentInventory(vecParams);
    
	    return extractUpdateList(strXMLComponentList);
	}
    
	/*
	 * Function returns an instance of URI which targets the CCR content server endpoint for update inquiries. 
	 */
	private URI getContentServerURI() throws MalformedURLException {
	    Config config = UplinkSystemConfig.getInstance();
	    String endPointStr = config.getProperty(UplinkSystemConfig.LIVELINK_ENDPOINT_PROP);
    
	    if (endPointStr == null) {
	        throw new MalformedURLException("Oracle Configuration Manager endpoint unknown");
	    }
    
	    URI endPointUri = null;
    
	    try {
	        URI uriEndPoint = new URI(endPointStr);
            
	        endPointUri = new URI(		uriEndPoint.getScheme(), 
	        		uriEndPoint.getHost(), 
	        		uriEndPoint.getPort(), 
	        		UPDATES_URI);
	    } catch (HTTPClient.ParseException e) {
	        throw new MalformedURLException("Unable to construct URI for Oracle Configuration Manager connection - " + e.getMessage());
	    }
    
	    return endPointUri;
	}
    
	/**
	 * Return list of component versions installed. This list is built from the component
	 * package (.jar) files in the Collector's inventory directory.
	 */
	public Component[] getDeployedComponents() {
	    inventoryComponents();
        
	    // A new array each call, though the Component objects inside are the cached ones.
	    Component[] retArray = new Component[s_vecComponents.size()];

	    for (int i = 0; i < retArray.length; i++) {
	        retArray[i] = (Component) s_vecComponents.get(i);
	    }
        
	    return retArray;
	}
    
	private void getDownloadDest() {
	    if (s_downloadDest.length() == 0) {
	        synchronized (SoftwareMgr.class) {
	            Config config = UplinkHomeConfig.getInstance();
	            // ccr.download_dest overrides the default pending-deployment directory under the
	            // Oracle home.
	            s_downloadDest = config.getProperty(UplinkHomeConfig.DOWNLOAD_DESTINATION, FileSpec.catfile(new String[] {
            	    Collector.getOracleHome(), UplinkPath.INVENTORY_PENDING_DEPLOYMENT_PATH }));
	        }
	    }
	}
    
	public static SoftwareMgr getInstance() {
	    if (s_instance == null) {
	        // Lazy singleton; creation is locked on the class object so only one instance is made.
	        synchronized (SoftwareMgr.class) {
	            if (s_instance == null) {
	                s_instance = new SoftwareMgr();
	            }
	        }
	    }
        
	    return s_instance;
	}
    
	/**
	 * Deletes the staged jar first, so a file left by an earlier attempt cannot pass as this
	 * download. Then it recreates the marker fresh.
	 */
	private void initDownloadState(File destination, File marker) throws SoftwareUpdateException {
	    if (destination.exists()) {
	        if (!destination.delete()) {
	            throw new SoftwareUpdateException("Unable to remove package staged for installation (" + destination.getName() + ")");
	        }
	    }
    
	    // Remove any download markers leftover from a previous Collector run
	    clearDownloadState(marker);

	    try {
	        marker.createNewFile();
	    } catch (IOException e) {
	        throw new SoftwareUpdateException("Unable to create package marker file", e);
	    }
	}
    
	/*
	 * Function inventories all of the Oracle Configuration Manager managed components in
	 * the Oracle Configuration Manager inventory directory, and instantiates 
	 * the s_vecComponents static Vector.
	 */
	private void inventoryComponents() {
	    // Fast path without the lock; the check is repeated inside it.
	    if (s_vecComponents != null) return;
    
	    synchronized (SoftwareMgr.class) {
	        if (s_vecComponents == null) {
	            // Filled first and published last, so the fast path never sees a partial list.
	            Vector vecComponents = new Vector();

	            String inventoryDir = FileSpec.catfile(new String[] {Collector.getOracleHome(), UplinkPath.INVENTORY_PATH});

	            // Enumerate all component manifest (package) files
	            String[] componentPackages = packages(inventoryDir);

	            for (int j = 0; j < componentPackages.length; j++) {
	                try {
	                	File packageFile = new File(FileSpec.catfile(new String[] {inventoryDir, componentPackages[j]}));
	                	
	                    Component componentCCR = new Component(packageFile);
	                    
	                    vecComponents.add(componentCCR);
	                    
	                    if (s_log.isEnabledFor(Logger.DEBUG)) {
                            s_log.debug("Discovered Component " + componentCCR.getComponentName() + ", version: " + componentCCR.getComponentVersion().toString() + ", buildDate: " + componentCCR.getComponentBuildDate() + ", header: " + componentCCR.getComponentHeader());
	                    }
                    } catch (InvalidComponentException e) {
                        if (s_log.isEnabledFor(Logger.WARN)) {
                            s_log.warn(SoftwareMgrMsgId.INV_COMPONENT, new String[] {componentPackages[j]}, e);
                        }
                    }
	            }
	            s_vecComponents = vecComponents;
	        }
		}
	}

    /*
     * Function returns a list of component package filenames located in the specified
     * directory (dir). A component package is a JAR file containing component-related
     * properties, definitions and program code that is installed to the collector instance.
     * This function follows the Java API requirement of providing an implementation of the
     * FileNameFilter class for use in the list() method.
     */
	private class _packageFilenameFilter implements FilenameFilter {
		/**
		 * Accepts only regular files whose names end in lowercase ".jar"; "X.JAR" and a directory
		 * named "x.jar" are excluded.
		 */
		public boolean accept(File dir, String name) {
		    File prospect = new File(dir, name);
			if (prospect.isFile())
				return name.endsWith(JAR_SUFFIX);
			
			return false;
		}
	}

	private String[] packages(String dir) {
		File packageDir = new File(dir);
		String[] packageNames = packageDir.list(new _packageFilenameFilter());
		// A missing or unreadable inventory directory holds no packages.
		return (packageNames != null ? packageNames : new String[0]);
	}
    
	/**
	 * Writes the stream to <dest>/<name>.jar while <name>.lk exists, then verifies the jar. On a
	 * verification failure it logs, deletes the jar and returns false. A stream failure throws
	 * instead.
	 */
	private boolean persistComponent(Component component, InputStream is) throws SoftwareUpdateException {
	    getDownloadDest();

	    File destinationFile = new File(FileSpec.catfile(new String[] {s_downloadDest, component.getComponentName() + JAR_SUFFIX}));
	    File markerFile = new File(FileSpec.catfile(new String[] {s_downloadDest, component.getComponentName() + ".lk"}));

	    FileOutputStream fos = null;
	    BufferedOutputStream bos = null;
	    boolean exceptionThrown = false;
        
	    try {
	        // Ensure that the destination for this jar does not exist. Inside the try, so the
	        // download stream is closed if this fails.
	        initDownloadState(destinationFile, markerFile);

	        fos = new FileOutputStream(destinationFile);
	        bos = new BufferedOutputStream(fos);

	        byte[] buffer = new byte[K_BLOCKS];
	        int size;
	        // The loop stops at end of stream (-1) and also on a zero-length read.
	        while((size = is.read(buffer)) > 0)	{
	            bos.write(buffer, 0, size);
	        }

	        is.close();

	        bos.flush();
	        bos.close();
            
	        // Runs only after the file is flushed and closed, because verification reopens it from
	        // disk.
	        SignedComponent.verify(destinationFile.toString());
	    } catch (java.io.FileNotFoundException e) {
	        throw new SoftwareUpdateException(s_downloadDest + " is not accessible", e);
	    } catch (java.io.IOException e) {
	        exceptionThrown = true;
            throw new SoftwareUpdateException("Error in streaming data from contentServer", e);
	    } catch (ComponentVerificationException e) {
	        if (s_log.isEnabledFor(Logger.ERROR)) {
                s_log.error(SoftwareMgrMsgId.DOWNLOAD_VERIFICATION_FAILURE, new String[] {component.getComponentName(), e.getMessage()});
	        }
	        exceptionThrown = true;
	    } catch (InvalidComponentException e) {
	        if (s_log.isEnabledFor(Logger.ERROR)) {
                s_log.error(SoftwareMgrMsgId.DOWNLOAD_VERIFICATION_FAILURE, new String[] {component.getComponentName(), e.getMessage()});
	        }
	        exceptionThrown = true;
		} finally {
		    // Close failures are ignored so that cleanup continues.
		    try {
		        if (is != null) is.close();
		    } catch (java.io.IOException e) {
		        /**/
		    }

		    try {
		        if (bos != null) bos.close();
		    } catch (java.io.IOException e) {
		        /**/
		    }
            
		    // A partial or unverified jar is never left staged for installation.
		    if(exceptionThrown) {
		        if (destinationFile.exists()) {
		            destinationFile.delete();
		        }
		    }
            
		    // The marker exists only during a download and is removed on every path.
		    clearDownloadState(markerFile);
        }
        
	    return !exceptionThrown;
	}
    
	/*
	 * Sends the given inventory parameters to the content server using the getUpdates()
	 * method of the EndPoint class and returns the XML response from the content server endpoint.
	 */
	private String sendComponentInventory(Vector vecParams) throws NetworkException, SoftwareUpdateException {
	    URI contentServerURI = null;

	    try {
	        contentServerURI = getContentServerURI();
	    } catch (java.net.MalformedURLException e) {
	        throw new SoftwareUpdateException("Error constructing URI for update check - " + e.getMessage());
	    }

	    SecurityMgr securityMgr = SecurityMgr.getInstance();

	    String strOrgId = securityMgr.getCustomerOrgId();
	    String strHostname = Hostname.getHostname();

	    String strHomePath = Collector.getOracleHome();

	    EndPoint contentServer = new EndPoint(contentServerURI, strHostname, strHomePath, strOrgId, securityMgr.getAuthenticationKeyString());
        
	    return contentServer.getUpdates(vecParams);
	}
}
