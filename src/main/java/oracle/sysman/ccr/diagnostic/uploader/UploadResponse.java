/*
 * Parses an upload server's XML reply, given as bytes, into a success flag, a session ID, and a
 * failure code and message. The constructor runs a SAX parse with the object itself as both
 * content and error handler, so the callbacks fill the fields before the constructor returns and
 * the getters only read them afterwards. An empty input, a parse problem or a bad failure code
 * each ends as an InvalidResponseException, so a constructed instance always holds a fully parsed
 * reply.
 */
package oracle.sysman.ccr.diagnostic.uploader;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.network.InvalidResponseException;
import oracle.sysman.ccr.common.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class UploadResponse
  extends DefaultHandler
{
  /****      Private Variables      ***************************************************************/
  private static Logger         s_logger =
    Logger.getInstance(UploadResponse.class);
  private static MessageBundle  s_msgBundle =
    MessageBundle.getInstance(UploaderMsgID.FACILITY);

  /**
   * A SUCCESS element sets this true and a FAILURE element sets it false, so when both appear the
   * one parsed last wins; it stays false if neither appears.
   */
  private boolean      m_successful = false;
  private String       m_sessionID  = null;
  /**
   * Stays -1 unless a FAILURE element carries a CODE attribute that parses as an int.
   */
  private int          m_failureCode= -1;
  private String       m_failureMsg = null;

  private static final String SUCCESS      = "SUCCESS";
  private static final String SESSION      = "SESSION";
  private static final String SESSION_ID   = "ID";
  private static final String FAILURE      = "FAILURE";
  private static final String MESSAGE      = "MESSAGE";
  private static final String CODE         = "CODE";

  /**
   * Non-null only between the start and end of a MESSAGE element, which limits text collection to
   * that element.
   */
  private StringBuffer buffer      = null;
  private String       responseXML = null;

  public void characters(char[] ch, int start, int length) throws SAXException
  {
    // Character data outside a MESSAGE element is dropped; the parser may deliver one text node
    // over several calls, so the chunks are appended, not assigned.
    if (this.buffer != null)
      this.buffer.append(ch, start, length);
  }

  public void endDocument()
  {
    if (UploadResponse.s_logger.isDebugEnabled())
      UploadResponse.s_logger.debug("End of server response.");
  }

  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    // Tag names are matched on the qualified name without regard to case, as in startElement.
    if (qName.equalsIgnoreCase(UploadResponse.MESSAGE))
    {
      this.m_failureMsg = this.buffer.toString();
      this.buffer = null;

      if (UploadResponse.s_logger.isDebugEnabled())
        UploadResponse.s_logger.debug(new StringBuffer("Upload response failure code: ").
          append(this.m_failureCode).append(", message: ").append(this.m_failureMsg).toString());
    }
  }

  public void error(SAXParseException exception) throws SAXException
  {
    if (UploadResponse.s_logger.isDebugEnabled())
      UploadResponse.s_logger.debug(exception.getMessage());

    // Recoverable errors are escalated so the parse stops instead of going on with a partly read
    // reply; the constructor turns this into InvalidResponseException.
    throw new SAXException(exception);
  }

  public void fatalError(SAXParseException exception) throws SAXException
  {
    if (UploadResponse.s_logger.isDebugEnabled())
      UploadResponse.s_logger.debug(exception.getMessage());

    throw new SAXException(exception);
  }

  /****      Constructors            ***************************************************************/
  public UploadResponse(byte response[])
    throws InvalidResponseException
  {
    try
    {
      String msg = null;

      // Null and zero-length input skip the parser; the exception thrown in the else branch is
      // neither a SAXException nor an IOException, so it leaves the constructor untouched by the
      // catches below.
      if ((response != null) && (response.length > 0))
      {
        // Kept as text, decoded with the platform default charset, for toString and logging; the
        // parser reads the raw bytes below instead.
        this.responseXML = new String(response);
        if (UploadResponse.s_logger.isDebugEnabled())
          UploadResponse.s_logger.debug(new StringBuffer("Server Response: ").append(
            new String(response)).toString());

        // Asks for one named parser class; if it cannot be loaded the SAXException goes to the
        // catch below.
        XMLReader parser = XMLReaderFactory.createXMLReader("oracle.xml.parser.v2.SAXParser");
        parser.setContentHandler(this);
        parser.setErrorHandler(this);
        // do not resolve external entities from the server response
        try
        {
          // SAXNotRecognizedException and SAXNotSupportedException both extend SAXException, so a
          // parser lacking either feature is caught just below and the parse goes ahead.
          parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
          parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (SAXException unsupported)
        {
          // the parser does not support these features; continue with its defaults
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(response);
        InputSource is = new InputSource(bais);

        // Blocks until the whole document is read; the callbacks below fill the result fields
        // during this call.
        parser.parse(is);
        bais.close();
      } // end of if ((response != null) ...
      else
      {
        msg = UploadResponse.s_msgBundle.getMessage(UploaderMsgID.INVALID_RESPONSE, false,
          new Object[] { "Empty response received." });

        throw new InvalidResponseException(msg);
      } // end of else
    }
    catch (SAXException e)
    {
      final String msg = UploadResponse.s_msgBundle.getMessage(UploaderMsgID.INVALID_RESPONSE,
        false, new Object[] { e.getMessage() });

      throw new InvalidResponseException(msg);
    } // end of catch (SAXException e)
    catch (IOException e)
    {
      final String msg = UploadResponse.s_msgBundle.getMessage(UploaderMsgID.INVALID_RESPONSE,
        false, new Object[] { e.getMessage() });

      throw new InvalidResponseException(msg);
    } // end of try...catch...
  } // end of constructor

  /****      Accessor Methods        ***************************************************************/
  public int getFailureCode()
  { return this.m_failureCode; }
  public String getFailureMsg()
  { return this.m_failureMsg; }
  public String getSessionID()
  { return this.m_sessionID; }
  public boolean isSuccessful()
  { return this.m_successful; }

  public void startDocument()
  {
    if (UploadResponse.s_logger.isDebugEnabled())
      UploadResponse.s_logger.debug("Started parsing server response");
  }

  public void startElement(String uri, String localName, String qName, Attributes atts)
    throws SAXException
  {
    if (qName.equalsIgnoreCase(UploadResponse.SUCCESS))
    {
      this.m_successful = true;
    } // end of if (qName.equalsIgnoreCase(SUCCESS))
    else if (qName.equalsIgnoreCase(UploadResponse.SESSION))
    {
      // Reads the ID attribute by exact name; a SESSION element without it leaves the ID null.
      this.m_sessionID = atts.getValue(UploadResponse.SESSION_ID);
    } // end of else if (qName.equalsIgnoreCase(SESSION))
    else if (qName.equalsIgnoreCase(UploadResponse.FAILURE))
    {
      this.m_successful = false;
      try
      {
        // A missing CODE gives null, which Integer.parseInt rejects with NumberFormatException, so
        // an absent or non-numeric code fails the whole response; CODE="12" yields 12.
        this.m_failureCode = Integer.parseInt(atts.getValue(UploadResponse.CODE));
      } // end of try
      catch(NumberFormatException nfe)
      {
        if (UploadResponse.s_logger.isDebugEnabled())
          UploadResponse.s_logger.debug(new StringBuffer("Failed to convert error code: ").
            append(atts.getValue(UploadResponse.CODE)).
            append(" to integer").toString());

        throw new SAXException(nfe.getMessage());
      } // end of catch(NumberFormatException nfe)
    } // end of else if (qName.equalsIgnoreCase(FAILURE))
    else if (qName.equalsIgnoreCase(UploadResponse.MESSAGE))
    {
      // A fresh buffer is started for each MESSAGE, so a later MESSAGE replaces an earlier one's
      // text rather than adding to it.
      this.buffer = new StringBuffer();
    } // end of else if (qName.equalsIgnoreCase(MESSAGE))
  } // end of startElement(String uri, String localName, String qName, Attributes atts)

  /**
   * Returns the raw reply text, not a summary of the parsed fields.
   */
  public String toString()
  { return this.responseXML; }

  public void warning(SAXParseException exception) throws SAXException
  {
    if (UploadResponse.s_logger.isDebugEnabled())
      UploadResponse.s_logger.debug(exception.getMessage());

    // Warnings also abort the parse, so a reply must parse with no diagnostics at all to be
    // accepted.
    throw new SAXException(exception);
  }
} // end of class UploadResponse
