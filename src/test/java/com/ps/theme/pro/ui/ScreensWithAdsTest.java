package com.ps.theme.pro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ps.theme.pro.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ad.policy.AdManager;
import ad.policy.ConfigManager;

/**
 * The app's screens while the stand-in server fills pages 53 (splash), 54 (home) and 55 (exit).
 * Drawn with the native canvas, which refuses a recycled bitmap as a device does.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensWithAdsTest extends ScreenTestBase {
    /** The Home that exitAd() opened the exit ad from, and the exit ad's controller. */
    private HomeActivity home;
    /**
     * Set by exitAd(); assertHomeDrawsOnceExitIsGone needs an exitAd() call before it.
     */
    private ActivityController<AppExitAdActivity> exitController;

    @BeforeClass
    public static void serveAds() throws Exception {
        serve("ads.json");
    }

    /**
     * The splash with an ad asks for page 53; the ad cuts the wait to 1 s with no hint, then
     * Home opens and the inset ad over it.
     */
    @Test
    public void splashWithAdOpensHomeThenInsetAd() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Taken after setup. The 5000 ms bound separates the ad case from the no-ad wait, which
        // runs the full 5 s.
        long start = SystemClock.uptimeMillis();
        assertEquals("Welcome to Theme Pro", text(splash, R.id.splash_logo_text));

        assertEquals(InsetAdActivity.class.getName(), insetIntent(splash).getComponent().getClassName());
        assertTrue(SystemClock.uptimeMillis() - start < 5000);
        // 1000 is the bar's full value: the ad made it jump to the end.
        assertEquals(1000, splash.progressBar.getProgress());
        // An empty message means the slow-load hint never showed.
        assertEquals("", splash.messageView.getText().toString());
    }

    /**
     * The inset ad shows the ad the splash handed it; a click on the ad closes it 2 s later.
     */
    @Test
    public void insetShowsAdAndClosesTwoSecondsAfterAClick() throws Exception {
        InsetAdActivity inset = inset();
        assertEquals("Splash ad", text(inset, R.id.title));
        assertEquals("Seen first", text(inset, R.id.body));
        assertEquals("Open", text(inset, R.id.call_to_action));

        // The title is part of the ad, so this click counts as an ad click.
        inset.findViewById(R.id.title).performClick();
        // 1900 ms then 200 ms brackets the 2 s close: still open at 1.9 s and finishing by 2.1 s.
        idleFor(1900);
        assertFalse(inset.isFinishing());
        idleFor(200);
        assertTrue(inset.isFinishing());
    }

    /** A tap outside the ad, on the root, closes the inset ad. */
    @Test
    public void insetClosesOnATapOutsideTheAd() throws Exception {
        InsetAdActivity inset = inset();
        inset.findViewById(R.id.root_layout).performClick();
        assertTrue(inset.isFinishing());
    }

    /**
     * Home: the header picture scaled to the width, the title, the 3-column grid under a full-width
     * header row, progress until both the themes and the header ad are in, the home count.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void homeShowsHeaderThemeGridAndHeaderAd() throws Exception {
        // This local shadows the field, which stays untouched here.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View progress = home.findViewById(R.id.home_progress);
        // The 720 x 300 picture on a 1080 px wide screen.
        assertEquals(450, home.findViewById(R.id.home_header_image).getLayoutParams().height);
        assertEquals("Pick a look with Theme Pro", text(home, R.id.home_header_title));
        assertEquals(1, ConfigManager.getInstance().getLong("show_home_count"));
        // The home ad is asked for 3 s in: the themes come first, and loading goes on.
        idleUntil(() -> home.adapter.getItemCount() == 7);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // Home's loading also fetches the exit ad, which later tests rely on.
        idleUntil(() -> progress.getVisibility() == View.GONE && AdManager.getInstance().exitAd != null);
        assertEquals("Home ad", text(home, R.id.home_ad_title));
        assertEquals("Get", text(home, R.id.home_ad_cta));
        GridLayoutManager grid = home.layoutManager;
        assertEquals(3, grid.getSpanCount());
        assertEquals(3, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
        // Gives the RecyclerView frames to lay out its rows; before that,
        // findViewHolderForAdapterPosition can return null.
        idleFor(100);
        View first = home.recyclerView.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Classic", ((TextView) first.findViewById(R.id.theme_name)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.empty_text).getVisibility());
    }

    /**
     * With the companion supporting themes and the exit ad loaded, apply shows the
     * exit ad, whose close button opens the apply screen and finishes.
     */
    @Test
    public void applyShowsExitAdWhoseCloseOpensApplyScreen() throws Exception {
        AppExitAdActivity exit = exitAd();
        assertEquals("Exit ad", text(exit, R.id.exit_ad_title));
        assertEquals("Seen last", text(exit, R.id.exit_ad_subtitle));

        exit.findViewById(R.id.exit_close).performClick();
        assertApplyScreen(shadowOf(exit).getNextStartedActivity());
        assertTrue(exit.isFinishing());
        // The apply screen is read first; destroying the exit screen does not change what it
        // started.
        assertHomeDrawsOnceExitIsGone();
    }

    @Test
    public void exitAdClickFinishes() throws Exception {
        AppExitAdActivity exit = exitAd();
        exit.findViewById(R.id.exit_ad_cta).performClick();
        assertTrue(exit.isFinishing());
        assertNull(shadowOf(exit).getNextStartedActivity());
        assertHomeDrawsOnceExitIsGone();
        // A second exit ad in the same process shows the same picture again.
        draw(exitAd());
    }

    /**
     * The exit screen recycles the pictures it loaded when it is destroyed; Home's header ad,
     * which shows the same picture, still draws after that.
     */
    private void assertHomeDrawsOnceExitIsGone() {
        // Destroying the exit screen is what recycles its pictures, so Home must be drawn after
        // this.
        exitController.pause().stop().destroy();
        draw(home);
    }

    /** Draws the screen as a frame would; a recycled picture in it throws. */
    private static void draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the screen must have been laid out.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Runs the splash until it has opened Home and then the inset ad; the inset's intent. */
    private static Intent insetIntent(SplashActivity splash) throws Exception {
        idleUntil(() -> splash.isFinishing());
        // Robolectric gives the started activities latest first.
        Intent inset = shadowOf(splash).getNextStartedActivity();
        // The second call gives Home, which the splash started before the inset ad.
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        return inset;
    }

    private static InsetAdActivity inset() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The inset screen needs the splash's intent; built without it, it takes the no-ad path.
        return Robolectric.buildActivity(InsetAdActivity.class, insetIntent(splash)).setup().get();
    }

    private AppExitAdActivity exitAd() throws Exception {
        // Theme support sends apply to the exit ad rather than the download page or the install
        // dialog.
        installCompanion(true);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idleUntil(() -> AdManager.getInstance().exitAd != null
                && home.findViewById(R.id.home_progress).getVisibility() == View.GONE);
        home.actionButton.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        exitController = Robolectric.buildActivity(AppExitAdActivity.class, intent).setup();
        AppExitAdActivity exit = exitController.get();
        // The cover picture arrives later; waiting for it means draw() has a picture to draw.
        idleUntil(() -> ((ImageView) exit.findViewById(R.id.exit_cover_image)).getDrawable() != null);
        return exit;
    }
}
