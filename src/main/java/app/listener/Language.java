/*
 * Maps language constants to two-letter codes and back.
 */
package app.listener;

public enum Language {
    english("en"),
    indonesia("id"),
    arabic("ar"),
    french("fr"),
    german("de"),
    other("");

    public String code = "";

    Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static Language fromCode(String code) {
        // A switch on a null code throws NullPointerException. Any unlisted code is stored in the
        // single shared other constant, so that constant keeps only the latest one.
        switch (code) {
            case "en":
                return english;
            case "id":
                return indonesia;
            case "ar":
                return arabic;
            case "fr":
                return french;
            case "de":
                return german;
            default:
                other.code = code;
                return other;
        }
    }
}
