/*
 * Holds three strings with no other behavior.
 */
package app.model;

public class Triple {
    public String first, second, third;
}
