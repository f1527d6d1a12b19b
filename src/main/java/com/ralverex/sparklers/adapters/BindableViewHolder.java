/*
 * RecyclerView holder base whose subclasses fill their item view from one typed item in bind.
 */
package com.ralverex.sparklers.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BindableViewHolder<T> extends RecyclerView.ViewHolder {

    public BindableViewHolder(View itemView) {
        super(itemView);
    }

    protected abstract void bind(T item);
}
