/*
 * Checks that SpProviderUtil commits typed values, reports whether a commit changed anything,
 * reads them back from its store with their types kept, broadcasts each changed key, removes keys
 * through a sentinel value, rereads stale entries and clears. A second test checks that the
 * process-wide session factory holds the application even when the first call passes an Activity.
 */
package com.taltevel.ads.multiprocesspreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SpProviderUtilTest {
    /**
     * The sentinel handed to commitMap as the value that marks a key for removal; a fresh Object
     * equals nothing but itself.
     */
    private static final Object REMOVED = new Object();

    @Test
    public void typedValuesAreStoredReloadedRemovedAndCleared() {
        Application app = RuntimeEnvironment.getApplication();
        SpProviderUtil prefs = SpProviderUtil.getInstance(app, "ads");
        Map<String, Object> values = new HashMap<>();
        values.put("i", 7);
        values.put("l", 1L << 40);
        values.put("f", 1.5f);
        values.put("b", true);
        values.put("s", "text");
        values.put("set", new HashSet<>(Arrays.asList("x", "y")));

        assertTrue(prefs.commitMap(values, REMOVED));
        assertFalse("equal values change nothing", prefs.commitMap(new HashMap<>(values), REMOVED));
        assertEquals(values, prefs.getAll());

        // What comes back from the SQLite store keeps its type.
        prefs.entries.clear();
        prefs.reload();
        assertEquals(values, prefs.getAll());
        assertEquals(1L << 40, prefs.get("l"));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // One broadcast per key of the first commit (6 keys); the second commit, with equal
        // values, sent none.
        assertEquals(6, sent.size());
        assertEquals("shared_pref_change", sent.get(0).getAction());
        assertEquals("ads", sent.get(0).getStringExtra("sp_name"));

        Map<String, Object> removal = new HashMap<>();
        removal.put("i", REMOVED);
        removal.put("gone", null);
        // Still true because "i" is removed; "gone" has no stored value, so its null changes
        // nothing and sends no broadcast, leaving 7 in all.
        assertTrue(prefs.commitMap(removal, REMOVED));
        assertNull(prefs.get("i"));
        assertFalse(prefs.contains("i"));
        // The list from shadowOf is read again after later commits, so it grows with each new
        // broadcast.
        assertEquals("i", sent.get(6).getStringExtra("sp_key"));
        assertEquals(7, sent.size());

        // A stale entry is read again from the store.
        prefs.entries.get("s").needsReload = true;
        assertEquals("text", prefs.get("s"));

        assertTrue(prefs.clear());
        assertEquals("shared_pref_clear", sent.get(7).getAction());
        prefs.reload();
        assertTrue(prefs.getAll().isEmpty());
        // With the store already empty, clear reports no change.
        assertFalse(prefs.clear());
    }

    /** A first call made from an Activity leaves the process-wide session factory the application. */
    @Test
    public void sessionFactoryKeepsNoActivity() throws Exception {
        // The factory is reset so that this getInstance call builds a new one from the Activity it
        // is given.
        Field factory = SpProviderUtil.class.getDeclaredField("sessionFactory");
        factory.setAccessible(true);
        factory.set(null, null);
        Activity activity = Robolectric.setupActivity(Activity.class);

        SpProviderUtil.getInstance(activity, "first");

        Field context = SpProviderUtil.SessionFactory.class.getDeclaredField("context");
        context.setAccessible(true);
        assertSame(RuntimeEnvironment.getApplication(), context.get(factory.get(null)));
    }
}
