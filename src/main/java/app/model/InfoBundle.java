/*
 * Plain key, value and label triple of strings.
 */
package app.model;

public class InfoBundle {
    public String key;
    public String value;
    public String label;
}
