/*
 * Drives a ResultLoader whose loadInBackground returns the running count of loads, so each
 * delivered value shows which load produced it. The listener appends every delivery to delivered,
 * and awaitDeliveries idles the main looper until that many deliveries have arrived. The sequence
 * checks that a restart hands back the cached result without loading, that a content change forces
 * a fresh load, that a load stopped before its result arrives is dropped while the change carries
 * over to the next start, and that a start after reset still delivers.
 */
package ad.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResultLoaderTest {
    private final AtomicInteger loads = new AtomicInteger();
    private final List<Integer> delivered = new ArrayList<>();

    private final ResultLoader<Integer> loader = new ResultLoader<Integer>(RuntimeEnvironment.getApplication()) {
        @Override
        public Integer loadInBackground() {
            return loads.incrementAndGet();
        }
    };

    /** Idles the main looper until the background load has been delivered. */
    private void awaitDeliveries(int count) throws InterruptedException {
        // At most 500 rounds of 5 ms each; the assert below then fails instead of hanging.
        for (int i = 0; i < 500 && delivered.size() < count; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, delivered.size());
    }

    @Test
    public void cachedResultIsHandedOutOnStartAndReloadedAfterAChange() throws InterruptedException {
        loader.registerListener(0, new Loader.OnLoadCompleteListener<Integer>() {
            @Override
            public void onLoadComplete(Loader<Integer> loader, Integer data) {
                delivered.add(data);
            }
        });
        loader.startLoading();
        awaitDeliveries(1);

        loader.stopLoading();
        loader.startLoading();
        // The cached result comes at once and nothing is loaded again.
        assertEquals(2, delivered.size());
        assertEquals(1, loads.get());

        loader.stopLoading();
        // After a change, start still hands out the cached 1 at once, then loads and delivers 2:
        // deliveries 3 and 4.
        loader.onContentChanged();
        loader.startLoading();
        awaitDeliveries(4);
        assertEquals(2, loads.get());
        assertEquals(2, (int) delivered.get(3));

        // A load stopped before its result arrives is dropped, and the change is kept for the next start.
        loader.stopLoading();
        loader.onContentChanged();
        // This start delivers the cached result at once as the fifth delivery, and the load it
        // begins is stopped before its result can arrive.
        loader.startLoading();
        loader.stopLoading();
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, delivered.size());
        // The kept change makes this start deliver the cached value and load again, bringing the
        // total to seven.
        loader.startLoading();
        awaitDeliveries(7);
        // At least 3, because the dropped load may already have run in the background.
        assertTrue(loads.get() >= 3);

        loader.stopLoading();
        loader.reset();
        loader.startLoading();
        awaitDeliveries(8);
    }
}
