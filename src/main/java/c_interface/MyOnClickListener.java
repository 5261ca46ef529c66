package c_interface;

import android.view.View;

/** Click or focus on a list row: the title view, the row layout and the row's position. */
public interface MyOnClickListener {
    void OnClick(View v, View v1, int position);
}
