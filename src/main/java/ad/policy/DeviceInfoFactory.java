/*
 * Gathers the device and app facts for event uploads. The device part is the shared DeviceInfo.
 * The client part is a new AdClientInfo filled from the SDK's app key, the package manager, and an
 * MD5 of the installed APK.
 */
package ad.policy;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

/**
 * Builds the device and client facts that event uploads carry.
 */
final class DeviceInfoFactory {
    private DeviceInfoFactory() {
    }

    /**
     * The context is not used; every call returns the same shared instance.
     */
    static DeviceInfo buildDeviceInfo(Context context) {
        return DeviceInfo.getInstance();
    }

    static AdClientInfo buildClientInfo(Context context) {
        AdClientInfo info = new AdClientInfo();
        info.channel = SdkInitializer.getAppKey();
        info.pkgName = context.getPackageName();
        // Hashes the whole installed APK file on each call, so the cost grows with APK size.
        info.fileMD5 = Md5Utils.md5OfFile(new File(context.getApplicationInfo().sourceDir));
        info.signatureMD5 = DeviceInfoUtil.getAppSignature(context);
        PackageInfo packageInfo = PackageUtils.getPackageInfo(context, context.getPackageName());
        // If the package info can't be read, versionCode and versionName keep their AdClientInfo
        // defaults.
        if (packageInfo != null) {
            info.versionCode = packageInfo.versionCode;
            info.versionName = packageInfo.versionName;
        }
        // The installer name can be null, for example when the app was sideloaded.
        info.installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        info.adSdk = SdkInitializer.isEnabled();
        return info;
    }
}
