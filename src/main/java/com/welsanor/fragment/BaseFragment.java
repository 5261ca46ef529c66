package com.welsanor.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the pager pages: the host moves focus between tabs and pages through
 * requestInitFocus and requestInitLastFocus.
 */
public abstract class BaseFragment extends Fragment {

    public abstract String getFragmentName();

    /** Puts focus on the page's first tile. */
    public void requestInitFocus() {
    }

    /** Puts focus back on the page's last focused tile. */
    public void requestInitLastFocus() {
    }

    protected void showToast(String text) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
