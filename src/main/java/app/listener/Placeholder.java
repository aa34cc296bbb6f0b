package app.listener;

import app.model.Profile;

/**
 * Told when a profile has been loaded or saved, so the screen showing it can refresh.
 */
public interface Placeholder {
    void onProfileLoaded(Profile profile, Object... args);
}
