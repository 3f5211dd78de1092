/*
 * Stand-in for the HTTPClient library, written for this project: the members that the project's
 * code calls, and what those need. It is not the library and contains none of its source.
 */
package HTTPClient;

/**
 * Supplies a user name and password when a server asks for them. Installed with
 * {@link DefaultAuthHandler#setAuthorizationPrompter(AuthorizationPrompter)}; this stand-in asks
 * it only when a proxy answers 407 (Proxy Authentication Required).
 */
public interface AuthorizationPrompter
{
    /**
     * Returns the credentials for a challenge.
     *
     * @param info     the challenge (it carries nothing that callers read)
     * @param forProxy true if the challenge came from a proxy
     * @return the user name as name and the password as value, or null to give none
     */
    NVPair getUsernamePassword(AuthorizationInfo info, boolean forProxy);
}
