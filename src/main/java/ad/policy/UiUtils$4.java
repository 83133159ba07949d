package ad.policy;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The install dialog's positive button: it opens the companion app's download page, where the
 * version that supports themes is had.
 */
public class UiUtils$4 implements DialogInterface.OnClickListener {

    private final Activity activity;

    public UiUtils$4(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        UiUtils.openDownloadPage(activity, null);
    }
}
