package ad.policy;

import android.text.TextUtils;

import com.google.android.gms.ads.NativeExpressAdView;

import java.lang.reflect.Field;

public final class AdPackageParser {
    /**
     * Follows a fixed chain of private fields by name to a URL string, then cuts a package name
     * out of it. Any missing field, null or bad cut throws and is caught, giving "".
     */
    public static String extractPackageName(NativeExpressAdView nativeExpressAdView) {
        try {
            Field field = ReflectUtils.findFieldOf(nativeExpressAdView, "zzrF");
            Object obj = field.get(nativeExpressAdView);
            field = ReflectUtils.findFieldOf(obj, "zzAo");
            obj = field.get(obj);
            field = ReflectUtils.findFieldOf(obj, "zzrk");
            obj = field.get(obj);
            field = ReflectUtils.findFieldOf(obj, "d");
            obj = field.get(obj);
            field = ReflectUtils.findFieldOf(obj, "j");
            obj = field.get(obj);
            field = ReflectUtils.findFieldOf(obj, "z");
            String str = (String) field.get(obj);

            String groundString = "https://app.appsflyer.com/";
            int index = str.indexOf(groundString);

            String groundString2 = "market://details%253Fid%253D";
            int index2 = str.indexOf(groundString2);
            // Only a match after position 0 counts, because the check is > 0 rather than >= 0.
            if (index > 0) {
                index += groundString.length();
                String afUrl = str.substring(index);
                String containString = "%253";
                int index3 = afUrl.indexOf(containString);
                if (index3 > 0) {
                    String packageName = afUrl.substring(0, index3);
                    if (!TextUtils.isEmpty(packageName)) {
                        return packageName;
                    }
                }

                // This fallback is used when no non-empty name ends at "%253". It takes the text
                // after the store URL up to "%2526"; a missing "%2526" throws and yields "".
                String defaultUrl = "http://play.google.com/store/apps/details%25253Fid%25253D";
                index = str.indexOf(defaultUrl) + defaultUrl.length();
                String packageName = str.substring(index);
                packageName = packageName.substring(0, packageName.indexOf("%2526"));
                return packageName;
            }else if (index2 > 0) {
                index2 += groundString2.length();
                String gpUrl = str.substring(index2);
                return gpUrl.substring(0, gpUrl.indexOf("%2526"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
