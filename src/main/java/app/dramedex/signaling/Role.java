/*
 * Role of a participant, parsed from a name with a fallback to the least privileged value.
 */
package app.dramedex.signaling;

public enum Role {
	admin, guest, viewer;

	Role() {}

	/**
	 * Matching ignores case, so "ADMIN" gives admin; any other name, including an empty one, gives
	 * viewer, and roleName must not be null.
	 */
	public static Role parse(String roleName) {
		if(roleName.equalsIgnoreCase(admin.name())) return admin;
		if(roleName.equalsIgnoreCase(guest.name())) return guest;
		return viewer;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
