/*
 * Supplies default setting values through DefaultsProvider by filling the given map: empty strings
 * for text keys, false for flags, 0L for times and counts, true for showing the home-page ad, and
 * null for installed_open_app.
 */
package ad.policy;

import java.util.Map;

public final class SettingsDefaults {

    public static final class DefaultValues implements Settings.DefaultsProvider {
        @Override
        public final void putAll(Map<String, Object> defaults) {
            defaults.put("ad_channel_net_work", "");
            defaults.put("ad_channel_campaign", "");
            defaults.put("ad_channel_ad_group", "");
            defaults.put("ad_policy_json", "");
            defaults.put("has_log_apps_flyer_attribution", false);
            defaults.put("show_home_count", 0L);
            defaults.put("has_show_rating", false);
            defaults.put("show_home_page_ad", true);
            defaults.put("installed_open_app", null);
            defaults.put("inset_activity_destroy_time", 0L);
            defaults.put("apply_theme_success", false);
            defaults.put("has_installed_ps_record", false);
            defaults.put("last_load_home_ad_time", 0L);
            defaults.put("latest_report_build_config_time", 0L);
            defaults.put("natie_show_time", 0L);
            defaults.put("quit_app_show_time", 0L);
            defaults.put("splash_show_time", 0L);
            defaults.put("home_card_show_time", 0L);
            defaults.put("interval_pageID_last_show_time", 0L);
            // Unlike the other numeric defaults it has no L suffix, so it is stored as an Integer
            // rather than a Long.
            defaults.put("interval_pageid", 0);

        }
    }

}
