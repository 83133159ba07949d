/*
 * Recovers the advertised app's package name from an AdMob express ad view. A fixed chain of
 * reflected fields leads to the ad's click URL string, which is then cut between known marker
 * substrings. Any failure along the way prints the stack trace and yields an empty string.
 */
package ad.policy;

import android.text.TextUtils;

import com.google.android.gms.ads.NativeExpressAdView;

import java.lang.reflect.Field;

public final class AdPackageParser {
    public static String extractPackageName(NativeExpressAdView nativeExpressAdView) {
        try {
            Field field = ReflectUtils.findFieldOf(nativeExpressAdView, "zzrF");
            Object value = field.get(nativeExpressAdView);
            field = ReflectUtils.findFieldOf(value, "zzAo");
            value = field.get(value);
            field = ReflectUtils.findFieldOf(value, "zzrk");
            value = field.get(value);
            field = ReflectUtils.findFieldOf(value, "d");
            value = field.get(value);
            field = ReflectUtils.findFieldOf(value, "j");
            value = field.get(value);
            field = ReflectUtils.findFieldOf(value, "z");
            String clickUrl = (String) field.get(value);

            String appsFlyerUrl = "https://app.appsflyer.com/";
            // Both markers only count when found after index 0, because the tests below use > 0.
            int index = clickUrl.indexOf(appsFlyerUrl);

            String marketUrl = "market://details%253Fid%253D";
            int marketIndex = clickUrl.indexOf(marketUrl);
            if (index > 0) {
                index += appsFlyerUrl.length();
                String afUrl = clickUrl.substring(index);
                String endMarker = "%253";
                int endIndex = afUrl.indexOf(endMarker);
                if (endIndex > 0) {
                    String packageName = afUrl.substring(0, endIndex);
                    if (!TextUtils.isEmpty(packageName)) {
                        return packageName;
                    }
                }

                // Fallback when the tracking link has no usable end marker. The package is the
                // text after the store-URL marker, up to the first "%2526".
                String defaultUrl = "http://play.google.com/store/apps/details%25253Fid%25253D";
                index = clickUrl.indexOf(defaultUrl) + defaultUrl.length();
                String packageName = clickUrl.substring(index);
                packageName = packageName.substring(0, packageName.indexOf("%2526"));
                return packageName;
            }else if (marketIndex > 0) {
                marketIndex += marketUrl.length();
                String gpUrl = clickUrl.substring(marketIndex);
                // If "%2526" is missing, indexOf gives -1 and substring throws. The catch then
                // turns that into an empty result.
                return gpUrl.substring(0, gpUrl.indexOf("%2526"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
