/*
 * Builds an express ad view under Robolectric and sets its zzrF field to a FillHolder whose JSON
 * carries the given clickUrl. Each test then checks the package name that extractPackageName
 * returns, one case per link form.
 */
package ad.policy;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.internal.FillHolder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The package name an express ad's click string names: an AppsFlyer link, a store link inside it,
 * a market link, or none.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPackageParserTest {

    private static String parse(String clickUrl) throws Exception {
        NativeExpressAdView view = new NativeExpressAdView(RuntimeEnvironment.getApplication());
        // ReflectionHelpers writes the private field directly, so this helper depends on that
        // exact field name existing on the view class.
        ReflectionHelpers.setField(view, "zzrF", new FillHolder(new JSONObject().put("clickUrl", clickUrl)));
        return AdPackageParser.extractPackageName(view);
    }

    @Test
    public void cutsThePackageOutOfEachLinkForm() throws Exception {
        assertEquals("com.example.af",
                parse("adurl=https://app.appsflyer.com/com.example.af%253Fpid%253Dx"));
        assertEquals("com.example.store",
                parse("adurl=https://app.appsflyer.com/%253Fpid%253Dx%2526r=http://play.google.com/store/apps/details%25253Fid%25253Dcom.example.store%2526x"));
        assertEquals("com.example.game",
                parse("adurl=market://details%253Fid%253Dcom.example.game%2526referrer"));
        // A link with none of the recognised forms yields an empty string, not null.
        assertEquals("", parse("adurl=https://example.org/landing"));
    }
}
