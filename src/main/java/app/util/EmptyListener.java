/*
 * Declares no methods, so implementers have nothing to provide.
 */
package app.util;

public interface EmptyListener {
}
