/*
 * Lists the social sign-in providers as three plain constants.
 */
package app.listener;

public enum SocialProvider {
    facebook,
    google,
    twitter
}
