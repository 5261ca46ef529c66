/*
 * Shows a full-screen success dialog listing the end time, username and password from Helper, each
 * after its string resource label. It closes on a tap outside or on its root layout. Inside
 * PaymentMethodActivity, the back key first calls isPay() on that activity and then closes the
 * dialog.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsanor.view.gelingtv.PaymentMethodActivity;
import com.welsanor.view.gelingtv.R;

import utils.Helper;

public class CardPaySuccessDialog {

    public Dialog dialog;
    private LinearLayout parent_layout;
    public TextView deadline, account, password;

    private Activity activity;

    public void showCuatomDialog(Activity context, DisplayMetrics metric) {
        activity = context;
        dialog = new Dialog(context, R.style.out_dialog);
        dialog.setContentView(R.layout.card_pay_success_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true); //设置点击Dialog外部任意区域关闭Dialog
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_background_50);
        deadline = (TextView) dialog.findViewById(R.id.deadline);
        account = (TextView) dialog.findViewById(R.id.account);
        password = (TextView) dialog.findViewById(R.id.password);
        parent_layout = (LinearLayout) dialog.findViewById(R.id.parent_layout);
        // Values are read once when the dialog is shown, so later changes in Helper appear only on
        // the next show.
        deadline.setText(activity.getString(R.string.deadline) + Helper.getEndTime());
        account.setText(activity.getString(R.string.account) + Helper.getUsername());
        password.setText(activity.getString(R.string.password) + ":" + Helper.getPwd());

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) parent_layout.getLayoutParams();
        layoutParams.width = metric.widthPixels;
        layoutParams.height = metric.heightPixels;
        // Closing by this tap skips the isPay call that the back key makes.
        parent_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroy();
            }
        });

        // Returning false leaves the back event unconsumed, so the dialog's default back handling
        // still runs after isPay; from any other activity, back gets only that default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (activity instanceof PaymentMethodActivity) {
                            ((PaymentMethodActivity) activity).isPay();
                            destroy();
                        }
                        break;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * Does nothing if the dialog was never shown.
     */
    public void destroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
