package ad.policy;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * An alert dialog built from plain parameters, handed on to the support library's AlertDialog.
 */
public final class CompatAlertDialog {

    private CompatAlertDialog() {
    }

    /**
     * What the dialog shows, as AlertController.AlertParams holds it.
     */
    public static class Params {
        public final Context context;
        public CharSequence message;
        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;

        Params(Context context) {
            this.context = context;
        }
    }

    public static class Builder {
        public final Params params;

        public Builder(Context context) {
            params = new Params(context);
        }

        /**
         * Builds the dialog from the params and shows it.
         */
        public AlertDialog show() {
            AlertDialog dialog = new AlertDialog.Builder(params.context)
                    .setMessage(params.message)
                    .setPositiveButton(params.positiveButtonText, params.positiveButtonListener)
                    .setNegativeButton(params.negativeButtonText, params.negativeButtonListener)
                    .create();
            dialog.show();
            return dialog;
        }
    }
}
