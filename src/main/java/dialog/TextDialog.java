/*
 * Builds a new dialog on each call, sizes it to the caller's display metrics and closes it through
 * destroy().
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welsanor.view.gelingtv.R;

/**
 * Full-screen dialog with a title and a long text (a course's whole introduction). A click
 * anywhere or Back closes it.
 */
public class TextDialog {

    public Dialog dialog;

    public void showTextDialog(Activity activity, DisplayMetrics metric, String content, String title) {
        dialog = new Dialog(activity, R.style.out_dialog);
        dialog.setContentView(R.layout.text_dialog);
        dialog.setCancelable(true);
        // Transparent window background so only the layout's own drawing shows.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        ((TextView) dialog.findViewById(R.id.title_hint)).setText(title);
        ((TextView) dialog.findViewById(R.id.text_content)).setText(content);
        LinearLayout parent_layout = (LinearLayout) dialog.findViewById(R.id.parent_layout);
        // The cast needs parent_layout to sit directly in a FrameLayout; any other parent throws
        // ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) parent_layout.getLayoutParams();
        // Width and height from the caller's metrics, such as BaseActivity's metric, make the
        // layout fill the screen.
        layoutParams.width = metric.widthPixels;
        layoutParams.height = metric.heightPixels;
        parent_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                destroy();
            }
        });
        dialog.show();
        // Focus goes to the scroll view after show so the remote's arrow keys scroll the long
        // text.
        dialog.findViewById(R.id.text_scroll).requestFocus();
    }

    public void destroy() {
        // Does nothing before the first showTextDialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
