/*
 * Stand-in for the HTTPClient library, written for this project: the members that the project's
 * code calls, and what those need. It is not the library and contains none of its source.
 */
package HTTPClient;

/**
 * Holds the process-wide {@link AuthorizationPrompter} that connections ask for proxy credentials.
 */
public class DefaultAuthHandler
{
    private static AuthorizationPrompter s_prompter = null;

    private DefaultAuthHandler()
    {
    }

    /**
     * Sets the prompter used by every connection from now on.
     *
     * @param prompter the prompter, or null for none (a 407 is then returned to the caller)
     */
    public static synchronized void setAuthorizationPrompter(AuthorizationPrompter prompter)
    {
        // The library's setter returns the prompter it replaces; this stub's setter returns
        // nothing, so the earlier prompter cannot be read back from it.
        s_prompter = prompter;
    }

    /**
     * @return the prompter set last, or null
     */
    static synchronized AuthorizationPrompter getAuthorizationPrompter()
    {
        return s_prompter;
    }
}
