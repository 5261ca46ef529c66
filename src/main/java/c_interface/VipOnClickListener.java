package c_interface;

import android.view.View;

/** Click in a sectioned list: the section and the item's position within it. */
public interface VipOnClickListener {
    void OnClick(View v, int section, int position);
}
