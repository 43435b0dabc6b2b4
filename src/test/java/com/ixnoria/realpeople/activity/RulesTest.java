/*
 * Robolectric tests of three rules called directly on the screens instead of through the UI. The
 * first is scaling a photo by its longer side. The second is the numeric check on a contact value.
 * The third is how a registry response is cached when one entry is incomplete.
 */
package com.ixnoria.realpeople.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules that the jobs rest on, where a job's own test does not reach them. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void portraitPhotoIsScaledToItsHeight() {
        Support.storeUser("Ann", "ann@example.org", "254700000001", "kenya");
        Bitmap portrait = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        // A 600x800 portrait with a limit of 400 is scaled by its height. 800 becomes 400, which
        // halves both sides and gives 300x400 on both screens.
        Bitmap referrals = Robolectric.buildActivity(ViewReferrals.class).setup().get().scaleBitmap(portrait, 400);
        Bitmap registry = Robolectric.buildActivity(ViewRegistry.class).setup().get().scaleBitmap(portrait, 400);
        for (Bitmap scaled : new Bitmap[] {referrals, registry}) {
            assertEquals(300, scaled.getWidth());
            assertEquals(400, scaled.getHeight());
        }
    }

    @Test
    public void contactNumberMustEndInDigits() {
        ViewRegistry registry = new ViewRegistry();
        // A string of digits passes. An empty string or one with letters fails.
        assertTrue(registry.isNumeric("5678"));
        assertFalse(registry.isNumeric(""));
        assertFalse(registry.isNumeric(".org"));
    }

    @Test
    public void registryRowsBeforeAnIncompleteOneAreKept() {
        Support.storeUser("Ann", "ann@example.org", "254700000001", "kenya");
        ViewRegistry registry = Robolectric.buildActivity(ViewRegistry.class).setup().get();
        // The second entry lacks most fields. Only the first, complete entry is cached, with its
        // fields at their column positions.
        registry.parseRegistryResponse("[{\"date\":\"d\",\"message\":\"A1\",\"tox\":\"kenya\",\"fromx\":\"254711223344\","
                + "\"toname\":\"kenya\",\"fromname\":\"Bob\",\"image\":\"\"},{\"message\":\"A2\"}]");
        Cursor rows = new DatabaseHelper(registry).getAllRecords("messagesregistry");
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("254711223344", rows.getString(0));
        assertEquals("kenya", rows.getString(1));
        assertEquals("Bob", rows.getString(3));
        assertEquals("A1", rows.getString(6));
        rows.close();
    }
}
