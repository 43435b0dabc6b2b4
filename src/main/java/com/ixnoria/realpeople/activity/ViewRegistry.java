/*
 * Searches a registry: the search term is posted to the server, parseRegistryResponse stores the
 * returned rows in the local "messagesregistry" table, and loadRegistryList rebuilds the list on
 * screen from that table. Subscribed users can also post a text message, or pick a gallery image
 * that is scaled, held as Base64 in imageData and sent twice: as a form field, and as a multipart
 * upload whose returned file name becomes a chat message. Drawer items start other activities, and
 * this class is the listener for banner and interstitial ads. Each setContentView of the registry
 * layout must be followed by initViews, which rebinds the view fields.
 */
package com.ixnoria.realpeople.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.appodeal.ads.Appodeal;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.ixnoria.realpeople.R;

import common.nav.drawer.fragment.HomeFragment;
import common.nav.drawer.fragment.MainFragment;
import common.nav.drawer.fragment.MessagesFragment;
import common.nav.drawer.fragment.PricesFragment;
import common.nav.drawer.fragment.SettingsFragment;
import common.nav.drawer.image.CircleTransform;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Serves as the listener of both the banner view and the interstitial ad, so each ad callback
 * below fires for either kind; onAdLoaded tells them apart by the format label.
 */
public class ViewRegistry extends AppCompatActivity implements MaxAdViewAdListener, GoogleApiClient.OnConnectionFailedListener{
    /**
     * Bound from the layout only in loadBannerAd, so it stays null until that runs; the ad
     * callbacks test it for null before touching it.
     */
    private MaxAdView bannerAd;
    private FirebaseAuth auth;
    private FirebaseUser user;
    /**
     * Created in initViews; showSection posts its fragment replacement through it, so initViews
     * must have run before any section is shown.
     */
    private Handler postHandler;
    private Handler messageHandler;
    private TextView messageView;
    /**
     * Created by showLoadingDialog during onCreate and afterwards only hidden, never dismissed, so
     * searchProperties can show the same dialog again; searchProperties relies on onCreate having
     * created it.
     */
    ProgressDialog progressDialog;
    /**
     * Filled from default shared preferences by loadPreferences, with an empty string for a
     * missing key. A name equal to "Guest" routes contact, report, search and the other member
     * actions to showGuestDialog instead.
     */
    public static String userName="", userEmail="",userPhone="";
    /**
     * Set to this in onCreate; showGuestDialog and the Appodeal calls use it, so they need
     * onCreate to have run first.
     */
    Activity activity;
    Class nextActivity;
    /**
     * currentSection is used as a position into both the drawer menu and navTitles, so its values,
     * the ViewReferrals NAV_ constants, must stay within both. Both fields are static and outlive
     * this activity instance. adRequestCount is raised by scheduleAdRequests and stops at 100.
     */
    public static int currentSection = 1, adRequestCount;

    /**
     * Fragment tag that showSection uses both to look up an existing section and to add a new one.
     */
    public static String currentTag = "home";
    EditText searchField;
    /**
     * Replaced with a new map for each JSON element in parseRegistryResponse before that map is
     * inserted.
     */
    HashMap<String, String> registryRow;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private ExtendedFloatingActionButton addFab;
    private ExtendedFloatingActionButton voteFab;
    private ExtendedFloatingActionButton funFab;
    private ExtendedFloatingActionButton menuFab;
    private Toolbar toolbar;
    private String[] navTitles;
    private View headerView;
    private TextView headerName;
    private TextView headerWebsite;
    private ImageView headerBackground;
    private ImageView headerProfile;
    ImageView profileImage;
    /**
     * Base64 text of the chosen image, set by encodeBase64Image and cleared when the upload layout
     * opens; submitVendorRequest sends it as the doc1 form field.
     */
    private String imageData="";
    // Runs every timed task of this screen, and is cancelled with the screen in onDestroy.
    private final Timer timer = new Timer();
    /**
     * Static visibility flag: true after onRestart or onResume, false after onPause, onStop or
     * onDestroy. It gates the Glide loads of row images and the delayed banner reload.
     */
    public static boolean isVisible;
    Button uploadButton;

    private MaxInterstitialAd interstitialAd;
    /**
     * Copied from isVisible when an ad loads, and cleared on pause and stop.
     */
    private Boolean adShown=false;
    /**
     * Helper for the local "messagesregistry" table, emptied by searchProperties and filled by
     * parseRegistryResponse.
     */
    DatabaseHelper database = new DatabaseHelper(this);
    /**
     * Lets onBackPressed send the user back to the home section before leaving the activity.
     */
    private boolean returnToHomeEnabled = true;

    public ViewRegistry() {
    }


    /**
     * Shows a modal wait dialog and posts imageData as the form field doc1. Then, without waiting
     * for that reply, it hands the bitmap shown in profileImage to uploadImage. That step casts
     * the drawable to BitmapDrawable, so profileImage must hold an image set with setImageBitmap,
     * as onActivityResult does before it fills imageData.
     */
    private void submitVendorRequest() {
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage("Please Wait...");
        progress.show();
        progress.setCanceledOnTouchOutside(false);
        // Initial timeout of 0 ms, with Volley's default retry count and backoff multiplier.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        // The same endpoint also receives the multipart upload that uploadImage sends.
        Request<String> postRequest = new StringRequest(Request.Method.POST, "https://estates.example/apc/getvolley.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try
                        {
                            // The progress dialog is dismissed before parsing, so a malformed
                            // response still clears it. The exception shows Error2.
                            progress.dismiss();
                            Log.d("JSON", response);

                            JSONObject jsonObject = new JSONObject(response);

                            // getString also turns a JSON boolean into its text, so both
                            // {"error":"true"} and {"error":true} take this branch. A missing
                            // error or msg key throws, and the catch below shows the Error2 toast.
                            if(jsonObject.getString("error").equals("true"))
                            {
                                String message = jsonObject.getString("msg");

                                ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(ViewRegistry.this, R.style.MyDialogTheme);
                                AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
                                builder.setTitle("Vendor Detail");
                                builder.setCancelable(false);
                                builder.setMessage(message);
                                builder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });

                                builder.show();

                            }
                            else
                            {
                                String message = jsonObject.getString("msg");

                                ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(ViewRegistry.this, R.style.MyDialogTheme);
                                AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
                                builder.setTitle("Registration");
                                builder.setCancelable(false);
                                builder.setMessage(message);
                                // Pressing OK leaves the upload layout: the registry layout is
                                // inflated again and initViews rebinds every view field to it.
                                // initViews has to follow setContentView, or the fields keep
                                // pointing at the old views.
                                builder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        setContentView(R.layout.activity_registry);
                                        initViews();
                                        // the class of this dialog listener
                                        nextActivity = getClass();
                                    }
                                });

                                builder.show();
                            }
                        }
                        catch(Exception ex)
                        {
                            Log.d("Tag", "" + ex.getMessage());
                            Toast.makeText(getApplicationContext(), R.string.Error2, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The wait dialog is closed for every error. NoConnectionError is a
                        // subclass of Volley's NetworkError, so it is tested first to get the
                        // time-out dialog. An error of a type not listed here shows no message.
                        progress.dismiss();
                        if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
                            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(ViewRegistry.this, R.style.MyDialogTheme);
                            AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
                            builder.setTitle("No connection");
                            builder.setMessage(" Connection time out error please try again ");
                            builder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

                            builder.show();
                            return;

                        }  else if (error instanceof AuthFailureError) {
                            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(ViewRegistry.this, R.style.MyDialogTheme);
                            AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
                            builder.setTitle("Connection Error");
                            builder.setMessage(" Authentication failure connection error please try again ");
                            builder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

                            builder.show();
                            return;
                        } else if (error instanceof ServerError) {
                            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(ViewRegistry.this, R.style.MyDialogTheme);
                            AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
                            builder.setTitle("Connection Error");
                            builder.setMessage("Connection error please try again");
                            builder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

                            builder.show();
                            return;
                        } else if (error instanceof NetworkError) {
                            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(ViewRegistry.this, R.style.MyDialogTheme);
                            AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
                            builder.setTitle("Connection Error");
                            builder.setMessage("Network connection error please try again");
                            builder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

                            builder.show();

                            return;
                        } else if (error instanceof ParseError) {
                            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(ViewRegistry.this, R.style.MyDialogTheme);
                            AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
                            builder.setTitle("Error");
                            builder.setMessage("Parse error");
                            builder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

                            builder.show();

                            return;
                        }

                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("doc1", imageData);
                return params;
            }};
//Adding the string request to the queue
        RequestQueue requestQueue= Volley.newRequestQueue(this);

        postRequest.setRetryPolicy(policy);

        requestQueue.add(postRequest);
        profileImage.invalidate();
        // Reads back the bitmap that onActivityResult placed in the view, the same image whose
        // Base64 form was just queued.
        BitmapDrawable drawable = (BitmapDrawable) profileImage.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        uploadImage(bitmap);
    }

    //USE BUILD IN SMS APP
    public static String getDefaultSmsPackageName(Context context) {
        // Returns null when no SMS app is found. From KitKat on, the system is asked for its
        // default SMS package; earlier versions take the first activity that queryIntentActivities
        // lists for the mms-sms type.
        String smsPackage = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            smsPackage = Telephony.Sms.getDefaultSmsPackage(context);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setType("vnd.android-dir/mms-sms");
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

            if ((activities != null) && (!activities.isEmpty())) {
                smsPackage = activities.get(0).activityInfo.packageName;
            }
        }
        return smsPackage;
    }





    /**
     * Apart from NAV_HOME and the default, each section also starts another activity for result.
     * The returned fragment is only what gets placed in the frame.
     */
    private Fragment createSectionFragment() {


        // Reads the static currentSection and is called only from the runnable that showSection
        // posts. Most sections also start an activity for result with request code 0, which has no
        // case in onActivityResult, so that result is ignored.
        switch (currentSection) {

            case ViewReferrals.NAV_HOME:
                return new HomeFragment();

            case ViewReferrals.NAV_PROPERTY_PRICES:
                startActivityForResult(new Intent(getApplicationContext(), ViewPrices.class), 0);
                return new PricesFragment();

            case ViewReferrals.NAV_MY_REFERENCES:
            // Both sections open MainActivity and place a MainFragment in the frame.
            case ViewReferrals.NAV_PROPERTY_DATABASE:
                startActivityForResult(new Intent(getApplicationContext(), MainActivity.class), 0);
                return new MainFragment();

            case ViewReferrals.NAV_MESSAGES:
                startActivityForResult(new Intent(getApplicationContext(), MyMessages.class), 0);
                return new MessagesFragment();

            case ViewReferrals.NAV_SETTINGS:

                startActivityForResult(new Intent(getApplicationContext(), Login.class), 0);
                return new SettingsFragment();

            case ViewReferrals.NAV_LEGACY:
                startActivityForResult(new Intent(getApplicationContext(), Advertise.class), 0);
                return new MessagesFragment();

            case ViewReferrals.NAV_RATING:

                Intent browserIntent3 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixnoria.realpeople"));
                startActivity(browserIntent3);

            case ViewReferrals.NAV_BUSINESS:
                startActivityForResult(new Intent(getApplicationContext(), Business.class), 0);
                return new MessagesFragment();

            default:
                return new HomeFragment();
        }
    }

    /**
     * Looks the view up again on each call and loads it with this class as listener; the delayed
     * retry in onAdLoadFailed calls it again.
     */
    private void loadBannerAd() {
        // Set the listener
        bannerAd=(MaxAdView)findViewById(R.id.applovin_ad_view);
        bannerAd.setListener(this);
        // Load the ad
        bannerAd.loadAd();
    }

    /**
     * Creates a new interstitial, replacing any earlier one in the field, and starts loading it;
     * the result comes back through the same callbacks as the banner.
     */
    private void loadInterstitialAd() {
        interstitialAd= new MaxInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID",this);
        // Set the listener
        interstitialAd.setListener(this);
        // Load the ad
        interstitialAd.loadAd();
    }

    /**
     * Marks the drawer item and title for currentSection, then either reuses a fragment already
     * tagged with currentTag or posts a replacement. The reuse path returns before
     * invalidateOptionsMenu, so the options menu is rebuilt only when a new fragment is created.
     * onBackPressed uses this to return to home.
     */
    private void showSection() {

        // update selected item and title, then close the drawer
        checkCurrentMenuItem();
        setActionBarTitle();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTag);
        if (fragment != null) {
            //return to the section already created instead of recreating it
            drawerLayout.closeDrawers();
            updateFabs();
            return;
        }
        else {
            //create the new section
            Runnable pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    // update the main content by replacing fragments
                    Fragment fragment = createSectionFragment();
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,
                            android.R.anim.fade_out);
                    fragmentTransaction.replace(R.id.frame, fragment, currentTag);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            };
            // The transaction runs later on postHandler, after this method has already updated the
            // buttons and closed the drawer; commitAllowingStateLoss lets it commit even if the
            // state has been saved by then.
            postHandler.post(pendingRunnable);
            updateFabs();
            drawerLayout.closeDrawers();
        }
        invalidateOptionsMenu();
    }




    /**
     * Sets fixed header texts and loads the same remote icon twice with Glide: once as the
     * cross-faded header background and once as the circular profile image. Each builder call is
     * made on the request object before into() starts the load, and both loads cache every form on
     * disk.
     */
    private void populateHeader() {
        headerName.setText("PROPERTY CLUB");
        headerWebsite.setText("www.estates.example/app");
        DrawableTypeRequest< String > urls;
        urls = Glide.with(getApplicationContext())
                .load("https://estates.example/apc/images/iconhouse.png");
        urls.crossFade();
        urls.diskCacheStrategy(DiskCacheStrategy.ALL);
        urls.into(headerBackground);
        urls = Glide.with(getApplicationContext())
                .load("https://estates.example/apc/images/iconhouse.png");
        urls.crossFade();
        // A half-size version loads first and shows until the full image is ready.
        urls.thumbnail(0.5f);
        urls.bitmapTransform(new CircleTransform(this));
        urls.diskCacheStrategy(DiskCacheStrategy.ALL);
        urls.into(headerProfile);
        // The navigation menu must have an item at the NAV_MESSAGES position.
        navigationView.getMenu().getItem(ViewReferrals.NAV_MESSAGES).setActionView(R.layout.menu_dot);
    }
    /**
     * Offers only the gallery and cancel. Choosing the gallery starts the picker with request code
     * 2, which onActivityResult decodes into profileImage and imageData.
     */
    private void showImagePicker() {

        final CharSequence[] options = {getString(R.string.choose_from_gallery),getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyFB);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (!options[item].equals(getString(R.string.take_photo))) {
                    if (options[item].equals(getString(R.string.choose_from_gallery))) {
                        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(pickPhoto, 2);
                    }
                    else if (options[item].equals(getString(R.string.cancel))) {
                        dialog.dismiss();
                    }
                }

            }
        });
        builder.show();
    }
    private void checkCurrentMenuItem() {
        // currentSection is used as a menu position, not an item id, so the menu order must match
        // the NAV_ constants.
        navigationView.getMenu().getItem(currentSection).setChecked(true);
    }
    private void setActionBarTitle() {
        // The title array is indexed the same way as the drawer menu.
        getSupportActionBar().setTitle(navTitles[currentSection]);
    }

    private void setupNavigation() {
        // Most items show an interstitial, start their activity, close the drawer and finish this
        // activity, returning at once. The rating item opens the store page and keeps this
        // activity. Home sets the section and starts MainActivity without finishing; home and
        // unknown ids both go on to the check marking below.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();

                switch (id) {
                    case R.id.nav_mortgageproviders:
                        showInterstitialAd();
                        startActivity(new Intent(ViewRegistry.this, ViewMortgageProviders.class));
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.business:
                        showInterstitialAd();
                        startActivity(new Intent(ViewRegistry.this, Business.class));
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.messages:
                        showInterstitialAd();
                        startActivity(new Intent(ViewRegistry.this, MyMessages.class));
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.nav_lawyers:
                        showInterstitialAd();
                        startActivity(new Intent(ViewRegistry.this, ViewLawyers.class));
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.nav_courtcases:
                        showInterstitialAd();
                        startActivity(new Intent(ViewRegistry.this, ViewCourtCases.class));
                        drawerLayout.closeDrawers();
                        finish();
                        return true;

                    case R.id.nav_valuers:
                        showInterstitialAd();
                        startActivity(new Intent(ViewRegistry.this, ViewValuers.class));
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.nav_clients:
                        showInterstitialAd();
                        startActivity(new Intent(ViewRegistry.this, ViewClients.class));
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.nav_legaldocuments:
                        showInterstitialAd();
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://estates.example/docs/"));
                        startActivity(browserIntent);
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.nav_world:
                        showInterstitialAd();
                        startActivity(new Intent(ViewRegistry.this, ViewWorld.class));
                        drawerLayout.closeDrawers();
                        finish();
                        return true;

                    case R.id.nav_jobs:
                        showInterstitialAd();
                        startActivity(new Intent(ViewRegistry.this, ViewJobs.class));
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.nav_architects:
                        showInterstitialAd();
                        startActivity(new Intent(ViewRegistry.this, ViewArchitects.class));
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.rating:
                        Intent browserIntent3 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixnoria.realpeople"));
                        startActivity(browserIntent3);
                        return true;
                    case R.id.nav_property_database:
                        showInterstitialAd();
                        startActivity(new Intent(ViewRegistry.this, ViewReferrals.class));
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.nav_myreferences:
                        showInterstitialAd();
                        startActivity(new Intent(ViewRegistry.this, ViewMyReferences.class));
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.advertise:
                        showInterstitialAd();
                        startActivity(new Intent(ViewRegistry.this, Advertise.class));
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.nav_settings:
                        showInterstitialAd();
                        startActivity(new Intent(ViewRegistry.this, Login.class));
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.nav_propertyprices:
                        showInterstitialAd();
                        startActivity(new Intent(ViewRegistry.this, ViewPrices.class));
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.nav_home:
                        showInterstitialAd();
                        currentSection = ViewReferrals.NAV_HOME;
                        currentTag="home";
                        startActivity(new Intent(ViewRegistry.this, MainActivity.class));
                        drawerLayout.closeDrawers();
                       break;
                    case R.id.nav_registry:
                        showInterstitialAd();
                        startActivity(new Intent(ViewRegistry.this, ViewRegistry.class));
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    default:
                        currentSection = ViewReferrals.NAV_HOME;
                }

                // Only home and unmatched ids get here. Whatever the toggle does, the item ends up
                // checked.
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }
                item.setChecked(true);

                return true;
            }
        });
        // Ties the toolbar's drawer icon to the drawer layout; syncState makes the icon match
        // whether the drawer is open right now.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer, R.string.closeDrawer) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }
    private void updateFabs() {
        // Only the home section shows the group-link button.
        if (currentSection == ViewReferrals.NAV_HOME) {
            addFab.show();
        } else {
            addFab.hide();
        }
    }

    /**
     * Posts the bitmap as a PNG multipart part named image. Right after queueing, it returns the
     * screen to the registry layout and rebinds its views, so the reply is handled while the
     * registry layout is shown. A reply carrying message and file_name toasts the message and
     * passes the file name on as a chat message.
     */
    private void uploadImage(final Bitmap bitmap) {

        ImageUploadRequest volleyMultipartRequest = new ImageUploadRequest(Request.Method.POST, "https://estates.example/apc/getvolley.php",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {

                            // The response must contain "message" and "file_name". A JSON parse
                            // failure or a missing key is caught, logged and shows Error2.
                            JSONObject obj = new JSONObject(new String(response.data));
                            Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                            String imagename = obj.getString("file_name");

                            sendImageMessage(imagename);


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), R.string.Error2, Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        Log.e("GotError", "" + error.getMessage());
                    }
                }) {

            @Override
            protected Map<String, ImageUploadRequest.ImagePart> getMultipartParams() {
                Map<String, ImageUploadRequest.ImagePart> params = new HashMap<>();
                // The part's file name is the clock time in milliseconds, read when the request
                // builds its body; a value of 1234 gives "1234.png".
                long imagename = System.currentTimeMillis();
                params.put("image", new ImageUploadRequest.ImagePart(imagename + ".png", bitmapToPng(bitmap)));
                return params;
            }
        };

        Volley.newRequestQueue(this).add(volleyMultipartRequest);
        setContentView(R.layout.activity_registry);
        initViews();

    }

    /**
     * Posts one image chat message as the renJSON form field. The JSON is built from the static
     * user fields and Login.userCountry as they stand before loadPreferences runs on the next
     * step, so it carries the values from the last load.
     */
    public void sendImageMessage(final String filename){
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        params.put("renJSON", buildImageMessageJson(filename));
        loadPreferences();

        client.post("https://estates.example/apc/sendchatb.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                System.out.println(response);
                Toast.makeText(getApplicationContext(), R.string.SendSuccess, Toast.LENGTH_LONG).show();

            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {

                // Only a 500 status gets a message; other failures are silent.
                if(statusCode == 500){
                    Toast.makeText(getApplicationContext(), R.string.Error2, Toast.LENGTH_LONG).show();
                }

            }

        });
    }


    /**
     * Reports a registry message: myvote carries the message text and myvoter the reporting user's
     * email. Success is only printed.
     */
    public void sendReport(final String myvote, final String voter){
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        params.put("renJSON", buildReportJson(myvote,voter));
        loadPreferences();

        client.post("https://estates.example/apc/report.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                System.out.println(response);

            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {

                if(statusCode == 500){
                    Toast.makeText(getApplicationContext(), R.string.Error2, Toast.LENGTH_LONG).show();
                }

            }

        });
    }

    /**
     * Rebuilds linearLayout3 from every row of the local table, posted on a new Handler so it runs
     * after the current message. For each row it adds a text view and an image view per column,
     * styled by column position, then a bar of contact, references and report buttons, and finally
     * a "-" entry. An empty table leaves just that entry.
     */
    private void loadRegistryList(){
        messageHandler = new Handler();
        Runnable pending = new Runnable() {
            ImageView imageView ;
            @Override
            public void run() {
                DatabaseHelper crudOperations = new DatabaseHelper(ViewRegistry.this);

                Cursor allRowsCursor = crudOperations.getAllRecords("messagesregistry");

                int rowStartIndex =0;
                // Column 0 is read as the phone, column 4 as an image URL and column 6 as the
                // message text, so the table needs at least seven columns.
                int rowEndIndex = allRowsCursor.getCount();
                int rowIncrementBy = 1;
                int colStartIndex =0;
                int colEndIndex = allRowsCursor.getColumnCount();
                int colIncrementBy = 1;
                allRowsCursor.moveToFirst();
                TextView t;
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout3);
                // Clears the list from an earlier search before adding rows.
                if(linearLayout.getChildCount() > 0)
                    linearLayout.removeAllViews();
                for (int rowIndex = rowStartIndex; rowIndex < rowEndIndex; rowIndex+=rowIncrementBy) {
                    for (int colIndex = colStartIndex; colIndex < colEndIndex; colIndex+=colIncrementBy) {
                        t=new TextView(ViewRegistry.this);
                        t.setGravity(8);
                        // Every column also adds an image view, but only column 4 loads anything
                        // into it.
                        imageView = new ImageView(ViewRegistry.this);

                        switch (colIndex) {


                            case 0:
                                t.setTextSize(10);
                                t.setVisibility(View.VISIBLE);
                                t.setPadding(5, 10, 5, 10);
                                t.setGravity(Gravity.CENTER);
                                t.setText(allRowsCursor.getString(colIndex));
                                break;
                            case 1:

                                //record hidden recipient
                                t.setTextSize(0);
                                // INVISIBLE hides the recipient text but keeps its space in the
                                // layout.
                                t.setVisibility(View.INVISIBLE);

                                t.setText(getString(R.string.MessageTo) + allRowsCursor.getString(colIndex));
                                t.setBackgroundResource(android.R.color.holo_blue_bright);
                                t.setGravity(Gravity.CENTER);


                                break;
                            case 2:

                                t.setTextSize(5);
                                t.setVisibility(View.VISIBLE);

                                t.setGravity(Gravity.CENTER);
                                t.setText(allRowsCursor.getString(colIndex));

                                break;

                            case 3:

                                t.setTextSize(11);
                                t.setVisibility(View.VISIBLE);
                                t.setGravity(Gravity.CENTER);

                                t.setPadding(5, 5, 5, 5);
                                t.setBackgroundResource(R.drawable.bubble);
                                t.setText(allRowsCursor.getString(colIndex));
                                break;

                            case 4:
                                String fileurl  = allRowsCursor.getString(colIndex);
                                // Row images load only while the activity is flagged visible;
                                // otherwise the image view stays empty.
                                if (isVisible) {
                                    DrawableTypeRequest< String > urls;
                                    urls = Glide.with(getApplicationContext())
                                            .load(fileurl);
                                    urls.crossFade();
                                    urls.diskCacheStrategy(DiskCacheStrategy.ALL);
                                    urls.into(imageView);
                                }

                                break;

                            default:
                                t.setTextSize(1);
                                t.setVisibility(View.INVISIBLE);
                                t.setGravity(Gravity.CENTER);


                                break;
                        }
                        t.setFocusable(true);
                        t.setFocusableInTouchMode(true);
                        t.requestFocus();
                        linearLayout.addView(t);
                        linearLayout.addView(imageView);
                    }
                    // Captured per row for the button listeners below, before the cursor moves on.
                    final String phone = allRowsCursor.getString(0);
                    final String message = allRowsCursor.getString(6);
                    loadPreferences();

                    LinearLayout nestedLinearLayout = new LinearLayout(ViewRegistry.this);
                    nestedLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    nestedLinearLayout.setId(rowIndex);
                    LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


                    final Button contactButton = new Button(ViewRegistry.this);
                    contactButton.setId(rowIndex);
                    contactButton.setText(getString(R.string.contact));
                    contactButton.setBackgroundResource(R.drawable.rounded_corners);
                    contactButton.setLayoutParams(lpView);
                    contactButton.setTextSize(7);

                    final Button reportButton = new Button(ViewRegistry.this);
                    reportButton.setId(rowIndex);
                    reportButton.setText(getString(R.string.report));
                    reportButton.setBackgroundResource(R.drawable.rounded_cornersred);
                    reportButton.setLayoutParams(lpView);
                    reportButton.setTextSize(7);

                    final Button referencesButton = new Button(ViewRegistry.this);
                    referencesButton.setId(rowIndex);
                    referencesButton.setText(getString(R.string.viewreferences));
                    referencesButton.setBackgroundResource(R.drawable.rounded_cornersgreen);
                    referencesButton.setLayoutParams(lpView);
                    referencesButton.setTextSize(7);


                    nestedLinearLayout.addView(contactButton);
                    nestedLinearLayout.addView(referencesButton);
                    nestedLinearLayout.addView(reportButton);

                    linearLayout.addView(nestedLinearLayout);

                    contactButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                                loadPreferences();
                                // A guest gets the sign-in dialog instead. Otherwise the last four
                                // characters of the phone decide the path. For "12345678" they are
                                // "5678", which is numeric, so an SMS to "+12345678" opens in the
                                // default SMS app if there is one. A phone of four or fewer
                                // characters leaves nos empty, which isNumeric rejects, so
                                // MyMessages opens with the phone as both extras.
                                if (userName.equals("Guest")) {
                                    showGuestDialog();
                                } else {
                                    int startIndex = -4;
                                    String nos = "";
                                    if (phone.length() > 4) {
                                        nos = phone.substring(phone.length() + startIndex);
                                    }
                                    if (isNumeric(nos)) {

                                        String posttext = getString(R.string.refer_text);
                                        if (getDefaultSmsPackageName(ViewRegistry.this) != null) {
                                            Uri uri = Uri.parse("smsto:" + "+" + phone);
                                            Intent smsIntent = new Intent(Intent.ACTION_VIEW, uri);
                                            smsIntent.putExtra("address", "+" + phone);
                                            smsIntent.putExtra("sms_body", posttext);
                                            smsIntent.setType("vnd.android-dir/mms-sms");
                                            startActivity(smsIntent);
                                        } else {
                                            final Intent intent = new Intent(getApplicationContext(), MyMessages.class);
                                            intent.putExtra("mylenderemail", phone);
                                            intent.putExtra("mylender", phone);
                                            startActivityForResult(intent, 0);
                                        }

                                    } else {
                                        final Intent intent = new Intent(getApplicationContext(), MyMessages.class);
                                        intent.putExtra("mylenderemail", phone);
                                        intent.putExtra("mylender", phone);
                                        startActivityForResult(intent, 0);
                                    }
                                }
                        }});

                    reportButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Uses userName as last loaded, without reloading. After a non-guest
                            // report, the button text changes and the button is disabled, so each
                            // row can be reported once per list build.
                            if (userName.equals("Guest")) {
                                showGuestDialog();
                            } else {
                                sendReport(message,userEmail);
                                reportButton.setText(R.string.ReportSuccess);
                                Toast.makeText(getApplicationContext(), "Your report will be reviewed and acted upon promptly.", Toast.LENGTH_LONG).show();
                                reportButton.setEnabled(false);
                            }

                        }});
                    referencesButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Opens the references screen for this row's phone, with no guest
                            // check.
                            final Intent intent = new Intent(getApplicationContext(), ViewRealtorReferences.class);
                            intent.putExtra("mylenderemail", phone);
                            intent.putExtra("mylender", phone);
                            startActivityForResult(intent, 0);

                        }});

                    // Advances to the next row; moveToFirst above placed the cursor on row 0.
                    allRowsCursor.moveToNext();


                }

                t=new TextView(ViewRegistry.this);

                t.setTextSize(32);
                t.setVisibility(View.VISIBLE);
                t.setPadding(5, 5, 5, 5);
                t.setBackgroundResource(R.drawable.bubble);
                t.setText("-");
                t.setFocusable(true);
                t.setFocusableInTouchMode(true);
                t.requestFocus();
                linearLayout.addView(t);
                // The cursor and its helper are closed once the list is built; the listeners hold
                // only the copied strings.
                allRowsCursor.close();
                crudOperations.close();

            }

        } ;
        messageHandler.post(pending);
    }



    /**
     * Binds every view field to the current layout and wires the floating buttons and the drawer,
     * so it must run after each setContentView of the registry layout. On every call it also opens
     * the drawer and schedules another one-shot close on the shared timer.
     */
    public void initViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        searchField = (EditText) findViewById(R.id.etContent);
        postHandler = new Handler();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(Gravity.START);
        // The task fires once after 2000 ms. Its 300000000 ms period is about 83 hours, so in
        // practice it runs once. UI calls are moved to the main thread through runOnUiThread.
        timer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                            drawerLayout.closeDrawers();
                        }

                    }
                });

            }
        }, 2000, 300000000);

        navigationView = (NavigationView) findViewById(R.id.nav_view);

        addFab = (ExtendedFloatingActionButton) findViewById(R.id.fab);
        voteFab = (ExtendedFloatingActionButton) findViewById(R.id.fabvote);
        funFab = (ExtendedFloatingActionButton) findViewById(R.id.fabfun);
        menuFab = (ExtendedFloatingActionButton) findViewById(R.id.fabmenu);

        // At the start only the message button shows; updateFabs later shows or hides the
        // group-link button by section.
        addFab.setVisibility(View.INVISIBLE);
        voteFab.setVisibility(View.INVISIBLE);
        funFab.setVisibility(View.VISIBLE);
        headerView = navigationView.getHeaderView(0);
        headerName = (TextView) headerView.findViewById(R.id.name);
        headerWebsite = (TextView) headerView.findViewById(R.id.website);
        headerBackground = (ImageView) headerView.findViewById(R.id.img_header_bg);
        headerProfile = (ImageView) headerView.findViewById(R.id.img_profile);
        navTitles = getResources().getStringArray(R.array.nav_item_activity_titles);


        //BEGIN FUN BUTTON
        funFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Non-subscribers go to Billing. Subscribers get a dialog: OK posts the typed text
                // as a message, and the neutral button starts an image upload.
                if (MainActivity.isSubscribed) {
                    //ADD REFERENCE
                    AlertDialog.Builder builder = new AlertDialog.Builder(ViewRegistry.this, R.style.MyFB);
                    builder.setTitle(R.string.add_reference_number);

                    builder.setMessage(R.string.add_reference_number);

                    final EditText input = new EditText(ViewRegistry.this);

                    builder.setView(input);
                    builder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            final String foundprop = input.getText().toString();
                            loadPreferences();

                            // Login.userCountry serves as both the recipient address and the
                            // recipient name.
                            final String tox = Login.userCountry;

                            final String fromx = userEmail;
                            final String toname = Login.userCountry;
                            final String fromname = userName;
                            if (!input.getText().toString().isEmpty()) {
                                // The same shape that buildImageMessageJson produces for image
                                // messages.
                                sendChatMessage(foundprop, tox, fromx, toname, fromname, "apc_x_registry");
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.EnterMessage), Toast.LENGTH_LONG).show();
                            }


                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

                    builder.setNeutralButton(getString(R.string.upload_image), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            String[] storagePermissions =
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                            String[] cameraPermission =
                                    new String[]{Manifest.permission.CAMERA};
                            if (!EasyPermissions.hasPermissions(ViewRegistry.this, storagePermissions) ||
                                    !EasyPermissions.hasPermissions(ViewRegistry.this, cameraPermission)) {
                                // One request for both: a second one made while the first is
                                // pending would be refused.
                                EasyPermissions.requestPermissions(ViewRegistry.this, "Access for storage",
                                        101, Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

                            } else {

                                // Swapping to the upload layout detaches the drawer and button
                                // views bound by initViews. uploadImage and the success dialog of
                                // submitVendorRequest restore the registry layout and call
                                // initViews again.
                                setContentView(R.layout.uploadphoto);
                                imageData = "";
                                profileImage = (ImageView) findViewById(R.id.IdProf);
                                uploadButton = (Button) findViewById(R.id.UploadBtn);
                                profileImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showImagePicker();
                                    }
                                });
                                uploadButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        submitIfImageSelected();
                                    }
                                });
                                showImagePicker();
                            }
                        }
                    });

                    builder.show();
                } else {
                    final Intent intent = new Intent(getApplicationContext(), Billing.class);
                    startActivityForResult(intent,0);
                }
            }
        });

        //BEGIN ADD PROPERTY
        voteFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPreferences();

                // Guests get the sign-in dialog; other users open Advertise.
                if (userName.equals("Guest")) {
                    showGuestDialog();
                } else {
                    final Intent intent = new Intent(getApplicationContext(), Advertise.class);
                    startActivityForResult(intent, 0);
                }

            }
        });

        menuFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks the drawer up again before opening it, so the button opens the drawer of
                // the current layout.
                drawerLayout =(DrawerLayout) findViewById(R.id.drawer_layout) ;
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        //WHATSAPP GROUP BUTTON
        addFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadPreferences();

                if (userName.equals("Guest")) {
                    showGuestDialog();
                } else {
                    openWhatsappGroup();
                }
            }
        });

        // Both calls need navigationView and the header fields bound above.
        populateHeader();
        setupNavigation();
    }

    /**
     * Serialises a one-element JSON array holding one object. For ("flat", "kenya") it gives
     * [{"property":"flat","country":"kenya"}], with the key order taken from HashMap iteration.
     */
    public String buildSearchJson(String myproperty,String mycountry){
        ArrayList<HashMap<String, String>> postsList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> details = new HashMap<String, String>();
        details.put("property", myproperty);
        details.put("country", mycountry);
        postsList.add(details);
        String json = new GsonBuilder().create().toJson(postsList);
        return json;
    }

    /**
     * Same one-element array shape, with the keys myvote and myvoter.
     */
    public String buildReportJson(String myvote, String voter){
        ArrayList<HashMap<String, String>> postsList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> details = new HashMap<String, String>();
        details.put("myvote", myvote);
        details.put("myvoter", voter);
        postsList.add(details);
        String json = new GsonBuilder().create().toJson(postsList);
        return json;
    }

    /**
     * One-element array with the six message keys, the form the chat endpoint receives in renJSON.
     */
    public String buildMessageJson(String mymessage, String tox, String fromx, String toname, String fromname, String mytable){
        ArrayList<HashMap<String, String>> postsList = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> details = new HashMap<String, String>();
        details.put("message", mymessage);
        details.put("tox", tox);
        details.put("fromx", fromx);
        details.put("toname", toname);
        details.put("fromname", fromname);
        details.put("mytable", mytable);
        postsList.add(details);
        String json = new GsonBuilder().create().toJson(postsList);
        return json;
    }

    /**
     * Builds the message array for an uploaded file. message and image both hold the images folder
     * prefix plus the file name, and sender and recipient come from the static user fields and
     * Login.userCountry.
     */
    public String buildImageMessageJson(final String imagename){
        ArrayList<HashMap<String, String>> postsList = new ArrayList<HashMap<String, String>>();
        final String fileurl = "https://estates.example/apc/imagesclients/" + imagename;
        HashMap<String, String> details = new HashMap<String, String>();
        details.put("message", fileurl);
        details.put("tox", Login.userCountry);
        details.put("fromx", userEmail);
        details.put("toname", Login.userCountry);
        details.put("fromname", userName);
        details.put("mytable", "apc_x_registry");
        postsList.add(details);
        // The map is already in the list, but the list holds a reference to it, so this key still
        // appears in the JSON.
        details.put("image", fileurl);
        String json = new GsonBuilder().create().toJson(postsList);
        return json;
    }

    /**
     * Refreshes the static user fields and Login.userCountry from default shared preferences; each
     * missing key becomes an empty string.
     */
    public void loadPreferences(){

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        userName = pref.getString("Name", "");
        userEmail = pref.getString("Email", "");
        userPhone = pref.getString("Phone", "");

        pref.getString("Category", "");
        Login.userCountry = pref.getString("Country", "");
    }

    public void RegisterLender(View v){
        // Passes the sukey extra of the launching intent on to Advertise; when that extra is
        // absent, null is passed. The View parameter fits a layout onClick handler.
        final String myKey = getIntent().getStringExtra("sukey");
        final Intent intent = new Intent(getApplicationContext(), Advertise.class);
        intent.putExtra("sukey", myKey);
        startActivityForResult(intent, 0);
    }

    public byte[] bitmapToPng(Bitmap bitmap) {
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument does not change the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, blob);
        return blob.toByteArray();
    }
    /**
     * Scales so that the longer side equals wantedWidth, keeping the aspect ratio. For 800x600 the
     * ratio is 1.33, giving 400x300; for 600x800 it is 0.75, giving 300x400. A square takes the
     * second branch and gives 400x400. A side that truncates to 0 makes createScaledBitmap throw.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth) {
        float aspectRatio = bitmap.getWidth() /
                (float) bitmap.getHeight();
        int height;

        if(aspectRatio > 1) {
            height = ( int ) (wantedWidth / aspectRatio);
        } else {
            height = wantedWidth;
            wantedWidth = ( int ) ( wantedWidth * aspectRatio);
        }

        return Bitmap.createScaledBitmap(bitmap, wantedWidth, height, true);
    }


    public void showGuestDialog() {
        // Uses the activity field, so it needs onCreate to have run. The describe button opens
        // sign-in; continuing as guest only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyFB);
        builder.setPositiveButton(getString(R.string.describe), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                startActivity(new Intent(ViewRegistry.this.activity,SignInActivity.class));
            }
        });
        builder.setNegativeButton(getString(R.string.continue_as_guest), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.show();
    }

    public boolean isNumeric(String str)
    {
        // Accepts an optional sign, then digits, then at most one decimal point followed by at
        // least one digit. "1234", "-3" and "1.5" pass; "", "1." and null fail.
        return str != null && str.matches("[-+]?\\d*\\.?\\d+");
    }
    public void updateBuyerTitle() {
        // Capitalises the country for the home item title, so "kENYA" becomes "Kenya". An empty
        // country leaves the title unchanged.
        if (!"".equals(Login.userCountry)) {
            final NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            final Menu menu = navigationView.getMenu();
            final MenuItem homeItem = menu.findItem(R.id.nav_home);
            final String cap = Login.userCountry.substring(0, 1).toUpperCase() + Login.userCountry.substring(1).toLowerCase();
            homeItem.setTitle(getString(R.string.buyers) + cap);
        }
    }

    //OPEN LOGIN INFORMATION PAGE
    public void openLoginWithKey(){
        // Forwards the sukey extra to Login; onCreate calls this when no phone is stored.
        final String myKey = getIntent().getStringExtra("sukey");
        final Intent intent = new Intent(getApplicationContext(), Login.class);
        intent.putExtra("sukey", myKey);
        startActivityForResult(intent, 0);
    }


    public void changeP(View v){
        final Intent intent = new Intent(getApplicationContext(), Login.class);
        startActivityForResult(intent, 0);
    }

    public void clearScreen(View v){
        // Removes every row that loadRegistryList built.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout3);
        if(linearLayout.getChildCount() > 0)
            linearLayout.removeAllViews();
    }

    //OPEN WHATSAPP GROUP
    public void openWhatsappGroup() {
        // Opens a fixed chat link with prefilled text in whatever app handles it.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/15550100100?text=I%20will%20add%20the%20number%20above%20to%20my%20Whatsapp%20property%20group%20so%20that%20group%20members%20benefit%20from%20the%20Property%20Club"));
        startActivity(browserIntent);
    }
    public void showLoadingDialog() {
        // Shows a non-cancelable dialog and schedules a task that hides it after 5 s and then
        // every 15 s, at 5, 20, 35 s and on. The task keeps running for the life of the timer, so
        // it also hides the dialog after searchProperties shows it again.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        timer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.hide();

                    }
                });

            }
        }, 5000, 15000);


    }

    /**
     * Does nothing for subscribers. With no interstitial yet, it starts one loading, which
     * finishes later, and shows an Appodeal interstitial if one is loaded. Otherwise it shows the
     * interstitial if it is ready, and falls back to Appodeal if not.
     */
    public void showInterstitialAd() {
        System.out.println("Alala starting interstitial module");
        if (!MainActivity.isSubscribed) {
            if (interstitialAd==null) {
                //LOAD INTERSTITIAL BECAUSE IT HAS NOT BEEN LOADED YET
                loadInterstitialAd();
                System.out.println("Alala applovin interstitial failed. Show appodeal");
                if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                    System.out.println("Alala appodeal showing interstitial");
                    Appodeal.show(activity, Appodeal.INTERSTITIAL);
                }
            }
            else if( interstitialAd.isReady()) {
                System.out.println("Alala applovin interstitial to show");
                interstitialAd.showAd();
            }
            else if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                System.out.println("Alala appodeal showing interstitial");
                Appodeal.show(activity, Appodeal.INTERSTITIAL);
            }
        }
    }

    //SCHEDULE ADS REQUESTS
    public void scheduleAdRequests(){
        // Every 5 minutes, starting after 5 minutes, raises the static counter until it reaches
        // 100, which takes about 500 minutes of ticks. The counter is shared by every instance.
        timer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("Pre Alala sent ad request");
                        System.out.println(adRequestCount);
                        if(adRequestCount<100){
                            adRequestCount=adRequestCount+1;
                            if (adShown) {
                            }
                        }


                    }
                });

            }
        }, 300000, 300000);
        timer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });

            }
        }, 600000, 3600000);
    }

    //SUBMIT IF IMAGE SELECTED
    public void submitIfImageSelected(){
        // imageData is filled only by encodeBase64Image after a picture is picked, and emptied
        // whenever the upload screen opens, so empty means nothing has been chosen there yet.
        if (imageData.equals("") || imageData.equals(null)) {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, R.style.MyDialogTheme);
            AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
            builder.setTitle("Select Image ");
            builder.setMessage("Pelase select Image");
            builder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            builder.show();

        } else {
            // Online state comes from ConnectionChecker; when offline, a toast and a log entry
            // appear and nothing is sent.
            if (ConnectionChecker.getInstance(this).isOnline()) {
                submitVendorRequest();
            } else {
                Toast.makeText(this, "You are not online!!!!", Toast.LENGTH_LONG).show();
                Log.v("Home", "############################You are not online!!!!");
            }
        }

    }

    /////////////////////////////////////GET WEBSITE DATA
    public void searchProperties(final String myproperty, final String mycountry) {
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        progressDialog.show();
        database.deleteAllRecords("messagesregistry");
        params.put("renJSON", buildSearchJson(myproperty, mycountry));
        Toast.makeText(getApplicationContext(),myproperty, Toast.LENGTH_LONG).show();
        loadPreferences();

        client.post("https://estates.example/apc/getregistry.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                progressDialog.hide();
                parseRegistryResponse(response);
                loadRegistryList();
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                progressDialog.hide();
                // 404 and 500 get their own messages; other failure codes show none.
                if(statusCode == 404){
                    Toast.makeText(getApplicationContext(), R.string.Error1, Toast.LENGTH_LONG).show();
                }else if(statusCode == 500){
                    Toast.makeText(getApplicationContext(), R.string.Error2, Toast.LENGTH_LONG).show();
                }
                loadRegistryList();

            }

        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Request code 1 expects a photo saved as temp.jpg in the external storage root, and code
        // 2 is the gallery pick from showImagePicker. Other codes, including 0 from the activities
        // started elsewhere and 3 from readContact, are ignored.
        switch(requestCode) {
            case 1:
                if(resultCode == RESULT_OK){
                    // If no temp.jpg is found, f stays the directory, decodeFile returns null, and
                    // the exception from scaleBitmap is caught below, so nothing changes.
                    File f = new File(Environment.getExternalStorageDirectory().toString());
                    for (File temp : f.listFiles()) {
                        if (temp.getName().equals("temp.jpg")) {
                            f = temp;
                            break;
                        }
                    }
                    try {
                        Bitmap bm;
                        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                        bm = BitmapFactory.decodeFile(f.getAbsolutePath(),
                                bitmapOptions);

                        bm = scaleBitmap(bm,400);

                        profileImage.setImageBitmap(bm);
                        encodeBase64Image(bm);
                        // A JPEG copy at quality 85 is written to the Phoenix/default folder,
                        // named after the current millisecond. A missing folder ends in a caught
                        // exception, after the preview and imageData are already set.
                        String path = Environment.getExternalStorageDirectory() + File.separator + "Phoenix" + File.separator + "default";
                        f.delete();
                        OutputStream fOut = null;
                        File file = new File(path, String.valueOf(System.currentTimeMillis()) + ".jpg");
                        try {
                            fOut = new FileOutputStream(file);
                            bm.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                            fOut.flush();
                            fOut.close();

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            case 2:

                if(resultCode == RESULT_OK){
                    Uri selectedImage = imageReturnedIntent.getData();

                    // The image is read through the content resolver, because current devices
                    // leave the MediaStore DATA path empty or unreadable. It is scaled to a
                    // longest side of 400 and then encoded.
                    Bitmap thumbnail;
                    try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
                        thumbnail = BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Leaves the switch, so a failed read keeps the earlier image and
                        // imageData.
                        break;
                    }
                    thumbnail = scaleBitmap(thumbnail,400);

// SETTING THE IMAGE TO IMAGEVIEW

                    profileImage.setImageBitmap(thumbnail);
                    encodeBase64Image(thumbnail);

                }
                break;

        }
    }

    public String encodeBase64Image(Bitmap val){
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        // PNG ignores the quality value. Base64.DEFAULT wraps lines every 76 characters and ends
        // with a newline, so the stored text contains line breaks.
        val.compress(Bitmap.CompressFormat.PNG, 60, stream);
        imageData = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

        return imageData;

    }

    /**
     * Posts a text message as the renJSON form field. A 500 failure toasts Error2; other failures
     * are silent.
     */
    public void sendChatMessage(final String mymessage, final String tox, final String fromx, final String toname, final String fromname, final String mytable){
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        params.put("renJSON", buildMessageJson(mymessage,tox,fromx,toname,fromname,mytable));
        loadPreferences();

        client.post("https://estates.example/apc/sendchatb.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                System.out.println(response);
                Toast.makeText(getApplicationContext(), R.string.SendSuccess, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {

                if(statusCode == 500){
                    Toast.makeText(getApplicationContext(), R.string.Error2, Toast.LENGTH_LONG).show();
                }

            }

        });
    }
    @Override
    public void onAdClicked(MaxAd ad)
    {
        onAdEvent();
    }

    @Override
    public void onAdExpanded(MaxAd ad)
    {
        onAdEvent();
    }

    @Override
    public void onAdCollapsed(MaxAd ad)
    {
        onAdEvent();
    }

    @Override
    public void onAdLoaded(final MaxAd ad)
    {
        // Records whether the activity was visible when the ad arrived. A banner is made visible
        // and stops refreshing on its own, and a load of either kind creates the interstitial if
        // none exists yet.
        adShown=isVisible;
        onAdEvent();
        System.out.println("Alala applovin loaded from network" + ad.getNetworkName() +"with the id "+ ad.getAdUnitId() +"og the format" + ad.getFormat());
        if ("BANNER".equals(ad.getFormat().getLabel())) {
            System.out.println("Alala applovin banner loaded from network");
            if (bannerAd != null) {
                bannerAd.setVisibility(View.VISIBLE);
                bannerAd.stopAutoRefresh();
            }
        }
        if(interstitialAd == null) {
            loadInterstitialAd();
        }

    }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error)
    {
        System.out.println("Alala applovin error is " + error);
        System.out.println("Alala applovin error details is " + error.getAdLoadFailureInfo() + " and waterfall ");
        // This listener also serves the interstitial, so any failed load hides the banner and
        // restarts its refresh. After 25 s the banner is reloaded if the activity is visible at
        // that moment.
        if (bannerAd != null) {
            bannerAd.setVisibility(View.GONE);
            bannerAd.startAutoRefresh();
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
            if(isVisible) {
                loadBannerAd();
            }
            }
        }, 25000);
        onAdEvent();
    }


    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error)
    {
        System.out.println("Alala applovin display failed with error " + error);
        String failNetwork = ad.getNetworkName();
        System.out.println("Alala applovin failing network name is " +failNetwork);
        onAdEvent();
    }

    /**
     * Empty hook that every ad callback calls; a subclass can override it to react to any ad
     * event.
     */
    protected void onAdEvent()
    {
    }

    @Override
    public void onAdDisplayed(final MaxAd ad) {
        System.out.println("Alala applovin display succeeded ");
        onAdEvent();
    }

    @Override
    public void onAdHidden(final MaxAd ad) {
        onAdEvent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The notifications menu is added only for the property database section.
        if (currentSection == ViewReferrals.NAV_PROPERTY_DATABASE) {
            getMenuInflater().inflate(R.menu.notifications, menu);
        }
        return true;
    }
    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. It then returns home if another section is
        // shown, and only from home does it leave the activity.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
        } else {
            //go to fragment instead of activity
            if (returnToHomeEnabled && currentSection != ViewReferrals.NAV_HOME) {
                currentSection = ViewReferrals.NAV_HOME;
                currentTag="home";

                showSection();
                return;
            }

            super.onBackPressed();

        }
    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("MY MESSAGE", "onConnectionFailed:" + connectionResult);
        Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT).show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates the registry layout, loads the user fields and sets activity before anything
        // that shows dialogs through it. updateBuyerTitle needs Login.userCountry from
        // loadPreferences, and initViews binds the views last.
        setContentView(R.layout.activity_registry);

        loadPreferences();

        activity=this;
        showLoadingDialog();
        searchField = (EditText) findViewById(R.id.etContent);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyFB);
        builder.setTitle(R.string.registry);
        builder.setMessage(R.string.registry_description);
        builder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.show();

        messageView = (TextView) findViewById(R.id.message);
        loadPreferences();

        //LOGIN CHECKER
        if("".equals(userPhone)){
            // With no stored phone, the login screen opens on top, with the sukey extra passed
            // along.
            openLoginWithKey();
        }
        scheduleAdRequests();
        updateBuyerTitle();
        messageHandler = new Handler();
        initViews();
        // currentSection and currentTag are static, so a fresh start resets them, while a
        // recreated activity keeps the values it had.
        if(savedInstanceState == null){
            currentSection = ViewReferrals.NAV_HOME;
            currentTag="home";
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_mark_all_read:
                Toast.makeText(getApplicationContext(), "All notifications marked as read!", Toast.LENGTH_LONG).show();
                return true;
            case R.id.action_clear_notifications:
                // clear all notifications
                Toast.makeText(getApplicationContext(), "Clear all notifications!", Toast.LENGTH_LONG).show();
                return true;
            case R.id.sign_out_menu:
                //if user guest, send to login page
                if (userName.equals("Guest")) {
                    startActivity(new Intent(ViewRegistry.this, SignInActivity.class));
                } else {
                    // Signs out of Firebase and overwrites Name and Email in preferences. Phone
                    // and Country stay as they are, and the static fields change only at the next
                    // loadPreferences.
                    auth = FirebaseAuth.getInstance();
                    user = auth.getCurrentUser();
                    auth.signOut();
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("Name", "Guest");
                    editor.commit();
                    editor.putString("Email", "GuestEmail");
                    editor.commit();
                    startActivity(new Intent(ViewRegistry.this, SignInActivity.class));
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground clears both flags, so row images and the delayed banner reload
        // are skipped until the activity returns.
        isVisible=false;
        adShown=false;
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        isVisible=true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        Appodeal.show(this, 64);
        isVisible=true;
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
        isVisible=false;
        adShown=false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isVisible=false;
        // Cancelling stops every task this screen scheduled; a cancelled Timer cannot take new
        // tasks.
        timer.cancel();
    }

    /**
     * Posts the sync list as the syncsts form field. Success shows a toast; failure is silent.
     */
    public void syncStatus(String syncSts ){
        System.out.println(syncSts );
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        params.put("syncsts", syncSts);
        loadPreferences();
        client.post("https://estates.example/apc/updatesyncsts.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Toast.makeText(getApplicationContext(), R.string.SyncMsg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {

            }

        });
    }

    /**
     * Expects a JSON array of objects with date, message, tox, fromx, toname, fromname and image.
     * Each object becomes a row of the local table and a status entry with status "1", and after
     * the loop the status list goes to syncStatus. A missing key or a reply that is not an array
     * throws JSONException, which is only printed: rows already inserted stay, and no sync is
     * sent. A JSON null is stored as the text "null".
     */
    public void parseRegistryResponse(String message){
        //message counts
        ArrayList<HashMap<String, String>> statuslist = new ArrayList<HashMap<String, String>>();
        Gson gson = new GsonBuilder().create();

        try {
            JSONArray jsonarray =new JSONArray(message);
            System.out.println(jsonarray.length());
            System.out.println("Alala above is properties array length");
            //CHECK FOR EMPTY ARRAY
            if (jsonarray.length() == 0) {

                    Toast.makeText(getApplicationContext(), getString(R.string.property_not_registered),
                            Toast.LENGTH_LONG).show();

            }
            else
            {
                String mystatus = "1";
                for (int i = 0; i < jsonarray.length(); i++)
                {

                    JSONObject jsonobject = (JSONObject) jsonarray.get(i);
                    System.out.println(jsonobject.get("message"));
                    System.out.println(jsonobject.get("fromx"));
                    System.out.println(jsonobject.get("fromname"));
                    System.out.println("Alala results above");
                    registryRow = new HashMap<String, String>();
                    registryRow.put("date", jsonobject.get("date").toString());
                    registryRow.put("message", jsonobject.get("message").toString());


                    registryRow.put("tox", jsonobject.get("tox").toString());
                    registryRow.put("fromx", jsonobject.get("fromx").toString());
                    registryRow.put("toname", jsonobject.get("toname").toString());
                    registryRow.put("fromname", jsonobject.get("fromname").toString());

                    registryRow.put("image", jsonobject.get("image").toString());

                    database.insertRecord(registryRow,"messagesregistry");
                    HashMap<String, String> status = new HashMap<String, String>();
                    status.put("message", jsonobject.get("message").toString());
                    status.put("status", mystatus);
                    statuslist.add(status);

                }
                // Two rows, for example, send
                // [{"message":"a","status":"1"},{"message":"b","status":"1"}], with key order
                // aside.
                syncStatus(gson.toJson(statuslist));

            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

    }



    public void readContact(View view){

        // Opens the contact picker limited to phone number entries.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        // Request code 3 has no case in onActivityResult, whose 1 and 2 are the camera and gallery.
        startActivityForResult(intent,3);
    }



    /**
     * Layout click handler. A guest gets the sign-in dialog and an empty search field gets a
     * toast; otherwise the text and Login.userCountry go to searchProperties.
     */
    public void searchProperty(View view) {
        loadPreferences();

        if (userName.equals("Guest")) {
            showGuestDialog();
        } else {
            loadPreferences();
            final String myproperty = searchField.getText().toString();
            final String mycountry = Login.userCountry;
            if (!searchField.getText().toString().isEmpty()) {
                //GET CHAT LISTS FROM WEBSITE
                searchProperties(myproperty, mycountry);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.enterquery), Toast.LENGTH_LONG).show();
            }
        }
    }


}
