package com.google.android.gms.common;

/**
 * Stand-in for Google Play services, which are not rebuilt here: the result of a failed
 * connection.
 */
public class ConnectionResult {
}
