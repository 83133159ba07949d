package ad.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    @Test
    public void unwrittenKeysReadTheirDefaultsAndWrittenOnesTheirValues() {
        ConfigManager config = ConfigManager.getInstance();
        assertEquals(0L, config.getLong("show_home_count"));
        assertTrue(config.getBoolean("show_home_page_ad"));
        assertFalse(config.getBoolean("has_show_rating"));

        config.putLong("show_home_count", 3);
        config.putBoolean("show_home_page_ad", false);
        assertEquals(3L, ConfigManager.getInstance().getLong("show_home_count"));
        assertFalse(ConfigManager.getInstance().getBoolean("show_home_page_ad"));
    }
}
