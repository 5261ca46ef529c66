package com.open.androidtvwidget.leanback.mode;

import android.view.View;
import android.view.ViewGroup;

/** Stand-in for AndroidTVWidget's OpenPresenter: the item source that GeneralAdapter shows. */
public abstract class OpenPresenter {

    public static class ViewHolder {
        public final View view;

        public ViewHolder(View view) {
            this.view = view;
        }
    }

    public abstract int getItemCount();

    public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(ViewHolder viewHolder, int position);
}
