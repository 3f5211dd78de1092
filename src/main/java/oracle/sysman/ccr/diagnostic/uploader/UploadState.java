/*
 * Keeps the progress record of one diagnostic package upload and writes it as an XML file under
 * the collector's home directory, in a folder per service request, named after the package file.
 * One constructor starts a new record stamped with the current time, one reloads an earlier record
 * for a restart and raises its restart count, and one reads a given file. Reads go through
 * UploadStateHandler and its values are copied into the fields; writes happen only through update,
 * which rebuilds the whole XML document and overwrites the file each time. Times are local-clock
 * strings in month-day-year form.
 */
package oracle.sysman.ccr.diagnostic.uploader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.DiagnosticMsgID;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateCreationException;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

public class UploadState
{
  private static Logger s_logger =
    Logger.getInstance(UploadState.class);
  private static MessageBundle s_msgBundle =
    MessageBundle.getInstance(UploaderMsgID.FACILITY);
  private static MessageBundle s_msgCommonBundle =
    MessageBundle.getInstance(DiagnosticMsgID.FACILITY);

  /****      Member Variables        ***************************************************************/
  private File      m_stateFile = null;
  private String    m_packageName = null;
  /**
   * Stays -1 until set by the creating constructor or by a load; it is written into the SIZE
   * attribute as is.
   */
  private long      m_packageSize = -1;
  private String    m_packageDigest = null;

  private String    m_submitTime = null;
  private String    m_startTime = null;
  private String    m_endTime = null;
  private String    m_updateTime = null;
  /**
   * Upload status text; create sets STARTED, update stores any caller string, and only the exact
   * value COMPLETED stamps the end time.
   */
  private String    m_state = null;
  private long      m_progress = -1;
  /**
   * -1 marks no process; the creating and the restarting constructor both set it to -1, and only
   * load assigns another value.
   */
  private int       m_processID = -1;
  private int       m_restartCount = -1;

  /**
   * Set only by the two constructors that take a service request; it names the folder level
   * between the state root and the file.
   */
  private String    m_serviceRequest = null;

  /****      Private  Members        ***************************************************************/
  private StringBuffer     m_uploadStateXML = null;

  private void create()
    throws StateCreationException, StateAccessException
  {
    // Submit and start time share one timestamp, so a new record shows them equal; nothing reaches
    // disk until the first update.
    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
    Date date = new Date();

    this.m_submitTime = sdf.format(date);
    this.m_startTime = this.m_submitTime;
    this.m_state = "STARTED";
    this.m_progress = 0;
    this.m_restartCount = 0;
  } // end of method create()

  private String getDTDPath()
  {
    // Builds a file: URL so the DOCTYPE in each written file points at the DTD under the home
    // directory.
    return (FileSpec.catfile(new String[] {
      new StringBuffer("file:").
        append(Collector.getOracleHome()).toString(),
      UplinkPath.DTD_HOME_PATH,
      "DiagnosticUpload.dtd" } ));
  }

  public String getEndTime()
  {
    return this.m_endTime;
  }
  public String getPackageDigest()
  {
    return this.m_packageDigest;
  }
  public String getPackageName()
  {
    return this.m_packageName;
  }
  public long getPackageSize()
  {
    return this.m_packageSize;
  }
  public int getProcessID()
  {
    return this.m_processID;
  }
  public long getProgress()
  {
    return this.m_progress;
  }
  public int getRestartCount()
  {
    return this.m_restartCount;
  }
  public String getStartTime()
  {
    return this.m_startTime;
  }
  public String getState()
  {
    return this.m_state;
  }
  private String getStateFilePath()
  {
    return UploadState.getStateFilePath(this.m_serviceRequest, this.m_packageName);
  }
  /**
   * Only the last name part of packageFile is used, so /tmp/diag/pkg.zip under request SR1 maps to
   * <home>/<state path>/SR1/pkg.zip.xml.
   */
  public static String getStateFilePath(String SRNumber,
                                               String packageFile)
  {
    File pkgFile = new File(packageFile);

    return FileSpec.catfile(new String[] {
      Collector.getOracleHome(),
	  UplinkPath.STATE_DIAGNOSTIC_PATH, SRNumber,
        new StringBuffer(pkgFile.getName()).append(".xml").toString() });
  }
  public String getSubmitTime()
  {
    return this.m_submitTime;
  }
  public String getUpdateTime()
  {
    return this.m_updateTime;
  }

  private void load()
    throws InvalidStateException, StateAccessException, NoSuchReqException
  {
    final File   stateFile = new File(this.getStateFilePath());

    this.load(stateFile);
  } // end of method load

  private void load(File stateFile)
    throws InvalidStateException, StateAccessException, NoSuchReqException
  {
    if (UploadState.s_logger.isDebugEnabled())
      UploadState.s_logger.debug(UploadState.prefixMsg("Loading upload state.",
                                                          stateFile.getAbsolutePath()));

    // The handler reads the file; this method only copies its values, replacing every recorded
    // field while the service request is left as it was.
    UploadStateHandler stateHandler = new UploadStateHandler(stateFile);

    this.m_startTime = stateHandler.getStartTime();
    this.m_submitTime = stateHandler.getSubmitTime();
    this.m_updateTime = stateHandler.getUpdateTime();

    this.m_packageName = stateHandler.getPackageName();
    this.m_packageSize = stateHandler.getPackageSize();
    this.m_packageDigest = stateHandler.getPackageDigest();

    this.m_state = stateHandler.getState();
    this.m_progress = stateHandler.getProgress();

    this.m_processID = stateHandler.getProcessID();
    this.m_restartCount = stateHandler.getRestartCount();
    this.m_endTime = stateHandler.getEndTime();
  } // end of method load(File stateFile)

  public static String prefixMsg(String msg, String pkgName)
  {
    // For example, prefixMsg("Loading", "/a/b.xml") returns "[STATE: /a/b.xml] - Loading".
    String prefix = new StringBuffer("[STATE: ").append(pkgName).append("] - ").toString();
    return new StringBuffer(prefix).append(msg).toString();
  } // end of method prefixMsg(String msg, String pkgName)

  private void setupStateDir()
    throws StateCreationException
  {
	File stateFile = new File(this.getStateFilePath());
    // The parent of the state file is the service-request folder; mkdirs also creates any missing
    // levels above it.
    File stateDir = new File(stateFile.getParent());

    if (!(stateDir.exists()))
    {
      if (UploadState.s_logger.isDebugEnabled())
        UploadState.s_logger.debug(UploadState.prefixMsg(
          "Creating directory structure for upload state.",
		  stateFile.getAbsolutePath()));
      // mkdirs returns false on failure, which is reported as a creation error prefixed with the
      // state file path.
      if (!stateDir.mkdirs())
      {
        final String msg = UploadState.s_msgBundle.getMessage(
          UploaderMsgID.STATE_CREATION_ERROR, false);

        throw new StateCreationException(UploadState.prefixMsg(
          msg, stateFile.getAbsolutePath()));
      } // end of if (!stateDir.mkdirs())
    } // end of if (!(stateDir.exists()))
  } // end of method setupStateDir

  /****      Constructors            ***************************************************************/
  public UploadState(File stateFile)
    throws InvalidStateException, StateAccessException, NoSuchReqException
  {
    // Only reads the given file; the service request stays null because no argument supplies it.
    this.load(stateFile);
  }

  public UploadState(String strServiceRequest, String packageName)
    throws InvalidStateException, StateAccessException, NoSuchReqException
  {
    this.m_serviceRequest = strServiceRequest;
    this.m_packageName = packageName;
    this.load();

    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
    Date date = new Date();

	// A record read with restart count 2 becomes 3; the start time is reset to now while the
	// submit time keeps its stored value, and the process ID is cleared to -1.
	this.m_restartCount++;
    this.m_startTime = sdf.format(date);
    this.m_processID = -1;
  } // end of constructor

  public UploadState(String strServiceRequest, String pkgName, long pkgSize, String pkgDigest)
    throws StateCreationException, StateAccessException
  {
    this.m_packageName = pkgName;
    this.m_packageSize = pkgSize;
    this.m_packageDigest = pkgDigest;
    this.m_serviceRequest = strServiceRequest;
    this.m_processID = -1;

    // No file is written here; the record first reaches disk on update.
    this.create();
  } // end of constructor

  public void update(String state, long progress)
    throws StateCreationException, StateAccessException
  {
    this.m_state = state;
    this.m_progress = progress;

    // Compared with equals, so the state must be exactly COMPLETED in upper case; any other value
    // leaves an earlier end time unchanged.
    if (this.m_state.equals("COMPLETED"))
    {
      SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
      Date date = new Date();

      this.m_endTime = sdf.format(date);
    }

    // Every update rewrites the whole file, including a refreshed update time.
    this.writeUploadState();
  }

  private void writeUploadState()
    throws StateCreationException, StateAccessException
  {
    try
    {
      // Runs before the FileOutputStream is opened, since opening a file in a missing folder fails
      // with FileNotFoundException.
      this.setupStateDir();

	  SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
      Date date = new Date();

      this.m_updateTime = sdf.format(date);

      // Opening without append truncates any earlier state file.
      FileOutputStream stateFileStream = new FileOutputStream(this.getStateFilePath());

      if (this.m_uploadStateXML == null)
        this.m_uploadStateXML = new StringBuffer();
      // Clears the text of the previous write so the reused buffer holds only this document.
      this.m_uploadStateXML.delete(0, this.m_uploadStateXML.length());

      this.m_uploadStateXML.append(new StringBuffer(
        "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>\n").
        append("<!DOCTYPE DiagnosticUpload SYSTEM \"").append(this.getDTDPath()).
        append("\">").append("<DiagnosticUpload ").
        append("SUBMITTIME").append("=\"").append(this.m_submitTime).
        append("\" ").append("STARTTIME").append("=\"").
        append(this.m_startTime).append("\" ").append("UPDATETIME").
        append("=\"").append(this.m_updateTime).append("\"").toString());
      // ENDTIME is written only once an end time is known, that is after a COMPLETED update or
      // when a loaded record had one.
      if (this.m_endTime != null)
        this.m_uploadStateXML.append(new StringBuffer(" ").append("ENDTIME").
          append("=\"").append(this.m_endTime).append("\"").toString());

      // The package name is escaped for attribute use, with & replaced first so the entities added
      // next are not escaped twice: a&b<c becomes a&amp;b&lt;c. Other values go in as they are.
      this.m_uploadStateXML.append(new StringBuffer(">").
        append("  <").
        append("Package").append(" ").
        append("NAME").append("=\"").
        append(this.m_packageName.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append("\" ").
        append("SIZE").append("=\"").
        append(this.m_packageSize).append("\" ").
        append("DIGEST").append("=\"").
        append(this.m_packageDigest).append("\"/>").
        append("  <").
        append("Upload").append(" ").
        append("STATE").append("=\"").
        append(this.m_state).append("\" ").
        append("PROGRESS").append("=\"").
        append(this.m_progress).append("\"/>").
        append("  <").
        append("Process").append(" ").
        append("ID").append("=\"").
        append(this.m_processID).append("\"/>").
        append("  <").
        append("Restart").append(" ").
        append("COUNT").append("=\"").
        append(this.m_restartCount).append("\"/>").
        append("</DiagnosticUpload>").toString());

      if (UploadState.s_logger.isDebugEnabled())
	  {
        UploadState.s_logger.debug(UploadState.prefixMsg("Writing upload state.",
                                                                 this.getStateFilePath()));
        UploadState.s_logger.debug(this.m_uploadStateXML.toString());
	  }

      try
      {
        // Encoded as UTF-8 to match the encoding named in the XML declaration at the head of the
        // document.
        stateFileStream.write(this.m_uploadStateXML.toString().getBytes("UTF-8"));
        // flush the data so it is actually written to the file before close.
        stateFileStream.flush();
      }
      finally
      {
        // Closing in finally releases the file handle even when the write fails; the IOException
        // still reaches the catch below.
        stateFileStream.close();
      }
    } // end of try
    catch (FileNotFoundException e)
    {
      // FileNotFoundException extends IOException, so it must be caught first; both end as a
      // StateAccessException prefixed with the state file path.
      final String msg = UploadState.s_msgCommonBundle.getMessage(
        DiagnosticMsgID.STATE_ACCESS_ERROR, false, new Object[] { e.getMessage() });
      throw new StateAccessException(UploadState.prefixMsg(msg, this.getStateFilePath()));
    } // end of catch (FileNotFoundException e)
    catch (IOException e)
    {
      final String msg = UploadState.s_msgCommonBundle.getMessage(
        DiagnosticMsgID.STATE_ACCESS_ERROR, false, new Object[] { e.getMessage() });
      throw new StateAccessException(UploadState.prefixMsg(msg, this.getStateFilePath()));
    } // end of catch (IOException e)
  } // end of method writeUploadState
} // end of class UploadState
