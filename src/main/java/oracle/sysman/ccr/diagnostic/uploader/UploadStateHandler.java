package oracle.sysman.ccr.diagnostic.uploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.NoSuchReqException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.DiagnosticMsgID;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.InvalidStateException;
import oracle.sysman.ccr.diagnostic.common.exception.diagstate.StateAccessException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * SAX handler that parses the upload state document and stops parsing on any error or warning.
 */
public class UploadStateHandler extends DefaultHandler
{
// private member variables

  private static Logger s_logger;

  private static MessageBundle s_msgBundle;
  private static MessageBundle s_msgCommonBundle;

  private File    m_stateFile = null; // upload state file

  /**
   * Fields keep these defaults (null or -1) when their element or attribute is absent, and the
   * getters return them unchanged.
   */
  private String  m_packageName = null;
  private long    m_packageSize = -1;
  private String  m_packageDigest = null;

  private String  m_submitTime = null;
  private String  m_startTime = null;
  private String  m_endTime = null;
  private String  m_updateTime = null;

  private String  m_state = null;
  private long    m_progress = -1;

  private int     m_processID = -1;

  private int     m_restartCount = -1;

// element and attribute names

  private static final String EL_DIAGNOSTIC_UPLOAD  = "DIAGNOSTICUPLOAD";
  private static final String AT_SUBMIT_TIME        = "SUBMITTIME";
  private static final String AT_START_TIME         = "STARTTIME";
  private static final String AT_END_TIME           = "ENDTIME";
  private static final String AT_UPDATE_TIME        = "UPDATETIME";

  private static final String EL_PACKAGE            = "PACKAGE";
  private static final String AT_PACKAGE_NAME       = "NAME";
  private static final String AT_PACKAGE_SIZE       = "SIZE";
  private static final String AT_PACKAGE_DIGEST     = "DIGEST";

  private static final String EL_UPLOAD             = "UPLOAD";
  private static final String AT_STATE              = "STATE";
  private static final String AT_PROGRESS           = "PROGRESS";

  private static final String EL_PROCESS            = "PROCESS";
  private static final String AT_PROCESS_ID         = "ID";

  private static final String EL_RESTART            = "RESTART";
  private static final String AT_COUNT              = "COUNT";

  static
  {
    s_logger = Logger.getInstance(UploadStateHandler.class);
    s_msgBundle = MessageBundle.getInstance(UploaderMsgID.FACILITY);
    s_msgCommonBundle = MessageBundle.getInstance(DiagnosticMsgID.FACILITY);
  }

// constructors

  /**
   * Constructor
   *
   * @param stateFile  File containing diagnostic upload state.
   *
   * @throws InvalidStateException If upload state document is not valid.
   * @throws StateAccessException If state inforamtion couldn't be accessed.
   * @throws NoSuchReqException If specified upload request doesn't exist.
   *
   */
  public UploadStateHandler(File stateFile) throws InvalidStateException, StateAccessException,
    NoSuchReqException
  {
    FileInputStream stateFileStream = null;

    try
    {
      // Assigned before the file is opened so every catch block below can put the path into its
      // message.
      m_stateFile = stateFile;

      stateFileStream = new FileInputStream(stateFile);

      // If this parser class cannot be loaded, createXMLReader throws SAXException, which is
      // reported as an invalid state rather than an access error.
      XMLReader reader = XMLReaderFactory.createXMLReader("oracle.xml.parser.v2.SAXParser");

      // validate the document while parsing
      reader.setFeature("http://xml.org/sax/features/validation", true);
      // Parser callbacks go to this object, so the fields are filled in only while parse() runs in
      // this constructor.
      reader.setContentHandler(this);
      // Registering this object as error handler routes warnings, errors and fatal errors to the
      // overrides below, which all throw, so any problem stops the parse.
      reader.setErrorHandler(this);

      InputSource source = new InputSource(stateFileStream);

      // Any SAXException from the callbacks, including a failed number conversion, ends up in the
      // first catch and becomes an InvalidStateException.
      reader.parse(source);
    }
    catch(SAXException e)
    {
      String msg = s_msgBundle.getMessage(UploaderMsgID.INVALID_UPLOAD_STATE, false);

      throw new InvalidStateException(UploadState.prefixMsg(msg, m_stateFile.getAbsolutePath()));
    }
    catch(FileNotFoundException e)
    {
      // FileNotFoundException is also raised for a file that exists but cannot be opened, so
      // existence decides between an access error and an unknown request.
      if(m_stateFile.exists() == true)
      {
        String msg = s_msgCommonBundle.getMessage(DiagnosticMsgID.STATE_ACCESS_ERROR,
          false, new Object[]{e.getMessage()});

        throw new StateAccessException(UploadState.prefixMsg(msg, m_stateFile.getAbsolutePath()));
      }
      else
      {
        String msg = s_msgBundle.getMessage(UploaderMsgID.NO_SUCH_REQ, false);

        throw new NoSuchReqException(UploadState.prefixMsg(msg, m_stateFile.getAbsolutePath()));
      }
    }
    catch(IOException e)
    {
      String msg = s_msgCommonBundle.getMessage(DiagnosticMsgID.STATE_ACCESS_ERROR, false,
        new Object[]{e.getMessage()});

      throw new StateAccessException(UploadState.prefixMsg(msg, m_stateFile.getAbsolutePath()));
    }
    finally
    {
      // The stream is still null when opening failed. Close errors are ignored so they do not
      // replace the exception already being thrown.
      if(stateFileStream != null)
      {
        try
        {
          stateFileStream.close();
        }
        catch(IOException e)
        {
        }
      }
    }
  }

// public methods

  /**
   * Ignores character data; all information is encoded in the attributes.
   *
   * @param data Character data in the specific element contents
   * @param start Start index in the character array of the significant characters
   * @param length Number of characters to be passed to the application
   */
  public void characters(char[] data, int start, int length) throws SAXException
  {
  }

  /**
   * Called by the parser once it has reached the end of the upload state file.
   *
   * @see org.xml.sax.ContentHandler#endDocument()
   */
  public void endDocument() throws SAXException
  {
    if(s_logger.isDebugEnabled())
    {
      s_logger.debug(UploadState.prefixMsg("End of upload state.", m_stateFile.getAbsolutePath()));
    }
  } // endDocument()

  /**
   * Called by the parser once it has reached the end of an XML element.
   *
   * @see org.xml.sax.ContentHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
   */
  public void endElement(String namespaceURI, String localName, String qName) throws SAXException
  {
  } // endElement()

  /**
   * Override default error handler to throw a SAXException if an error is encountered when parsing
   * the request. By default, the DefaultHandler ignores the error and continues with the
   * parsing of the request.
   *
   * @see org.xml.sax.helpers.DefaultHandler#error(org.xml.sax.SAXParseException)
   */
  public void error(SAXParseException e) throws SAXException
  {
    if(s_logger.isDebugEnabled())
    {
      s_logger.debug(UploadState.prefixMsg(e.getMessage(), m_stateFile.getAbsolutePath()));
    }

    throw new SAXException(e);
  }

  /**
   * Override default error handler to log and throw a SAXException if a fatal error is encountered
   * when parsing the request.
   *
   * @see org.xml.sax.helpers.DefaultHandler#fatalError(org.xml.sax.SAXParseException)
   */
  public void fatalError(SAXParseException e) throws SAXException
  {
    if(s_logger.isDebugEnabled())
    {
      s_logger.debug(UploadState.prefixMsg(e.getMessage(), m_stateFile.getAbsolutePath()));
    }

    throw new SAXException(e);
  }

  /**
   * Returns end time of upload.
   *
   * @return End time of upload.
   */
  public String getEndTime()
  {
    return(m_endTime);
  }

  /**
   * Returns package digest.
   *
   * @return Package digest.
   */
  public String getPackageDigest()
  {
    return(m_packageDigest);
  }

  /**
   * Returns package name.
   *
   * @return Package name.
   */
  public String getPackageName()
  {
    return(m_packageName);
  }

  /**
   * Returns package size.
   *
   * @return Package size.
   */
  public long getPackageSize()
  {
    return(m_packageSize);
  }

  /**
   * Returns process id of the upload process.
   *
   * @return Process id of the upload process.
   */
  public int getProcessID()
  {
    return(m_processID);
  }

  /**
   * Returns upload progress.
   *
   * @return Upload progress.
   */
  public long getProgress()
  {
    return(m_progress);
  }

  /**
   * Returns upload restart count.
   *
   * @return Upload restart count.
   */
  public int getRestartCount()
  {
    return(m_restartCount);
  }

  /**
   * Returns start time of upload.
   *
   * @return Start time of upload.
   */
  public String getStartTime()
  {
    return(m_startTime);
  }

  /**
   * Returns state of upload.
   *
   * @return State of upload.
   */
  public String getState()
  {
    return(m_state);
  }

  /**
   * Returns submit time of upload.
   *
   * @return Submit time of upload.
   */
  public String getSubmitTime()
  {
    return(m_submitTime);
  }

  /**
   * Returns update time of upload.
   *
   * @return Update time of upload.
   */
  public String getUpdateTime()
  {
    return(m_updateTime);
  }

  /**
   * Called by the parser once it has reached the start of the upload state file.
   *
   * @see org.xml.sax.ContentHandler#startDocument()
   */
  public void startDocument() throws SAXException
  {
    if(s_logger.isDebugEnabled())
    {
      s_logger.debug(UploadState.prefixMsg("Started parsing upload state.", m_stateFile.getAbsolutePath()));
    }
  } // startDocument()

  /**
   * Called by the parser once it has reached the start of an XML element.
   *
   * @see org.xml.sax.ContentHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
   */
  public void startElement(String namespaceURI, String localName, String qName,
    Attributes atts) throws SAXException
  {
    // Element names are matched case-insensitively, but attribute names are looked up exactly.
    // Unknown elements are ignored, and a repeated element overwrites the earlier values.
    if(qName.equalsIgnoreCase(EL_DIAGNOSTIC_UPLOAD))
    {
      m_startTime = atts.getValue(AT_START_TIME);
      m_submitTime = atts.getValue(AT_SUBMIT_TIME);
      m_endTime = atts.getValue(AT_END_TIME);
      m_updateTime = atts.getValue(AT_UPDATE_TIME);
    }
    else if(qName.equalsIgnoreCase(EL_PACKAGE))
    {
      m_packageName = atts.getValue(AT_PACKAGE_NAME);
      m_packageDigest = atts.getValue(AT_PACKAGE_DIGEST);

      try
      {
        // A missing SIZE attribute gives parseLong a null, which also throws NumberFormatException
        // and so aborts the parse.
        m_packageSize = Long.parseLong(atts.getValue(AT_PACKAGE_SIZE));
      }
      catch(NumberFormatException e)
      {
        if(s_logger.isDebugEnabled())
        {
          s_logger.debug(UploadState.prefixMsg(
            new StringBuffer("Failed to convert package size: ").append(atts.getValue(AT_PACKAGE_SIZE))
              .append(" to number").toString(), m_stateFile.getAbsolutePath()));
        }

        throw new SAXException(e.getMessage());
      }
    }
    else if(qName.equalsIgnoreCase(EL_UPLOAD))
    {
      m_state = atts.getValue(AT_STATE);

      try
      {
        // As with SIZE, a missing or non-numeric PROGRESS fails the whole document.
        m_progress = Long.parseLong(atts.getValue(AT_PROGRESS));
      }
      catch(NumberFormatException e)
      {
        if(s_logger.isDebugEnabled())
        {
          s_logger.debug(UploadState.prefixMsg(
            new StringBuffer("Failed to convert upload progress: ").append(atts.getValue(AT_PROGRESS))
              .append(" to number").toString(), m_stateFile.getAbsolutePath()));
        }

        throw new SAXException(e.getMessage());
      }
    }
    else if(qName.equalsIgnoreCase(EL_PROCESS))
    {
      try
      {
        // Values outside the int range, for example "3000000000", throw NumberFormatException
        // here.
        m_processID = Integer.parseInt(atts.getValue(AT_PROCESS_ID));
      }
      catch(NumberFormatException e)
      {
        if(s_logger.isDebugEnabled())
        {
          s_logger.debug(UploadState.prefixMsg(
            new StringBuffer("Failed to convert upload process id: ").append(atts.getValue(AT_PROCESS_ID))
              .append(" to number").toString(), m_stateFile.getAbsolutePath()));
        }

        throw new SAXException(e.getMessage());
      }
    }
    else if(qName.equalsIgnoreCase(EL_RESTART))
    {
      try
      {
        // A missing COUNT attribute fails the parse just like a non-numeric one.
        m_restartCount = Integer.parseInt(atts.getValue(AT_COUNT));
      }
      catch(NumberFormatException e)
      {
        if(s_logger.isDebugEnabled())
        {
          s_logger.debug(UploadState.prefixMsg(
            new StringBuffer("Failed to convert restart count ").append(atts.getValue(AT_COUNT))
              .append(" to number").toString(), m_stateFile.getAbsolutePath()));
        }

        throw new SAXException(e.getMessage());
      }
    }
  }

  /**
   * Override default error handler to throw a SAXException if an warning is encountered when parsing
   * the request. By default, the DefaultHandler ignores the warning and continues with the
   * parsing of the request.
   *
   * @see org.xml.sax.helpers.DefaultHandler#warning(org.xml.sax.SAXParseException)
   */
  public void warning(SAXParseException e) throws SAXException
  {
    if(s_logger.isDebugEnabled())
    {
      s_logger.debug(UploadState.prefixMsg(e.getMessage(), m_stateFile.getAbsolutePath()));
    }

    // Warnings are treated as fatal too, so a document that only draws a warning is still
    // rejected.
    throw new SAXException(e);
  }
}
