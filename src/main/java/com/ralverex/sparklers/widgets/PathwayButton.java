package com.ralverex.sparklers.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The screens' main action button; its look comes from the layout.
 */
public class PathwayButton extends AppCompatButton {

    public PathwayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
