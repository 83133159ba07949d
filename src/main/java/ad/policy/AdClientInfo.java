/*
 * Holds identifying and attribution data for the app and device, and turns it into a JSONObject
 * for sending; toString gives a readable dump of the same data. Several JSON keys differ from the
 * field names, such as loginFb under "isLoginFB" and adSdk under "isAdSDK". Readers of the JSON
 * must therefore match the key strings, not the field names.
 */
package ad.policy;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdClientInfo {

    private String gpCountry;
    public String channel;
    public String fileMD5;
    public String pkgName;
    public String signatureMD5;
    public int versionCode;
    public String versionName;

    private boolean loginFb;
    private boolean loginGp;

    private boolean loginFbInPs;
    private boolean loginGpInPs;

    public String installerPackageName;
    private String psGpCountry;

    private String channelNetwork;
    private String channelCampaign;
    private String channelAdGroup;

    public int userGroupId;

    private boolean debug;

    /**
     * Written under the key "isInstallParallel" as an int, despite the boolean-style key, so
     * readers of the JSON get a number rather than true or false.
     */
    private int installParallel;
    private int parallelVersionCode;
    public boolean adSdk;

    /**
     * Builds a new object on every call. org.json drops a key whose value is null, so an unset
     * String field is missing from the result rather than present as null.
     */
    public JSONObject toJson(){
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("gpCountry", gpCountry);
            json.put("channel", channel);
            json.put("fileMD5", fileMD5);
            json.put("pkgName", pkgName);
            json.put("signatureMD5", signatureMD5);
            json.put("versionCode", versionCode);
            json.put("versionName", versionName);
            json.put("isLoginFB", loginFb);
            json.put("isLoginGP", loginGp);
            json.put("isLoginFBInPS", loginFbInPs);
            json.put("isLoginGPInPS", loginGpInPs);
            json.put("installerPackageName", installerPackageName);
            json.put("psGpCountry", psGpCountry);
            json.put("channelNetwork", channelNetwork);
            json.put("channelCampaign", channelCampaign);
            json.put("channelAdGroup", channelAdGroup);
            json.put("userGroupId", userGroupId);
            json.put("debug", debug);
            json.put("isInstallParallel", installParallel);
            json.put("parallelVersionCode", parallelVersionCode);
            json.put("isAdSDK", adSdk);
        }catch (JSONException e) {
            e.printStackTrace();
            json = null;
        }
        return json;
    }

    @Override
    public String toString() {
        return "AdClientInfo{" +
                "gpCountry='" + gpCountry + '\'' +
                ", channel='" + channel + '\'' +
                ", fileMD5='" + fileMD5 + '\'' +
                ", pkgName='" + pkgName + '\'' +
                ", signatureMD5='" + signatureMD5 + '\'' +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", isLoginFB=" + loginFb +
                ", isLoginGP=" + loginGp +
                ", isLoginFBInPS=" + loginFbInPs +
                ", isLoginGPInPS=" + loginGpInPs +
                ", installerPackageName='" + installerPackageName + '\'' +
                ", psGpCountry='" + psGpCountry + '\'' +
                ", channelNetwork='" + channelNetwork + '\'' +
                ", channelCampaign='" + channelCampaign + '\'' +
                ", channelAdGroup='" + channelAdGroup + '\'' +
                ", userGroupId=" + userGroupId +
                ", debug=" + debug +
                ", isInstallParallel=" + installParallel +
                ", parallelVersionCode=" + parallelVersionCode +
                '}';
    }
}
