package oracle.sysman.ccr.collector.softwareMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/** Component denotes a package that can be installed in the 
 * Collector Infrastructure.
 * It may be patching a running version or the infrastructure,
 * or upgrade an existing collection. 
 * Components consist of a standard structure that includes
 * a manifest file with specific Collector Infrastructure mandatory
 * attributes.
 */
public class Component
{
  // constructor(s)
  /** Creates a new Component instance
   * @param fileJar a File corresponding to the Jar file that represents this Component
   * @throws oracle.sysman.ccr.collector.softwareMgr.InvalidComponentException if a the manifest is invalid, incomplete, missing or unable to parse the JAR file 
   */
  public Component(File fileJar)
      throws InvalidComponentException
  {
	// This form always closes the jar once the manifest has been read.
	this(fileJar, false);
  }
  
  /** Creates a new Component instance
   * @param fileJar a File corresponding to the Jar file that represents this Component
   * @param bOpenForExtendedVerify boolean indicating whether the JAR file should remain opened following this check for further extended verify.
   * @throws oracle.sysman.ccr.collector.softwareMgr.InvalidComponentException if a the manifest is invalid, incomplete, missing or unable to parse the JAR file 
   */
  public Component(File fileJar, boolean bOpenForExtendedVerify)
    throws InvalidComponentException
  {
    try
    {
      // When bOpenForExtendedVerify is true, the jar stays open for the caller, unless reading
      // the manifest fails; then it is closed here.
      m_jarFile = openJar(fileJar, bOpenForExtendedVerify);
      Manifest m = getManifest(m_jarFile);
      init(m);
      // The filename and verified flag are set only after init succeeds. If init throws, both keep
      // their defaults.
      m_strFilename = fileJar.getAbsolutePath();
      // Marks the component as read from a jar, which makes isMandatory throw.
      m_bVerifiedContent = true;
    }
    finally
    {
	  if( bOpenForExtendedVerify != true || !m_bVerifiedContent )
      {
        close();
      }
    }
  }

  /** Creates a new Component instance from explicit name, version,
   * mandatory flag and file name.
   * @param name The name of the component
   * @param version The version of the component
   * @param mandatory indicates whether this component was specified as mandatory in the configuration
   * @param fileName indicates the name of the Component's JAR file name if it was specified in the configuration; otherwise, its <B>null</B>
   * @throws oracle.sysman.ccr.collector.softwareMgr.InvalidComponentException if component name is not specified, not a valid format or the reserved word pending was used
   */
  public Component(
    String name,
    String version,
    String mandatory,
    String fileName) 
      throws InvalidComponentException
  {
    // Values are checked in this order, and the first invalid one throws.
    setComponentName(name);
    setComponentVersion(version);
    // Only the text "true", in any case, gives true; null or any other text gives false.
    setMandatoryComponent(mandatory);
    // A null file name is allowed here, but it makes isValid return false.
    setComponentFilename(fileName);
  }

  /** Creates a new Component instance
   * Create a Collector software component instance by explicitly 
   * passing in the component's values. Since the package
   * may not be available at this point in the processing chain
   * use the method to pass explicit metadata to the constructor.
   * @param compName String representing the component name
   * @param compVer String representing the component version
   * @param compHdr String representing the component description
   * @param compPlat String representing the platform
   * @param compArch String representing the architecture
   * @throws oracle.sysman.ccr.collector.softwareMgr.InvalidComponentException if component name, version or header is not specified or not in valid format
   */
  public Component(
    String compName,
    String compVer,
    String compHdr,
    String compPlat,
    String compArch)
    throws InvalidComponentException
  {
    // Unlike the four-argument form, a header is required here. No filename is set, so isValid is
    // always false for these components.
    setComponentName(compName);
    setComponentVersion(compVer);
    setComponentHeader(compHdr);

    // Platform and architecture are optional here. A given platform must still match the running
    // OS or be generic, or this throws.
    if( compPlat != null )
      setComponentPlatform(compPlat);
  
    if( compArch != null )
      setComponentArchitecture(compArch);
  }

  /** Close any associated JarFile */
  public void close()
  {
    if (m_jarFile != null)
    {
      try
      {
        m_jarFile.close();
      }
      catch (IOException e)
      {
		// non-expected
      }
      // Clearing the field lets close run again, for example from finalize, without closing the
      // jar twice.
      m_jarFile = null;
    }
  }

  /** Overrides object.finalize()
  */
  protected void finalize()
                   throws Throwable
  { 
    close();
    super.finalize();
  }
  
  /** Return the architecture of the component, if specified */
  public String getComponentArchitecture()
  {
    return m_strArchitecture;
  }
  
  /** Retrieve build data of the component if specified */
  public String getComponentBuildDate()
  {
    return m_strPackageBuildDate;
  }
  
  /** Return the description of the component if specified */
  public String getComponentDescription()
  {
    return m_strPackageDescription;
  }

  /** Return the file name of the component */
  public String getComponentFilename()
  {
    return m_strFilename;
  }

  /** Return the component's custom header message supplied
   *  by the developer
   */
  public String getComponentHeader()
  {
    return m_strPackageHeader;
  }

  /** Return the name of the component */
  public String getComponentName()
  {
    return m_strPackageName;
  }

  /** Return the version of the component */
  public ComponentVersion getComponentVersion()
  {
    return m_packageVersion;
  }
  
  /** Return Manifest from a JarFile
   * @param jarFile The JarFile object
   * @return the Manifest object obtained from the supplied jar file
   * @throws oracle.sysman.ccr.collector.softwareMgr.InvalidComponentException if Manifest is not found or invalid or if error extracting Manifest from the package
   */
  private Manifest getManifest(JarFile jarFile)
      throws InvalidComponentException
  {
    Manifest manifest = null;
    try
    {
      // getManifest returns null when the jar has no manifest; that case is checked below.
      manifest = jarFile.getManifest();
    }
    catch (IOException e)
    {
      throw new InvalidComponentException("Error extracting Manifest from the package",e);
    }

    if (manifest == null)
      throw new InvalidComponentException( "Invalid/incomplete package for "
        + "{0}");

    return manifest;
  }

  /** Initialize the Component using a supplied Manifest
   * @param m The manifest object obtained from the JAR file
   * @throws oracle.sysman.ccr.collector.softwareMgr.InvalidComponentException if the Manifest is invalid or incomplete
   */
  private void init(Manifest m)
      throws InvalidComponentException
  {
    Attributes entries = m.getMainAttributes();
    if (entries == null)
      throw new InvalidComponentException("Package is missing Manifest");

    String strManifestVersion = entries.getValue(PACKAGE_MANIFEST_VER);
    if( strManifestVersion == null )
       throw new InvalidComponentException(
               "Invalid component package. Missing Manifest version.");

    // Each setter throws on the first bad attribute, so a name error hides later version or header
    // errors. Description and build date may be null.
    setComponentName(entries.getValue(PACKAGE_NAME));
    setComponentDescr(entries.getValue(PACKAGE_DESCR));
    setComponentVersion(entries.getValue(PACKAGE_VERSION));
    setComponentHeader(entries.getValue(PACKAGE_HEADER));
    setComponentBuildDate(entries.getValue(PACKAGE_DATE));

    // Based on the Manifest version set extended attributes
    ManifestVersion manVersion = new ManifestVersion(strManifestVersion);

    // The platform is read and checked only when compare against the 1.0 constant returns 1.
    // Otherwise m_strPlatform stays null and no platform check is made.
    if( manVersion.compare(ManifestVersion.CCR_MANIFEST_VER_1_0) == ManifestVersion.GREATER_THAN )
      setComponentPlatform(entries.getValue(PACKAGE_PLATFORM));

    // The architecture is stored as given, with no check, and may be null.
    if( manVersion.compare(ManifestVersion.CCR_MANIFEST_VER_1_1) == ManifestVersion.GREATER_THAN )
      setComponentArchitecture(entries.getValue(PACKAGE_ARCHITECTURE));
  }

  /** Return whether or not this component is mandatory.
   * If the content was verified from a JAR file, the mandatory
   * state is not known and an internal state exception is thrown.
   * @return the boolean indicating whether component is mandatory
   * @throws oracle.sysman.ccr.collector.softwareMgr.ComponentStateException If the component was built from a verified JAR file.
   */
  public boolean isMandatory()
      throws ComponentStateException
  {
    // Only the four-argument constructor sets the mandatory flag. A component read from a jar
    // never has one, so asking is treated as an internal error.
    if (m_bVerifiedContent)
    {
      String strMsg =
        "INTERNAL - Detected incorrectly request for a mandatory state for "
          + this.getComponentFilename();
      throw new ComponentStateException(strMsg);
    }
    return m_bMandatory;
  }

  /**
   * Return the validity state of a component once it is initialized.
   * @return boolean indicates whether component is valid or not
   */
  public boolean isValid()
  {
    // A constructed component always has a version, because setComponentVersion throws otherwise.
    // In practice the name and filename decide the result.
    if (   m_strPackageName != null 
        && m_strPackageName.trim().length() > 0 
        && m_packageVersion != null
        && m_strFilename != null )
      return true;
    return false;
  }

  /** Open the JarFile
   * @param jarFile the JAR file to open
   * @param bOpenForVerify true to be used for verification (e.g. full read)
   * @return the JarFile object
   * @throws oracle.sysman.ccr.collector.softwareMgr.InvalidComponentException if file not found or unable to read JAR file
   */
  private JarFile openJar(File jarFile, boolean bOpenForVerify)
      throws InvalidComponentException
  {
    JarFile jar = null;
    try
    {
      // The second argument turns on signature verification for entries read from this JarFile.
      jar = new JarFile(jarFile, bOpenForVerify );
    }
    catch (FileNotFoundException e)
    {
      throw new InvalidComponentException("Oracle Configuration Manager Software package not found",e);
    }
    catch (IOException e)
    {
      throw new InvalidComponentException("Error reading the JAR file",e);
    }
    return jar;
  }

  /** Initialize the architecture of the component
   *  @param archInfo the architecture of the component
   */
  private void setComponentArchitecture(String archInfo)
  {
    m_strArchitecture = archInfo;
  }
  
  /** Initialize the build date for the package
   * @param packageBuildDate package build date
   */
  private void setComponentBuildDate(String packageBuildDate)
  {
    m_strPackageBuildDate = packageBuildDate;
  }
  
  /** Initialize the package description 
   * @param packageDescription - package description
   */
  private void setComponentDescr(String packageDescription)
  {
    m_strPackageDescription = packageDescription;
  }
  
  /** Initialize the file name for the component
   * @param file containing the Jar file name
   */
  private void setComponentFilename(String file)
  {
    m_strFilename = file;
  }

  /** Set the Component's custom message attribute
   * @param packageHeader PackageHeader
   * @throws oracle.sysman.ccr.collector.softwareMgr.InvalidComponentException if the header is not found or empty
   */
  private void setComponentHeader(String packageHeader)
      throws InvalidComponentException
  {
    m_strPackageHeader = packageHeader;
    if (m_strPackageHeader == null)
      throw new InvalidComponentException("Missing Component Header");

    // The header is stored trimmed, so whitespace alone counts as missing.
    m_strPackageHeader = m_strPackageHeader.trim();
    if (m_strPackageHeader.length() == 0)
      throw new InvalidComponentException("Missing Component Header");
  }

  /** 
   * Initialize the package name
   * @param packageName Package name
   * @throws oracle.sysman.ccr.collector.softwareMgr.InvalidComponentException if component has an empty name, has a missing name or the reserved word pending was used for a name.
   */
  private void setComponentName(String packageName)
      throws InvalidComponentException
  {
    m_strPackageName = packageName;
    if (m_strPackageName == null)
      throw new InvalidComponentException("Missing Component Name");

    // The reserved-name check runs after trimming and is case-sensitive: " pending " is rejected
    // but "Pending" is accepted.
    m_strPackageName = m_strPackageName.trim();
    if (m_strPackageName.length() == 0)
      throw new InvalidComponentException("Missing Component Name");
      
    if (m_strPackageName.equals("pending"))
      throw new InvalidComponentException(
        "Invalid package - package name pendingis reserved");
  }

  /** Sets the platform of a Component
   * @param strPlatform platform of Collector Component
   * @throws oracle.sysman.ccr.collector.softwareMgr.InvalidComponentException if Component platform value is invalid
   */
  private void setComponentPlatform(String strPlatform)
    throws InvalidComponentException
  {
    // Get the Platform we are running on
    String strCurPlatform = System.getProperty("os.name");
    
    // This check runs before the names are compared. A manifest whose version requires a platform
    // but lacks the attribute fails here.
    if( strPlatform == null )
      throw new InvalidComponentException(
        "Component definition is lacking a platform specification!" );

    // Format the platform into the prefix name
    int cpSpace = strCurPlatform.indexOf( " " );
    // Only the first word of each name is compared. An os.name of "Windows XP" and a platform of
    // "Windows 2000" both become "Windows" and match.
    if( cpSpace > 0 )
      strCurPlatform = strCurPlatform.substring( 0,cpSpace );

    int plSpace = strPlatform.indexOf( " " );
    // The truncated platform is what gets stored in m_strPlatform.
    if( plSpace > 0 )
      strPlatform = strPlatform.substring( 0,plSpace );

    // You can load any component regardless of platform
    // as long as it is for your running platform or
    // generically specified
    if( !strPlatform.equals(strCurPlatform) &&
        !strPlatform.equalsIgnoreCase(GENERIC) )
      throw new InvalidComponentException( 
        "Component detected for " + strPlatform + " on " + strCurPlatform );

    // Hang on to the platform we are installing
    m_strPlatform = strPlatform;
  }

  /** 
   * Initialize the package version
   * @param packageVersion package version
   * @throws oracle.sysman.ccr.collector.softwareMgr.InvalidComponentException if package version not in a valid format
   */
  private void setComponentVersion(String packageVersion)
      throws InvalidComponentException
  {
    try
    {
      // The version needs five dot-separated numbers, for example "1.2.0.3.14".
      m_packageVersion = ComponentVersion.valueOf(packageVersion);
    }
    catch (InvalidComponentVersionException e1)
    {
      throw new InvalidComponentException("Bad Manifest property",e1);
    }
  }

  /** Initialize the mandatory flag
   * @param mandatory indicates whether this component was specified
   *                  as mandatory in the configuration.
   */
  private void setMandatoryComponent(String mandatory)
  {
    // Only the text "true", in any case, gives true.
    m_bMandatory = Boolean.valueOf(mandatory).booleanValue();
  }

  private String m_strPackageName = null;
  private ComponentVersion m_packageVersion = null;
  private String m_strPackageDescription = null;
  private String m_strPackageBuildDate = null;
  private String m_strPackageHeader = null;
  private String m_strPlatform = null;
  private String m_strArchitecture = null;
  private String m_strFilename = null;
  private boolean m_bMandatory = false;
  /**
   * Protected so subclasses can read the jar left open for extended verification.
   */
  protected JarFile m_jarFile = null;
  private boolean m_bVerifiedContent = false;
  
  /* Collector Software Package Manifest Attributes */
  // Required attribute that specifies the name of the package
  private static String PACKAGE_NAME = "package-name";

  // Attribute that describes the package purpose
  private static String PACKAGE_DESCR = "package-description";

  // Required attribute that specifies the package release (format x.x.x.x.x)
  private static String PACKAGE_VERSION = "package-version";

  // Attribute that specifies the build date of the package
  private static String PACKAGE_DATE = "package-date";

  // Required attribute summarizes content of package that developer
  // wants us to display
  private static String PACKAGE_HEADER = "package-header";

  // Required attribute that specifies the version of the Manifest file
  private static String PACKAGE_MANIFEST_VER = "package-metadata-version";

  // Required attribute for Manifest versions newer than 1.0 that denotes
  // the target platform for any packaged components
  private static String PACKAGE_PLATFORM = "package-platform";
  /**
   * Compared ignoring case, whereas matching the running OS name is case-sensitive.
   */
  private static final String GENERIC = "generic";

  // Attribute read for Manifest versions newer than 1.1 that denotes the
  // architecture
  private static String PACKAGE_ARCHITECTURE = "package-architecture";
}
