// Stand-in for Firebase Authentication's signed-in user; see FirebaseAuth.
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Read anew from system properties each call, not stored per user.
     */
    public String getDisplayName() {
        return System.getProperty("firebase.user.name");
    }

    public String getEmail() {
        return System.getProperty("firebase.user.email");
    }

    public Uri getPhotoUrl() {
        String photo = System.getProperty("firebase.user.photo");
        return photo == null ? null : Uri.parse(photo);
    }
}
