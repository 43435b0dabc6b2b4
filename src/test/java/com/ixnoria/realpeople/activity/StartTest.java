/*
 * Checks with Robolectric that bringing the ViewReferrals screen up to resumed, without first
 * storing a user, leaves a dialog showing and has already started the Login screen.
 */
package com.ixnoria.realpeople.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsInviteAndOpensLoginWithoutPhone() {
        ViewReferrals activity = Robolectric.buildActivity(ViewReferrals.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // getNextStartedActivity gives null if the screen started nothing, so the next line would
        // then fail with a NullPointerException rather than an assertion.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }
}
