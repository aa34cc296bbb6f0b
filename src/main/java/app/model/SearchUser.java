package app.model;

/**
 * One user row of the people lists and the people search (GET user/user_list).
 */
public class SearchUser {
    public String id;
    public String firstName, lastName;
    public String username;
    public int followerCount;
    /** "1" private, "0" public (is_private). */
    public String privateAccount;
    public boolean blocked;
    /** "0" not following, "1" following, "2" requested (user_follow_status). */
    public String followStatus;

    public String getUsername() {
        return username;
    }

    public String getFullName() {
        return firstName + " " + lastName;
    }
}
