/*
 * Shows a full-screen card payment dialog with a number pad in a 6-column grid, feeding keys into
 * the public card_number field that the caller reads. The caller's click listener receives both
 * the confirm and cancel buttons, and the pad's confirm key reaches it through a simulated click.
 * showCuatomDialog must run before any pad click, because it sets the activity, field and button
 * that boardListener uses.
 */
package dialog;

import adapter.MyBoardAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.GridLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import c_interface.OnClickListener;

import com.welsanor.view.gelingtv.MainActivity;
import com.welsanor.view.gelingtv.R;
import com.open.androidtvwidget.leanback.recycle.RecyclerViewTV;

import config.ConfigInfo;

public class CardPayDialog {

    public Dialog dialog;
    private LinearLayout parent_layout;
    public EditText card_number;
    private Button confirm, cancel;

    //数字键盘相关
    private GridLayoutManager gLayoutManager;
    private MyBoardAdapter myBoardAdapter;
    private String[] keyBoards;
    private RecyclerViewTV numberRecyclerView;

    private Activity activity;

    public void showCuatomDialog(Activity context, View.OnClickListener itemsOnClick, DisplayMetrics metric) {
        activity = context;
        dialog = new Dialog(context, R.style.out_dialog);
        dialog.setContentView(R.layout.card_pay_dialog);
        // Opened from MainActivity, the dialog cannot be cancelled with the back key; from other
        // activities it can.
        if (context instanceof MainActivity) {
            dialog.setCancelable(false);
        } else {
            dialog.setCancelable(true);
        }
        dialog.setCanceledOnTouchOutside(false); //点击Dialog外部区域不关闭Dialog

        dialog.getWindow().setBackgroundDrawableResource(R.drawable.index_bg);
        confirm = (Button) dialog.findViewById(R.id.confirm);
        card_number = (EditText) dialog.findViewById(R.id.card_number);
        numberRecyclerView = (RecyclerViewTV) dialog.findViewById(R.id.number_keyboard);
        // Pad labels come from ConfigInfo.number, and a pad position indexes this same array when
        // a digit is appended.
        keyBoards = ConfigInfo.number;
        gLayoutManager = new GridLayoutManager(context, 6);
        numberRecyclerView.setLayoutManager(gLayoutManager);
        myBoardAdapter = new MyBoardAdapter(context, keyBoards);
        myBoardAdapter.setOnClickListener(boardListener);
        numberRecyclerView.setAdapter(myBoardAdapter);
        cancel = (Button) dialog.findViewById(R.id.cancel);
        parent_layout = (LinearLayout) dialog.findViewById(R.id.parent_layout);

        // Stretches the root layout to the screen size from metric; a click on that layout
        // dismisses the dialog.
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
        // Focus starts on the confirm button.
        confirm.requestFocus();
    }

    /**
     * Does nothing if the dialog was never shown.
     */
    public void destroy() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }


    /**
     * Pad items are told apart by their String tag: the delete label removes the last character if
     * there is one, the confirm label clicks the confirm button, and any other tag appends
     * keyBoards[position]; views with other ids or non-String tags are ignored.
     */
    private OnClickListener boardListener = new OnClickListener() {
        @Override
        public void OnClick(View v, int position) {
            switch (v.getId()) {
                case R.id.item_layout:
                    if (v.getTag() instanceof String) {
                        String tag = (String) v.getTag();
                        if (tag.equals(activity.getString(R.string.delete))) {
                            // With an empty field start is -1 and nothing is deleted.
                            int start = card_number.length() - 1;
                            if (start >= 0) {
                                card_number.getText().delete(start, start + 1);
                            }
                        } else if (tag.equals(activity.getString(R.string.confirm))) {
                            confirm.performClick();
                        } else {
                            card_number.getText().append(keyBoards[position]);
                        }
                    }
                    break;
            }
        }
    };

}
