/*
 * Plain holder for a signed-in account's details.
 */
package app.model;

public class Account {
    public String id;
    public String avatar;
    public String name;
    public String token;
    public boolean active;

    public Boolean getActive() {
        return active;
    }

    /**
     * Unboxes the argument, so null throws NullPointerException.
     */
    public void setActive(Boolean active) {
        this.active = active;
    }
}
