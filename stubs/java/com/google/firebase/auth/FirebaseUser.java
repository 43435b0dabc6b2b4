package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication, which is not rebuilt here: a signed-in user.
 */
public class FirebaseUser {
}
