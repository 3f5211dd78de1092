/*
 * Stand-in for the HTTPClient library, written for this project: the members that the project's
 * code calls, and what those need. It is not the library and contains none of its source.
 */
package HTTPClient.https;

/**
 * URL stream handler for "https" URLs: the "http" handler with the https default port.
 */
public class Handler extends HTTPClient.http.Handler
{
    /**
     * @return 443
     */
    protected int getDefaultPort()
    {
        return 443;
    }
}
