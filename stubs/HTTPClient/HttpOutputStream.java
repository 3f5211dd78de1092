/*
 * Stand-in for the HTTPClient library, written for this project: the members that the project's
 * code calls, and what those need. It is not the library and contains none of its source.
 */
package HTTPClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The body of a POST whose length is declared up front. Hand it to
 * {@link HTTPConnection#Post(String, HttpOutputStream, NVPair[])}, write exactly the declared
 * number of bytes and close it: the request is sent, with that Content-Length, when the stream is
 * closed, and the response of that Post is usable from then on. The body is kept in memory until
 * then, so that it can be sent again if a proxy asks for credentials.
 */
public class HttpOutputStream extends OutputStream
{
    private final int m_nLength;
    private final ByteArrayOutputStream m_body;
    private HTTPConnection m_connection = null;
    private String m_strFile = null;
    private NVPair[] m_headers = null;
    private HTTPResponse m_response = null;
    private boolean m_bClosed = false;

    /**
     * Creates a body of the given length.
     *
     * @param nLength the number of bytes that will be written
     * @throws IllegalArgumentException if the length is negative
     */
    public HttpOutputStream(int nLength)
    {
        if (nLength < 0)
            throw new IllegalArgumentException("Body length must not be negative: " + nLength);
        m_nLength = nLength;
        m_body = new ByteArrayOutputStream(Math.min(nLength, 1 << 20));
    }

    /**
     * Binds the stream to the request it is the body of.
     */
    synchronized void attach(HTTPConnection connection, String strFile, NVPair[] headers,
                             HTTPResponse response)
        throws IOException
    {
        if (m_connection != null)
            throw new IOException("This HttpOutputStream already belongs to a request");
        m_connection = connection;
        m_strFile = strFile;
        m_headers = headers;
        m_response = response;
    }

    /**
     * Writes one byte.
     *
     * @throws IOException if the stream is closed or the declared length would be exceeded
     */
    public void write(int b)
        throws IOException
    {
        write(new byte[] { (byte) b }, 0, 1);
    }

    /**
     * Writes bytes.
     *
     * @throws IOException if the stream is closed or the declared length would be exceeded
     */
    public synchronized void write(byte[] data, int nOffset, int nCount)
        throws IOException
    {
        if (m_bClosed)
            throw new IOException("HttpOutputStream is closed");
        if ((long) m_body.size() + nCount > m_nLength)
            throw new IOException("Request body longer than its declared length: "
                + ((long) m_body.size() + nCount) + " > " + m_nLength + " bytes");
        m_body.write(data, nOffset, nCount);
    }

    /**
     * Ends the body and sends the request. A second call does nothing.
     *
     * @throws IOException if fewer bytes than declared were written, the stream was not given to
     *     a Post, or sending the request or reading the response head fails
     */
    public synchronized void close()
        throws IOException
    {
        if (m_bClosed)
            return;
        m_bClosed = true;
        if (m_body.size() != m_nLength)
            throw new IOException("Request body shorter than its declared length: "
                + m_body.size() + " < " + m_nLength + " bytes");
        if (m_connection == null)
            throw new IOException("HttpOutputStream closed before it was given to a Post");
        m_connection.sendStreamed(m_strFile, m_body.toByteArray(), m_headers, m_response);
    }
}
