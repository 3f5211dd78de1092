package oracle.sysman.ccr.collector.timezone;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

import oracle.sysman.ccr.common.AgentConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

/**
 * Lazily created singleton that captures the JVM default time zone once, at construction. Later
 * changes to the default zone are not picked up. The region string is resolved on the first
 * getSupportedRegion call and then cached.
 */
public class Timezone
{
    private static volatile Timezone s_instance = null;

    private static String FILENAME = "timezones.properties";

    // Supported Oracle TZ Region
    private String m_strSupportedRegion = null;

    // Supported region - for exceptions
    private Properties m_properties;

    // default TZ info from Java
    private String m_strTZDefaultRegion = null;
    private TimeZone m_TZ = null;

    // TZ offset Number
    private static int NULL_OFFSET = -999;
    /**
     * Sentinel only: the constructor always overwrites it, so getOffset never returns it.
     */
    private int m_nOffset = NULL_OFFSET;

    // local member variables
    private static Logger s_log = Logger.getInstance(Timezone.class);
    private static final MessageBundle s_msgBundle = MessageBundle
            .getInstance(TimezoneMsgID.FACILITY);

    /**
     * 
     * constructor.
     */
    public Timezone()
    {
        m_TZ = TimeZone.getDefault();

        // 1) Get the default region
        m_strTZDefaultRegion = m_TZ.getID();

        // 2) Get offset (stupid system call)
        Calendar cal = Calendar.getInstance();
        // getOffset returns milliseconds, so it is divided by 1000 to give seconds. Because it is
        // given the current date and time of day, it includes any daylight saving shift, unlike
        // the raw offset.
        m_nOffset = (m_TZ.getOffset(cal.get(Calendar.ERA),
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal
                        .get(Calendar.DAY_OF_MONTH), cal
                        .get(Calendar.DAY_OF_WEEK),
                ((cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)) * 60
                        + cal.get(Calendar.SECOND)) * 1000 + cal.get(Calendar.MILLISECOND)) / 1000);

    }

    /*
     * If no property is defined for the default timezone, then this method can
     * calulate an Oracle-usable timezone from the system-specified timezone
     * offset, which can be used as a backup.
     */
    private String calculateOffsetRegion(int TzOffset)
    {
        String outTZRegion = null;
        // The sign is taken off first so that division and remainder work on a positive value.
        // Otherwise the minutes could come out negative.
        boolean isNegative = TzOffset < 0;
        if (isNegative)
        {
            TzOffset = -TzOffset;
        }
        int OffsetMin = TzOffset / 60;
        int OffsetHr = OffsetMin / 60;
        OffsetMin = OffsetMin % 60;
        StringBuffer OffsetFmt = new StringBuffer();
        if (isNegative)
        {
            OffsetFmt.append("-");
        }
        else
        {
            OffsetFmt.append("+");
        }

        if (OffsetHr < 10)
        {
            OffsetFmt.append("0");
        }
        OffsetFmt.append(OffsetHr).append(":");
        if (OffsetMin < 10)
        {
            OffsetFmt.append("0");
        }
        OffsetFmt.append(OffsetMin);
        outTZRegion = OffsetFmt.toString();
        return outTZRegion;
    }

    /**
     * 
     * getInstance
     * 
     * @return Timezone
     */
    public static Timezone getInstance()
    {
        if (s_instance == null)
        {
            // Double-checked locking on the Class object. The inner null check stops two racing
            // threads from each creating an instance.
            synchronized (Timezone.class)
            {
                if (s_instance == null)
                {
                    s_instance = new Timezone();
                }
            }
        }
        return s_instance;
    }

    /**
     * 
     * getOffset
     * 
     * @return int
     */
    public int getOffset()
    {
        return m_nOffset;
    }

    /**
     * 
     * getSupportedRegion
     * 
     * @return String
     */
    public String getSupportedRegion()
    {
        // Resolved once. The private overload never returns null, so later calls take the cached
        // value.
        if (m_strSupportedRegion == null)
        {
            m_strSupportedRegion = getSupportedRegion(m_strTZDefaultRegion);

            if (s_log.isDebugEnabled())
                s_log.debug(new StringBuffer().append("Supported TZ Region = ")
                        .append(m_strSupportedRegion).append("\n").toString());

        }
        return m_strSupportedRegion;
    }

    /**
     * 
     * getSupportedRegion
     * 
     * @param inputRegion
     * @return String
     */
    private String getSupportedRegion(String inputRegion)
    {
        m_strSupportedRegion = null;

        if (m_properties == null)
        {
            // load() returns null when the file is missing or unreadable. In that case the lookup
            // below is skipped and the offset fallback is used.
            m_properties = load();
        }
        if (m_properties != null)
        {
            m_strSupportedRegion = (String) m_properties.get(inputRegion);
        }

        // The fallback also applies when the file loaded but has no entry for the default zone ID.
        if (m_strSupportedRegion == null)
        {
            // Calculate offset manually as a last resort
            m_strSupportedRegion = calculateOffsetRegion(m_nOffset);
        }
        return m_strSupportedRegion;
    }

    /**
     * 
     * load
     * 
     * @return Properties
     */
    private Properties load()
    {
        Properties pTimezones = new Properties();

        // The file is located under the agent root state dir, in the default config subpath.
        String strTimezones = FileSpec.catfile(new String[] {
                AgentConfig.getRootStateDir(), UplinkPath.DEFAULT_CONFIG_PATH,
                FILENAME });
        BufferedInputStream bis = null;
        File fileTimezones;
        FileInputStream fis;

        try
        {
            fileTimezones = new File(strTimezones);
            fis = new FileInputStream(fileTimezones);
            bis = new BufferedInputStream(fis);

            // Now, we just have to load these properties from the stream
            // to the Properties object and close the input stream.
            pTimezones.load(bis);
            bis.close();
        }
        catch (FileNotFoundException e)
        {
            // The region is then derived from the offset instead.
            s_log.error(TimezoneMsgID.TIMEZONE_DATA_FNF,
                    new String[] { strTimezones }, e);
            // A null result tells the caller to derive the region from the offset instead.
            pTimezones = null;
        }
        catch (IOException e)
        {
            s_log.error(TimezoneMsgID.TIMEZONE_READERR,
                    new String[] { strTimezones }, e);
            pTimezones = null;
        }
        finally
        {
            if (bis != null)
            {
                try
                {
                    bis.close();
                }
                catch (IOException ioe)
                {
                }
            }
        }

        return pTimezones;
    }
}
