package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication, which is not rebuilt here: nobody signs in through it,
 * so there is no current user, and signing out leaves none.
 */
public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * Always null here, unlike Firebase after a sign-in.
     */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
