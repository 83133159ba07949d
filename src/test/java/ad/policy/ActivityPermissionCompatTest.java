/*
 * Checks under Robolectric that requestPermissionsCompat hands the request code to an activity
 * that validates request codes, and that it still issues the permission request with that same
 * code and permission.
 */
package ad.policy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivityPermissionCompatTest {

    /**
     * Implementing the validator lets the test see which code was passed. checkedCode starts at
     * -1, so a validator that is never called fails the first assertion.
     */
    public static class CheckingActivity extends Activity implements ActivityCompat.RequestPermissionsRequestCodeValidator {
        int checkedCode = -1;

        @Override
        public void validateRequestPermissionsRequestCode(int requestCode) {
            checkedCode = requestCode;
        }
    }

    /** The activity checks the request code before the request goes to the system. */
    @Test
    public void requestCodeIsHandedToTheActivityThenRequested() {
        CheckingActivity activity = Robolectric.buildActivity(CheckingActivity.class).setup().get();

        ActivityPermissionCompat.requestPermissionsCompat(activity, new String[] {Manifest.permission.READ_PHONE_STATE}, 42);

        assertEquals(42, activity.checkedCode);
        // Robolectric's shadow records the last requestPermissions call, which shows that the
        // request went on after validation.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(42, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
    }
}
