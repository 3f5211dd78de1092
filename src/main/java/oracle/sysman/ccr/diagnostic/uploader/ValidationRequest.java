/*
 * Builds an XML credentials document holding a user name and password, taken either from a stored
 * credential file, when the nointeractive qualifier is given, or from console prompts.
 * prepareValidationRequest clears the shared buffer, gathers both values as char arrays, then
 * appends an XML declaration, the ML_CRD root with its VERSION attribute, and the escaped user and
 * password elements; toString returns the result. On Windows an Eraser thread keeps overwriting
 * the console while input is read, so typed characters do not stay visible. close empties and
 * drops the buffer, ending the object's use.
 */
package oracle.sysman.ccr.diagnostic.uploader;

import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.Arrays;
import java.util.Properties;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.DiagnosticCmd;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CredentialsNotFoundException;
import oracle.sysman.ccr.common.exception.InvalidCredentialsException;
import oracle.sysman.ccr.common.exception.network.NotSupportedException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.Utils;

/**
 * Metalink credential request builder class.
 */

public class ValidationRequest extends Request
{
  /**
   * <pre>
   * &lt;!-- 
   * This is the XML document for containing metalink login credentials (Metalink user name and 
   * password). This DTD describes the validation request.
   * 
   * ML_CRD: top level element containing Metalink credentials.
   *
   * Attributes:
   * VERSION: Version of the XML document. Default is "1.0".
   *
   * METALINK_USER: Metalink user name.
   * METALINK_PSWD: Metalink password. This is in plain text.
   *
   * -->
   * 
   * &lt;!ELEMENT ML_CRD (METALINK_USER, METALINK_PSWD)>
   *
   * &lt;!ATTLIST ML_CRD
   * VERSION CDATA "1.0"
   * >
   *
   * &lt;!ELEMENT METALINK_USER CDATA #REQUIRED>
   * &lt;!ELEMENT METALINK_PSWD CDATA #REQUIRED>
   *
   * &lt;!-- 
   * Sample XML Document for Metalink Credentials.
   *
   * &lt;ML_CRD VERSION="1.0">
   * &lt;METALINK_USER>username&lt;/METALINK_USER>
   * &lt;METALINK_PSWD>password&lt;/METALINK_PSWD>
   * &lt;/ML_CRD>
   *
   * -->
   *</pre>
   */

  private static Logger s_logger;
  /**
   * Holds the request document; each prepareValidationRequest call reuses it and toString reads
   * it.
   */
  private StringBuffer m_xmlRequestBuffer = null;

  private static MessageBundle s_msgBundle;

  /**
   * Used when the credential file has no CRD_VERSION property, and always for interactive input.
   */
  private static final String DEFAULT_VERSION = "1.0";

  static
  {
    s_logger = Logger.getInstance(ValidationRequest.class);
    s_msgBundle = MessageBundle.getInstance(UploaderMsgID.FACILITY);
  }

  public ValidationRequest()
  {
    m_xmlRequestBuffer = new StringBuffer(1024);
  }
  
  /**
   * Method to release any resources held by this object. Once this method is called, this object 
   * can no longer be used.
   */
  public void close()
  {
    // Emptying the buffer before dropping the reference wipes the characters it held, including
    // the password text.
    m_xmlRequestBuffer.delete(0, m_xmlRequestBuffer.length());
    m_xmlRequestBuffer = null;
  }

  public void prepareValidationRequest(String srNumber)
    throws CredentialsNotFoundException, InvalidCredentialsException, NotSupportedException
  {
    Properties credInfo = null;
    String version = null;
    String encUserName = null;
    char[] userName = null;
    String encPassword = null;
    char[] password = null;
    String encKey = null;

    // Clearing first makes a repeated call replace the previous document instead of appending a
    // second one.
    m_xmlRequestBuffer.delete(0, m_xmlRequestBuffer.length());

    if(Collector.qualifierSpecified("nointeractive") == true)
    {
      if(s_logger.isDebugEnabled())
      {
        s_logger.debug("nointeractive qualifier specified. Loading CRD file.");
      }
      // Values come from the credential file for the given request number; user name and password
      // are stored encrypted, with the key kept in CRYPT_SEED.
      credInfo = Utils.getCredInfo(DiagnosticCmd.getCRDFilePath(srNumber));

      version = credInfo.getProperty("CRD_VERSION");
      if(version == null)
      {
        version = DEFAULT_VERSION;
      }

      encUserName = credInfo.getProperty("METALINK_USER");
      encPassword = credInfo.getProperty("METALINK_PSWD");
      encKey = credInfo.getProperty("CRYPT_SEED");

      if(s_logger.isDebugEnabled())
      {
        s_logger.debug("Credentials information loaded.");
        s_logger.debug(new StringBuffer("user name: ").append(encUserName)
          .append(", encrypted passwd: ").append(encPassword == null ? "null" : "****")
          .append(", encryption key: ").append(encKey == null ? "null" : "****")
          .append(", version: ").append(version).toString());
      }

      // if any of the properties is missing, throw an exception

      if(encUserName == null || encPassword == null || encKey == null)
      {
        // All three properties are required, because both values are decrypted with the key.
        throw new InvalidCredentialsException("Invalid credentials information.");
      }

      userName = Utils.decryptValue(encUserName, encKey);
      password = Utils.decryptValue(encPassword, encKey);
    }
    else
    {
      version = DEFAULT_VERSION;

      try
      {
        String msg = s_msgBundle.getMessage(UploaderMsgID.ML_USERNAME_PROMPT, false);
        System.out.println();
        
        String osName = System.getProperty("os.name").toLowerCase();
        
        // On Windows the Eraser constructor prints the prompt and its thread overwrites echoed
        // keystrokes while readInput blocks; stopErasing ends that loop once the line has been
        // read.
        if(osName != null && osName.indexOf("windows") >= 0)
        {
          Eraser userNameThread = new Eraser(this, new StringBuffer(String.valueOf(msg)).append(" ").toString());
          userNameThread.start();
          
          userName = readInput();
          
          userNameThread.stopErasing();
        }
        else
        {
          // Other systems print the prompt directly and read the line without any masking.
          System.out.print(new StringBuffer(String.valueOf(msg)).append(" ").toString());
          userName = readInput();
        }

        msg = s_msgBundle.getMessage(UploaderMsgID.ML_PASSWORD_PROMPT, false);
        System.out.println();
        
        if(osName != null && osName.indexOf("windows") >= 0)
        {
          Eraser passwordThread = new Eraser(this, new StringBuffer(String.valueOf(msg)).append(" ").toString());
          passwordThread.start();
          
          password = readInput();
          
          passwordThread.stopErasing();
        }
        else
        {
          System.out.print(new StringBuffer(String.valueOf(msg)).append(" ").toString());
          password = readInput();
        }
        
        System.out.println();
      }
      catch(IOException e)
      {
        // A failed console read is reported as missing credentials, with the cause attached.
        throw new CredentialsNotFoundException("Could not obtain credentials information.", e);
      }
    }
    
    if(s_logger.isDebugEnabled())
    {
      s_logger.debug("Credentials information obtained and validated. Preparing validation request XML.");
    }

    // For user "bob" and password "x&y" the finished document is the declaration followed by
    // <ML_CRD
    // VERSION="1.0"><METALINK_USER>bob</METALINK_USER><METALINK_PSWD>x&amp;y</METALINK_PSWD></ML_CRD>.
    m_xmlRequestBuffer.append(new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\" ")
      .append("standalone=\"yes\"?><ML_CRD VERSION=\"").append(version).append("\">").toString());
    m_xmlRequestBuffer.append("<METALINK_USER>");
    // Escaping keeps the document well-formed when credentials contain markup characters, for
    // example "a<b" becomes "a&lt;b".
    appendEscaped(userName);
    m_xmlRequestBuffer.append("</METALINK_USER>");
    m_xmlRequestBuffer.append("<METALINK_PSWD>");
    appendEscaped(password);
    m_xmlRequestBuffer.append("</METALINK_PSWD>");
    m_xmlRequestBuffer.append("</ML_CRD>");
  }
  
  // private methods

  /**
   * Appends the characters to the request buffer, escaping XML markup characters.
   */
  private void appendEscaped(char[] chars)
  {
    // Each of the five XML special characters is replaced by its entity and every other character
    // is copied unchanged; an empty array appends nothing.
    for(int i = 0; i < chars.length; i++)
    {
      switch(chars[i])
      {
        case '&':  m_xmlRequestBuffer.append("&amp;");  break;
        case '<':  m_xmlRequestBuffer.append("&lt;");   break;
        case '>':  m_xmlRequestBuffer.append("&gt;");   break;
        case '"':  m_xmlRequestBuffer.append("&quot;"); break;
        case '\'': m_xmlRequestBuffer.append("&apos;"); break;
        default:   m_xmlRequestBuffer.append(chars[i]);
      }
    }
  }
  
  /**
   * Reads one line from standard input and returns it without its terminator; "\n", "\r\n" or a
   * "\r" at end of stream ends the line, and end of stream alone ends it too, giving an empty
   * array if nothing was typed.
   */
  private char[] readInput() throws IOException
  {
    char[] buf = new char[128];
    int size = 128;
    int ch = 0;
    int offset = 0;
    
    // The pushback wrapper lets the byte read after a '\r' be returned to the stream, so the next
    // loop pass reads it again.
    PushbackInputStream pis = new PushbackInputStream(System.in);
    
    ch = pis.read();
    
    while(ch != -1 && ch != '\n')
    {
      if(ch == '\r')
      {
        int next = pis.read();
        
        if(next == '\n' || next == -1)
        {
          break;
        }
        else
        {
          // A '\r' not followed by '\n' is kept as part of the input and stored below.
          pis.unread(next);
        }
      }
      
      buf[offset] = (char)ch;
      
      offset++;
      
      // When the array is full it grows by 128, for example from 128 to 256 slots, and the old
      // array is blanked with spaces so no extra copy of the input remains.
      if(offset == size)
      {
        char[] temp = new char[size + 128];
        size = size + 128;
        
        System.arraycopy(buf, 0, temp, 0, offset);
        
        Arrays.fill(buf, ' ');
        
        buf = temp;
      }
      
      ch = pis.read();
    }
    
    // The result is exactly as long as the input; typing "abc" and Enter yields a three-character
    // array.
    char[] ret = new char[offset];
    System.arraycopy(buf, 0, ret, 0, offset);
    
    Arrays.fill(buf, ' ');  // clean up input buffer
    
    return ret;
  }

  // public methods

  public String toString()
  {
    return(m_xmlRequestBuffer.toString());
  }
  
  /**
   * Masks console echo by repeatedly printing a backspace and a space until stopErasing is called.
   */
  static class Eraser extends Thread
  {
    private final ValidationRequest request;
    /**
     * Volatile so the flag cleared by the reading thread is seen by the erasing loop.
     */
    private volatile boolean keepErasing;
    private String prompt;
    
    public Eraser(ValidationRequest request, String message) 
    {
      this.request = request;
      
      keepErasing = true;
      this.prompt = null;
      
      System.out.print(message);
    }
    
    private void erase()
    {
      System.out.print("\b ");  // erase previous character and skip to it
    }
    
    /**
     * Runs at maximum priority and erases every millisecond, so a character echoed after the
     * prompt is overwritten almost at once; the thread's original priority is restored when the
     * loop ends.
     */
    public void run()
    {
      int priority = Thread.currentThread().getPriority();
      Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
      
      while(keepErasing == true)
      {
        try
        {
          erase();
          Thread.sleep(1);
        }
        catch(InterruptedException e)
        {
        }
      }
      
      Thread.currentThread().setPriority(priority);
    }
    
    public void stopErasing()
    {
      keepErasing = false;
    }
  }
}
