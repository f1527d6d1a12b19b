/*
 * Base list adapter backed by the mutable list mData: subclasses supply getView, and each mutator
 * changes mData and then calls notifyDataSetChanged so the attached list redraws.
 */
package com.ralverex.sparklers.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mData = new ArrayList<T>();
    protected LayoutInflater mInflater;

    public ArrayAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    /**
     * Appends to the current list, clearing it first when clear is true; list must not be null,
     * since addAll throws on null.
     */
    public void setData(List<T> list, boolean clear) {
        if(clear) {
            mData.clear();
        }

        mData.addAll(list);
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    /**
     * Replaces the list with a copy, so later changes to the caller's list are not seen; null
     * gives an empty list.
     */
    public void setData(List<T> list) {
        if (list != null) {
            mData = new ArrayList<>(list);
        } else {
            mData = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list; changes made through it show only after a notifyDataSetChanged call.
     */
    public List<T> getItems() {
        return mData;
    }

    public void addItem(int position, T item) {
        mData.add(position, item);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    public void replaceItem(int position, T item) {
        mData.set(position, item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Yields 0 when mData is null or empty, otherwise its size.
        return (mData != null && mData.size() > 0 ? mData.size() : 0);
    }

    public Filter getFilter() {
        return null;
    }

    /**
     * Ids equal positions, so an item's id changes when items are inserted or removed before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public abstract View getView(int position, View view, ViewGroup parent);
}
