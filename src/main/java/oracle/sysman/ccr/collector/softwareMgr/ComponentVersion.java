package oracle.sysman.ccr.collector.softwareMgr;

import java.util.StringTokenizer;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/** ComponentVersion represents a Component version obtained 
 * from a packaged Component's manifest. It also benefits,
 * if need be, to construct a version from an instrumentation
 * configuration file that is outside the runtime.
 */
public class ComponentVersion
{
  /* CONSTANTS */
  private static String VERSION_PATTERN = "(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)\\.(\\d+)";
  /**
   * One RE instance holds match state between match and getParen. This is why valueOf is
   * synchronized.
   */
  private static RE s_versionPattern;
  /**
   * These are capture group numbers in VERSION_PATTERN, counted from 1 in the order the numbers
   * appear.
   */
  private static final int MAJOR_VERSION = 1;
  private static final int MINOR_VERSION = 2;
  private static final int RELEASE = 3;
  private static final int PATCHSET = 4;
  private static final int BUILD = 5;
  
  static
  {
    // Pre-compile regex pattern used for parsing version string
    try
    {
      // A RuntimeException in a static initializer makes the class fail to load, so every version
      // operation fails after it.
      s_versionPattern = new RE(VERSION_PATTERN);
    }
    catch (RESyntaxException e1)
    {
    	// non-expected
      throw
        new RuntimeException("Invalid Pattern " + VERSION_PATTERN);
    }
  }

  // Constructor(s)
  /** Creates a ComponentVersion object and initialize its internal
   * attribute for respective numbers(format is x.x.x.x.x)
   * @param nMajor The major number of the version
   * @param nMinor The minor number of the version
   * @param nRelease The release number of the component
   * @param nPatchSet The patch set number of the component
   * @param nBuild The build number of the component
   */
  public ComponentVersion(
    int nMajor,
    int nMinor,
    int nRelease,
    int nPatchSet,
    int nBuild)
  {
    init(nMajor, nMinor, nRelease, nPatchSet, nBuild);
  }

	/** Creates a ComponentVersion object and initialize its internal
	 * attribute for respective numbers(format is x.x.x.x.x) from
	 * String arguments.
   * @param strMajor Major number of the version specified as a String that can be converted to an int
   * @param strMinor Minor number of the version specified as a String that can be converted to an int
   * @param strRelease Release number of the version specified as a String that can be converted to an int
   * @param strPatchSet Patch set number of the version specified as a String that can be converted to an int
   * @param strBuild Build number of the version specified as a String that can be converted to an int
   * @throws oracle.sysman.ccr.collector.softwareMgr.InvalidComponentVersionException if any numeric version attribute is not an integer or is blank
   */
  public ComponentVersion(
    String strMajor,
    String strMinor,
    String strRelease,
    String strPatchSet,
    String strBuild) 
    throws InvalidComponentVersionException
  {
    int nMajor;
    int nMinor;
    int nRelease;
    int nPatchSet;
    int nBuild;

    try
    {
      // A null, blank or non-numeric part, or one beyond int range, throws NumberFormatException.
      // Digit groups from valueOf can still overflow.
      nMajor = Integer.valueOf(strMajor).intValue();
      nMinor = Integer.valueOf(strMinor).intValue();
      nRelease = Integer.valueOf(strRelease).intValue();
      nPatchSet = Integer.valueOf(strPatchSet).intValue();
      nBuild = Integer.valueOf(strBuild).intValue();
    }
    catch (NumberFormatException e)
    {
      // The offending part and the original exception are not passed on.
      throw
        new InvalidComponentVersionException( "Invalid version specification - ");
    }
    
    init(nMajor, nMinor, nRelease, nPatchSet, nBuild);
  }

  /** Compare two version strings.
   * The string is seperated on each other by dots if
   * there is any. Then compare the digit of each other.
   * @param v1 the first version number
   * @param v2 the second version number
   * @return -1=if version v1 older or either is null, 0=if version v1 equal to v2, 1=if version v1 newer
   * @throws oracle.sysman.ccr.collector.softwareMgr.InvalidComponentVersionException if a invalid string is to compare with
   */
  public static int compare(String v1, String v2)
      throws InvalidComponentVersionException
  {
    // Any null gives -1, so compare(null, null) is -1, not 0.
    if (v1 == null || v2 == null)
      return -1;

    StringTokenizer st1 = new StringTokenizer(v1, ".");
    StringTokenizer st2 = new StringTokenizer(v2, ".");
    int digit1 = 0;
    int digit2 = 0;
    while (true)
    {
      if (!st1.hasMoreTokens() && !st2.hasMoreTokens())
        break;
      try
      {
        if (st1.hasMoreTokens())
          digit1 = Integer.parseInt(st1.nextToken());
        else
          digit1 = 0;
          
        if (st2.hasMoreTokens())
          digit2 = Integer.parseInt(st2.nextToken());
        else
          digit2 = 0;
      }
      catch (NumberFormatException e)
      {
        throw
          new InvalidComponentVersionException( "Invalid Version: " 
            + e.getMessage());
      }

      // The first differing part decides, compared as numbers: "1.10" is newer than "1.9".
      if (digit1 != digit2)
      {
        return digit1 > digit2 ? 1 : -1;
      }
    }
    return 0;
  }

  /** Initializes the object attributes that containing component
   * version.
   * @param nMajor The major number of the version
   * @param nMinor The minor number of the version
   * @param nRelease The release number of the component
   * @param nPatchSet The patch set number of the component
   * @param nBuild The build number of the component
   */
  private void init(
    int nMajor,
    int nMinor,
    int nRelease,
    int nPatchSet,
    int nBuild)
  {
    m_nMajorVersion = nMajor;
    m_nMinorVersion = nMinor;
    m_nRelease = nRelease;
    m_nPatchSetRelease = nPatchSet;
    m_nBuildNumber = nBuild;
  }

  /** Returns the string representation of the
   * ComponentVersion object
   * @return Component Version in string format
   */
  public String toString()
  {
    // Leading zeros are not kept: parsing "01.2.0.3.14" prints "1.2.0.3.14".
    StringBuffer sb = new StringBuffer();
    sb.append(Integer.toString(m_nMajorVersion)).append(".");
    sb.append(Integer.toString(m_nMinorVersion)).append(".");
    sb.append(Integer.toString(m_nRelease)).append(".");
    sb.append(Integer.toString(m_nPatchSetRelease)).append(".");
    sb.append(Integer.toString(m_nBuildNumber));
    return sb.toString();
  }

  /** Returns ComponentVersion object if the supplied version string
   * is in a valid format
   * @param strVersion a version string
   * @return an instance of ComponentVersion instantiated with the major, minor release, patch set and build values.
   * @throws oracle.sysman.ccr.collector.softwareMgr.InvalidComponentVersionException if supplied version string is invalid
   */
  public static synchronized ComponentVersion valueOf(String strVersion)
    throws InvalidComponentVersionException
  {
    // Strings that do not match the five-number pattern are rejected here, before any number is
    // parsed.
    if (s_versionPattern.match(strVersion) == false)
    {
      throw new InvalidComponentVersionException(
        "Version was: " + strVersion);
    }
    ComponentVersion version = new ComponentVersion(
         s_versionPattern.getParen(MAJOR_VERSION),
         s_versionPattern.getParen(MINOR_VERSION),
         s_versionPattern.getParen(RELEASE),
         s_versionPattern.getParen(PATCHSET),
         s_versionPattern.getParen(BUILD));
    return version;
  }

  /* MEMBER VARIABLES */
  private int m_nMajorVersion; // major version number
  private int m_nMinorVersion; // minor version number
  private int m_nRelease; // release version
  private int m_nPatchSetRelease; // patch set release
  private int m_nBuildNumber; // build number
}
