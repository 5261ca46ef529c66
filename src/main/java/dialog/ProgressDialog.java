package dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.welsanor.view.gelingtv.R;

/**
 * The app's modal loading dialog with a message. destroy() may be called from any thread, any
 * number of times, also when nothing is showing.
 */
public class ProgressDialog {

    public Dialog progressDialog;

    public void showDialog(Context context, String message) {
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new Dialog(context, R.style.progress_dialog);
            progressDialog.setContentView(R.layout.progress_dialog);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        ((TextView) progressDialog.findViewById(R.id.progress_message)).setText(message);
        progressDialog.show();
    }

    public void destroy() {
        Dialog dialog = progressDialog;
        if (dialog != null) {
            // Dialog.dismiss posts itself to the dialog's thread when called from another one.
            dialog.dismiss();
        }
    }
}
