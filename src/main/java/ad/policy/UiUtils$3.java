package ad.policy;

import android.content.DialogInterface;

/**
 * The install dialog's negative button: it closes the dialog.
 */
public class UiUtils$3 implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
