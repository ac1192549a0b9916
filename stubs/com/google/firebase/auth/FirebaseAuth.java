// Stand-in for Firebase Authentication (a sign-in service, not rebuilt here): the signed-in user is
// the one that the system properties firebase.user.uid, .name, .email and .photo name; with no
// firebase.user.uid set, nobody is signed in.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        String uid = System.getProperty("firebase.user.uid");
        return uid == null ? null : new FirebaseUser(uid);
    }
}
