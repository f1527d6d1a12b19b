/*
 * A text view that ORs the strike-through flag into its current paint flags when it is built, so
 * flags already set by its base class are kept.
 */
package com.ralverex.sparklers.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView whose text is drawn struck through.
 */
public class LineThroughTextView extends AppCompatTextView {

    public LineThroughTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
