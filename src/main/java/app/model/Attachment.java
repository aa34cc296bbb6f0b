/*
 * Plain holder for a file attachment's location, type, name and size.
 */
package app.model;

public class Attachment {
    public String url;
    public String mime;
    public String fileName;
    public String size;
}
