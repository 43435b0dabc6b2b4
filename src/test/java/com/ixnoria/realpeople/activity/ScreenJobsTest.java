/*
 * Robolectric tests of the screens' jobs that need no server reply. They cover saving settings,
 * each button and floating button on ViewReferrals and ViewRegistry, the drawer items, the options
 * menu, back handling, timers stopping on destroy, and hiding and retrying the banner. Each test
 * stores or types a user, then checks the next started intent through the Robolectric shadow. The
 * subscription flag and the navigation positions are static and shared by screens and tests. Each
 * test sets what it needs, and the subscription flag is reset after each test.
 */
package com.ixnoria.realpeople.activity;

import static com.ixnoria.realpeople.activity.Support.button;
import static com.ixnoria.realpeople.activity.Support.latestDialog;
import static com.ixnoria.realpeople.activity.Support.settle;
import static com.ixnoria.realpeople.activity.Support.storeUser;
import static com.ixnoria.realpeople.activity.Support.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.ixnoria.realpeople.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** The screen jobs: settings, the drawer screens' buttons, drawer, menus, back and ads. */
@RunWith(RobolectricTestRunner.class)
public class ScreenJobsTest {

    @After
    public void unsubscribe() {
        MainActivity.isSubscribed = false;
    }

    /**
     * Removes the next started intent from the shadow's queue, so consecutive calls see successive
     * starts.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void settingsAreStoredAndReadOnStart() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.etName)).setText("Ann");
        ((EditText) login.findViewById(R.id.etEmail)).setText("ann@example.org");
        ((EditText) login.findViewById(R.id.etPhone)).setText("254700000001");
        ((EditText) login.findViewById(R.id.etCountry)).setText("kENYA");
        button(login, R.string.save).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(login);
        assertEquals("Ann", prefs.getString("Name", null));
        assertEquals("ann@example.org", prefs.getString("Email", null));
        assertEquals("254700000001", prefs.getString("Phone", null));
        assertEquals("kENYA", Login.userCountry);
        // Saving goes straight to ViewReferrals and finishes Login.
        assertEquals(ViewReferrals.class.getName(), next(login));
        assertTrue(login.isFinishing());

        ViewReferrals referrals = Robolectric.buildActivity(ViewReferrals.class).setup().get();
        NavigationView nav = referrals.findViewById(R.id.nav_view);
        // ViewReferrals builds its home item title from the stored country, capitalised after the
        // word buyers. Typed as kENYA, it shows as Kenya.
        assertEquals("buyers Kenya", nav.getMenu().findItem(R.id.nav_home).getTitle().toString());
        // With complete settings stored, ViewReferrals starts nothing when it opens.
        assertNull(shadowOf(referrals).getNextStartedActivity());
    }

    @Test
    public void advertiseCancelGoesHomeAndLoadingDialogHides() throws Exception {
        MainActivity.isSubscribed = true;
        Intent start = new Intent(Intent.ACTION_MAIN).putExtra("sukey", "key-1");
        // The sukey given here must come back on the home intent.
        Advertise advertise = Robolectric.buildActivity(Advertise.class, start).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        // A loading dialog shows as the screen opens. It later hides by itself, even after cancel
        // has sent the user home.
        assertTrue(loading.isShowing());
        button(advertise, R.string.cancel).performClick();
        Intent home = shadowOf(advertise).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("key-1", home.getStringExtra("sukey"));
        waitUntil(() -> !loading.isShowing());
    }

    @Test
    public void referralsButtonsShareContactRateAndOpenScreens() {
        storeUser("Ann", "ann@example.org", "254700000001", "kenya");
        ViewReferrals referrals = Robolectric.buildActivity(ViewReferrals.class,
                new Intent(Intent.ACTION_MAIN).putExtra("sukey", "key-2")).setup().get();
        button(referrals, R.string.share).performClick();
        // Share wraps an ACTION_SEND in a chooser. Its text is the invite link with the user's
        // email as invitedby.
        Intent shared = shadowOf(referrals).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("https://www.listings.example/mylink/welcome.php?invitedby=ann@example.org",
                shared.getStringExtra(Intent.EXTRA_TEXT));
        button(referrals, R.string.tweet).performClick();
        // Tweet aims an intent at one fixed app package, with a JPEG type.
        Intent tweet = shadowOf(referrals).getNextStartedActivity();
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals("image/jpeg", tweet.getType());
        // Read contact opens the phone contacts picker.
        button(referrals, R.string.read_contact).performClick();
        assertEquals("vnd.android.cursor.dir/phone_v2", shadowOf(referrals).getNextStartedActivity().getType());
        // Rating opens the app's store page.
        button(referrals, R.string.give_rating).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.ixnoria.realpeople"),
                shadowOf(referrals).getNextStartedActivity().getData());
        // register_lender opens Advertise and forwards sukey.
        button(referrals, R.string.register_lender).performClick();
        Intent advertise = shadowOf(referrals).getNextStartedActivity();
        assertEquals(Advertise.class.getName(), advertise.getComponent().getClassName());
        assertEquals("key-2", advertise.getStringExtra("sukey"));
        button(referrals, R.string.home).performClick();
        assertEquals(MainActivity.class.getName(), next(referrals));
        button(referrals, R.string.change_profile).performClick();
        assertEquals(Login.class.getName(), next(referrals));
        // fab opens a web link holding a fixed number and prefilled text.
        referrals.findViewById(R.id.fab).performClick();
        assertEquals(Uri.parse("https://wa.me/10000000000?text=I%20will%20add%20the%20number%20above%20to%20my%20Whatsapp%20property%20group%20so%20that%20group%20members%20benefit%20from%20the%20Property%20Club"),
                shadowOf(referrals).getNextStartedActivity().getData());
        // For a signed-in user, fabvote also opens Advertise.
        referrals.findViewById(R.id.fabvote).performClick();
        assertEquals(Advertise.class.getName(), next(referrals));
        DrawerLayout drawer = referrals.findViewById(R.id.drawer_layout);
        // The drawer opens on start, so it is closed first and fabmenu is then checked to open it.
        drawer.closeDrawers();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        referrals.findViewById(R.id.fabmenu).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void guestIsAskedToSignIn() {
        // The name Guest and the email GuestEmail mark a user who is not signed in.
        storeUser("Guest", "GuestEmail", "254700000001", "kenya");
        for (Class<? extends Activity> screen : new Class[] {ViewReferrals.class, ViewRegistry.class}) {
            // For a guest, both fab and fabvote show a dialog whose positive button leads to
            // SignInActivity.
            for (int fab : new int[] {R.id.fab, R.id.fabvote}) {
                Activity activity = Robolectric.buildActivity(screen).setup().get();
                activity.findViewById(fab).performClick();
                assertEquals(activity.getString(R.string.describe),
                        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
                latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // The sign-in screen starts only after queued main-thread work runs.
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(SignInActivity.class.getName(), next(activity));
            }
        }
    }

    @Test
    public void registryButtonsAndUnsubscribedReference() {
        storeUser("Ann", "ann@example.org", "254700000001", "kenya");
        ViewRegistry registry = Robolectric.buildActivity(ViewRegistry.class).setup().get();
        // Unsubscribed, fabfun opens Billing instead of the reference dialog.
        registry.findViewById(R.id.fabfun).performClick();
        assertEquals(Billing.class.getName(), next(registry));
        button(registry, R.string.read_contact).performClick();
        assertEquals(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE,
                shadowOf(registry).getNextStartedActivity().getType());
        button(registry, R.string.register_lender).performClick();
        assertEquals(Advertise.class.getName(), next(registry));
        button(registry, R.string.change_profile).performClick();
        assertEquals(Login.class.getName(), next(registry));
    }

    /** Each drawer item and what it opens: a screen's class name or a web page. */
    private static Map<Integer, String> drawerTargets(String site) {
        // The insertion order fixes the order in which the items are tried.
        Map<Integer, String> targets = new LinkedHashMap<>();
        targets.put(R.id.nav_propertyprices, ViewPrices.class.getName());
        targets.put(R.id.nav_myreferences, ViewMyReferences.class.getName());
        targets.put(R.id.nav_property_database, ViewReferrals.class.getName());
        targets.put(R.id.messages, MyMessages.class.getName());
        targets.put(R.id.nav_settings, Login.class.getName());
        targets.put(R.id.advertise, Advertise.class.getName());
        targets.put(R.id.business, Business.class.getName());
        targets.put(R.id.nav_jobs, ViewJobs.class.getName());
        targets.put(R.id.nav_lawyers, ViewLawyers.class.getName());
        targets.put(R.id.nav_valuers, ViewValuers.class.getName());
        targets.put(R.id.nav_architects, ViewArchitects.class.getName());
        targets.put(R.id.nav_clients, ViewClients.class.getName());
        // The legal documents item opens a web page on the screen's own site rather than a screen.
        targets.put(R.id.nav_legaldocuments, "https://" + site + "/docs/");
        targets.put(R.id.nav_courtcases, ViewCourtCases.class.getName());
        targets.put(R.id.nav_mortgageproviders, ViewMortgageProviders.class.getName());
        targets.put(R.id.nav_registry, ViewRegistry.class.getName());
        targets.put(R.id.nav_world, ViewWorld.class.getName());
        return targets;
    }

    private static void drawerOpensEachScreen(Class<? extends Activity> screen, String site) {
        storeUser("Ann", "ann@example.org", "254700000001", "kenya");
        for (Map.Entry<Integer, String> target : drawerTargets(site).entrySet()) {
            // A fresh screen is built for each item, since each item finishes the screen that ran
            // it.
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
            // Idling lets the drawer finish opening, which each screen does on start.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(drawer.isDrawerOpen(Gravity.START));
            NavigationView nav = activity.findViewById(R.id.nav_view);
            nav.getMenu().performIdentifierAction(target.getKey(), 0);
            settle(drawer);
            Intent opened = shadowOf(activity).getNextStartedActivity();
            // A screen target is matched by class name and a web page by its data string.
            assertEquals(target.getValue(), opened.getComponent() != null
                    ? opened.getComponent().getClassName() : opened.getDataString());
            // Picking an item closes the drawer and finishes the screen.
            assertFalse(drawer.isDrawerOpen(Gravity.START));
            assertTrue(activity.isFinishing());
        }
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Home and rating open their targets but leave the screen running, unlike the other items.
        nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
        assertEquals(MainActivity.class.getName(), next(activity));
        nav.getMenu().performIdentifierAction(R.id.rating, 0);
        assertEquals("https://play.google.com/store/apps/details?id=com.ixnoria.realpeople",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void referralsDrawerOpensEachScreen() {
        drawerOpensEachScreen(ViewReferrals.class, "listings.example");
    }

    @Test
    public void registryDrawerOpensEachScreen() {
        drawerOpensEachScreen(ViewRegistry.class, "estates.example");
    }

    @Test
    public void optionsMenuSignsOutAndHandlesNotifications() {
        for (Class<? extends Activity> screen : new Class[] {ViewReferrals.class, ViewRegistry.class}) {
            storeUser("Ann", "ann@example.org", "254700000001", "kenya");
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // A new menu is built for each navigation position because the inflated items depend
            // on it.
            Menu home = new MenuBuilder(activity);
            activity.onCreateOptionsMenu(home);
            // From the starting position, the notification items are not inflated.
            assertNull(home.findItem(R.id.action_mark_all_read));
            // These static positions make the next menu include the notification items on both
            // screens.
            ViewReferrals.currentNavItem = ViewReferrals.NAV_PROPERTY_DATABASE;
            ViewRegistry.currentSection = 3;
            Menu database = new MenuBuilder(activity);
            activity.onCreateOptionsMenu(database);
            activity.onOptionsItemSelected(database.findItem(R.id.action_mark_all_read));
            assertEquals("All notifications marked as read!", ShadowToast.getTextOfLatestToast());
            activity.onOptionsItemSelected(database.findItem(R.id.action_clear_notifications));
            assertEquals("Clear all notifications!", ShadowToast.getTextOfLatestToast());

            // Sign out resets the stored name and email to Guest and GuestEmail and opens
            // SignInActivity.
            activity.onOptionsItemSelected(home.findItem(R.id.sign_out_menu));
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            assertEquals("Guest", prefs.getString("Name", null));
            assertEquals("GuestEmail", prefs.getString("Email", null));
            assertEquals(SignInActivity.class.getName(), next(activity));

            // A screen opened after sign-out, now as a guest, still sends sign-out to
            // SignInActivity.
            Activity guest = Robolectric.buildActivity(screen).setup().get();
            guest.onOptionsItemSelected(home.findItem(R.id.sign_out_menu));
            assertEquals(SignInActivity.class.getName(), next(guest));
        }
    }

    @Test
    public void backClosesDrawerThenReturnsHomeThenLeaves() {
        storeUser("Ann", "ann@example.org", "254700000001", "kenya");
        for (Class<? extends Activity> screen : new Class[] {ViewReferrals.class, ViewRegistry.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
            shadowOf(Looper.getMainLooper()).idle();
            // The first back closes the drawer that was opened on start.
            activity.onBackPressed();
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(Gravity.START));
            // From a section other than home, back shows the fragment tagged home and the home
            // title, and keeps the screen running.
            ViewReferrals.currentNavItem = ViewReferrals.NAV_MESSAGES;
            ViewRegistry.currentSection = 4;
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(activity.isFinishing());
            assertTrue(((androidx.appcompat.app.AppCompatActivity) activity).getSupportFragmentManager()
                    .findFragmentByTag("home") instanceof common.nav.drawer.fragment.HomeFragment);
            assertEquals(activity.getString(R.string.home),
                    ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar().getTitle().toString());
            // Back from home finishes the screen.
            activity.onBackPressed();
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * java.util.Timer names its threads with the prefix Timer- by default, which is how this finds
     * them.
     */
    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    @Test
    public void closedScreenStopsItsTimers() throws Exception {
        storeUser("Ann", "ann@example.org", "254700000001", "kenya");
        for (Class<? extends Activity> screen : new Class[] {ViewReferrals.class, ViewRegistry.class, Advertise.class}) {
            // Timers alive before this screen was built are ignored, so threads from earlier tests
            // do not count.
            Set<Thread> before = timerThreads();
            Robolectric.buildActivity(screen).setup().destroy();
            for (Thread timer : timerThreads()) {
                if (!before.contains(timer)) {
                    // Gives each new timer up to 2 s to end after destroy.
                    timer.join(2000);
                    assertFalse(screen.getSimpleName() + " left " + timer.getName() + " running", timer.isAlive());
                }
            }
        }
    }

    @Test
    public void failedBannerIsHiddenAndRetriedOnlyWhileVisible() {
        storeUser("Ann", "ann@example.org", "254700000001", "kenya");
        for (Class<? extends Activity> screen : new Class[] {ViewReferrals.class, ViewRegistry.class}) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            Activity activity = controller.get();
            View banner = activity.findViewById(R.id.applovin_ad_view);
            NavigationView nav = activity.findViewById(R.id.nav_view);
            nav.getMenu().performIdentifierAction(R.id.nav_home, 0);
            // At 24 s the banner still shows, and by 26 s the failed load has hidden it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(24));
            assertEquals(View.VISIBLE, banner.getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(View.GONE, banner.getVisibility());

            ActivityController<? extends Activity> hidden = Robolectric.buildActivity(screen).setup();
            View hiddenBanner = hidden.get().findViewById(R.id.applovin_ad_view);
            ((NavigationView) hidden.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_home, 0);
            // Paused and stopped, the screen neither retries nor hides, so after 30 s its banner
            // is still visible.
            hidden.pause().stop();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            assertEquals(View.VISIBLE, hiddenBanner.getVisibility());
        }
    }
}
