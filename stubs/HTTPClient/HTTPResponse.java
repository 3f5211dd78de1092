/*
 * Stand-in for the HTTPClient library, written for this project: the members that the project's
 * code calls, and what those need. It is not the library and contains none of its source.
 */
package HTTPClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The response to one request: status, reason, headers and body. The head is read when the
 * request is made; the body is read from the connection when it is asked for, and the connection
 * is closed once the body has been read to its end (its Content-Length, or the end of the
 * stream).
 */
public class HTTPResponse
{
    private final URI m_effectiveURI;
    private boolean m_bPending;
    private int m_nStatus = 0;
    private String m_strReason = "";
    private Vector<NVPair> m_headers = new Vector<NVPair>();
    private InputStream m_body = null;
    private byte[] m_data = null;

    /**
     * Creates a response. A pending response belongs to a streamed Post and is filled in when its
     * body stream is closed.
     */
    HTTPResponse(URI effectiveURI, boolean bPending)
    {
        m_effectiveURI = effectiveURI;
        m_bPending = bPending;
    }

    /**
     * Reads the status line and the headers.
     */
    void readHead(InputStream in)
        throws IOException
    {
        String strLine = readLine(in);
        if (strLine == null)
            throw new EOFException("Server closed the connection without a response");
        if (!strLine.startsWith("HTTP/") || strLine.indexOf(' ') < 0)
            throw new IOException("Invalid status line from server: " + strLine);
        String strRest = strLine.substring(strLine.indexOf(' ') + 1).trim();
        int nSpace = strRest.indexOf(' ');
        try
        {
            // An interim 1xx head, such as 100 Continue, is taken here as the final response; the
            // library skips such heads and reads on to the real one.
            m_nStatus = Integer.parseInt(nSpace < 0 ? strRest : strRest.substring(0, nSpace));
        }
        catch (NumberFormatException e)
        {
            throw new IOException("Invalid status line from server: " + strLine);
        }
        m_strReason = nSpace < 0 ? "" : strRest.substring(nSpace + 1).trim();
        while ((strLine = readLine(in)) != null && strLine.length() > 0)
        {
            if (strLine.indexOf(':') > 0)
                m_headers.addElement(new NVPair(strLine.substring(0, strLine.indexOf(':')).trim(),
                    strLine.substring(strLine.indexOf(':') + 1).trim()));
        }
        if (strLine == null)
            throw new EOFException("Connection closed within the response headers");
    }

    /**
     * Sets up the body stream; the socket is closed when the body ends or the stream is closed.
     */
    void openBody(Socket socket, InputStream in)
        throws IOException
    {
        // Transfer-Encoding is not looked at: a chunked body is passed on as it arrives, chunk
        // size lines included, whereas the library decodes it.
        String strLength = getHeaderValue("Content-Length");
        if (strLength != null)
        {
            long nLength;
            try
            {
                nLength = Long.parseLong(strLength.trim());
            }
            catch (NumberFormatException e)
            {
                nLength = -1;
            }
            if (nLength < 0)
                throw new IOException("Invalid Content-Length from server: " + strLength);
            m_body = new BodyStream(socket, in, nLength);
        }
        else
            m_body = new BodyStream(socket, in, -1);
    }

    /**
     * Takes over the head and body of the response actually received for a streamed Post.
     */
    void fill(HTTPResponse received)
    {
        m_nStatus = received.m_nStatus;
        m_strReason = received.m_strReason;
        m_headers = received.m_headers;
        m_body = received.m_body;
        m_bPending = false;
    }

    /**
     * Closes the body and with it the connection.
     */
    void discard()
    {
        try
        {
            if (m_body != null)
                m_body.close();
        }
        catch (IOException e)
        {
        }
    }

    /**
     * @return the status code
     */
    int status()
    {
        return m_nStatus;
    }

    /**
     * @return the reason phrase
     */
    String reason()
    {
        return m_strReason;
    }

    /**
     * @return every value of a header, in the order received
     */
    String[] getHeaderValues(String strName)
    {
        Vector<String> values = new Vector<String>();
        for (int i = 0; i < m_headers.size(); i++)
        {
            NVPair header = m_headers.elementAt(i);
            if (header.getName().equalsIgnoreCase(strName))
                values.addElement(header.getValue());
        }
        String[] astrValues = new String[values.size()];
        values.copyInto(astrValues);
        return astrValues;
    }

    /**
     * @return the values of a header joined with ", ", or null if it is absent
     */
    private String getHeaderValue(String strName)
    {
        String[] astrValues = getHeaderValues(strName);
        if (astrValues.length == 0)
            return null;
        StringBuffer sb = new StringBuffer(astrValues[0]);
        for (int i = 1; i < astrValues.length; i++)
            sb.append(", ").append(astrValues[i]);
        return sb.toString();
    }

    /**
     * Fails while the body of a streamed Post has not been sent.
     */
    private void checkSent()
        throws IOException
    {
        // The library's response methods wait until the response has arrived; this stub throws
        // instead, so nothing may be read before the stream is closed.
        if (m_bPending)
            throw new IOException("The request has not been sent yet: close its HttpOutputStream first");
    }

    /**
     * @return the status code, e.g. 200; codes outside the usual range (e.g. 1001) are kept
     * @throws IOException if the request of a streamed Post has not been sent yet
     * @throws ModuleException not thrown by this stand-in
     */
    public int getStatusCode()
        throws IOException, ModuleException
    {
        checkSent();
        return m_nStatus;
    }

    /**
     * @return the reason phrase of the status line, e.g. "Not Found" ("" if none was sent)
     * @throws IOException if the request of a streamed Post has not been sent yet
     * @throws ModuleException not thrown by this stand-in
     */
    public String getReasonLine()
        throws IOException, ModuleException
    {
        checkSent();
        return m_strReason;
    }

    /**
     * Returns a response header; the name is matched regardless of case.
     *
     * @param strName the header name
     * @return the value (several values joined with ", "), or null if the header is absent
     * @throws IOException if the request of a streamed Post has not been sent yet
     * @throws ModuleException not thrown by this stand-in
     */
    public String getHeader(String strName)
        throws IOException, ModuleException
    {
        checkSent();
        return getHeaderValue(strName);
    }

    /**
     * @return the URI the request was sent to (redirects are not followed)
     * @throws IOException if the request of a streamed Post has not been sent yet
     * @throws ModuleException not thrown by this stand-in
     */
    public URI getEffectiveURI()
        throws IOException, ModuleException
    {
        checkSent();
        return m_effectiveURI;
    }

    /**
     * Returns the body as a stream. Closing it closes the connection. After {@link #getData()} it
     * is a stream over the data read.
     *
     * @return the body
     * @throws IOException if the request of a streamed Post has not been sent yet
     * @throws ModuleException not thrown by this stand-in
     */
    public InputStream getInputStream()
        throws IOException, ModuleException
    {
        checkSent();
        if (m_data != null)
            return new ByteArrayInputStream(m_data);
        return m_body;
    }

    /**
     * Reads the (rest of the) body and returns it; later calls return the same bytes.
     *
     * @return the body, empty if there is none
     * @throws IOException if reading fails
     * @throws ModuleException not thrown by this stand-in
     */
    public byte[] getData()
        throws IOException, ModuleException
    {
        checkSent();
        if (m_data == null)
        {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            try
            {
                while ((n = m_body.read(buffer)) >= 0)
                    data.write(buffer, 0, n);
            }
            finally
            {
                m_body.close();
            }
            m_data = data.toByteArray();
        }
        return m_data;
    }

    /**
     * Returns the body as UTF-8 text, as the client sends its forms. Any content type is accepted.
     *
     * @return the body text
     * @throws IOException if reading fails
     * @throws ModuleException not thrown by this stand-in
     * @throws ParseException not thrown by this stand-in
     */
    public String getText()
        throws IOException, ModuleException, ParseException
    {
        // The library takes the charset from the Content-Type header, ISO-8859-1 if none is named,
        // and refuses content that is not text; this stub always decodes as UTF-8.
        return new String(getData(), StandardCharsets.UTF_8);
    }

    /**
     * Reads one line (ISO-8859-1) without its CR LF; returns null at the end of the stream.
     */
    private static String readLine(InputStream in)
        throws IOException
    {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = in.read()) >= 0 && c != '\n')
            sb.append((char) c);
        if (c < 0 && sb.length() == 0)
            return null;
        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '\r')
            sb.setLength(sb.length() - 1);
        return sb.toString();
    }

    /**
     * The body on the wire: a fixed length, or everything up to the end of the stream.
     */
    private static class BodyStream extends InputStream
    {
        private final Socket m_socket;
        private final InputStream m_in;
        /** Bytes left in the body; -1 reads to the end of the stream. */
        private long m_nLeft;
        private boolean m_bDone = false;

        BodyStream(Socket socket, InputStream in, long nLength)
        {
            m_socket = socket;
            m_in = in;
            m_nLeft = nLength;
        }

        public int read()
            throws IOException
        {
            byte[] b = new byte[1];
            int n;
            while ((n = read(b, 0, 1)) == 0)
                ;
            return n < 0 ? -1 : b[0] & 0xff;
        }

        public int read(byte[] b, int nOffset, int nCount)
            throws IOException
        {
            if (m_bDone)
                return -1;
            if (nCount == 0)
                return 0;
            if (m_nLeft == 0)
            {
                close();
                return -1;
            }
            int nWant = m_nLeft < 0 ? nCount : (int) Math.min(nCount, m_nLeft);
            int n = m_in.read(b, nOffset, nWant);
            if (n < 0)
            {
                close();
                if (m_nLeft < 0)
                    return -1;
                throw new EOFException("Connection closed before the end of the response body");
            }
            if (m_nLeft > 0)
                m_nLeft -= n;
            return n;
        }

        public void close()
            throws IOException
        {
            if (!m_bDone)
            {
                m_bDone = true;
                m_socket.close();
            }
        }
    }
}
