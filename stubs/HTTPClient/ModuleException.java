/*
 * Stand-in for the HTTPClient library, written for this project: the members that the project's
 * code calls, and what those need. It is not the library and contains none of its source.
 */
package HTTPClient;

/**
 * Thrown when a request cannot be completed for a reason other than an I/O error. This stand-in
 * reports all of its failures as IOException; the type exists because callers catch it.
 */
public class ModuleException extends Exception
{
}
