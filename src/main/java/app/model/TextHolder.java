package app.model;

import b.w.y;

public class TextHolder {
    public String text;
    public boolean enabled = false;
    public String hint;
    public String subtitle;

    /**
     * null safe
     */
    public String getTrimmedText() {
        // Goes through getNonNullText, so y.f never receives null.
        return y.f(getNonNullText());
    }

    /**
     * never fails if text is null
     */
    public String getNonNullText() {
        return (text == null) ? "" : text;
    }
}
