/*
 * Binds a list to a RecyclerView with one row layout: onCreateViewHolder inflates it, and
 * onBindViewHolder hands the item to the subclass's convert and then attaches the optional row
 * click listener. The list is kept by reference, so callers change it and then notify.
 */
package com.yc.basis.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView 通用适配器：子类只写 convert。
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    protected Context mContext;
    protected List<T> mDatas;
    private final int mLayoutId;
    private RecyclerOnIntemClickListener mItemClickListener;

    public CommonRecyclerAdapter(Context context, List<T> datas, int layoutId) {
        mContext = context;
        mDatas = datas;
        mLayoutId = layoutId;
    }

    public abstract void convert(RecyclerViewHolder holder, T t, int position);

    public void setRecyclerOnIntemClickListener(RecyclerOnIntemClickListener l) {
        mItemClickListener = l;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent without attaching keeps the RecyclerView's layout params for
        // the row.
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        convert(holder, mDatas.get(position), position);
        // The handler captures the position of this bind; the listener affects only rows bound
        // after it is set, and rows bound while it is null keep whatever click handler they had.
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> mItemClickListener.onClick(v, position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return mDatas == null ? 0 : mDatas.size();
    }
}
