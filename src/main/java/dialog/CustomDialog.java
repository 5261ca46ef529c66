/*
 * Builds a new payment dialog on each call and stores it in the public field, which the next call
 * overwrites.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsanor.view.gelingtv.R;

import utils.PicassoUtils;

/**
 * QR-code payment dialog: the pay channel (payType 1 WeChat, else Alipay), the QR image at
 * codeUrl, the order number and the price. A click or Back closes it.
 */
public class CustomDialog {

    public Dialog dialog;

    public void showCustomDialog(Activity activity, String codeUrl, int payType, String outTradeNo, double price,
                                 int x) {
        dialog = new Dialog(activity, R.style.out_dialog);
        dialog.setContentView(R.layout.custom_dialog);
        // Cancelable, so Back dismisses it.
        dialog.setCancelable(true);
        ((TextView) dialog.findViewById(R.id.title_hint))
                .setText(payType == 1 ? R.string.qr_pay_wechat : R.string.qr_pay_alipay);
        // Loads the QR image from codeUrl into the qr_code view through PicassoUtils.
        PicassoUtils.updateImage(activity, codeUrl, (ImageView) dialog.findViewById(R.id.qr_code), 0, 0, 0);
        ((TextView) dialog.findViewById(R.id.qr_order_no)).setText(activity.getString(R.string.qr_order_no, outTradeNo));
        ((TextView) dialog.findViewById(R.id.qr_price)).setText(activity.getString(R.string.qr_price, price));
        // The listener sits on the whole layout, so a click anywhere on it closes the dialog.
        dialog.findViewById(R.id.parent_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Shown only after every view has been filled in.
        dialog.show();
    }
}
