package com.ps.theme.pro.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.ps.theme.pro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * The theme cell's icon view, inflated from item_theme (96 x 96 px at mdpi, 13 px frame padding)
 * and drawn with the native canvas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ParallelIconViewTest {

    private static final int RED = Color.RED;
    /**
     * The frame's colour, seen in the 13 px padding around the icon.
     */
    private static final int FRAME = 0xFFECEFF1;

    private Context context;
    private ParallelIconView view;

    @Before
    public void setUp() {
        // Animation frames then come one per 15 ms of the idled clock.
        ShadowChoreographer.setPaused(true);
        context = RuntimeEnvironment.getApplication();
        // With no parent, the root's layout attributes are not applied; the view is measured by
        // hand below.
        View item = LayoutInflater.from(context).inflate(R.layout.item_theme, null);
        view = item.findViewById(R.id.theme_icon);
        Bitmap icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        icon.eraseColor(RED);
        view.setImageDrawable(new BitmapDrawable(context.getResources(), icon));
        // The icon's own size, so the icon fills the view less the padding.
        layout(96, 96);
    }

    private void layout(int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private Bitmap draw() {
        // Uses the laid-out size; createBitmap throws if layout has not run and the size is zero.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The icon is pure red, so a red channel under 128 means the mask darkens the pixel.
     */
    private static boolean dark(int pixel) {
        return Color.red(pixel) < 128;
    }

    /** The red icon shows; a cleared part of the mask keeps a trace of its colour. */
    private static boolean clear(int pixel) {
        // A green of 0 tells the icon apart from the frame, whose green is 0xEF.
        return Color.red(pixel) > 192 && Color.green(pixel) == 0;
    }

    /** Runs the main looper frame by frame, as a screen would. */
    private static void idle(long millis) {
        // One frame per 16 ms step, rounded up: idle(100) runs 7 steps, 112 ms.
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void iconIsRoundedInsideItsFrame() {
        Bitmap bitmap = draw();
        // x = 5 lies in the 13 px padding.
        assertEquals(FRAME, bitmap.getPixel(5, 48));
        assertEquals(RED, bitmap.getPixel(48, 48));
        // Mid-edge, 1 px inside the icon, where the corner radius does not cut.
        assertEquals(RED, bitmap.getPixel(48, 14));
        // The icon's corner (13, 13) is cut by the 8 px radius, so the frame shows there.
        assertEquals(FRAME, bitmap.getPixel(14, 14));
    }

    @Test
    public void progressMaskAtZeroPartAndFull() {
        view.setEnableProgress(true);
        view.setProgress(0, false);
        Bitmap bitmap = draw();
        assertTrue(dark(bitmap.getPixel(48, 48)));
        // At 0 the mask covers the padding as well as the hole.
        assertTrue(dark(bitmap.getPixel(6, 48)));

        // At 50 the right half of the hole is clear and the left half still covered.
        view.setProgress(50, false);
        bitmap = draw();
        // The hole's centre is 48, so these points lie 10 px right and left of it; (20, 20) lies
        // outside the 24 px hole.
        assertTrue(clear(bitmap.getPixel(58, 48)));
        assertTrue(dark(bitmap.getPixel(38, 48)));
        assertTrue(dark(bitmap.getPixel(20, 20)));

        view.setProgress(100, false);
        bitmap = draw();
        // At 100 the mask is gone, leaving the exact icon colour.
        assertEquals(RED, bitmap.getPixel(48, 48));
        assertEquals(RED, bitmap.getPixel(20, 20));
    }

    @Test
    public void animatedProgressEndsRevealedAndRunsItsCallback() {
        view.setEnableProgress(true);
        final boolean[] done = new boolean[1];
        view.setProgress(100, true, new Runnable() {
            @Override
            public void run() {
                done[0] = true;
            }
        });
        // The intro ring hands over to the sweep (600 ms), then the reveal runs (500 ms).
        idle(500);
        // 512 ms is still short of the 1100 ms the two stages take.
        assertFalse(done[0]);
        assertTrue(dark(draw().getPixel(20, 20)));
        // About 2.5 s in total, well past 1100 ms.
        idle(2000);
        assertTrue(done[0]);
        assertEquals(100, view.getProgress());
        assertEquals(RED, draw().getPixel(20, 20));
    }

    @Test
    public void shimmerSweepsAndStops() {
        Bitmap still = draw();
        view.startShimmerAnimation();
        assertTrue(view.isAnimationStarted());
        boolean lit = false;
        // Up to 300 frames, about 4.8 s, for the sweep to reach the centre.
        for (int i = 0; i < 300 && !lit; i++) {
            idle(16);
            lit = draw().getPixel(48, 48) != RED;
        }
        assertTrue(lit);
        view.stopShimmerAnimation();
        assertFalse(view.isAnimationStarted());
        // Once stopped, the view draws exactly as before the shimmer.
        assertTrue(draw().sameAs(still));
    }

    @Test
    public void highlightCoversAndMarkSitsInItsCorner() {
        view.setHighlightDrawable(new ColorDrawable(0xFF00FF00));
        // The highlight covers the padding too, at x = 3.
        assertEquals(0xFF00FF00, draw().getPixel(3, 48));
        view.setHighlightDrawable(null);

        GradientDrawable mark = new GradientDrawable();
        mark.setColor(Color.BLUE);
        mark.setSize(10, 10);
        view.setMarkDrawable(mark);
        // The mark draws only once enabled.
        assertEquals(FRAME, draw().getPixel(91, 4));
        view.enableMark(true);
        // A 10 x 10 mark at top-right covers x 86..95 and y 0..9.
        assertEquals(Color.BLUE, draw().getPixel(91, 4));
        view.setMarkGravity(Gravity.TOP | Gravity.LEFT);
        assertEquals(Color.BLUE, draw().getPixel(4, 4));
        // From the top-left, the shape is only told of its new bounds if they differ from the old.
        view.setMarkGravity(Gravity.BOTTOM | Gravity.LEFT);
        Bitmap bitmap = draw();
        assertEquals(Color.BLUE, bitmap.getPixel(4, 91));
        assertNotEquals(Color.BLUE, bitmap.getPixel(4, 4));
        // A layer list places its layers when its bounds change.
        view.setMarkDrawable(new LayerDrawable(new Drawable[]{mark}));
        view.setMarkGravity(Gravity.TOP | Gravity.RIGHT);
        bitmap = draw();
        assertEquals(Color.BLUE, bitmap.getPixel(91, 4));
        assertNotEquals(Color.BLUE, bitmap.getPixel(4, 4));

        // The shimmer's clip must not hide the mark drawn after it.
        view.startShimmerAnimation();
        idle(16);
        assertEquals(Color.BLUE, draw().getPixel(91, 4));
    }

    @Test
    public void maskCoversANonSquareView() {
        view.setEnableProgress(true);
        layout(160, 80);
        Bitmap bitmap = draw();
        // Points near the right and bottom edges: the mask fills the whole 160 x 80 area, not a
        // square inside it.
        assertTrue(dark(bitmap.getPixel(150, 40)));
        assertTrue(dark(bitmap.getPixel(80, 75)));
    }

    @Test
    public void strokeWidthChangeRedrawsTheSector() {
        view.setEnableProgress(true);
        view.setProgress(50, false);
        // The hole's radius is 24 px; the covered sector's radius is 24 - stroke width.
        assertTrue(clear(draw().getPixel(30, 48)));
        view.setStrokeWidth(4);
        assertTrue(dark(draw().getPixel(30, 48)));
    }

    @Test
    public void attributesFromXml() {
        ParallelIconView fromXml = new ParallelIconView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.duration, "1200")
                .addAttribute(R.attr.secondDuration, "300")
                .addAttribute(R.attr.angle, "cw_180")
                .build());
        assertEquals(1200, fromXml.getDuration());
        assertEquals(300, fromXml.getSecondDuration());
        assertEquals(ParallelIconView.MaskAngle.CW_180, fromXml.getAngle());

        // A right-to-left sweep moves only along x; the view must still be redrawn as it moves.
        fromXml.measure(View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(96, View.MeasureSpec.EXACTLY));
        fromXml.layout(0, 0, 96, 96);
        fromXml.startShimmerAnimation();
        // Resets the flag, so only invalidations during the sweep count.
        shadowOf(fromXml).clearWasInvalidated();
        idle(100);
        assertTrue(shadowOf(fromXml).wasInvalidated());
    }
}
