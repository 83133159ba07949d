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

    static DeviceInfo2 buildDeviceInfo(Context context) {
        return DeviceInfo2.getInstance();
    }

    static AdClientInfo2 buildClientInfo(Context context) {
        AdClientInfo2 info = new AdClientInfo2();
        info.channel = SdkInitializer.getAppKey();
        info.pkgName = context.getPackageName();
        info.fileMD5 = Md5Utils.md5OfFile(new File(context.getApplicationInfo().sourceDir));
        info.signatureMD5 = DeviceInfoUtil.getAppSignature(context);
        PackageInfo packageInfo = PackageUtils.getPackageInfo2(context, context.getPackageName());
        if (packageInfo != null) {
            info.versionCode = packageInfo.versionCode;
            info.versionName = packageInfo.versionName;
        }
        info.installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        info.adSdk = SdkInitializer.isEnabled();
        return info;
    }
}
