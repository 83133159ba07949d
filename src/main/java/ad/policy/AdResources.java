/*
 * Integer resource ids and styleable attribute tables collected as static constants in nested
 * classes, grouped by resource type. Code can use these constant names instead of repeating the
 * raw values. Each nested class holds only constants and no behavior.
 */
package ad.policy;

/**
 * Resource ids used by the ad SDK.
 */
public final class AdResources {
    /**
     * Each int array lists the attribute ids of one styleable group. Each constant named
     * Group_attr is that attribute's index into the array with the same group name.
     */
    public static final class Styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        /**
         * Indexes 0 to 2 cover all three entries: adSize is the first id, adSizes the second and
         * adUnitId the third.
         */
        public static final int[] AdsAttrs = {
                2130772001, 2130772002, 2130772003
        };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        /**
         * The index order is the reverse of the name order: imageAspectRatioAdjust is 0,
         * imageAspectRatio is 1 and circleCrop is 2. An index must therefore be checked against
         * its constant, not assumed from its position in the list.
         */
        public static final int[] LoadingImageView = {
                2130772204, 2130772205, 2130772206
        };
        public static final int ShimmerFrameLayout_angle1 = 7;
        public static final int ShimmerFrameLayout_auto_start1 = 1;
        public static final int ShimmerFrameLayout_base_alpha1 = 2;
        public static final int ShimmerFrameLayout_dropoff1 = 8;
        public static final int ShimmerFrameLayout_duration1 = 3;
        public static final int ShimmerFrameLayout_fixed_height1 = 10;
        public static final int ShimmerFrameLayout_fixed_width1 = 9;
        public static final int ShimmerFrameLayout_highlight_color = 0;
        public static final int ShimmerFrameLayout_intensity1 = 11;
        public static final int ShimmerFrameLayout_relative_height1 = 13;
        public static final int ShimmerFrameLayout_relative_width1 = 12;
        public static final int ShimmerFrameLayout_repeat_count1 = 4;
        public static final int ShimmerFrameLayout_repeat_delay1 = 5;
        public static final int ShimmerFrameLayout_repeat_mode1 = 6;
        public static final int ShimmerFrameLayout_shape1 = 14;
        public static final int ShimmerFrameLayout_tilt1 = 15;
        /**
         * There are sixteen ids and sixteen index constants, with each value from 0 to 15 used
         * once. For example, highlight_color selects the first id and tilt1 the last, so adding or
         * reordering an id means renumbering the matching constants.
         */
        public static final int[] ShimmerFrameLayout = {
                2130772263, 2130772264, 2130772265, 2130772266, 2130772267, 2130772268, 2130772269, 2130772270, 2130772271, 2130772272, 2130772273, 2130772274, 2130772275, 2130772276, 2130772277, 2130772278
        };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        /**
         * buttonSize, colorScheme and scopeUris select the first, second and third ids in order.
         */
        public static final int[] SignInButton = {
                2130772279, 2130772280, 2130772281
        };
    }

    /**
     * Apart from app_name, these are literal ids rather than R references, so they must equal the
     * ids the resource table assigns. A resource change that shifts ids leaves them pointing
     * elsewhere.
     */
    public static final class StringRes {
        public static final int accept = 2131034131;
        public static final int app_name = R.string.app_name;
        public static final int common_google_play_services_enable_button = 2131034132;
        public static final int common_google_play_services_enable_text = 2131034133;
        public static final int common_google_play_services_enable_title = 2131034134;
        public static final int common_google_play_services_install_button = 2131034135;
        public static final int common_google_play_services_install_text = 2131034136;
        public static final int common_google_play_services_install_title = 2131034137;
        public static final int common_google_play_services_notification_ticker = 2131034138;
        public static final int common_google_play_services_unknown_issue = 2131034139;
        public static final int common_google_play_services_unsupported_text = 2131034140;
        public static final int common_google_play_services_update_button = 2131034141;
        public static final int common_google_play_services_update_text = 2131034142;
        public static final int common_google_play_services_update_title = 2131034143;
        public static final int common_google_play_services_updating_text = 2131034144;
        public static final int common_google_play_services_wear_update_text = 2131034145;
        public static final int common_open_on_phone = 2131034146;
        public static final int common_signin_button_text = 2131034147;
        public static final int common_signin_button_text_long = 2131034148;
        public static final int create_calendar_message = 2131034149;
        public static final int create_calendar_title = 2131034150;
        public static final int debug_menu_ad_information = 2131034151;
        public static final int debug_menu_creative_preview = 2131034152;
        public static final int debug_menu_title = 2131034153;
        public static final int debug_menu_troubleshooting = 2131034154;
        public static final int decline = 2131034155;
        /**
         * The values are not contiguous. They jump after store_picture_title, and the last four
         * are not in ascending order, so a missing id cannot be inferred from its neighbors.
         */
        public static final int store_picture_message = 2131034158;
        public static final int store_picture_title = 2131034159;
        public static final int play_store = 2131034202;
        public static final int google_play_not_install = 2131034199;
        public static final int prepare_forward_google_play = 2131034203;
        public static final int request_failed_retry = 2131034205;
    }

    /**
     * This layout id is a literal number as well, so, like StringRes, it has to be kept equal to
     * the layout's real id by hand.
     */
    public static final class LayoutRes {
        public static final int activity_googleplay_forward = 2130903067;
    }

    /**
     * Every entry here aliases a field of R.id, so, unlike StringRes and LayoutRes, these follow
     * the resource table when ids change.
     */
    public static final class IdRes {
        public static final int auto = R.id.auto;
        public static final int none = R.id.none;
        public static final int restart1 = R.id.restart1;
        public static final int reverse1 = R.id.reverse1;
        public static final int cw_01 = R.id.cw_01;
        public static final int cw_1801 = R.id.cw_1801;
        public static final int cw_2701 = R.id.cw_2701;
        public static final int cw_901 = R.id.cw_901;
        public static final int linear1 = R.id.linear1;
        public static final int radial1 = R.id.radial1;
        public static final int icon_only = R.id.icon_only;
        public static final int standard = R.id.standard;
        public static final int wide = R.id.wide;
        public static final int dark = R.id.dark;
        public static final int light = R.id.light;
        public static final int adjust_height = R.id.adjust_height;
        public static final int adjust_width = R.id.adjust_width;
        public static final int progress_bar = R.id.progress_bar;
        public static final int text = R.id.text;

    }

}
