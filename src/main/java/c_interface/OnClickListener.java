package c_interface;

import android.view.View;

/** Click on a list item: the clicked view and the item's position. */
public interface OnClickListener {
    void OnClick(View v, int position);
}
