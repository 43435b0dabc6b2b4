/*
 * Runs a referral screen with a navigation drawer, floating buttons, banner and interstitial ads,
 * and a flow for uploading an image. onCreate shows an invite dialog and a loading dialog, copies
 * the stored user details into static fields, sends users with no stored phone to Login, and
 * builds the drawer and buttons through initViews. Most drawer items start another activity and
 * finish this one, showing an interstitial first when ads are enabled. For an upload, the layout
 * is swapped, onActivityResult fills imageData from the picked bitmap, and two requests post that
 * image before the returned file name is sent as a chat message. One Timer runs the drawer
 * auto-close, the loading-dialog hide and the ad counters until onDestroy cancels it.
 */
package com.ixnoria.realpeople.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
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

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;


/**
 * Acts as the AppLovin listener for both the banner view and the interstitial, so every ad
 * callback below can come from either ad. It also receives Google API connection failures, which
 * only log and toast.
 */
public class ViewReferrals extends AppCompatActivity implements  MaxAdViewAdListener,
        GoogleApiClient.OnConnectionFailedListener {
    EditText contentEditText;
    Button uploadButton;
    ImageView profileImage;
    /**
     * Base64 text of the chosen picture, written by encodeBitmapToBase64 and posted as the doc1
     * field by submitVendorRequest. submitUpload treats an empty value as no image chosen.
     */
    private String imageData = "";
    // Runs every timed task of this screen, and is cancelled with the screen in onDestroy.
    private final Timer timer = new Timer();
    private FirebaseAuth firebaseAuth;
    private FirebaseUser firebaseUser;
    ProgressDialog progressDialog;
    /**
     * Static copies of the stored Name, Email and Phone preferences, refreshed by loadUserPrefs
     * before most uses. Because they are static, every instance of this screen shares them. A
     * userName of "Guest" sends the buttons and the sign-out item to the sign-in paths.
     */
    public static String userName = "";
    public static String userEmail = "";
    public static String userPhone = "";
    private NavigationView navigationView;
    private DrawerLayout drawerLayout;
    private View headerView;
    private ImageView headerBackground;
    private ImageView headerProfileImage;
    private TextView messageText;
    private TextView headerNameText;
    private TextView headerWebsiteText;
    private Toolbar toolbar;
    private ExtendedFloatingActionButton fab;
    private ExtendedFloatingActionButton fabVote;
    private ExtendedFloatingActionButton fabFun;
    private ExtendedFloatingActionButton fabMenu;
    private String[] navTitles;
//ad variables
    public static int adRequestCount;
    /**
     * Stays null until loadInterstitialAd runs; showInterstitialAd uses null to decide between
     * creating an ad and showing a ready one.
     */
    private MaxInterstitialAd interstitialAd;
    private MaxAdView bannerAdView;
    /**
     * Set in onAdLoaded to whether the screen was visible at load time, and cleared again in
     * onPause and onStop.
     */
    private Boolean adLoaded = false;

    /**
     * Static visibility flag: true after onResume and onRestart, false after onPause, onStop and
     * onDestroy. The delayed banner reload in onAdLoadFailed checks it.
     */
    public static boolean isVisible;

    Class targetClass;
    Activity activity;
    /**
     * Created in initViews on the main thread; navigateToHome posts its fragment swap to this
     * handler.
     */
    private Handler handler;
    /**
     * Position in the drawer menu and in navTitles, and the switch key of createFragment. Being
     * static, its value outlives an instance; onCreate resets it to NAV_HOME only when there is no
     * saved state.
     */
    public static int currentNavItem = 1;
    /**
     * Tag under which the fragment in R.id.frame is committed; navigateToHome skips the swap when
     * a fragment with this tag is already attached.
     */
    public static String currentFragmentTag = "home";

    /**
     * Never changed in this class, so onBackPressed always tries returning a non-home item to home
     * before leaving.
     */
    private boolean canReturnHome = true;
    /**
     * These values are used as positions with getMenu().getItem(...) and as indexes into
     * navTitles, so they must match the order of the drawer menu items and of
     * nav_item_activity_titles.
     */
    public static final int NAV_HOME = 0;
    public static final int NAV_PROPERTY_PRICES = 1;
    public static final int NAV_MY_REFERENCES = 2;
    public static final int NAV_PROPERTY_DATABASE= 3;
    public static final int NAV_MESSAGES = 4;
    public static final int NAV_SETTINGS = 5;
    public static final int NAV_LEGACY = 6;
    public static final int NAV_RATING = 7;
    public static final int NAV_BUSINESS = 8;

    /**
     * The order of steps matters: loadUserPrefs must run before the userPhone check,
     * updateNavHomeTitle reads Login.userCountry that loadUserPrefs has just set, and initViews
     * needs the referral layout set first. The navigation fields are reset only on a fresh start,
     * so a recreated screen keeps its item.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_referrals);
        loadUserPrefs();
        // Shown before anything loads; a timer task hides it after five seconds rather than any
        // load finishing.
        showLoadingDialog();
        contentEditText = (EditText) findViewById(R.id.etContent);
        //Display a message to invite friends
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyFB);
        alertDialogBuilder.setTitle(R.string.invite_friends);
        alertDialogBuilder.setMessage(R.string.referral_offer);
        // The OK listener is empty, so the button only dismisses the invite dialog.
        alertDialogBuilder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int which) {
            }
        });
        alertDialogBuilder.show();
        messageText = (TextView) findViewById(R.id.message);
        loadUserPrefs();
        // An empty phone, which is also the value when the key was never written, starts Login for
        // a result while this screen keeps building underneath.
        if ("".equals(userPhone)) {
            openLogin();
        }
        // The ad tasks are put on the shared timer before the views exist; their first run is five
        // minutes away.
        scheduleAdTimers();
        // updateNavHomeTitle finds the navigation view by itself, so it can run before initViews
        // has set the navigationView field.
        updateNavHomeTitle();
        initViews();
        if (savedInstanceState == null) {
            currentNavItem = NAV_HOME;
            currentFragmentTag = "home";
        }
    }
    /**
     * Called from onBackPressed after currentNavItem and currentFragmentTag have been set. If a
     * fragment with the current tag is attached, only the drawer and fab are updated. Otherwise
     * the replacement is posted to handler, so it runs after this method has closed the drawer and
     * asked for a menu rebuild.
     */
    private void navigateToHome() {
        checkCurrentNavItem();
        setToolbarTitle();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
        if (fragment != null) {
            drawerLayout.closeDrawers();
            updateFabState();
            return;
        }
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved; the swap is then not kept if that state is restored.
        Runnable pendingRunnable = new Runnable() {
            @Override
            public void run() {
                // update the main content by replacing fragments
                Fragment fragment = createFragment();
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out);
                fragmentTransaction.replace(R.id.frame, fragment, currentFragmentTag);
                fragmentTransaction.commitAllowingStateLoss();
            }

        };
        handler.post(pendingRunnable);
        updateFabState();
        // Closing drawer on item click
        drawerLayout.closeDrawers();
        // refresh toolbar menu
        invalidateOptionsMenu();

    }
    /**
     * Maps currentNavItem to the fragment for R.id.frame. Apart from NAV_HOME and the default,
     * each case also starts an activity. Those started for a result use request code 0, which
     * onActivityResult does not act on because it handles only codes 1 and 2. Unknown values give
     * a HomeFragment.
     */
    private Fragment createFragment() {
        switch (currentNavItem) {
            case NAV_HOME:
                return new HomeFragment();
            case NAV_PROPERTY_PRICES:
                Intent intent = new Intent(getApplicationContext(), ViewPrices.class);
                startActivityForResult(intent,0);
                return new PricesFragment();
            case NAV_MY_REFERENCES:
                intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivityForResult(intent,0);
                return new MainFragment();
            case NAV_PROPERTY_DATABASE:
                intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivityForResult(intent,0);
                return new MainFragment();
            case NAV_MESSAGES:
                intent = new Intent(getApplicationContext(), MyMessages.class);
                startActivityForResult(intent,0);
                return new MessagesFragment();
            case NAV_SETTINGS:
                intent = new Intent(getApplicationContext(), Login.class);
                startActivityForResult(intent,0);
                return new SettingsFragment();
            case NAV_LEGACY:
                intent = new Intent(getApplicationContext(), Advertise.class);
                startActivityForResult(intent,0);
                return new MessagesFragment();

            case NAV_RATING:
                Intent intent12 = new Intent(Intent.ACTION_VIEW);
                intent12.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ixnoria.realpeople"));
                startActivity(intent12);
            case NAV_BUSINESS:
                intent = new Intent(getApplicationContext(), Business.class);
                startActivityForResult(intent,0);
                return new MessagesFragment();
            default:
                return new HomeFragment();

        }
    }

    /**
     * Needs the current layout to contain applovin_ad_view. onAdLoadFailed calls this again 25
     * seconds after a failure if the screen is visible then.
     */
    private void loadBannerAd() {

        // Banner Ad
        bannerAdView = findViewById( R.id.applovin_ad_view );
        bannerAdView.setListener( ViewReferrals.this );
// Load the ad
        bannerAdView.loadAd();

    }

    /**
     * Each call builds a new interstitial and overwrites the field. Its callbacks arrive in this
     * activity's ad listener methods, where onAdLoaded may call this method again only while the
     * field is null.
     */
    private void loadInterstitialAd() {
        interstitialAd = new MaxInterstitialAd( "YOUR_AD_UNIT_ID", this);
        interstitialAd.setListener( this );
        interstitialAd.loadAd();
    }

    /**
     * Needs the header views and navigationView found by initViews first. Both header images load
     * the same remote image through Glide with full disk caching; the profile copy first shows a
     * thumbnail at half size and is cropped to a circle by CircleTransform. The dot goes on the
     * menu item at position NAV_MESSAGES (4), the fifth item, whatever its id.
     */
    private void setupNavHeader() {
        headerNameText.setText("PROPERTY CLUB");
        headerWebsiteText.setText("www.listings.example/app");

        // loading header background image

        DrawableTypeRequest navHeaderImage = Glide.with(getApplicationContext())
                .load("https://listings.example/apc/images/iconhouse.png");

        navHeaderImage.crossFade();
        navHeaderImage.diskCacheStrategy(DiskCacheStrategy.ALL);
        navHeaderImage.into(headerBackground);


        // Loading profile image

        DrawableTypeRequest navHeaderProfileImage =  Glide.with(getApplicationContext())
                .load("https://listings.example/apc/images/iconhouse.png");

        navHeaderProfileImage.crossFade();
        navHeaderProfileImage.thumbnail(0.5f);
        navHeaderProfileImage.bitmapTransform(new CircleTransform(this));
        navHeaderProfileImage.diskCacheStrategy(DiskCacheStrategy.ALL);
        navHeaderProfileImage.into(headerProfileImage);

        // showing dot next to notifications label
        navigationView.getMenu().getItem(NAV_MESSAGES).setActionView(R.layout.menu_dot);
    }

    // choosing a picker
    private void showPhotoPicker() {


        // The click handler compares the tapped label with getString results, so branches match by
        // localized text, not by position in this array.
        final CharSequence[] items = {getString(R.string.choose_from_gallery), getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.MyFB);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getString(R.string.take_photo))) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
                    startActivityForResult(takePictureIntent, 1);
                } else if (items[item].equals(getString(R.string.choose_from_gallery))) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 2 is handled in onActivityResult by reading the returned URI
                    // through the content resolver.
                    startActivityForResult(pickPhoto, 2);
                } else if (items[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });

        builder.show();

    }

    /**
     * Checks the menu item of the current navigation item
     */
    private void checkCurrentNavItem() {
        //noinspection ConstantConditions
        navigationView.getMenu().getItem(currentNavItem).setChecked(true);
    }

    /**
     * Update toolbar title
     */
    private void setToolbarTitle() {
        //noinspection ConstantConditions
        getSupportActionBar().setTitle(navTitles[currentNavItem]);
    }

    /**
     * Navigation view
     * items click listener.
     */
    private void setupNavDrawer() {
        // Each drawer id either starts its screen and finishes this one, or starts one and keeps
        // this screen (home and rating). showInterstitialAd runs before startActivity, so a ready
        // ad is shown while the screen changes.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                //Check to see which item was being clicked and perform appropriate action
                switch (menuItem.getItemId()) {


                    // Starts a fresh ViewReferrals and finishes this one. The new instance runs
                    // onCreate again, showing the invite and loading dialogs and scheduling new
                    // timers; onDestroy of this one cancels the old timer.
                    case R.id.nav_property_database:
                        showInterstitialAd();
                        Intent intent0 = new Intent(ViewReferrals.this, ViewReferrals.class);
                        startActivity(intent0);
                        //Dismiss drawer once the action is performed
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    // Breaks instead of returning, so control reaches the check-state code below,
                    // and this screen stays in the back stack under MainActivity.
                    case R.id.nav_home:
                        showInterstitialAd();
                        currentNavItem = ViewReferrals.NAV_HOME;
                        currentFragmentTag = "home";
                        Intent intent1 = new Intent(ViewReferrals.this, MainActivity.class);
                        startActivity(intent1);
                        //Dismiss drawer once the action is performed
                        drawerLayout.closeDrawers();
                        break;
                    case R.id.messages:
                        showInterstitialAd();
                        Intent intent = new Intent(ViewReferrals.this, MyMessages.class);
                        startActivity(intent);
                        //Dismiss drawer once the action is performed
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.nav_propertyprices:
                        showInterstitialAd();
                        Intent intent2 = new Intent(ViewReferrals.this, ViewPrices.class);
                        startActivity(intent2);
                        //Dismiss drawer once the action is performed
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.nav_jobs:
                        showInterstitialAd();
                        Intent intent3 = new Intent(ViewReferrals.this, ViewJobs.class);
                        startActivity(intent3);
                        //Dismiss drawer once the action is performed
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.nav_myreferences:
                        showInterstitialAd();
                        Intent intent4 = new Intent(ViewReferrals.this, ViewMyReferences.class);
                        startActivity(intent4);
                        //Dismiss drawer once the action is performed
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.nav_lawyers:
                        showInterstitialAd();
                        Intent intent5 = new Intent(ViewReferrals.this, ViewLawyers.class);
                        startActivity(intent5);
                        //Dismiss drawer once the action is performed
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.nav_valuers:
                        showInterstitialAd();
                        Intent intent6 = new Intent(ViewReferrals.this, ViewValuers.class);
                        startActivity(intent6);
                        //Dismiss drawer once the action is performed
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.nav_architects:
                        showInterstitialAd();
                        Intent intent7 = new Intent(ViewReferrals.this, ViewArchitects.class);
                        startActivity(intent7);
                        //Dismiss drawer once the action is performed
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.nav_clients:
                        showInterstitialAd();
                        Intent intent8 = new Intent(ViewReferrals.this, ViewClients.class);
                        startActivity(intent8);
                        //Dismiss drawer once the action is performed
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    // Opens the page in whichever app handles ACTION_VIEW for web links, then
                    // finishes this screen like the other items.
                    case R.id.nav_legaldocuments:
                        showInterstitialAd();
                        Uri page = Uri.parse("https://listings.example/docs/");
                        Intent intent9 = new Intent(Intent.ACTION_VIEW, page);
                        startActivity(intent9);
                        //Dismiss drawer once the action is performed
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.nav_courtcases:
                        showInterstitialAd();
                        Intent intent10 = new Intent(ViewReferrals.this, ViewCourtCases.class);
                        startActivity(intent10);
                        //Dismiss drawer once the action is performed
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.nav_mortgageproviders:
                        showInterstitialAd();
                        Intent intent11 = new Intent(ViewReferrals.this, ViewMortgageProviders.class);
                        startActivity(intent11);
                        //Dismiss drawer once the action is performed
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.nav_registry:
                        showInterstitialAd();
                        Intent intent12 = new Intent(ViewReferrals.this, ViewRegistry.class);
                        startActivity(intent12);
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.nav_settings:
                        showInterstitialAd();
                        Intent intent13 = new Intent(ViewReferrals.this, Login.class);
                        startActivity(intent13);
                        //Dismiss drawer once the action is performed
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.nav_world:
                        showInterstitialAd();
                        Intent intent14 = new Intent(ViewReferrals.this, ViewWorld.class);
                        startActivity(intent14);
                        //Dismiss drawer once the action is performed
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    case R.id.business:
                        showInterstitialAd();
                        Intent bizzx = new Intent(ViewReferrals.this, Business.class);
                        startActivity(bizzx);
                        //Dismiss drawer once the action is performed
                        drawerLayout.closeDrawers();
                        finish();

                        return true;
                    case R.id.advertise:
                        showInterstitialAd();
                        Intent advert = new Intent(ViewReferrals.this, Advertise.class);
                        startActivity(advert);
                        //Dismiss drawer once the action is performed
                        drawerLayout.closeDrawers();
                        finish();
                        return true;
                    // Unlike the other items there is no interstitial, no drawer close and no
                    // finish, so the user returns to this screen with the drawer still open.
                    case R.id.rating:
                        Intent intent15 = new Intent(Intent.ACTION_VIEW);
                        intent15.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ixnoria.realpeople"));
                        startActivity(intent15);
                        return true;
                    // Unknown ids set currentNavItem back to home and reach the check-state code
                    // below, which leaves the item checked.
                    default:
                        currentNavItem = ViewReferrals.NAV_HOME;
                }
                if (menuItem.isChecked()) {
                    menuItem.setChecked(false);
                } else {
                    menuItem.setChecked(true);
                }
                menuItem.setChecked(true);
                return true;
            }
        });


        // The toggle ties the toolbar navigation button to the drawer; its two overrides only call
        // super, and syncState below draws the icon for the current drawer state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.openDrawer,
                R.string.closeDrawer) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        //Setting the actionbarToggle to drawer layout
        drawerLayout.setDrawerListener(actionBarDrawerToggle);

        //calling sync state is necessay or else your hamburger icon wont show up
        actionBarDrawerToggle.syncState();
    }

    /**
     * Only navigateToHome calls this. initViews sets fab INVISIBLE, so in this class the button
     * appears only after navigating back to NAV_HOME, and show and hide animate the change.
     */
    private void updateFabState() {
        if (currentNavItem == NAV_HOME) {
            fab.show();
        } else {
            fab.hide();
        }
    }



    /**
     * Second request of the upload flow, made right after submitVendorRequest queues the Base64
     * post. It sends the bitmap as PNG multipart data to the same endpoint through
     * ImageUploadRequest, and on success passes the reply's file_name to sendImageMessage. The
     * layout reset at the end runs straight after queueing, before any reply arrives.
     */
    private void uploadImage(final Bitmap bitmap) {
        //our custom volley request
        ImageUploadRequest imageUploadRequest = new ImageUploadRequest(Request.Method.POST, "https://listings.example/apc/getvolley.php",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {


                        try {
                            // The reply must contain both "message" and "file_name". A missing key
                            // throws JSONException, which shows Error2, and then no chat message
                            // is sent.
                            JSONObject obj = new JSONObject(new String(response.data));
                            Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();

                            String image = obj.getString("file_name");

                            //Sending message to chatroom if image is successful

                            sendImageMessage(image);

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
                        // Prefixing an empty string turns a null message into the text "null", so
                        // the log call always gets a string.
                        Log.e("GotError","" + error.getMessage());

                    }
                }) {

            /*
             * The image is the only multipart parameter,
             * named after the current time
             * */

            @Override
            protected Map<String, ImagePart> getMultipartParams() {
                Map<String, ImagePart> params = new HashMap<>();
                // Milliseconds from System.currentTimeMillis name the part; a value like 123 gives
                // the file name "123.png".
                long imagename = System.currentTimeMillis();
                params.put("image", new ImagePart(imagename + ".png", bitmapToBytes(bitmap)));
                return params;
            }

        };

        //adding the request to volley
        Volley.newRequestQueue(this).add(imageUploadRequest);
        // Leaves the upload layout at once; initViews then finds the new views, reattaches
        // listeners, opens the drawer and schedules one more auto-close task.
        setContentView(R.layout.activity_referrals);
        initViews();
    }

  //uploading conversation
    private void submitVendorRequest() {
        // The dialog is dismissed in both the response and the error listener, so it closes
        // whatever the request outcome.
        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Please Wait...");
        loading.show();
        loading.setCanceledOnTouchOutside(false);
        int socketTimeout = 0;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        String url = "https://listings.example/apc/getvolley.php";

        // First request of the upload flow: posts imageData as the doc1 form field and expects a
        // JSON reply carrying error and msg.
        Request<String> stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        try {
                            // Stop animating the loading indicator
                            loading.dismiss();
                            Log.d("JSON", response);
                            JSONObject responseJSON = new JSONObject(response);


                            // getString turns a JSON boolean true into the text "true", so either
                            // a boolean or the string selects the first branch. A missing "error"
                            // or "msg" key lands in the catch below, which shows Error2. The
                            // loading dialog has already been dismissed by then.
                            String error  = responseJSON.getString("error");

                            // An error of "true" shows msg under the title Vendor Detail; any
                            // other value shows it under Registration, whose OK button also
                            // returns to the referral layout.
                            if (error.equals("true")) {

                            String msg = responseJSON.getString("msg");
                            final Context contextThemeWrapper = new ContextThemeWrapper(ViewReferrals.this, R.style.MyDialogTheme);

                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
                            alertDialogBuilder.setTitle("Vendor Detail");
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setMessage(msg);
                            alertDialogBuilder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int which) {
                                }
                            });
                            alertDialogBuilder.show();
                        }
                        else{
                            String msg = responseJSON.getString("msg");
                            final Context contextThemeWrapper = new ContextThemeWrapper(ViewReferrals.this, R.style.MyDialogTheme);

                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
                            alertDialogBuilder.setTitle("Registration");
                            alertDialogBuilder.setCancelable(false);
                            alertDialogBuilder.setMessage(msg);
                            alertDialogBuilder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int which) {
                                    // Returning to the referral layout requires initViews again,
                                    // because every view field still points at the upload layout's
                                    // views or at the removed ones.
                                    setContentView(R.layout.activity_referrals);
                                    initViews();
                                    // the class of this dialog listener
                                    targetClass = getClass();


                                }
                            });
                            alertDialogBuilder.show();
                        }

                        } catch (Exception e) {
                            Log.d("Tag", "" + e.getMessage());
                            Toast.makeText(getApplicationContext(), R.string.Error2, Toast.LENGTH_LONG).show();
                        }




                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                // Volley's subclass checks run in this order; NoConnectionError is a subclass of
                // NetworkError, so testing it first keeps it out of the NetworkError branch. Any
                // other error type only dismisses the loading dialog.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {


                    final Context contextThemeWrapper = new ContextThemeWrapper(ViewReferrals.this, R.style.MyDialogTheme);


                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
                    alertDialogBuilder.setTitle("No connection");
                    alertDialogBuilder.setMessage(" Connection time out error please try again ");
                    alertDialogBuilder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int which) {
                        }
                    });
                    alertDialogBuilder.show();

                } else if (error instanceof AuthFailureError) {

                    final Context contextThemeWrapper = new ContextThemeWrapper(ViewReferrals.this, R.style.MyDialogTheme);
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
                    alertDialogBuilder.setTitle("Connection Error");
                    alertDialogBuilder.setMessage(" Authentication failure connection error please try again ");
                    alertDialogBuilder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int which) {
                        }
                    });
                    alertDialogBuilder.show();
                } else if (error instanceof ServerError) {

                    final Context contextThemeWrapper = new ContextThemeWrapper(ViewReferrals.this, R.style.MyDialogTheme);
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
                    alertDialogBuilder.setTitle("Connection Error");
                    alertDialogBuilder.setMessage("Connection error please try again");
                    alertDialogBuilder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int which) {
                        }
                    });
                    alertDialogBuilder.show();
                } else if (error instanceof NetworkError) {
                    final Context contextThemeWrapper = new ContextThemeWrapper(ViewReferrals.this, R.style.MyDialogTheme);
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
                    alertDialogBuilder.setTitle("Connection Error");
                    alertDialogBuilder.setMessage("Network connection error please try again");
                    alertDialogBuilder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int which) {
                        }
                    });
                    alertDialogBuilder.show();

                } else if (error instanceof ParseError) {

                    final Context contextThemeWrapper = new ContextThemeWrapper(ViewReferrals.this, R.style.MyDialogTheme);
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
                    alertDialogBuilder.setTitle("Error");
                    alertDialogBuilder.setMessage("Parse error");
                    alertDialogBuilder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int which) {
                        }
                    });
                    alertDialogBuilder.show();

                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley reads these params when it builds the request body, so the value of
                // imageData at that moment is what is sent.
                Map<String, String> params = new HashMap<>();
                // Posting parameters to post url
                params.put("doc1", imageData);
                return params;
            }
        };
        // Add the request to the RequestQueue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);




        // Requires profileImage to hold a BitmapDrawable, as setImageBitmap in onActivityResult
        // provides; any other drawable type makes the cast throw ClassCastException. uploadImage
        // uses its own new queue, so the two uploads run with no fixed order between them.
        profileImage.invalidate();

        BitmapDrawable drawable = (BitmapDrawable) profileImage.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        //Uploading the image
        uploadImage(bitmap);


    }



    /**
     * Wraps the uploaded file name in the chat JSON and posts it as the renJSON form field. The
     * JSON is built before loadUserPrefs refreshes the static user fields, so it uses the values
     * loaded earlier. A 500 shows Error2; a 404 and all other failures show nothing.
     */
    public void sendImageMessage(String image) {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("renJSON", buildImageMessageJson(image));
        loadUserPrefs();
        client.post("https://listings.example/apc/sendchatb.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                System.out.println(response);
                Toast.makeText(getApplicationContext(), getString(R.string.SendSuccess), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Throwable error,
                          String content) {
                if (statusCode == 404) {
                } else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(), getString(R.string.Error2), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Called from onCreate, from uploadImage and from the registration dialog's OK button, each
     * time after setContentView of the referral layout, because it finds every view again and
     * attaches new listeners. Each call opens the drawer and schedules a new timer task that
     * closes it two seconds later.
     */
    public void initViews(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        handler = new Handler();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(GravityCompat.START);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if(drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                            drawerLayout.closeDrawers();
                        }


                    }


                });
            }
        };

        // The first run is after 2 s. After that it repeats every 300,000,000 ms, about 83 hours.
        // Each call of initViews schedules its own task.
        timer.schedule(task, 2000, 300000000);



        //Getting reference to navigation view
        navigationView = (NavigationView) findViewById(R.id.nav_view);

        fab = (ExtendedFloatingActionButton) findViewById(R.id.fab);
        fabVote = (ExtendedFloatingActionButton) findViewById(R.id.fabvote);
        fabFun = (ExtendedFloatingActionButton) findViewById(R.id.fabfun);
        fabMenu = (ExtendedFloatingActionButton) findViewById(R.id.fabmenu);
        //allows fab state switch to hidden
        fab.setVisibility(View.INVISIBLE);
        // fabVote is not made visible anywhere in this class, while updateFabState can show fab
        // later and fabFun is shown straight away.
        fabVote.setVisibility(View.INVISIBLE);


        fabFun.setVisibility(View.VISIBLE);
        // The header views come from the first header of the navigation view; setupNavHeader,
        // called at the end, writes the name, website and images into them.
        headerView = navigationView.getHeaderView(0);
        headerNameText = (TextView) headerView.findViewById(R.id.name);
        headerWebsiteText = (TextView) headerView.findViewById(R.id.website);
        headerBackground = (ImageView) headerView.findViewById(R.id.img_header_bg);
        headerProfileImage = (ImageView) headerView.findViewById(R.id.img_profile);

        // Must hold an entry for every NAV_ value that can be in currentNavItem, since
        // setToolbarTitle indexes it directly.
        navTitles = getResources().getStringArray(R.array.nav_item_activity_titles);


        // Opens the add-property dialog for users who are not guests. OK sends the typed text
        // through sendMessage to the apc_x_properties table, addressed to Login.userCountry; the
        // neutral button moves to the upload screen once storage and camera access are granted.
        fabFun.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                loadUserPrefs();

                // Guests are sent to sign-in instead of the dialog below.
                if (userName.equals("Guest"))
                {
                    startActivity(new Intent(ViewReferrals.this.activity, SignInActivity.class));
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(ViewReferrals.this,R.style.MyFB);

                builder.setTitle(R.string.add_property);
                builder.setMessage(R.string.add_property);


                // The input is created on each click, so text typed into an earlier dialog is not
                // carried over.
                final EditText input = new EditText(ViewReferrals.this);


                builder.setView(input);

                builder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String message   = input.getText().toString();

                        loadUserPrefs();
                        // The stored country is used both as the recipient address and as the
                        // recipient name of the message.
                        String tox         = Login.userCountry;
                        String fromx       = userEmail;
                        String toname      = Login.userCountry;
                        String fromname    = userName;
                        String tablename   = "apc_x_properties";


                        // Empty input gives a toast instead of a request; text made only of spaces
                        // still counts as non-empty and is sent.
                        if (!input.getText().toString().isEmpty()) {
                            sendMessage(message,tox,fromx,toname,fromname,tablename);

                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.EnterMessage), Toast.LENGTH_LONG).show();
                        }

                    }

                });

                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setNeutralButton(getString(R.string.upload_image), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        //showing the photo picker

                        String[] storagePermissions = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
                        String[] cameraPermission = {CAMERA};

                        // Both permission sets must be held to open the upload screen; otherwise
                        // one combined request is made with request code 101 and the dialog
                        // closes.
                        if (EasyPermissions.hasPermissions(ViewReferrals.this, storagePermissions) && EasyPermissions.hasPermissions(ViewReferrals.this, cameraPermission)) {



                        // Replaces the whole screen with the upload layout, so the drawer, toolbar
                        // and fab fields keep pointing at the old views until initViews runs
                        // again. Clearing imageData makes submitUpload refuse to send until a new
                        // image is encoded.
                        setContentView(R.layout.uploadphoto);
                        imageData = "";
                        profileImage = (ImageView) findViewById(R.id.IdProf);
                        uploadButton = (Button) findViewById(R.id.UploadBtn);


                        profileImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                showPhotoPicker();
                            }
                        });
                        uploadButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                submitUpload();
                            }
                        });
                            // The picker opens at once, and tapping the image on the upload screen
                            // opens it again.
                            showPhotoPicker();
                    } else {
                        // One request asks for storage and camera together: a second request
                        // made while the first is pending would be refused.
                        EasyPermissions.requestPermissions(ViewReferrals.this,
                                        "Access for storage",
                                        101,
                                        READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA);

                    }

                    }
                });



                builder.show();
            }
        });



        // Guests get the sign-in prompt; other users open Advertise for a result with request code
        // 0.
        fabVote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                loadUserPrefs();

                if (userName.equals("Guest")) {
                    showGuestSignInDialog();
                }
                else {

                    Intent intent = new Intent(getApplicationContext(), Advertise.class);
                    startActivityForResult(intent, 0);
                }

            }
        });

        // Looks the drawer up again before opening it, so it acts on the drawer of the layout
        // currently set.
        fabMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                drawerLayout= (DrawerLayout) findViewById(R.id.drawer_layout);
                drawerLayout.openDrawer(GravityCompat.START);



            }
        });


        // Guests get the sign-in prompt; other users open the prefilled WhatsApp link.
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                loadUserPrefs();

                if (userName.equals("Guest")) {
                    showGuestSignInDialog();
                }
                else {
                    openWhatsAppGroup();
                }
            }
        });

        // setting toolbar images
        setupNavHeader();
        // setupNavDrawer runs on every initViews call; the new item listener replaces the previous
        // one on the navigation view.
        setupNavDrawer();

    }

    /*
    Loads the user details stored in the default preferences
     */

    public void loadUserPrefs() {
        // Missing keys read as empty strings, so userPhone stays empty until a login stores it.
        // Category is read but its value is not kept, and the country is written into the static
        // Login.userCountry, so each load also changes what Login sees.
        SharedPreferences vivaprefs = PreferenceManager.getDefaultSharedPreferences(this);
        userName    = vivaprefs.getString("Name", "");
        userEmail   = vivaprefs.getString("Email", "");
        userPhone   = vivaprefs.getString("Phone", "");
        vivaprefs.getString("Category", "");
        Login.userCountry = vivaprefs.getString("Country", "");
    }
    /**
     * Builds a JSON array holding one object with the keys message, tox, fromx, toname, fromname
     * and mytable. Gson serializes the HashMap, so key order in the text is not fixed; for example
     * the message "hi" gives [{"message":"hi",...,"mytable":"apc_x_properties"}] in some key
     * order.
     */
    public String buildMessageJson(String message,String tox,String fromx,String toname,String fromname, String tablename ) {
        List<Map<String, String>> maps = new ArrayList<>();
        Map<String, String> map = new HashMap<>();
        map.put("message", message);
        map.put("tox", tox);
        map.put("fromx",    fromx);
        map.put("toname",   toname);
        map.put("fromname", fromname);
        map.put("mytable", tablename);

        maps.add(map);
        return new GsonBuilder().create().toJson(maps);
    }

    //building the image meesage

    public String buildImageMessageJson(String image) {

        // Same shape as buildMessageJson plus an image key. Both message and image hold the full
        // image address, built by appending the returned file name to the fixed images base, and
        // the user fields come from the values last loaded.
        List<Map<String, String>> maps = new ArrayList<>();
        String mchatImage = "https://listings.example/apc/imagesclients/" + image;
        Map<String, String> map = new HashMap<>();
        map.put("message", mchatImage);
        map.put("tox", Login.userCountry);
        map.put("fromx",    userEmail);
        map.put("toname",   Login.userCountry);
        map.put("fromname", userName);
        map.put("mytable", "apc_x_properties");
        map.put("image", mchatImage);

        maps.add(map);
        return new GsonBuilder().create().toJson(maps);
    }



    // these methods are used for chat conversation

    //for converting bitmap to byte
    public byte[] bitmapToBytes(Bitmap bitmap) {
        // PNG is lossless, so Bitmap.compress ignores the quality value 80 here.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, baos);
        return baos.toByteArray();
    }


    /**
     * Fits the bitmap inside a size-by-size square while keeping its shape: the longer side
     * becomes size. An 800x400 image at size 400 has ratio 2.0, giving width 400 and height 200; a
     * 400x800 image has ratio 0.5, giving height 400 and width 200; a square image gets size on
     * both sides.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int size) {
        float ratio = (float) bitmap.getWidth() /
                bitmap.getHeight();
        int width = size;
        int height = size;

        if (ratio > 1) {
            height = (int) (width / ratio);
        }
        else {
            width = (int) (height * ratio);
        }

        return Bitmap.createScaledBitmap(bitmap,
                width,
                height,
                true);
    }

    // for sign in dialog
    public void showGuestSignInDialog() {
        // The dialog has no title or message, only two buttons: describe opens SignInActivity and
        // continue-as-guest just closes it. It uses the activity field set in onCreate.
        final AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(this.activity, R.style.MyFB);
        alertDialogBuilder.setPositiveButton(getString(R.string.describe), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int which) {
                startActivity(new Intent(activity, SignInActivity.class));
            }

        });
        alertDialogBuilder.setNegativeButton(getString(R.string.continue_as_guest),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int which) {
                    }
                });
        alertDialogBuilder.show();
    }

    // show the country in the home entry of the navigation menu
    public void updateNavHomeTitle(){
        // Skipped when no country is stored, which also keeps substring(0, 1) from failing on an
        // empty string. A stored value of "aBC" becomes "Abc" and is appended to the buyers
        // string.
        if (!"".equals(Login.userCountry)) {
            NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
            MenuItem homeItem = navigationView.getMenu().findItem(R.id.nav_home);

            // capitalize title
            String capitalizedTitle = Login.userCountry.substring(0, 1).toUpperCase() + Login.userCountry.substring(1).toLowerCase();

            homeItem.setTitle(getString(R.string.buyers) + capitalizedTitle);
        }
    }

    /**
     * Takes a View so a layout onClick attribute can call it. It forwards the sukey extra this
     * screen was started with; a missing extra is passed on as null.
     */
    public void RegisterLender (View view) {
        String sukey = getIntent().getStringExtra("sukey");
        Intent intent1 = new Intent(getApplicationContext(), Advertise.class);
        intent1.putExtra("sukey", sukey);
        startActivityForResult(intent1, 0);
    }

    /**
     * Login is started for a result with request code 0, which onActivityResult does not act on.
     */
    public void openLogin() {
        String sukey = getIntent().getStringExtra("sukey");
        Intent intent = new Intent(getApplicationContext(), Login.class);
        intent.putExtra("sukey", sukey);
        startActivityForResult(intent,0);
    }
    /**
     * Opens the prefilled chat link with whatever app handles ACTION_VIEW for it.
     */
    public void openWhatsAppGroup(){
        String url = "https://wa.me/10000000000?text=I%20will%20add%20the%20number%20above%20to%20my%20Whatsapp%20property%20group%20so%20that%20group%20members%20benefit%20from%20the%20Property%20Club";
        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent2);
    }

    //Loading dialog, hidden after five seconds
    public void showLoadingDialog() {
        // The dialog cannot be cancelled by the user, so only the timer task below hides it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // hide keeps the dialog attached to its window, unlike dismiss, so the
                        // task can run again on the same dialog.
                        progressDialog.hide();


                    }
                });
            }
        };

        // The first hide comes after 5 s. The task then repeats every 15 s, hiding the same dialog
        // again, until the screen is destroyed.
        timer.schedule(task, 5000, 15000);
    }

    //back to home
    public void callHomeActivity (View view) {
        String sukey = getIntent().getStringExtra("sukey");
        Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);
        intent1.putExtra("sukey", sukey);
        startActivityForResult(intent1, 0);
    }

    public void changeP (View view) {
        Intent intent1 = new Intent(getApplicationContext(), Login.class);
        startActivityForResult(intent1, 0);
    }


    /**
     * Does nothing while MainActivity.adsDisabled is true. With no interstitial yet, it starts
     * loading one and falls back to a cached Appodeal interstitial; the new AppLovin ad can be
     * shown only on a later call. With one, a ready AppLovin ad comes before Appodeal.
     */
    public void showInterstitialAd(){
        System.out.println("Alala starting interstitial module");
        if(MainActivity.adsDisabled == false ) {
            if(interstitialAd == null)
            {
                loadInterstitialAd();
                System.out.println("Alala applovin interstitial failed. Show appodeal");
                if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                    System.out.println("Alala appodeal showing interstitial");
                    Appodeal.show(activity,Appodeal.INTERSTITIAL);
                }

            }
            else{
                if (interstitialAd.isReady()) { //If there is a loaded ad show the ad
                    System.out.println("Alala applovin interstitial to show");
                    interstitialAd.showAd();
                }
                else if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                    System.out.println("Alala appodeal showing interstitial");
                    Appodeal.show(activity,Appodeal.INTERSTITIAL);
                }
            }
        }
    }

    /**
     * Puts two repeating tasks on the shared timer; both post to the main thread and stop when
     * onDestroy cancels the timer.
     */
    public void scheduleAdTimers()
    {
        // Each run increases the static adRequestCount by one until it reaches 100, so the count
        // is shared by every instance and stops at 100 ticks.
        TimerTask tl = new TimerTask() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        System.out.println("Pre Alala sent ad request");

                        System.out.println(adRequestCount);

                        if(adRequestCount < 100) {
                            adRequestCount++;
                            if (adLoaded == true && MainActivity.adsDisabled == false) {
                            }
                        }
                    }
                });
            }
        };

        // First run after 300000 ms (five minutes), then every five minutes.
        timer.schedule(tl,300000, 300000);

        TimerTask tl2 = new TimerTask() {
            @Override
            public void run() {

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }
        };

        // First run after ten minutes, then every hour.
        timer.schedule(tl2,600000L, 3600000L);

    }

    /**
     * Checks in order: an encoded image must exist, then ConnectionChecker must report the device
     * online, and only then are the upload requests sent.
     */
    public void submitUpload() {

        // imageData is emptied when the upload screen opens and stays empty until a picked or
        // captured image has been encoded.
        if (imageData.equals("") || imageData.equals(null)) {
            // The dialog is only informative; its OK button closes it and leaves the upload screen
            // as it is.
            final Context contextThemeWrapper = new ContextThemeWrapper(this, R.style.MyDialogTheme);


            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contextThemeWrapper);
            alertDialogBuilder.setTitle("Select Image ");
            alertDialogBuilder.setMessage("Pelase select Image");
            alertDialogBuilder.setPositiveButton(getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int which) {
                }
            });
            alertDialogBuilder.show();

        } else if (ConnectionChecker.getInstance(this).isOnline()) {

            submitVendorRequest();
        } else {

            Toast.makeText(this, "You are not online!!!!", Toast.LENGTH_LONG).show();
            Log.v("Home", "############################You are not online!!!!");

        }


    }

    // open the store page for a rating
    public void giveRating (View view) {

        // Opens the store listing with ACTION_VIEW, the same link the drawer rating item uses.
        Intent intent3 = new Intent(Intent.ACTION_VIEW);
        intent3.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ixnoria.realpeople"));
        startActivity(intent3);
    }

    /**
     * Acts only on RESULT_OK with code 1 (camera file) or 2 (gallery); other codes, such as 0 from
     * screens started elsewhere here, are passed to super only. Both paths scale the picture to
     * fit 400 pixels, show it in profileImage and set imageData, so the upload layout must be on
     * screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {

                // Lists the external storage root and picks the entry named temp.jpg, the file the
                // camera intent was told to write; if none matches, f stays the root directory.
                File f = new File(Environment.getExternalStorageDirectory().toString());
                for (File temp : f.listFiles()) {
                    if (temp.getName().equals("temp.jpg")) {
                        f = temp;
                        break;
                    }
                }
                try {
                    Bitmap bitmap;
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();

                    bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(),
                            bitmapOptions);
                    //Scaling the image
                    bitmap = scaleBitmap(bitmap, 400);
                    profileImage.setImageBitmap(bitmap);
                    encodeBitmapToBase64(bitmap);

                    // After encoding, the temp file is deleted and a JPEG copy at quality 85,
                    // named by the current milliseconds, is written under Phoenix/default; write
                    // failures are only printed.
                    String path = Environment.getExternalStorageDirectory()
                            + File.separator
                            + "Phoenix" + File.separator + "default";
                    f.delete();
                    OutputStream outFile = null;
                    File file = new File(path, String.valueOf(System.currentTimeMillis()) + ".jpg");
                    try {
                        outFile = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, outFile);
                        outFile.flush();
                        outFile.close();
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
            } else if (requestCode == 2) {
                Uri selectedImage = imageReturnedIntent.getData();
                // The image is read through the content resolver, because current devices leave the
                // MediaStore DATA path empty or unreadable.
                Bitmap bitmap;
                try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // Same scaling as the camera path: a 1000x500 picture becomes 400x200.
                bitmap = scaleBitmap(bitmap, 400);
                profileImage.setImageBitmap(bitmap);
                encodeBitmapToBase64(bitmap);

            }
        }
    }

    // encoding the bitmap to base 64
    public String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        
        // Quality 60 has no effect because PNG is lossless; the byte size depends only on the
        // scaled bitmap.
        bitmap.compress(Bitmap.CompressFormat.PNG, 60, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream .toByteArray();
        // Base64.DEFAULT inserts line breaks into the text, and this text is what the doc1 field
        // carries.
        imageData = Base64.encodeToString(byteArray, Base64.DEFAULT);
        return imageData;
    }
    /**
     * Same request and result handling as sendImageMessage, but with a text message built from the
     * given fields instead of an image address.
     */
    public void sendMessage(String message,String tox,String fromx,String toname,String fromname,String tablename) {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("renJSON", buildMessageJson(message,tox,fromx,toname,fromname,tablename));
        loadUserPrefs();
        client.post("https://listings.example/apc/sendchatb.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                System.out.println(response);
                Toast.makeText(getApplicationContext(), getString(R.string.SendSuccess), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Throwable error,
                          String content) {
                if (statusCode == 404) {
                } else if (statusCode == 500) {
                    Toast.makeText(getApplicationContext(), getString(R.string.Error2), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    //Start of Google API
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.d("MY MESSAGE", "onConnectionFailed:" + connectionResult);
        Toast.makeText(this, "Google Play Services error.", Toast.LENGTH_SHORT).show();
    }
    //End of Google API

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Rebuilt after invalidateOptionsMenu in navigateToHome, so the notifications items appear
        // only while currentNavItem is NAV_PROPERTY_DATABASE.
        getMenuInflater().inflate(R.menu.main_menu, menu);

        // show the notifications menu only for the property database item
        if (currentNavItem == NAV_PROPERTY_DATABASE) {
            getMenuInflater().inflate(R.menu.notifications, menu);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar actions click
        switch (item.getItemId()) {
            case R.id.action_mark_all_read:
                Toast.makeText(getApplicationContext(), "All notifications marked as read!", Toast.LENGTH_LONG).show();
                return true;
            case R.id.action_clear_notifications:
                Toast.makeText(getApplicationContext(), "Clear all notifications!", Toast.LENGTH_LONG).show();
                return true;
            // Guests go straight to sign-in. For others, Firebase signs out and the stored Name
            // and Email are overwritten with the guest values, so the next loadUserPrefs treats
            // the user as a guest; Phone is kept, so onCreate does not redirect to Login.
            case R.id.sign_out_menu:
                if (userName.equals("Guest")) {
                    startActivity(new Intent(this, SignInActivity.class));
                }
                else {
//Sign out from firebase, Prefs, etc
                    firebaseAuth = FirebaseAuth.getInstance();
                    firebaseUser = firebaseAuth.getCurrentUser();
                    firebaseAuth.signOut();

                    //Reset the stored user to guest
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("Name", "Guest");
                    editor.commit();
                    editor.putString("Email", "GuestEmail");
                    editor.commit();


                    startActivity(new Intent(this, SignInActivity.class));

                }
                Toast.makeText(getApplicationContext(), "All notifications marked as read!", Toast.LENGTH_LONG).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Clearing both flags stops the delayed banner reload in onAdLoadFailed while the screen is
     * not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        adLoaded = false;

    }



    /**
     * Back first closes an open drawer, then brings a non-home item back to home, and only from
     * home leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
            return;
        }

        // This code loads home fragment when back key is pressed
        // when user is in other fragment than home

        if (canReturnHome) {
            if (currentNavItem != NAV_HOME) {
                currentNavItem = NAV_HOME;
                currentFragmentTag = "home";
                navigateToHome();
                return;
            }
        }

        super.onBackPressed();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        isVisible = true;
    }
    /**
     * Asks Appodeal to show an ad on every resume, before isVisible is set again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Appodeal.show(this,64);
        isVisible = true;
    }
    /**
     * Cancelling the shared timer stops every repeating task, all of which touch views through
     * runOnUiThread; a cancelled Timer takes no new tasks, which matches the end of this instance.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        isVisible = false;
        timer.cancel();


    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
        adLoaded = false;
    }

    public void readContact(View view){
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("vnd.android.cursor.dir/phone_v2");
        startActivityForResult(intent, 3);
    }
    /**
     * The invite link carries the stored email as the invitedby value; String.valueOf turns a null
     * into "null". The chooser lists every app that accepts plain text.
     */
    public void shareLink(View view){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://www.listings.example/mylink/welcome.php?invitedby=" + String.valueOf(userEmail));
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share link using"));
    }
    /**
     * The second setType replaces text/plain with image/jpeg, and the intent is limited to the
     * Twitter app package, so startActivity throws ActivityNotFoundException when that app is not
     * installed.
     */
    public void tweet(View view){
        String shareBody = "https://www.listings.example/mylink/welcome.php?invitedby=" + String.valueOf(userEmail);

        Uri uri = Uri.parse("https://listings.example/apc/images/iconhouse.jpg");

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/jpeg");
        intent.setPackage("com.twitter.android");
        startActivity(intent);

    }
    /**
     * adLoaded records whether the screen was visible when the ad arrived. A banner load makes the
     * view visible and stops its auto refresh, and any load creates the interstitial if it is
     * still missing, so the first banner load also starts interstitial loading.
     */
    @Override
    public void onAdLoaded( MaxAd ad ) { adLoaded = isVisible;onAdEvent();
        System.out.println("Alala applovin loaded from network" + ad.getNetworkName() + "with the id " + ad.getAdUnitId() + "og the format" + ad.getFormat()); if("BANNER".equals(ad.getFormat().getLabel())) {
            System.out.println("Alala applovin banner loaded from network");
            if(bannerAdView != null) {
                bannerAdView.setVisibility(View.VISIBLE);
                bannerAdView.stopAutoRefresh();
            }
        } if(interstitialAd == null){
            loadInterstitialAd();//load the interstitial if it is missing
        }

    } @Override public void onAdLoadFailed(final String adUnitId, final MaxError error) { System.out.println("Alala applovin error is " + error); System.out.println("Alala applovin error details is " + error.getAdLoadFailureInfo() + " and waterfall " );
        // On failure the banner is hidden and its auto refresh restarted, and a new load is tried
        // 25 seconds later only if the screen is visible then; the Handler runs on the thread that
        // delivered this callback.
        if(bannerAdView != null) { bannerAdView.setVisibility(View.GONE); bannerAdView.startAutoRefresh();
        } new Handler().postDelayed( new Runnable() {
            @Override public void run() {
                if(isVisible == true) {
                    loadBannerAd();
                } }
        }, 25000 );

        onAdEvent();
    }
    /**
     * A display failure is only logged with the network name before the shared ad hook runs.
     */
    @Override public void onAdDisplayFailed(final MaxAd ad, final MaxError error)  {
        System.out.println("Alala applovin display failed with error " + error);
        String networkName = ad.getNetworkName(); System.out.println("Alala applovin failing network name is " + networkName);
        onAdEvent();
    }

    @Override public void onAdClicked(final MaxAd ad) {
        onAdEvent();
    }
    @Override public void onAdDisplayed( final MaxAd ad ){
        System.out.println("Alala applovin display succeeded " ); onAdEvent();
    }
    @Override public void onAdHidden( final MaxAd ad ) { onAdEvent(); }
    @Override public void onAdCollapsed(final MaxAd ad) {
        onAdEvent();
    }
    @Override public void onAdExpanded(final MaxAd ad) {
        onAdEvent();
    }
    /**
     * Empty hook called by every ad callback in this class; a subclass can override it to react to
     * any ad event.
     */
    protected void onAdEvent() { }

}
