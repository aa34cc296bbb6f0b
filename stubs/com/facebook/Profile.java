// Stand-in for the Facebook SDK's profile: what the Graph "me" request answers for the
// signed-in account, as the run or test gave it with setCurrentProfile.
package com.facebook;

public final class Profile {
    private static Profile current;
    private final String id, firstName, lastName, name, email;

    public Profile(String id, String firstName, String lastName, String name, String email) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
        this.name = name;
        this.email = email;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() { return id; }
    public String getFirstName() { return firstName; }
    public String getLastName() { return lastName; }
    public String getName() { return name; }
    public String getEmail() { return email; }
}
