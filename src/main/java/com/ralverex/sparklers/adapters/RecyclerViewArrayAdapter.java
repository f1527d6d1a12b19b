/*
 * Keeps every row in one list: setData fills it and redraws the whole view, while getItem and
 * getItemCount read it, so positions index straight into that list.
 */
package com.ralverex.sparklers.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base RecyclerView adapter over a list; subclasses only create and bind the holders.
 */
public abstract class RecyclerViewArrayAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public Context mContext;
    protected List<T> mData = new ArrayList<T>();

    public RecyclerViewArrayAdapter(Context context) {
        mContext = context;
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    /**
     * With clear false the new rows are appended, so 3 held plus 2 given makes 5.
     */
    public void setData(List<T> list, boolean clear) {
        if (clear) {
            mData.clear();
        }

        mData.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
