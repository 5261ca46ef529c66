/*
 * Shows a full-screen confirm/cancel dialog whose title uses a font loaded from the zhaoku.TTF
 * asset, and passes both button clicks to the caller's listener. It closes on a tap outside or on
 * its root layout, and focus starts on confirm.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsanor.view.gelingtv.R;

public class OutDialog {

    public Dialog dialog;
    private LinearLayout parent_layout;
    private Button confirm, cancel;
    protected Typeface fontTitle;
    private TextView title_hint;

    public void showCuatomDialog(Context context, View.OnClickListener itemsOnClick, DisplayMetrics metric) {
        dialog = new Dialog(context, R.style.out_dialog);
        dialog.setContentView(R.layout.out_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true); //设置点击Dialog外部任意区域关闭Dialog
        // The font is loaded from assets again on every show.
        fontTitle = Typeface.createFromAsset(context.getAssets(), "zhaoku.TTF");
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_background_50);
        confirm = (Button) dialog.findViewById(R.id.confirm);
        cancel = (Button) dialog.findViewById(R.id.cancel);
        title_hint = (TextView) dialog.findViewById(R.id.title_hint);
        title_hint.setTypeface(fontTitle);
        parent_layout = (LinearLayout) dialog.findViewById(R.id.parent_layout);

        // Stretches the root layout to the screen size from metric.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) parent_layout.getLayoutParams();
        layoutParams.width = metric.widthPixels;
        layoutParams.height = metric.heightPixels;
        confirm.setOnClickListener(itemsOnClick);
        cancel.setOnClickListener(itemsOnClick);
        parent_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroy();
            }
        });

        dialog.show();
        confirm.requestFocus();

    }


    /**
     * Does nothing before the first show.
     */
    public void destroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


}
