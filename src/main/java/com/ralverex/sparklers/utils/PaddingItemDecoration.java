/*
 * Gives each RecyclerView item the same fixed offsets, turning the stored dp values into pixels on
 * every offset query.
 */
package com.ralverex.sparklers.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/**
 * Gives every list item the same offsets; the values are in dp.
 */
public class PaddingItemDecoration extends RecyclerView.ItemDecoration {

    private final int left, top, right, bottom;

    public PaddingItemDecoration(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(dp(view, left), dp(view, top), dp(view, right), dp(view, bottom));
    }

    private static int dp(View view, int value) {
        // applyDimension multiplies by the display density, and the cast truncates: 8 dp at
        // density 2.0 gives 16 px, while 3 dp at 1.5 gives 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                view.getResources().getDisplayMetrics());
    }
}
