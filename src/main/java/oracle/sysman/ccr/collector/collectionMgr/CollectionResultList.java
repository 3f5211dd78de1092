package oracle.sysman.ccr.collector.collectionMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.util.FileSpec;

/**
 * Collection result list for a collection on a Target instance.
 * Provides method for de(inflating)
 */
public class CollectionResultList
  extends HashMap
  implements Serializable
{
  // Serialization id.
  private static final long serialVersionUID = 6954432059154414353L;


  /** Target instance for these collection result values. */
  private Target m_targetInstance = null;
  /** Collection name. */
  private String m_strCollectionName = null;
  /** Version by which metadata is operative. */
  private String m_strMetadataVersion = null;
  /** Date/time of collection */
  private Date m_dateCollection = new Date();
  /** Standardized extension for serialized objects */
  private static final String SERIALIZED_EXTENSION = ".ser";
  /**
   * Static fields are never serialized, so transient adds nothing here. The pattern gives
   * "yyyy-MM-dd HH:mm:ss" in the default time zone.
   */
  private static final transient SimpleDateFormat s_dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  public CollectionResultList(Target targetInstance, String strCollectionName,
                              String strMetadataVersion)
  {
    m_targetInstance = targetInstance;
    m_strCollectionName = strCollectionName;
    m_strMetadataVersion = strMetadataVersion;
  }

  /**
   * Writes this map, which maps metric names to CollectionResult, to
   * strDirPath/<GUID>-<collection>.ser and replaces any existing file. IOExceptions are only
   * printed, so callers cannot see a failure.
   */
  public void deflate(String strDirPath)
  {
    FileOutputStream fos = null;
    File outFile = new File(FileSpec.catfile(new String[]{
                            strDirPath, getSerializedObjectFilename(
                            m_targetInstance, m_strCollectionName)}));
    try {
      fos = new FileOutputStream(outFile);
      ObjectOutputStream oos = new ObjectOutputStream(fos);
      oos.writeObject(this);
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
    }
    finally
    {
      if (fos != null) {
        try
        {
          fos.close();
        }
        catch (IOException ignoreIOE)
        {
        }
      }
    }
  }

  public String getCollectionName()
  {
    return m_strCollectionName;
  }

  /**
   * Return collection timestamp for this target instance, followed by the
   * target's time zone.
   * @return the formatted time of collection with time zone
   */
  public String getCollectionTSwTZ()
  {
    // Example: a target time zone "TZ" gives the formatted time, a space, then "TZ".
    String strTSTZ = s_dateFormat.format(getCollectionTimestamp());
    return new StringBuffer(strTSTZ).append(" ").append(
        m_targetInstance.getTimeZone()).toString();
  }

  public Date getCollectionTimestamp()
  {
    // m_dateCollection is serialized, so a list read back by inflate keeps its collection time.
    Date dateCollection = m_targetInstance.getCollectionTimestampOverride();
    if (dateCollection == null)
    {
      dateCollection = m_dateCollection;
    }
    return dateCollection;
  }

  public String getMetadataVersion()
  {
    return m_strMetadataVersion;
  }

  /**
   * Get the base file name for this collection result.
   * @return the base file name
   */
  public String getObjectBaseFilename()
  {
    return getObjectBaseFilename(m_targetInstance, m_strCollectionName);
  }

  /**
   * Static base filename construction method.
   * The base filename is the GUID and the collection name with a hyphen
   * in between.
   * @param instance the target instance
   * @param collectionName the collection name
   * @return the base filename
   */
  public static String getObjectBaseFilename(Target instance, String collectionName)
  {
    // Example: GUID "G1" and collection "inv" give "G1-inv".
    StringBuffer sbFileName = new StringBuffer(instance.getGUID())
        .append("-")
        .append(collectionName);
    return sbFileName.toString();
  }

  public CollectionResult getResult(String strMetricName)
  {
    return (CollectionResult)get(strMetricName);
  }

  /**
   * Static serialized filename construction method.
   * The file name is constructed by joining the results of the base
   * filename and the SERIALIZED extension constant.  Separate method from
   * base file name allows it to be used without creating an object.
   * @param instance the target instance
   * @param collectionName the collection name
   * @return the serialized filename
   */
  public static String getSerializedObjectFilename(Target instance, String collectionName)
  {
    // Example: "G1-inv" becomes "G1-inv.ser", the name deflate writes.
    return new StringBuffer(getObjectBaseFilename(instance, collectionName)).append(
         SERIALIZED_EXTENSION).toString();
  }

  public Target getTargetInstance()
  {
    return m_targetInstance;
  }

  /**
   * Returns null on a corrupted stream or on optional data. FileNotFound, other IOExceptions and
   * ClassNotFound propagate, and a file holding another type throws ClassCastException.
   */
  public static CollectionResultList inflate(String strFilename)
      throws FileNotFoundException, IOException, ClassNotFoundException
  {
    FileInputStream fis = null;
    CollectionResultList result = null;
    try
    {
      File fileIn = new File(strFilename);
      fis = new FileInputStream(fileIn);
      ObjectInputStream ois = new ObjectInputStream(fis);
      result = (CollectionResultList)ois.readObject();
    }
    catch (StreamCorruptedException stce)
    {
      stce.printStackTrace();
    }
    catch (OptionalDataException ode)
    {
      ode.printStackTrace();
    }
    finally
    {
      if (fis != null) {
        try
        {
          fis.close();
        }
        catch (IOException ignoreIOE)
        {
        }
      }
    }
    return result;
  }
}
