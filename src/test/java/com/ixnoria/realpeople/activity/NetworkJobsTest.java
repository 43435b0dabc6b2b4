/*
 * Robolectric tests that drive Advertise, ViewReferrals and ViewRegistry through their network
 * jobs as a user would. After each job they read back with Support.fetch what the server now
 * holds. Support.storeUser puts a user in preferences first. Unique values from System.nanoTime
 * let each test find its own item among data left by earlier runs. waitUntil polls for toasts and
 * server contents because the requests complete off the test's own flow.
 */
package com.ixnoria.realpeople.activity;

import static com.ixnoria.realpeople.activity.Support.button;
import static com.ixnoria.realpeople.activity.Support.fetch;
import static com.ixnoria.realpeople.activity.Support.input;
import static com.ixnoria.realpeople.activity.Support.latestDialog;
import static com.ixnoria.realpeople.activity.Support.storeUser;
import static com.ixnoria.realpeople.activity.Support.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.ixnoria.realpeople.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The jobs that talk to the stand-in server (stubs/server), run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    /**
     * isSubscribed is static and outlives each activity, so without this reset it would carry into
     * the next test.
     */
    @After
    public void unsubscribe() {
        MainActivity.isSubscribed = false;
    }

    /**
     * Compares the latest toast with the resource's text. It is false while no toast has shown.
     */
    private static boolean toastIs(int text) {
        return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void subscriberPostsAnAd() throws Exception {
        storeUser("Ann", "ann@example.org", "254700000001", "kenya");
        MainActivity.isSubscribed = true;
        Advertise advertise = Robolectric.buildActivity(Advertise.class).setup().get();
        // The nanoTime suffix keeps this ad apart from ads posted by earlier runs.
        String ad = "Flat to let " + System.nanoTime();
        EditText content = advertise.findViewById(R.id.etContent);
        content.setText(ad);
        button(advertise, R.string.post).performClick();
        waitUntil(() -> toastIs(R.string.PostSuccess));
        // A successful post clears the content field.
        assertEquals("", content.getText().toString());
        String ads = fetch("https://ads.example/apc/postad.php");
        // The stored content is the ad text followed directly by the email, phone and country
        // joined by " - ". The same details are also sent as separate fields.
        assertTrue(ads.contains("\"content\":\"" + ad + "ann@example.org - 254700000001 - kenya\""));
        assertTrue(ads.contains("\"telephone\":\"254700000001\",\"email\":\"ann@example.org\",\"country\":\"kenya\""));
    }

    @Test
    public void adIsNotSentWhenEmptyOrUnsubscribed() throws Exception {
        storeUser("Ann", "ann@example.org", "254700000001", "kenya");
        // Snapshot of the posted ads. Nothing this test does may change it.
        String before = fetch("https://ads.example/apc/postad.php");
        Advertise unsubscribed = Robolectric.buildActivity(Advertise.class).setup().get();
        // Unsubscribed, opening Advertise starts Billing at once, and pressing post starts Billing
        // again instead of sending.
        assertEquals(Billing.class.getName(), shadowOf(unsubscribed).getNextStartedActivity().getComponent().getClassName());
        ((EditText) unsubscribed.findViewById(R.id.etContent)).setText("Plot for sale");
        button(unsubscribed, R.string.post).performClick();
        assertEquals(Billing.class.getName(), shadowOf(unsubscribed).getNextStartedActivity().getComponent().getClassName());

        MainActivity.isSubscribed = true;
        Advertise subscribed = Robolectric.buildActivity(Advertise.class).setup().get();
        button(subscribed, R.string.post).performClick();
        // Empty content is refused with a prompt toast before any request is made.
        assertTrue(toastIs(R.string.describeproperty));
        // Gives any stray request time to reach the server before the comparison.
        Thread.sleep(500);
        assertEquals(before, fetch("https://ads.example/apc/postad.php"));
    }

    @Test
    public void referralsSendsAPropertyMessage() throws Exception {
        storeUser("Ann", "ann@example.org", "254700000001", "kenya");
        ViewReferrals referrals = Robolectric.buildActivity(ViewReferrals.class).setup().get();
        // fabfun opens a dialog whose text input and positive button send the message.
        referrals.findViewById(R.id.fabfun).performClick();
        String message = "Two-bedroom house in Karen " + System.nanoTime();
        input(latestDialog()).setText(message);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> toastIs(R.string.SendSuccess));
        // The message goes to the properties table. The country is both the recipient id and the
        // recipient name, and the sender is the stored email and name.
        assertTrue(fetch("https://listings.example/apc/sendchatb.php").contains("\"message\":\"" + message
                + "\",\"tox\":\"kenya\",\"fromx\":\"ann@example.org\",\"toname\":\"kenya\",\"fromname\":\"Ann\","
                + "\"mytable\":\"apc_x_properties\""));
    }

    @Test
    public void registryReferenceIsFoundListedAndReported() throws Exception {
        storeUser("Ann", "ann@example.org", "254700000001", "kenya");
        MainActivity.isSubscribed = true;
        // Subscribed, so fabfun opens the reference dialog here instead of Billing.
        ViewRegistry registry = Robolectric.buildActivity(ViewRegistry.class).setup().get();
        String reference = "LR" + System.nanoTime();
        registry.findViewById(R.id.fabfun).performClick();
        input(latestDialog()).setText(reference);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> toastIs(R.string.SendSuccess));

        ((EditText) registry.findViewById(R.id.etContent)).setText(reference.toLowerCase());
        button(registry, R.string.search).performClick();
        waitUntil(() -> toastIs(R.string.SyncMsg));
        // A search caches its matches in messagesregistry. Here there is exactly one row, with the
        // sender in column 0 and the message in column 6.
        android.database.Cursor rows = new DatabaseHelper(registry).getAllRecords("messagesregistry");
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("ann@example.org", rows.getString(0));
        assertEquals(reference, rows.getString(6));
        rows.close();
        android.widget.LinearLayout list = registry.findViewById(R.id.linearLayout3);
        // One result renders 16 views in linearLayout3: the text views, a row of buttons at index
        // 14 and a dash separator at 15.
        assertEquals(16, list.getChildCount());
        assertEquals("-", ((android.widget.TextView) list.getChildAt(15)).getText().toString());
        android.widget.LinearLayout buttons = (android.widget.LinearLayout) list.getChildAt(14);
        assertEquals(registry.getString(R.string.contact), ((android.widget.Button) buttons.getChildAt(0)).getText().toString());
        assertEquals(registry.getString(R.string.viewreferences), ((android.widget.Button) buttons.getChildAt(1)).getText().toString());
        // A successful search also marks the found reference as synced on the server, with status
        // 1.
        assertTrue(fetch("https://estates.example/apc/updatesyncsts.php").contains("{\"message\":\"" + reference + "\",\"status\":\"1\"}"));

        // The third button reports the reference. It relabels and disables itself at once, before
        // the request completes.
        android.widget.Button report = (android.widget.Button) buttons.getChildAt(2);
        report.performClick();
        assertEquals(registry.getString(R.string.ReportSuccess), report.getText().toString());
        assertFalse(report.isEnabled());
        // The report sends the reference as myvote and the user's email as myvoter.
        waitUntil(() -> fetch("https://estates.example/apc/report.php").contains(
                "{\"myvote\":\"" + reference + "\",\"myvoter\":\"ann@example.org\"}"));
    }

    @Test
    public void registrySearchOfUnknownOrEmptyProperty() throws Exception {
        storeUser("Ann", "ann@example.org", "254700000001", "kenya");
        ViewRegistry registry = Robolectric.buildActivity(ViewRegistry.class).setup().get();
        // An empty query is refused with a toast and sends no request.
        button(registry, R.string.search).performClick();
        assertTrue(toastIs(R.string.enterquery));
        ((EditText) registry.findViewById(R.id.etContent)).setText("no such plot " + System.nanoTime());
        button(registry, R.string.search).performClick();
        waitUntil(() -> toastIs(R.string.property_not_registered));
        // An unknown reference leaves a single view in the list.
        waitUntil(() -> ((android.widget.LinearLayout) registry.findViewById(R.id.linearLayout3)).getChildCount() == 1);
    }

    /** Opens the upload screen from the fabFun dialog, with the storage and camera permissions granted. */
    private static void openUploadScreen(android.app.Activity activity) {
        // The permissions are granted up front so that no permission prompt stands between fabfun
        // and the upload screen.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        activity.findViewById(R.id.fabfun).performClick();
        // The neutral button of the fabfun dialog leads to the upload screen.
        latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs queued main-thread work so the upload screen's views exist before callers look them
        // up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Picks a 800x600 PNG from the gallery and uploads it; the drawer screen comes back. */
    private static void uploadPhoto(android.app.Activity activity, String host) throws Exception {
        android.net.Uri picked = Support.galleryImage(800, 600);
        openUploadScreen(activity);
        // The first item of the source chooser picks from the gallery, which starts ACTION_PICK
        // for a result.
        latestDialog().getListView().performItemClick(null, 0, 0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Feeds the picked uri back as if the gallery had answered.
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(picked));
        android.widget.ImageView preview = activity.findViewById(R.id.IdProf);
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) preview.getDrawable()).getBitmap();
        // The 800x600 pick is previewed at 400x300. The longer side is fitted to 400 and the 4:3
        // ratio is kept.
        assertEquals(400, shown.getWidth());
        assertEquals(300, shown.getHeight());

        activity.findViewById(R.id.UploadBtn).performClick();
        // Upload brings back the drawer screen straight away while the send continues in the
        // background.
        assertTrue(activity.findViewById(R.id.drawer_layout) != null);
        // A Registration dialog appears once the upload has completed.
        waitUntil(() -> "Registration".equals(Support.title(latestDialog())));
        // The upload also posts a message holding the stored image's URL under imagesclients.
        waitUntil(() -> fetch("https://" + host + "/apc/sendchatb.php").contains("/apc/imagesclients/"));
        String messages = fetch("https://" + host + "/apc/sendchatb.php");
        // Takes the newest image URL up to its closing quote, then downloads the file the server
        // stored.
        String url = messages.substring(messages.lastIndexOf("https://" + host + "/apc/imagesclients/"));
        url = url.substring(0, url.indexOf('"'));
        byte[] stored = new java.net.URL(url).openStream().readAllBytes();
        assertEquals(0x89, stored[0] & 0xff);
        assertEquals('P', stored[1]);
        // Dismisses the Registration dialog. The wait below lets the pending drawer close run
        // before the drawer is checked.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Thread.sleep(2500); // each initViews closes the drawer once, 2 s after it ran
        shadowOf(android.os.Looper.getMainLooper()).idle();
        androidx.drawerlayout.widget.DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Closes the drawer explicitly as well, so the fabmenu check starts from a known closed
        // state.
        drawer.closeDrawers();
        Support.settle(drawer);
        assertFalse(drawer.isDrawerOpen(android.view.Gravity.START));
        // fabmenu must still open the drawer after the upload round trip.
        activity.findViewById(R.id.fabmenu).performClick();
        Support.settle(drawer);
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.START));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void referralsUploadsAPhoto() throws Exception {
        storeUser("Ann", "ann@example.org", "254700000001", "kenya");
        ViewReferrals referrals = Robolectric.buildActivity(ViewReferrals.class).setup().get();
        uploadPhoto(referrals, "listings.example");
        // The share button is still found, showing the referrals screen is the one on view.
        assertTrue(button(referrals, R.string.share) != null);
        // A second visit to the upload screen must start without the image from the first.
        uploadWithoutPickingAsksForImage(referrals);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void registryUploadsAPhoto() throws Exception {
        storeUser("Ann", "ann@example.org", "254700000001", "kenya");
        MainActivity.isSubscribed = true;
        ViewRegistry registry = Robolectric.buildActivity(ViewRegistry.class).setup().get();
        // After an upload the search still runs and reports unknown references.
        uploadPhoto(registry, "estates.example");
        ((EditText) registry.findViewById(R.id.etContent)).setText("no such plot " + System.nanoTime());
        button(registry, R.string.search).performClick();
        waitUntil(() -> toastIs(R.string.property_not_registered));
        uploadWithoutPickingAsksForImage(registry);
    }

    /** The upload screen starts with no image, whatever an earlier upload sent. */
    private static void uploadWithoutPickingAsksForImage(android.app.Activity activity) {
        openUploadScreen(activity);
        activity.findViewById(R.id.UploadBtn).performClick();
        // Pressing upload with no image picked shows the "Select Image " dialog. The trailing
        // space is part of the title.
        assertEquals("Select Image ", Support.title(latestDialog()));
    }

    @Test
    public void uploadWithoutImageAsksForOne() throws Exception {
        storeUser("Ann", "ann@example.org", "254700000001", "kenya");
        uploadWithoutPickingAsksForImage(Robolectric.buildActivity(ViewReferrals.class).setup().get());
    }

    @Test
    public void registryRowContactsByTextOrMessagesAndShowsReferences() throws Exception {
        storeUser("Ann", "ann@example.org", "254700000001", "kenya");
        ViewRegistry registry = Robolectric.buildActivity(ViewRegistry.class).setup().get();
        String plot = "PLOT" + System.nanoTime();
        // Posts a registry row whose sender is a phone number, so that the row's contact button
        // can text it.
        registry.sendChatMessage(plot, "kenya", "254711223344", "kenya", "Bob", "apc_x_registry");
        waitUntil(() -> toastIs(R.string.SendSuccess));
        ((EditText) registry.findViewById(R.id.etContent)).setText(plot);
        button(registry, R.string.search).performClick();
        waitUntil(() -> toastIs(R.string.SyncMsg));
        android.widget.LinearLayout list = registry.findViewById(R.id.linearLayout3);
        android.widget.LinearLayout buttons = (android.widget.LinearLayout) list.getChildAt(14);

        // With a default SMS app set, contact opens the SMS composer. It is addressed to the
        // number with a plus prefix and carries the refer text.
        org.robolectric.shadows.ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        buttons.getChildAt(0).performClick();
        Intent sms = shadowOf(registry).getNextStartedActivity();
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("+254711223344", sms.getStringExtra("address"));
        assertEquals(registry.getString(R.string.refer_text), sms.getStringExtra("sms_body"));
        // With no default SMS app, the same button opens MyMessages and passes the bare number as
        // mylender.
        org.robolectric.shadows.ShadowTelephony.ShadowSms.setDefaultSmsPackage(null);
        buttons.getChildAt(0).performClick();
        Intent messages = shadowOf(registry).getNextStartedActivity();
        assertEquals(MyMessages.class.getName(), messages.getComponent().getClassName());
        assertEquals("254711223344", messages.getStringExtra("mylender"));
        // The second button opens the sender's references, passing the number as mylenderemail.
        buttons.getChildAt(1).performClick();
        Intent references = shadowOf(registry).getNextStartedActivity();
        assertEquals(ViewRealtorReferences.class.getName(), references.getComponent().getClassName());
        assertEquals("254711223344", references.getStringExtra("mylenderemail"));

        // Clear empties the result list.
        button(registry, R.string.clear).performClick();
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void serverRefusalShowsError2() throws Exception {
        storeUser("Ann", "ann@example.org", "254700000001", "kenya");
        MainActivity.isSubscribed = true;
        Advertise advertise = Robolectric.buildActivity(Advertise.class).setup().get();
        // A null field makes the server refuse the request, and each screen answers with the
        // Error2 toast.
        advertise.postAd("Flat", null, "ann@example.org", "kenya");
        waitUntil(() -> toastIs(R.string.Error2));

        ViewReferrals referrals = Robolectric.buildActivity(ViewReferrals.class).setup().get();
        // Resets the toasts so that this wait cannot pass on the earlier Error2.
        ShadowToast.reset();
        referrals.sendMessage("House", null, "ann@example.org", null, "Ann", "apc_x_properties");
        waitUntil(() -> toastIs(R.string.Error2));

        ViewRegistry registry = Robolectric.buildActivity(ViewRegistry.class).setup().get();
        // Seeds an old cached row. After the refused search the list still ends with one view.
        new DatabaseHelper(registry).insertRecord(new java.util.HashMap<>(java.util.Map.of("message", "old row")), "messagesregistry");
        ShadowToast.reset();
        registry.searchProperties("House", null);
        waitUntil(() -> toastIs(R.string.Error2));
        waitUntil(() -> ((android.widget.LinearLayout) registry.findViewById(R.id.linearLayout3)).getChildCount() == 1);
    }
}
