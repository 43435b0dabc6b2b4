/*
 * Two static flags read by other screens. Both start false.
 */
package com.ixnoria.realpeople.activity;

import android.app.Activity;

/**
 * The home screen the other screens return to. It holds the subscription and ad switches that
 * they read.
 */
public class MainActivity extends Activity {
    public static boolean isSubscribed, adsDisabled;
}
