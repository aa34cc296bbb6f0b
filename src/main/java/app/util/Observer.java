/*
 * Empty marker interface with no methods to implement.
 */
package app.util;

public interface Observer {
}
