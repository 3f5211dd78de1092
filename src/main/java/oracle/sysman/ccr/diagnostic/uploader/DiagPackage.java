package oracle.sysman.ccr.diagnostic.uploader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.InternalException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageAccessException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageModifiedException;
import oracle.sysman.ccr.diagnostic.common.exception.diagpkg.PackageNotFoundException;
import oracle.sysman.ccr.util.Utils;

/**
 * The DiagPackage class implements a simple API for reading file contents.
 * The DiagPackage API is used in the context of Diagnostic Package uploads.
 * The following API functions allow skipping ahead in the
 * underlying Diagnostic Package before reading.
 *      <LI> Method readChunk(long, byte[]) </LI>
 *      <LI> Method readChunk(long, byte[], int, int) </LI>
 */
public class DiagPackage
{
    /**
     * Logger for this class
     */
    private static Logger s_logger =
            Logger.getInstance( DiagPackage.class );

    /**
     * Message bundle
     */
    private static MessageBundle s_msgBundle =
        MessageBundle.getInstance( UploaderMsgID.FACILITY );

    /**
     * Package file name
     */
    private String m_name = null;

    /**
     * Package file size
     */
    private long m_size = -1L;

    /**
     * Package file digest
     */
    private String m_digest = null;

    /**
     * Package file stream.
     */
    private FileInputStream m_pkgStream = null;

    /**
     * Name, size and digest are taken before the stream is opened, so reads start at byte 0;
     * m_name is set first so every failure message carries the absolute path.
     */
    public DiagPackage(String strFileName)
                throws PackageNotFoundException, PackageAccessException, InternalException
    {
        try
        {
            File pkgFile = new File(strFileName);
            m_name = pkgFile.getAbsolutePath();
            // File.length() returns 0 for a missing file instead of throwing; opening the stream
            // below then raises FileNotFoundException.
            m_size = pkgFile.length();
            m_digest = Utils.getDigest(pkgFile);
            if (s_logger.isEnabledFor(Logger.DEBUG)) {
                s_logger.debug(prefixMsg("Size: "+m_size+" bytes, "+ "Digest: "+m_digest, m_name));
            }
            m_pkgStream = new FileInputStream(pkgFile);
        }
        catch (FileNotFoundException e)
        {
            String msg = s_msgBundle.getMessage(
            UploaderMsgID.PACKAGE_FILE_NOT_FOUND, false);

            throw new PackageNotFoundException(prefixMsg(msg, m_name), e);
        }
        catch (IOException e)
        {
            String msg = s_msgBundle.getMessage(
                             UploaderMsgID.PACKAGE_FILE_ACCESS_ERR, false);

            throw new PackageAccessException(prefixMsg(msg, m_name), e);
        }
        catch (NoSuchAlgorithmException e)
        {
            String msg = s_msgBundle.getMessage(
                             UploaderMsgID.INTERNAL_ERROR, false, new Object[]{ e.getMessage() } );

            throw new InternalException(prefixMsg(msg, m_name));
        }
    }

    /**
     * The close method should be called by the calling application
     *
     */
    public void close()
    {
        try
        {
            if (m_pkgStream != null)
            {
                m_pkgStream.close();
            }
        }
        catch (IOException e){}
    }

    /**
     * The getDigest method returns the digest of the underlying
     * Diagnostic Package file.
     *
     * @return  A String object representing the digest.
     */
    public String getDigest()
    {
        return m_digest;
    }

    /**
     * The getName method returns the name of the diagnostic package.
     *
     * @return  A String object
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * The getSize method returns the size of the diagnostic package.
     *
     * @return  A long value
     */
    public long getSize()
    {
        return m_size;
    }

    /**
     * Prefix error message with file name
     * @param    sMsg
     * @param    sFileName
     * @return    String
     */
    public static String prefixMsg(String sMsg, String sFileName)
    {
        // For example, prefixMsg("x", "/tmp/p.zip") gives "[FILE: /tmp/p.zip] - x".
        String msgPrefix = "[FILE: " + sFileName + "] - ";
        return msgPrefix + sMsg;
    }

    /**
     * The readChunk function allows the user to continuously read the file content.
     * The stream is first advanced by offset bytes from its current position.
     *
     * @param  offset     A long integer representing the number of bytes to skip.
     * @param  b          A byte array - the place where read data should be placed.
     *
     * @return  An integer - representing the actual number of bytes read.
     */
    public int readChunk(long offset, byte[] b)
                                 throws PackageAccessException, PackageModifiedException
    {
        return readChunk(offset, b, 0, b.length);
    }

    /**
     * The readChunk function allows the user to read in the underlying
     * diagnostic package file contents. The stream is first advanced
     * by offset bytes from its current position.
     *
     * @param offset  A long integer representing the number of bytes to skip.
     * @param b       A byte array - the place where read data should be placed.
     * @param off     An integer representing the offset in the byte array where
     *                we should begin the write operation.
     * @param len     An integer representing the number of bytes to read in.
     *
     * @return  An integer - representing the actual number of bytes read.
     */
    public int readChunk(long offset, byte[] b, int off, int len )
                                 throws PackageAccessException, PackageModifiedException
    {
        // Stays -1 only when read reports end of file.
        int nRead = -1;

        //  We will have to skip to the desired offset.
        //  All subsequent reads will follow up from this position.
        if(offset != 0)
        {
            long skipped = 0L;
            try
            {
                skipped = skip(offset);
                // -1 means the file ended before offset bytes were consumed, which is reported as
                // the package having changed since it was measured.
                if (skipped == -1)
                {
                    String msg = s_msgBundle.getMessage(
                                    UploaderMsgID.PACKAGE_MODIFIED_ERR, false );

                    throw new PackageModifiedException(prefixMsg(msg, m_name));
                }
            }
            catch (IOException e)
            {
                String msg = s_msgBundle.getMessage(
                                UploaderMsgID.PACKAGE_FILE_ACCESS_ERR, false );

                throw new PackageAccessException(prefixMsg(msg, m_name));
            }
        }

        try
        {
            // May return fewer than len bytes, or -1 at end of file; callers must use the returned
            // count.
            nRead = m_pkgStream.read(b, off, len);
        }
        catch (IOException e)
        {
            String msg = s_msgBundle.getMessage(
                            UploaderMsgID.PACKAGE_FILE_ACCESS_ERR, false );

            throw new PackageAccessException(prefixMsg(msg, m_name));
        }

        return nRead;
    }

    /**
     * The readChunk function allows the user to read in a chunk of data
     * from the current stream offset.
     *
     * @param  b     A byte array - the place where read data should be placed.
     *
     * @return  An integer - representing the actual number of bytes read.
     */
    public int readChunk(byte[] b)
                                 throws PackageAccessException, PackageModifiedException
    {
        // Offset 0 skips nothing and reads from the current position.
        return readChunk(0, b, 0,  b.length);
    }

    /**
     * The readChunk function allows the user to read in a chunk of data
     * from the current stream offset.
     *
     * @param b      A byte array - the place where read data should be placed.
     * @param off     An integer representing the offset in the byte array where
     *                we should begin the write operation.
     * @param len     An integer representing the number of bytes to read in.
     *
     * @return  An integer - representing the actual number of bytes read.
     */
    public int readChunk(byte[] b, int off, int len )
                                 throws PackageAccessException, PackageModifiedException
    {
        return readChunk(0, b, off,  len);
    }
    /**
     * The skip method advances the file input stream - m_pkgStream -
     * by reading and discarding the given number of bytes.
     *
     * @offset     The number of bytes to skip.
     *
     * @return     The number of bytes skipped, or -1 if fewer were available.
     */
    private long skip(long offset)
               throws IOException
    {
        if (s_logger.isDebugEnabled())
        {
            s_logger.debug(prefixMsg("Skipping " + offset + " bytes.",m_name));
        }

        // Skipping is done by reading and discarding. For offset 2500: two full reads of 1024
        // bytes, then one read of 452.
        int SKIP_BUFFER_SIZE = 1024;

        byte[] buffer = new byte[SKIP_BUFFER_SIZE];
        long iterations = offset/SKIP_BUFFER_SIZE;
        int byteRead = 0;
        long skipped = 0L;

        //  Read and discard whole buffers first.
        for (long i=0; i < iterations; i++)
        {
            // A short read is not retried here; the total is checked at the end.
            if ((byteRead = m_pkgStream.read(buffer)) == -1)
            {
                return -1;
            }

            skipped += byteRead;
        }

        //  Then read and discard the remaining bytes.
        if ((byteRead = m_pkgStream.read(buffer, 0, (int)(offset%SKIP_BUFFER_SIZE))) == -1)
        {
            return -1;
        }

        skipped += byteRead;
        // Any total other than offset yields -1.
        return skipped == offset ? skipped : -1;
    }

    /**
     * The toString method will return a simple String representation of
     * this DiagnosticPackage object.
     *
     * @return     A String - representing this DiagnosticPackage.
     */
    public String toString()
    {
        return new String("Name: "+m_name+", Size: "+m_size+", Digest: "+m_digest);
    }
}
