package com.ixnoria.realpeople.activity;

import android.app.Activity;

/**
 * A screen of the larger app that the drawer and buttons open. It shows its label only.
 */
public class ViewArchitects extends Activity {
}
