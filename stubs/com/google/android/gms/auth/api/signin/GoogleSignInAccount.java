// Stand-in for Google Sign-In's account (no Play services here): the account a run or a test
// gives GoogleSignIn.setAccount.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.io.Serializable;

/**
 * Unlike Play services' Parcelable account with no public constructor, this one is Serializable
 * and built directly.
 */
public class GoogleSignInAccount implements Serializable {
    private final String id, email, displayName, givenName, familyName, photoUrl;

    public GoogleSignInAccount(String id, String email, String displayName, String givenName, String familyName, String photoUrl) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
    }

    public String getId() { return id; }
    public String getEmail() { return email; }
    public String getDisplayName() { return displayName; }
    public String getGivenName() { return givenName; }
    public String getFamilyName() { return familyName; }
    public Uri getPhotoUrl() { return photoUrl == null ? null : Uri.parse(photoUrl); }
}
