package com.open.androidtvwidget.leanback.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.open.androidtvwidget.leanback.mode.OpenPresenter;

/** Stand-in for AndroidTVWidget's GeneralAdapter: a RecyclerView adapter over an OpenPresenter. */
public class GeneralAdapter extends RecyclerView.Adapter<GeneralAdapter.Holder> {
    private final OpenPresenter presenter;

    public GeneralAdapter(OpenPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is always 0 here because getItemViewType is not overridden, while the library's
        // adapter takes it from the presenter.
        return new Holder(presenter.onCreateViewHolder(parent, viewType));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        presenter.onBindViewHolder(holder.presenterHolder, position);
    }

    @Override
    public int getItemCount() {
        return presenter.getItemCount();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final OpenPresenter.ViewHolder presenterHolder;

        Holder(OpenPresenter.ViewHolder presenterHolder) {
            super(presenterHolder.view);
            this.presenterHolder = presenterHolder;
        }
    }
}
