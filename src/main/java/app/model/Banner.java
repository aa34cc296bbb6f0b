/*
 * Plain holder for a banner's image, texts, link and count.
 */
package app.model;

public class Banner {
    public String id;
    public String imageUrl;
    public String title, body, footer;
    public String link;
    public int count;
}
