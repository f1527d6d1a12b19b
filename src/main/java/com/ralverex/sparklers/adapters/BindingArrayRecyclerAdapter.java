/*
 * RecyclerView adapter base that binds each row by passing the item at its position, from the
 * inherited getItem, to the holder's bind.
 */
package com.ralverex.sparklers.adapters;

import android.content.Context;

public abstract class BindingArrayRecyclerAdapter<T> extends RecyclerViewArrayAdapter<T, BindableViewHolder<T>> {

    public BindingArrayRecyclerAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(BindableViewHolder<T> viewHolder, int position) {
        viewHolder.bind(getItem(position));
    }

}
