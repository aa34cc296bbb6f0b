/*
 * Plain holder for a contact's details and verified flag.
 */
package app.model;

public class Contact {
    public String name;
    public String phone;
    public String email;
    public String address;
    public String photo;
    public boolean verified;
}
