package com.ps.theme.pro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ps.theme.pro.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's screens while the stand-in server has no fill for pages 53 and 55 and the policy has no
 * home page (54).
 */
public class ScreensWithoutAdsTest extends ScreenTestBase {

    @BeforeClass
    public static void serveNoFill() throws Exception {
        serve("nofill.json");
    }

    /**
     * No splash ad: the progress runs to 1000 over 5 s, the slow-load hint shows at 5 s, then
     * Home opens alone.
     */
    @Test
    public void splashWithoutAdRunsFiveSecondsThenOpensHome() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Welcome to Theme Pro", text(splash, R.id.splash_logo_text));
        // The clock now stands at 2.5 s of the 5 s run.
        idleFor(2500);
        assertTrue(splash.progressBar.getProgress() > 0 && splash.progressBar.getProgress() < 1000);
        // 4.8 s in total: still short of 5 s, so no hint and nothing started.
        idleFor(2300);
        assertEquals("", splash.messageView.getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // 5.8 s in total, past the 5 s end.
        idleFor(1000);
        assertEquals(1000, splash.progressBar.getProgress());
        assertEquals(splash.getString(R.string.launch_time_request_too_long_tips), splash.messageView.getText().toString());
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Home is the only screen started; no inset ad follows.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The splash still asks for page 53 even though the server has no fill.
        idleUntil(() -> received("/fill/facebook/ui-53") > 0);
    }

    /** A splash destroyed while the bar runs, as on rotation, opens nothing. */
    @Test
    public void splashDestroyedWhileRunningOpensNothing() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Destroyed at 1 s, well before the 5 s end; the later 100 ms lets anything already posted
        // run.
        idleFor(1000);
        controller.pause().stop().destroy();
        idleFor(100);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    /**
     * Home without a home placement: the home ad is not asked for and counts as finished, so the
     * progress hides once the themes are in.
     */
    @Test
    public void homeWithoutHomeAdHidesProgressOnceThemesAreIn() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntil(() -> home.findViewById(R.id.home_progress).getVisibility() == View.GONE);
        idleFor(100);
        // The same 7 rows as with ads: the header row and the themes.
        assertEquals(7, home.adapter.getItemCount());
        assertEquals(0, ((ViewGroup) home.findViewById(R.id.header_ad_container)).getChildCount());
        // No request for page 54 ever reaches the server.
        assertEquals(0, received("/fill/facebook/ui-54"));
    }

    /**
     * Apply: companion absent, its download page; installed without theme support, the install
     * dialog (Cancel closes it, Update opens the download page); supporting themes with no exit ad
     * loaded, its apply screen.
     */
    @Test
    public void applyDependsOnTheCompanionApp() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The exit ad has been asked for and got no fill, so apply takes the path without an exit
        // ad.
        idleUntil(() -> received("/fill/facebook/ui-55") > 0);
        home.actionButton.performClick();
        // Companion absent: the download page.
        assertDownloadPage(shadowOf(home).getNextStartedActivity());

        installCompanion(false);
        home.actionButton.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.install_dialog_message, "Parallel Space"),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(100);
        assertFalse(dialog.isShowing());
        // Cancel starts nothing.
        assertNull(shadowOf(home).getNextStartedActivity());
        home.actionButton.performClick();
        // Each click shows a new dialog, so the latest one is fetched again.
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
        assertDownloadPage(shadowOf(home).getNextStartedActivity());

        installCompanion(true);
        home.actionButton.performClick();
        assertApplyScreen(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Without an ad the inset screen closes at once.
     */
    @Test
    public void insetWithoutAdClosesAtOnce() {
        // Built with no intent, so there is no ad to show.
        assertTrue(Robolectric.buildActivity(InsetAdActivity.class).setup().get().isFinishing());
    }

    private static void assertDownloadPage(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lbe.parallel.intl", intent.getDataString());
    }
}
