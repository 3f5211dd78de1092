/*
 * Stand-in for the HTTPClient library, written for this project: the members that the project's
 * code calls, and what those need. It is not the library and contains none of its source.
 */
package HTTPClient.http;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * URL stream handler for "http" URLs. The project builds its URLs with it only to split them into
 * host, port and file; requests go through {@link HTTPClient.HTTPConnection}. Opening such a URL
 * directly is handed to the JDK's own http handler.
 */
public class Handler extends URLStreamHandler
{
    /**
     * Creates the handler.
     */
    public Handler()
    {
    }

    /**
     * Opens the URL with the JDK's http handler.
     */
    protected URLConnection openConnection(URL url)
        throws IOException
    {
        // Opens the URL through the JDK's own http handler, unlike the library's handler, which
        // returns the library's own HttpURLConnection.
        return new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getFile()).openConnection();
    }

    /**
     * @return 80
     */
    protected int getDefaultPort()
    {
        return 80;
    }
}
