/*
 * Fills four text fields from the stored Name, Email, Phone and Country when the screen is
 * created. On save it writes them back to the default shared preferences and copies the country
 * into a static field. It then opens ViewReferrals, passing on the incoming sukey extra.
 */
package com.ixnoria.realpeople.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.ixnoria.realpeople.R;

/**
 * Settings screen: the user's Name, Email, Phone and Country, kept in the default preferences
 * that the other screens read.
 */
public class Login extends Activity {

    /**
     * Set only by saveDetails. It stays empty until then, even if a country was stored earlier.
     */
    public static String userCountry = "";

    EditText nameInput, emailInput, phoneInput, countryInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        nameInput = (EditText) findViewById(R.id.etName);
        emailInput = (EditText) findViewById(R.id.etEmail);
        phoneInput = (EditText) findViewById(R.id.etPhone);
        countryInput = (EditText) findViewById(R.id.etCountry);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        nameInput.setText(prefs.getString("Name", ""));
        emailInput.setText(prefs.getString("Email", ""));
        phoneInput.setText(prefs.getString("Phone", ""));
        countryInput.setText(prefs.getString("Country", ""));
    }

    /**
     * Stores the details and opens the referrals screen, which reads them on start. The screen
     * that opened this one has finished when it came from the drawer.
     */
    public void saveDetails(View view) {
        // The country is kept exactly as typed, with no change of case. The static copy is set
        // before the preferences are written.
        userCountry = countryInput.getText().toString();
        // commit writes synchronously, so ViewReferrals sees the new values when it starts right
        // after.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("Name", nameInput.getText().toString())
                .putString("Email", emailInput.getText().toString())
                .putString("Phone", phoneInput.getText().toString())
                .putString("Country", userCountry)
                .commit();
        Intent intent = new Intent(getApplicationContext(), ViewReferrals.class);
        // Passes on the sukey this screen received, which is null if none came.
        intent.putExtra("sukey", getIntent().getStringExtra("sukey"));
        startActivity(intent);
        // Finishes this screen so that back from ViewReferrals does not return to it.
        finish();
    }
}
