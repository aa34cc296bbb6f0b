package app.model;

import app.util.UrlResolver;

public class TextHolder {
    public String text;
    public boolean enabled = false;
    public String hint;
    public String subtitle;

    /**
     * null safe
     */
    public String getAvatarUrl() {
        // Goes through getNonNullText, so resolveAvatarUrl never receives null.
        return UrlResolver.resolveAvatarUrl(getNonNullText());
    }

    /**
     * never fails if text is null
     */
    public String getNonNullText() {
        return (text == null) ? "" : text;
    }
}
