/*
 * Declares an empty callback type with no methods.
 */
package app.gift;

public interface GiftEventCallback {
}
