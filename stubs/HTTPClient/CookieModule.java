/*
 * Stand-in for the HTTPClient library, written for this project: the members that the project's
 * code calls, and what those need. It is not the library and contains none of its source.
 */
package HTTPClient;

/**
 * Cookie handling. This stand-in neither stores nor sends cookies (the support server uses none),
 * so the only member is the policy setter the callers call.
 */
public class CookieModule
{
    private CookieModule()
    {
    }

    /**
     * Accepts a cookie policy handler. Callers pass null; since no cookies are handled at all, the
     * value is not used.
     *
     * @param handler the handler, ignored
     */
    public static void setCookiePolicyHandler(Object handler)
    {
    }
}
