/*
 * Holds a titled link with an identifier and its URL.
 */
package app.model;

public class Link {
    public String id;
    public String title;
    public String url;

    public String getUrl() {
        return url;
    }
}
