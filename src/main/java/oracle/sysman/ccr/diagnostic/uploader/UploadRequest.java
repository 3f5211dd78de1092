package oracle.sysman.ccr.diagnostic.uploader;

import java.util.Base64;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;

/**
 * Builds one XML upload request per chunk; the buffer holds only the most recently prepared
 * request.
 */
public class UploadRequest extends Request
{
    /**
     * Logger for this class
     */
    private static Logger s_logger =
            Logger.getInstance( UploadRequest.class );

    /**
     * Message bundle
     */
    private static MessageBundle s_msgBundle =
        MessageBundle.getInstance( UploaderMsgID.FACILITY );

    /**
     * Single StringBuffer to hold data.
     */
    private StringBuffer m_xmlRequestBuffer = null;

    /**
     * The MIME BASE64 encoder object.
     */
    private static Base64.Encoder encoder = Base64.getMimeEncoder();

    /**
     * The version of the upload request format.
     */
    private static final String VERSION        = "1.0.0.0.0";

    public UploadRequest() {
        // Base64 takes 4 characters per 3 bytes, so a 393216-byte chunk alone fills the
        // 524288-character initial capacity.
        m_xmlRequestBuffer = new StringBuffer(524288);
    }

    /**
     * The encodeData function will use the JDK's MIME BASE64
     * encoding API.
     *
     * @param data    A byte array representing the data.
     * @param length  An integer representing the number of bytes to use
     *                in the BASE64 encoding operation.
     *
     * @return    A String object - the encoded data.
     *
     */
    private String encodeData(byte[] data, int length)
    {
        // length must not exceed data.length or arraycopy throws; a shorter length encodes only
        // the leading bytes.
        if (data.length != length)
        {
            byte[] subData = new byte[length];

            System.arraycopy(data, 0, subData, 0, length);

            return encoder.encodeToString(subData);
        }
        else
        {
            return encoder.encodeToString(data);
        }
    }

    /**
     * The prepareUploadRequest method converts the parameters into
     * the XML upload format. We BASE64 encode each chunk of data
     * we are about to transmit.
     *
     * @param    data            A byte array - containing binary file contents.
     * @param    length          An integer value representing the amount of data
     *                           that can be transmitted.
     *                           This may vary depending on the actual file size.
     * @param    offset          A long integer representing the current offset
     *                           into the file.
     * @param    sessionTimeout  An integer specifying the session timeout value
     *                           written into the request.
     */
    public void prepareUploadRequest(byte[] data,
                                     int    length,
                                     long   offset,
                                     int    sessionTimeout)
    {
        // Cleared so each call replaces the previous request while keeping the allocated capacity.
        m_xmlRequestBuffer.delete( 0, m_xmlRequestBuffer.length() );

        //  Assemble the XML request header information.
        m_xmlRequestBuffer.append( "<?xml version=\"1.0\""+
                                   " encoding=\"utf-8\""+
                                   " standalone=\"yes\"?>"+
                                   "<UploadRequest "+"VERSION=\""+VERSION+"\" "+
                                   "SESSIONTIMEOUT=\""+sessionTimeout+"\">" );

        //  BASE64 encode the chunk data.
        String encodedChunk = encodeData( data,
                                          length );

        //  Finish off with the chunk information.
        m_xmlRequestBuffer.append( "<Chunk SIZE=\""+length+"\" "+
                                   "OFFSET=\""+offset+"\">"+
                                   encodedChunk+
                                   "</Chunk>" );

        //  Finish off with the Upload Request closing tag.
        m_xmlRequestBuffer.append( "</UploadRequest>" );
    }

    /**
     * Returns the last prepared request, or an empty string before the first call.
     */
    public String toString()
    {
        return m_xmlRequestBuffer.toString();
    }
}
