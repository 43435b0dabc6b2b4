package com.ixnoria.realpeople.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/** What the tests share: the stored user, waiting for the server's answers, and the gallery. */
final class Support {

    private Support() {
    }

    /**
     * commit writes synchronously, so each value is in place under its fixed key before the screen
     * under test reads it.
     */
    static void storeUser(String name, String email, String phone, String country) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("Name", name).putString("Email", email)
                .putString("Phone", phone).putString("Country", country).commit();
    }

    /** Runs the main looper, where the network callbacks arrive, until the condition holds. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 seconds of wall time; each round runs every due main-looper task,
        // checks, then sleeps 50 ms so background network threads can post their replies.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** What the stand-in server answers to a GET. */
    static String fetch(String url) throws IOException {
        // Reads the whole body and decodes it as UTF-8; an HTTP error status from the server
        // surfaces as an IOException from openStream.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * text is a string resource id, resolved through the activity so it compares against the
     * button's displayed label exactly.
     */
    static Button button(Activity activity, int text) {
        return find(activity.getWindow().getDecorView(), Button.class, activity.getString(text));
    }

    /**
     * Gives the first EditText met depth-first in the dialog's window, or null if there is none.
     */
    static EditText input(Dialog dialog) {
        return find(dialog.getWindow().getDecorView(), EditText.class, null);
    }

    /**
     * Depth-first, pre-order search: a view matches when it is of the type and, if text is
     * non-null, its TextView text equals text. The first match in child order wins, and null means
     * none. A non-null text needs type to be TextView or a subclass, since the match casts to
     * TextView.
     */
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((android.widget.TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the drawer's slide run to its end, as the frames of a device would. */
    static void settle(androidx.drawerlayout.widget.DrawerLayout drawer) {
        // Advances the looper clock by a second so the delayed animation frames run, then
        // computeScroll lets the drawer finish moving, and the last idle runs whatever that
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static androidx.appcompat.app.AlertDialog latestDialog() {
        // Null if no dialog has been shown; a ClassCastException if the latest one is not an
        // AppCompat AlertDialog.
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String title(Dialog dialog) {
        // alertTitle is the title view of AppCompat's alert layout; without it findViewById gives
        // null and getText throws.
        android.widget.TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title.getText().toString();
    }

    /** Makes a PNG of the given size that the gallery hands back as the picked image. */
    static Uri galleryImage(int width, int height) throws IOException {
        // The temp file is deleted when the JVM exits, not when the test ends.
        File file = File.createTempFile("picked", ".png");
        file.deleteOnExit();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Solid opaque fill, so the PNG holds real pixels of the requested size; PNG is lossless,
        // so the quality of 100 is ignored.
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Gallery reads this static field on every openFile, so a later call replaces the image
        // for every registered provider.
        Gallery.file = file;
        org.robolectric.Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Gallery never looks at the path, so any URI under the authority gives the same file.
        return Uri.parse("content://media/external/images/media/1");
    }

    /** The media store of a current device: the picked image is served only as a stream, with no file path. */
    static class Gallery extends ContentProvider {
        /**
         * Must be set by galleryImage before the screen opens the picked image.
         */
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // No cursor, so a caller that looks up a file path column gets nothing and must read
            // the stream.
            return null;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every URI and mode maps to the same file, opened read-only.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
