/*
 * Shows a short message in a transparent dialog that closes on a tap or after one second,
 * whichever comes first.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsanor.view.gelingtv.R;

public class LikeDialog {

    public Dialog dialog;
    private LinearLayout parent_layout;
    private TextView title_hint;

    /**
     * Each call builds a new dialog and replaces the field, so destroy reaches only the latest
     * one.
     */
    public void showLikeDialog(Context context, String str) {
        dialog = new Dialog(context, R.style.out_dialog);
        dialog.setContentView(R.layout.like_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true); //设置点击Dialog外部任意区域关闭Dialog
        title_hint = (TextView) dialog.findViewById(R.id.title_hint);
        title_hint.setText(str);
        dialog.getWindow().setBackgroundDrawableResource(R.color.translucent);
        parent_layout = (LinearLayout) dialog.findViewById(R.id.parent_layout);
        parent_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroy();
            }
        });
        // The delayed close uses a Handler bound to the calling thread's Looper, so this must be
        // called from a thread that has one; the timer still fires if a tap has already closed the
        // dialog.
        dialog.show();
        // 一秒后自动关闭
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                destroy();
            }
        }, 1000);
    }


    /**
     * Dismisses the most recent dialog and does nothing before the first show.
     */
    public void destroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


}
