/*
 * Audience choices, each carrying the text value sent for it.
 */
package app.listener;

public enum  Visibility {
    toPublic("public"),
    toGroup("group"),
    toFollowers("users");

    public final String value;

    Visibility(String value) {
        this.value = value;
    }
}
