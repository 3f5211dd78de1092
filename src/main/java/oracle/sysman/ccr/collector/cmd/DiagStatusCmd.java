/*
 * Reports the progress of diagnostic uploads that are recorded in per-upload state files. When
 * both an SR number and a package name are set, it loads that single UploadState and prints a
 * labelled block of fields. Otherwise it requires the "diagnostic" qualifier and walks the state
 * files returned by DiagState.getNextStateFile. Each file becomes an UploadStatus row in
 * m_uploadStatus, and the rows are then printed as an aligned table. Column widths start at the
 * header lengths and grow as rows are stored, so every row must be stored before printing starts.
 * actionTaken decides whether the closing "no upload request" message is printed.
 */
package oracle.sysman.ccr.collector.cmd;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.exception.SRFormatException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.DiagState;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;
import oracle.sysman.ccr.diagnostic.uploader.UploadState;
import oracle.sysman.ccr.diagnostic.uploader.UploaderMsgID;

/**
 * The helper methods read m_stateFile and m_state instead of taking parameters, so processRequest
 * must set both before calling them.
 */
public class DiagStatusCmd extends DiagnosticCmd
{
  private static Logger s_logger = Logger.getInstance(DiagStatusCmd.class);

  /**
   * Error text comes from the uploader facility bundle, while printed labels and column headers
   * come from the command facility bundle.
   */
  private static MessageBundle s_msgBundle = MessageBundle.getInstance(UploaderMsgID.FACILITY);
  private static MessageBundle s_cmdMsgBundle = MessageBundle.getInstance(CollectorCmdMsgID.FACILITY);

  // Constants
  public final static String COMMAND = "status";

  // Object fields
  private File               m_stateFile     = null;

  /**
   * The upload state loaded from m_stateFile. getUploadStatus, getTimeElapsed, printStatus and
   * storeStatus all read it.
   */
  private UploadState        m_state         = null;

  /**
   * Set by every method that prints or stores an upload. If it is still false at the end of
   * processRequest, the no-request message is shown.
   */
  private boolean            actionTaken     = false;

  /* Holds SR# / upload status */
  private HashMap            m_uploadStatus  = null;
  /**
   * Column widths for the table. Each starts at its header title's length and is raised to the
   * longest stored value, so padding is width minus value length.
   */
  private int                m_startTimeLen  = 0;
  private int                m_submitTimeLen = 0;
  private int                m_updateTimeLen = 0;
  private int                m_SRLen         = 0;
  private int                m_pkgNameLen    = 0;
  private int                m_restartCntLen = 0;
  private int                m_statusLen     = 0;
  private int                m_timeElapsedLen = 0;

  /**
   * Class constructor
   */
  public DiagStatusCmd()
  {
    super();
  }

  /**
   * Measures from the submit time to the end time for COMPLETED uploads, or to the current time
   * otherwise. It returns "-" when a completed upload has no end time. A submit or end time not in
   * MM-dd-yyyy HH:mm:ss form throws ParseException to the caller.
   */
  private String getTimeElapsed() throws java.text.ParseException
  {
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
    Date endDate                = null;
    Date submitDate             = dateFormat.parse(m_state.getSubmitTime());

    if (m_state.getState().equals("COMPLETED"))
    {
      if (m_state.getEndTime() == null)
        return "-";

      endDate = dateFormat.parse(m_state.getEndTime());
    }
    else
    {
      endDate = new Date();
    }

    // Example: a difference of 3,725,000 ms gives 1 hour, leaving 125,000. That gives 2 minutes,
    // leaving 5,000, which is 5 seconds, so the result is "01:02:05".
    long timeElapsed = (endDate.getTime() - submitDate.getTime());
    long hours       = (timeElapsed/3600000);
    timeElapsed      = (timeElapsed%3600000);
    long minutes     = (timeElapsed/60000);
    timeElapsed      = (timeElapsed%60000);
    long seconds     = (timeElapsed/1000);
    // "00" sets a minimum of two digits, so 5 prints as "05" and hours past 99 print in full.
    DecimalFormat df = new DecimalFormat("00");

    return new String(new StringBuffer(df.format(hours)).append(":").append(df.format(minutes)).append(":").append(df.format(seconds)));
  }

  /**
   * Returns the text for the status column. COMPLETED is returned as is, STARTED becomes a
   * percentage plus "% DONE", and any other state becomes "<state> at <percent>%".
   */
  private String getUploadStatus()
  {
    if (m_state.getState().equals("COMPLETED")) {
      return m_state.getState();
    }

    // Casting to double first keeps the fraction. Progress 512 of size 2048 gives 25.0. A zero
    // package size gives a non-finite double rather than an exception.
    double status = (((double) m_state.getProgress()) / m_state.getPackageSize()) * 100;
    // "##.##" keeps at most two decimals and drops trailing zeros: 33.333 becomes "33.33" and 50.0
    // becomes "50".
    DecimalFormat df = new DecimalFormat("##.##");
    String strStatus = df.format(status);
    if (m_state.getState().equals("STARTED")) {
      return new StringBuffer(strStatus).append("% DONE").toString();
    }

    return new StringBuffer(m_state.getState()).append(" at ").append(strStatus).append("%").toString();
  }

  /**
   * Print status.
   */
  private void printStatus() throws InvalidStateException
  {
    // Marking the action first means processRequest never adds the no-request message after a
    // single-upload report.
    actionTaken = true;
    // The SR number shown is the name of the directory that holds the state file.
    System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.SR_NUMBER, false, new Object[] { m_stateFile.getParentFile().getName() }));
    System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.PACKAGE_NAME, false, new Object[] { m_state.getPackageName() }));
    System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.START_TIME, false, new Object[] { m_state.getStartTime() }));
    System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.SUBMIT_TIME, false, new Object[] { m_state.getSubmitTime() }));
    System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.UPDATE_TIME, false, new Object[] { m_state.getUpdateTime() }));
    System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.TOTAL_RESTARTS, false, new Object[] { Integer.toString(m_state.getRestartCount()) }));
    System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.STATUS, false, new Object[] { getUploadStatus() }));
    // Elapsed time is printed last. A parse failure turns into InvalidStateException after the
    // other lines have already been printed.
    try
    {
      System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.TIME_ELAPSED, false, new Object[] { getTimeElapsed() }));
    }
    catch (ParseException e)
    {
      s_logger.error(e);
      String msg = s_msgBundle.getMessage(UploaderMsgID.INVALID_UPLOAD_STATE, false); //$NON-NLS-1$
      throw new InvalidStateException(this.prefixMsg(msg, m_stateFile.getParentFile().getName(), m_state.getPackageName()));
    }
  }


  /**
   * Print status table.
   */
  private void printStatusTable()
  {
    // Keys are sorted as Strings. The header row stored under "" sorts before every SR key, so it
    // prints first.
    UploadStatus status = null;
    // print out summary
    Object[] srArray = m_uploadStatus.keySet().toArray();
    Arrays.sort(srArray);
    for (int i = 0; i < srArray.length; i++) {
      status = (UploadStatus) m_uploadStatus.get(srArray[i]);
      System.out.print(status.m_SR);
      // Widths are maxima over all stored values, including the headers, so the padding count is
      // zero or more for the padded columns fed by stored maxima.
      for (int j = 0; j < (m_SRLen - status.m_SR.length()); j++) {
        System.out.print(" ");
      }
      System.out.print("  ");
      System.out.print(status.m_pkgName);
      for (int j = 0; j < (m_pkgNameLen - status.m_pkgName.length()); j++) {
        System.out.print(" ");
      }
      System.out.print("  ");
      System.out.print(status.m_startTime);
      for (int j = 0; j < (m_startTimeLen - status.m_startTime.length()); j++) {
        System.out.print(" ");
      }
      System.out.print("  ");
      System.out.print(status.m_submitTime);
      for (int j = 0; j < (m_submitTimeLen - status.m_submitTime.length()); j++) {
        System.out.print(" ");
      }
      System.out.print("  ");
      System.out.print(status.m_updateTime);
      for (int j = 0; j < (m_updateTimeLen - status.m_updateTime.length()); j++) {
        System.out.print(" ");
      }
      System.out.print("  ");
      System.out.print(status.m_restartCnt);
      for (int j = 0; j < (m_restartCntLen - status.m_restartCnt.length()); j++) {
        System.out.print(" ");
      }
      System.out.print("  ");
      System.out.print(status.m_status);
      for (int j = 0; j < (m_statusLen - status.m_status.length()); j++) {
        System.out.print(" ");
      }
      System.out.print("  ");
      // The last column needs no trailing padding, so m_timeElapsedLen is not applied here.
      System.out.print(status.m_timeElapsed);
      System.out.println();
    }
  }


  /**
   * Process the status command.
   * 
   * @throws InvalidQualifierException
   * @throws SRFormatException
   * @throws InvalidStateException
   * @throws StateAccessException
   * @throws NoSuchReqException
   */
  public int processRequest() throws InvalidQualifierException, SRFormatException, InvalidStateException, StateAccessException,
                               NoSuchReqException
  {
    // The inherited m_SRNumber and m_pkgName are read only after these two calls.
    preProcessRequest();

    initializeParams();

    // With both values present, only one upload is reported and the diagnostic qualifier is not
    // checked.
    if (m_SRNumber != null && m_pkgName != null)
    {
      // SR number and package name were specified.
      // Print status for corresponding upload
      if (!isValidSRFormat(m_SRNumber))
      {
        String msg = s_msgBundle.getMessage(UploaderMsgID.INVALID_SR_FORMAT, false);
        throw new SRFormatException(this.prefixMsg(msg, m_SRNumber, m_pkgName));
      }

      // The state file's location is derived from the SR number and package name through
      // UploadState.
      m_stateFile = new File(UploadState.getStateFilePath(m_SRNumber, m_pkgName));

      if (s_logger.isDebugEnabled())
      {
        s_logger.debug(this.prefixMsg("Processing state file: " + m_stateFile.getAbsolutePath(), m_SRNumber, m_pkgName));
      }

      try
      {
        // Load failures are rethrown with a message prefixed by the SR and package.
        // StateAccessException is not caught here and reaches the caller unchanged.
        m_state = new UploadState(m_stateFile);
      }
      catch (NoSuchReqException e)
      {
        if (s_logger.isDebugEnabled())
        {
          s_logger.debug(e.getMessage());
        }

        String msg = s_msgBundle.getMessage(UploaderMsgID.NO_SUCH_REQ, false);
        throw new NoSuchReqException(this.prefixMsg(msg, m_SRNumber, m_pkgName));
      }
      catch (InvalidStateException e)
      {
        if (s_logger.isDebugEnabled())
        {
          s_logger.debug(e.getMessage());
        }

        String msg = s_msgBundle.getMessage(UploaderMsgID.INVALID_UPLOAD_STATE, false);
        throw new InvalidStateException(this.prefixMsg(msg, m_SRNumber, m_pkgName));
      }

      printStatus();
    }
    else
    {
      // The table path runs when at least one of the two values is missing, and it needs the
      // diagnostic qualifier.
      if (!Collector.qualifierSpecified("diagnostic"))
      {
        String msg = s_msgBundle.getMessage(UploaderMsgID.INVALID_COMMAND_NO_DIAG_QUAL, false);
        throw new InvalidQualifierException(msg);
      }

      DiagState diagState = null;

      if (m_SRNumber != null)
      {
        if (!isValidSRFormat(m_SRNumber))
        {
          // In this branch m_pkgName is null, so it is set to "" and the prefixed message gets an
          // empty package name.
          m_pkgName = "";
          String msg = s_msgBundle.getMessage(UploaderMsgID.INVALID_SR_FORMAT, false);
          throw new SRFormatException(this.prefixMsg(msg, m_SRNumber, m_pkgName));
        }

        // With an SR number, only that SR's state files are walked. Without one, all state files
        // under the Oracle home are walked.
        diagState = new DiagState(Collector.getOracleHome(), m_SRNumber, false);
      }
      else
      {
        diagState = new DiagState(Collector.getOracleHome(), false);
      }

      // A null here means there are no state files. Nothing is stored, actionTaken stays false and
      // the no-request message is printed.
      m_stateFile = diagState.getNextStateFile();

      if (m_stateFile != null) /* Have at least one state file */
      {
        String startTime    = null;
        String submitTime   = null;
        String updateTime   = null;
        String srNumber     = null;
        String fileName     = null;
        String restartCnt   = null;
        String status       = null;
        String timeElapsed  = null;

        m_uploadStatus = new HashMap();

        // Store titles
        restartCnt = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.TOTAL_RESTARTS_TOP, false);
        // Each header title seeds its column width, so a column is never narrower than its title.
        m_restartCntLen = restartCnt.length();
        fileName = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.PACKAGE_NAME_TOP, false);
        m_pkgNameLen = fileName.length();
        startTime = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.START_TIME_TOP, false);
        m_startTimeLen = startTime.length();
        submitTime = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.SUBMIT_TIME_TOP, false);
        m_submitTimeLen = submitTime.length();
        updateTime = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.UPDATE_TIME_TOP, false);
        m_updateTimeLen = updateTime.length();
        timeElapsed = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.TIME_ELAPSED_TOP, false);
        m_timeElapsedLen = timeElapsed.length();
        status = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.STATUS_TOP, false);
        m_statusLen = status.length();
        srNumber = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.SR_NUMBER_TOP, false);
        m_SRLen = srNumber.length();

        // Storing the header row directly under "" bypasses storeInHashMap, and it does not set
        // actionTaken.
        m_uploadStatus.put("", new UploadStatus(startTime, submitTime, updateTime, srNumber,
                                              fileName, restartCnt, status, timeElapsed));

        // Each file's failure is caught inside the loop so one bad file does not stop the listing.
        // Unreadable or invalid files still get a row, but files raising NoSuchReqException are
        // skipped with no row.
        do {
          try
          {
            m_state = new UploadState(m_stateFile);
            storeStatus();
          }
          catch (InvalidStateException e)
          {
            if (s_logger.isDebugEnabled())
            {
              s_logger.debug(e.getMessage());
            }

            storeInvalidStatus();
          }
          catch (StateAccessException e)
          {
            if (s_logger.isDebugEnabled())
            {
              s_logger.debug(e.getMessage());
            }

            storeAccessDeniedStatus();
          }
          catch (NoSuchReqException e)
          {
            if (s_logger.isDebugEnabled())
            {
              s_logger.debug(e.getMessage());
            }
          }
          m_stateFile = diagState.getNextStateFile();
        } while (m_stateFile != null);

        // True only if at least one upload row was stored. A table holding just the header is
        // never printed.
        if (actionTaken) // Actions were taken in do while above
        {
          printStatusTable();
        }
      }
    }

    if (!actionTaken)
    {
      System.out.println();
      System.out.println(s_cmdMsgBundle.getMessage(CollectorCmdMsgID.NO_UPLOAD_REQ, false));
    }

    // Every run that ends without an exception returns 0, whether or not any upload was found.
    return 0;
  }

  /**
   * Store status of uploads that have an access denied exception.
   */
  private void storeAccessDeniedStatus()
  {
    String startTime    = null;
    String submitTime   = null;
    String updateTime   = null;
    String srNumber     = null;
    String fileName     = null;
    String restartCnt   = null;
    String status       = null;
    String timeElapsed  = null;

    actionTaken         = true;

    // The package name is the file name up to its last dot, so "a.b.c" gives "a.b". A name with no
    // dot makes substring throw StringIndexOutOfBoundsException.
    String packageName  = m_stateFile.getName().substring(0, m_stateFile.getName().lastIndexOf("."));

    if (s_logger.isDebugEnabled())
    {
      s_logger.debug(prefixMsg("Handling inaccessible state: " + m_stateFile.getAbsolutePath(), m_stateFile.getParentFile().getName(), packageName));
    }

    // Values that cannot be read are left empty. Only the SR, package and status widths can grow
    // from this row.
    startTime = "";
    submitTime = "";
    updateTime = "";
    srNumber = m_stateFile.getParentFile().getName();
    if (srNumber.length() > m_SRLen) {
      m_SRLen = srNumber.length();
    }
    fileName = packageName;
    if (fileName.length() > m_pkgNameLen) {
      m_pkgNameLen = fileName.length();
    }
    restartCnt = "";
    status = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.ACCESS_DENIED, false);
    if (status.length() > m_statusLen) {
      m_statusLen = status.length();
    }
    timeElapsed = "";
    storeInHashMap(new UploadStatus(startTime, submitTime, updateTime, srNumber,
                                fileName, restartCnt, status, timeElapsed));
  }

  /**
   * Rows for the same SR need distinct keys. Collisions get a counter appended: "123" becomes
   * "1230", and if that is also taken, "12301". The row's own m_SR is unchanged, so the printed SR
   * stays "123".
   */
  private void storeInHashMap(UploadStatus status) {
    String srNumber = status.m_SR;
    int i = 0;
    while (m_uploadStatus.containsKey(srNumber)) {
      srNumber = new StringBuffer(srNumber).append(i).toString();
      i++;
    }
    m_uploadStatus.put(srNumber, status);
  }

  /**
   * Store status of uploads in an invalid state
   */
  private void storeInvalidStatus()
  {
    String startTime    = null;
    String submitTime   = null;
    String updateTime   = null;
    String srNumber     = null;
    String fileName     = null;
    String restartCnt   = null;
    String status       = null;
    String timeElapsed  = null;

    actionTaken         = true;

    // Same derivation and width handling as storeAccessDeniedStatus, but with the invalid-state
    // label as the status.
    String packageName  = m_stateFile.getName().substring(0, m_stateFile.getName().lastIndexOf("."));

    if (s_logger.isDebugEnabled())
    {
      s_logger.debug(prefixMsg("Handling invalid state file: " + m_stateFile.getAbsolutePath(), m_stateFile.getParentFile().getName(), packageName));
    }

    startTime = "";
    submitTime = "";
    updateTime = "";
    srNumber = m_stateFile.getParentFile().getName();
    if (srNumber.length() > m_SRLen) {
      m_SRLen = srNumber.length();
    }
    fileName = packageName;
    if (fileName.length() > m_pkgNameLen) {
      m_pkgNameLen = fileName.length();
    }
    restartCnt = "";
    status = s_cmdMsgBundle.getMessage(CollectorCmdMsgID.INVALID_STATE, false);
    if (status.length() > m_statusLen) {
      m_statusLen = status.length();
    }
    timeElapsed = "";
    storeInHashMap(new UploadStatus(startTime, submitTime, updateTime, srNumber,
                                fileName, restartCnt, status, timeElapsed));
  }


  /**
   * Store status of uploads in m_state.
   */
  private void storeStatus()
  {
    String startTime    = null;
    String submitTime   = null;
    String updateTime   = null;
    String srNumber     = null;
    String fileName     = null;
    String restartCnt   = null;
    String status       = null;
    String timeElapsed  = null;
    String text         = null;

    // Every value read from m_state widens its column, except the restart count, whose width stays
    // at the header length.
    actionTaken         = true;

    if (s_logger.isDebugEnabled())
    {
      s_logger.debug(this.prefixMsg("Retrieving data from state file: " + m_stateFile.getAbsolutePath(), m_stateFile.getParentFile().getName(), m_state.getPackageName()));
    }

    // Retrieve upload status
    startTime = m_state.getStartTime();
    if (startTime.length() > m_startTimeLen) {
      m_startTimeLen = startTime.length();
    }
    submitTime = m_state.getSubmitTime();
    if (submitTime.length() > m_submitTimeLen) {
      m_submitTimeLen = submitTime.length();
    }
    updateTime = m_state.getUpdateTime();
    if (updateTime.length() > m_updateTimeLen) {
      m_updateTimeLen = updateTime.length();
    }
    srNumber = m_stateFile.getParentFile().getName();
    if (srNumber.length() > m_SRLen) {
      m_SRLen = srNumber.length();
    }
    fileName = m_state.getPackageName();
    if (fileName.length() > m_pkgNameLen) {
      m_pkgNameLen = fileName.length();
    }
    restartCnt = Integer.toString(m_state.getRestartCount());
    status = getUploadStatus();
    if (status.length() > m_statusLen) {
      m_statusLen = status.length();
    }
    // Unlike printStatus, a bad timestamp here only shows "-" so the rest of the table can still
    // be printed.
    try
    {
      text = getTimeElapsed();
    }
    catch (ParseException e)
    {
      s_logger.error(e);
      text = "-";
    }
    timeElapsed = text;
    if (timeElapsed.length() > m_timeElapsedLen) {
      m_timeElapsedLen = timeElapsed.length();
    }
    storeInHashMap(new UploadStatus(startTime, submitTime, updateTime, srNumber,
                                fileName, restartCnt, status, timeElapsed));
  }

  /**
   * Returns the command keyword "status".
   */
  public String toString()
  {
    return COMMAND;
  }
}
