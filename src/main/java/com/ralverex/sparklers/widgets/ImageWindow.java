/*
 * A frame holding a full-size, centre-cropped image with a 28 dp close icon added after it so it
 * draws on top, pinned to the top end corner. Tapping the icon hands the frame and its image to
 * the listener last set, or does nothing when none is set.
 */
package com.ralverex.sparklers.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Photo slot: an image with a small close button in its top corner.
 */
public class ImageWindow extends FrameLayout {

    public interface OnCloseListener {
        void onCloseClick(ImageWindow window, ImageView imageView);
    }

    private final ImageView imageView;
    private OnCloseListener onCloseListener;

    public ImageWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 28 dp converted to whole pixels, e.g. 28 × 2.0 density = 56 px.
        int size = Math.round(28 * getResources().getDisplayMetrics().density);
        ImageView close = new ImageView(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCloseListener != null) {
                    onCloseListener.onCloseClick(ImageWindow.this, imageView);
                }
            }
        });
        // Gravity.END puts the button on the right in left-to-right layouts and on the left in
        // right-to-left ones.
        addView(close, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
