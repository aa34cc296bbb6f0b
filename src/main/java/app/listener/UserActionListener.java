/*
 * Listener for a user action taken from a profile sheet, with extra arguments.
 */
package app.listener;

import app.live.ui.ProfileSheetFragment;
import app.model.Profile;

public interface UserActionListener {
    void onUserAction(ProfileSheetFragment sheet, Profile thisUser, Object... args);
}
