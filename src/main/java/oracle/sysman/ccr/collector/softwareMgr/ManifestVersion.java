/*
 * Parses a manifest version string of the form major.minor into two integers and orders versions
 * by major number first, then minor. The static initializer builds one shared pattern and the 1.0
 * and 1.1 constants, and each constructor call matches against that shared pattern and reads its
 * capture groups.
 */
package oracle.sysman.ccr.collector.softwareMgr;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

class ManifestVersion
{
	public static final int EQUAL = 0;
	public static final int LESS_THAN = -1;
	public static final int GREATER_THAN = 1;

	public static ManifestVersion CCR_MANIFEST_VER_1_0 = null;
	public static ManifestVersion CCR_MANIFEST_VER_1_1 = null;

	private int m_nMajorVer = -1;
	private int m_nMinorVer = -1;

	private static RE s_versionPattern = null;

	static
	{
		try
		{
			s_versionPattern = new RE("^(\\d+)\\.(\\d+)$");
			CCR_MANIFEST_VER_1_0 = new ManifestVersion("1.0");
			CCR_MANIFEST_VER_1_1 = new ManifestVersion("1.1");
		}
		catch(RESyntaxException syntaxEx)
		{}
		catch(InvalidComponentException compExcep)
		{}
	}

	ManifestVersion(String version)
		throws InvalidComponentException
	{
		// The pattern object is shared and keeps the groups of its last match, so matching and
		// reading the groups must happen as one locked step.
		synchronized (ManifestVersion.class)
		{
			if(!s_versionPattern.match(version))
			{
				throw new InvalidComponentException("Oracle Configuration Manager Component package manifest version ("
					+ version
					+ ") is invalid.");
			}

			String strMajorVer = s_versionPattern.getParen(1);
			String strMinorVer = s_versionPattern.getParen(2);

			// Only digit runs reach here, but a run beyond int range makes parseInt throw
			// NumberFormatException.
			m_nMajorVer = Integer.parseInt(strMajorVer);
			m_nMinorVer = Integer.parseInt(strMinorVer);
		}
	}

	private int compare(int first, int second)
	{
		if(first < second)
		{
			return ManifestVersion.LESS_THAN;
		}
		else if(first == second)
		{
			return ManifestVersion.EQUAL;
		}

		return ManifestVersion.GREATER_THAN;
	}

	/**
	 * The major number decides unless it is equal, and only then is the minor result returned: 2.0
	 * against 1.5 gives GREATER_THAN, while 1.1 against 1.0 has equal majors and returns the minor
	 * GREATER_THAN.
	 */
	public int compare(ManifestVersion comparison)
	{
		int majCompare = compare(getMajorVersion(), comparison.getMajorVersion());
		int minCompare = compare(getMinorVersion(), comparison.getMinorVersion());

		if(majCompare == ManifestVersion.EQUAL && minCompare == ManifestVersion.EQUAL)
		{
			return ManifestVersion.EQUAL;
		}
		else if(majCompare == ManifestVersion.GREATER_THAN)
		{
			return ManifestVersion.GREATER_THAN;
		}
		else if(majCompare == ManifestVersion.LESS_THAN)
		{
			return ManifestVersion.LESS_THAN;
		}

		return minCompare;
	}

	private int getMajorVersion()
	{
		return m_nMajorVer;
	}

	private int getMinorVersion()
	{
		return m_nMinorVer;
	}

}
