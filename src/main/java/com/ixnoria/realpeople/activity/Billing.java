/*
 * Replaces its whole view with one text view showing the unpaid-billing message. It offers no
 * further action and never changes the subscription flags in MainActivity.
 */
package com.ixnoria.realpeople.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ixnoria.realpeople.R;

/**
 * Stand-in for the subscription screen: the billing service is not rebuilt here, so it always
 * answers unpaid and never sets MainActivity.isSubscribed.
 */
public class Billing extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText(R.string.billing_unpaid);
        setContentView(message);
    }
}
