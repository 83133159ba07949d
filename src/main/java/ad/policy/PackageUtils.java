/*
 * Wraps package-manager queries: the info and version code of a named package, the set of
 * installed packages with application uids, and a metadata flag of one fixed external package,
 * plus launching a theme activity inside that package. Each method catches exceptions, prints
 * them, and returns a fallback (null, -1, 1, 0 or an empty set) rather than throwing.
 * getThemeSupportState combines getPackageInfo and getSupportPsThemeFlag into a three-way state.
 */
package ad.policy;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class PackageUtils {

    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo packageInfo = null;
        // A null or empty name skips the lookup; a missing package makes the manager throw, which
        // is caught, so both cases return null.
        if (!TextUtils.isEmpty(packageName)) {
            try {
                packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return packageInfo;
    }

    public static int getVersionCode(Context context, String packageName) {
        // -1 is returned for an empty name or a failed lookup.
        int ver = -1;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                ver = packageInfo == null ? -1 : packageInfo.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ver;
    }

    public static int getThemeSupportState(Context context) {
        // Result is 1 when the external package is missing, 0 when its metadata flag equals 1, and
        // 2 when it is installed with any other flag value; a flag of 0, including an absent key,
        // yields 2.
        int state = 1;
        try {
            if (getPackageInfo(context, "com.lbe.parallel.intl") != null) {
                int themeFlag =
                        getSupportPsThemeFlag(context, "com.lbe.parallel.intl");
                if (themeFlag == 1) {
                    state = 0;
                } else {
                    state = 2;
                }
            } else {
                state =  1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return state;
    }

    //获取用户安装的包信息
    public static Set<String> getInstalledUserPackages(Context context) {
        Set<String> packages = new HashSet<>();
        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> installedPackages =
                    pm.getInstalledPackages(0);
            PackageInfo packageInfo;

            if (installedPackages != null && installedPackages.size() > 0) {
                Iterator<PackageInfo> iterator =
                        installedPackages.iterator();
                while (iterator.hasNext()) {
                    packageInfo = iterator.next();
                    boolean isInstalledBySystem =
                            packageInfo.applicationInfo.uid < Process.FIRST_APPLICATION_UID;
                    if (!isInstalledBySystem) {
                        packages.add(packageInfo.packageName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packages;
    }

    private static int getSupportPsThemeFlag(Context context, String pkg) {
        int state = 0;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(pkg,
                    PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                // getInt returns 0 when the key is absent or not an int, the same as having no
                // metadata.
                state = appInfo.metaData.getInt("support_ps_theme");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    public static void startThemeApplyActivity(Context context) {
        try {
            Intent intent = new Intent();
            // CLEAR_TASK only takes effect together with NEW_TASK, and NEW_TASK lets a
            // non-Activity context start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("SOURCE", "SOURCE_PRO");
            intent.putExtra("PACKAGE_NAME", context.getPackageName());
            // The extra keyed NEW_VERSION_CODE carries the app's version-name string resource, not
            // a numeric code.
            intent.putExtra("NEW_VERSION_CODE",
                    context.getString(R.string.app_version_name));
            intent.setComponent(new ComponentName("com.lbe.parallel.intl",
                    "com.lbe.parallel.ui.theme.ps.PsThemeApplyActivity"));
            // If the target activity does not exist, startActivity throws, and the catch below
            // prints it.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
