package com.ralverex.sparklers.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Header container of the profile screen (avatar and title). It only holds its children.
 */
public class CollapsingAvatarToolbar extends LinearLayout {

    public CollapsingAvatarToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
