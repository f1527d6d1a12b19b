/*
 * Callback for taps and long presses on a RecyclerViewArrayAdapter item, given its position and
 * view.
 */
package com.ralverex.sparklers.utils;

import android.view.View;

import com.ralverex.sparklers.adapters.RecyclerViewArrayAdapter;

public interface RecyclerViewOnItemClick {
	public void onItemClick(int position, RecyclerViewArrayAdapter<?, ?> adapter, View view);
	public void onItemLongClick(int position, RecyclerViewArrayAdapter<?, ?> adapter, View view);
}
