/*
 * Shows the sign-in text as its only view, with no input handling. The screens open it for Guest
 * users and after signing out.
 */
package com.ixnoria.realpeople.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixnoria.realpeople.R;

/**
 * Stand-in for the sign-in screen that Guests and signed-out users are sent to: the sign-in
 * service is not rebuilt here.
 */
public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText(R.string.sign_in_text);
        setContentView(message);
    }
}
