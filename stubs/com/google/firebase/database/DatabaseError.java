// Stand-in for the Firebase Realtime Database's read error; the in-memory stand-in (see
// FirebaseDatabase) cancels no read, so nothing makes one.
package com.google.firebase.database;

public class DatabaseError {
}
