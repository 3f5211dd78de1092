/*
 * Stand-in for the HTTPClient library, written for this project: the members that the project's
 * code calls, and what those need. It is not the library and contains none of its source.
 */
package HTTPClient;

/**
 * An authentication challenge handed to an {@link AuthorizationPrompter}. Callers read nothing
 * from it, so it holds nothing.
 */
public class AuthorizationInfo
{
    /**
     * Creates the description of a challenge.
     */
    AuthorizationInfo()
    {
    }
}
