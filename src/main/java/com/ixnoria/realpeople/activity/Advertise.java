/*
 * A screen where a subscribed user writes an ad and posts it, with their stored contact details,
 * to a server as one form field holding a JSON array. On creation it sends unsubscribed users to
 * Billing, loads email, phone and country from the default preferences into static fields, and
 * shows a progress dialog that a timer hides. addPost builds the posted text and calls postAd,
 * which serializes it with buildJson and posts asynchronously. The response handlers hide the
 * dialog and show a toast, so they rely on showLoading having created progressDialog in onCreate.
 */
package com.ixnoria.realpeople.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ixnoria.realpeople.R;

import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Advertise extends Activity{

    /**
     * Both are bound in onCreate. contentInput is read by addPost and cleared after a successful
     * post.
     */
    EditText contentInput, emailInput;

/**
 * Only showLoading creates this dialog. The timer and both response handlers just hide it.
 */
ProgressDialog progressDialog;

    // Runs every timed task of this screen, and is cancelled with the screen in onDestroy.
    private final Timer timer = new Timer();

    /**
     * These are static, so every instance shares them, and each loadUserInfo call overwrites them.
     */
    public static String email ="";

    public static String phone ="";

    public void postAd(String content, String phone, String email, String country) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // The JSON is built from the arguments before loadUserInfo runs, so the reload below
        // changes only the static fields, not what is sent.
        params.put("renJSON", buildJson(content, phone, email, country));
        loadUserInfo();
        client.post("https://ads.example/apc/postad.php",params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // Hide Progress Dialog
                progressDialog.hide();


                // Only 404 and 500 produce a message. Any other failure just hides the dialog.
                if (statusCode == 404) {
                    Toast.makeText(getApplicationContext(), getString(R.string.Error1), Toast.LENGTH_LONG).show();
                }
                // When Http response code is '500'
                else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(), getString(R.string.Error2), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onSuccess(String content) {
// Hide Progress Dialog
                System.out.println(content);
                progressDialog.hide();
                Toast.makeText(getApplicationContext(), getString(R.string.PostSuccess), Toast.LENGTH_LONG).show();
                contentInput.setText("");
            }
        });
    }

    public void addPost(View v){
        if (!MainActivity.isSubscribed){
            startActivityForResult(new Intent(getApplicationContext(), Billing.class), 0);
        } else {

            String text = contentInput.getText().toString();

            loadUserInfo();
            String country = Login.userCountry;

            String postContent =  text+ email + " - " + phone + " - " + Login.userCountry;

            // The check is on the raw text, so input made only of spaces still gets posted.
            if (!contentInput.getText().toString().isEmpty()){
                postAd(postContent, phone, email, country);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.describeproperty), Toast.LENGTH_LONG).show();
            }

        }

    }

    /**
     * This refreshes the static email and phone fields and Login.userCountry from the default
     * preferences. Any missing key becomes "".
     */
    public void loadUserInfo(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        email = prefs.getString("Email", "");
        phone = prefs.getString("Phone", "");
        Login.userCountry = prefs.getString("Country", "");

    }

    /**
     * Returns a one-element JSON array such as
     * [{"content":"...","telephone":"...","email":"...","country":"..."}]. HashMap does not fix
     * the order of the keys.
     */
    public String buildJson(String content, String phone, String email, String country){

        GsonBuilder gson = new GsonBuilder();

        List<Map<String,String>> posts = new ArrayList<Map<String,String>>();
        Map<String,String> map= new HashMap<String,String>();
        map.put("content", content);
        map.put("telephone", phone);
        map.put("email", email);
        map.put("country", country);
        posts.add(map);
        return gson.create().toJson(posts);
    }

    public void callHomeActivity(View root) {
        Intent intent1 = getIntent();
        // Forwards the "sukey" extra received by this screen to MainActivity. If that extra is
        // absent, null is forwarded.
        String suid = intent1.getStringExtra("sukey");
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("sukey", suid);
        startActivityForResult(intent, 0);
    }

    public void cancelPost(View root) {
        callHomeActivity(root);
    }

    public void showLoading() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.LenderCheck));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The task first runs after 5000 ms and then every 15000 ms until onDestroy cancels the
        // timer. It hides the dialog through runOnUiThread because the timer runs on its own
        // thread.
        timer.schedule(new TimerTask() {
            public void run() {
                Advertise.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.hide();

                    }
                });
            }
        }, 5000, 15000);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.advertise);
        // onCreate still finishes setting up the screen after starting Billing.
        if (!MainActivity.isSubscribed){
            startActivityForResult(new Intent(getApplicationContext(), Billing.class), 0);
        }



        loadUserInfo();
        showLoading();
        contentInput = (EditText) findViewById(R.id.etContent);
        emailInput = (EditText) findViewById(R.id.etEmail);



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the repeating hide task so it no longer posts work to this destroyed screen.
        timer.cancel();
    }
}
