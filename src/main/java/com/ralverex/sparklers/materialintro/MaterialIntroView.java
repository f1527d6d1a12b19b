package com.ralverex.sparklers.materialintro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Intro overlay: covers the activity with a translucent mask that leaves a round spotlight on the
 * target view, and shows an info text next to it. It shows once per usage id (see
 * {@link PreferencesManager}); dismissing it marks the id as displayed.
 */
public class MaterialIntroView extends FrameLayout {

    private final PreferencesManager preferencesManager;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final TextView infoView;
    private View target;
    private Focus focusType = Focus.NORMAL;
    private FocusGravity focusGravity = FocusGravity.CENTER;
    private int targetPadding = 10;
    private long delayMillis;
    private boolean dismissOnTouch;
    private boolean performClick;
    private String usageId;
    private MaterialIntroListener listener;
    private float centerX, centerY, radius;

    public MaterialIntroView(Context context) {
        super(context);
        setWillNotDraw(false);
        preferencesManager = new PreferencesManager(context);
        maskPaint.setColor(0xB0000000);
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
        int margin = dp(16);
        infoView = new TextView(context);
        infoView.setBackgroundColor(Color.WHITE);
        infoView.setTextColor(Color.BLACK);
        infoView.setPadding(margin, margin, margin, margin);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, margin, 0);
        addView(infoView, params);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (target == null) {
            radius = 0;
            infoView.setY((getHeight() - infoView.getHeight()) / 2f);
            return;
        }
        int[] own = new int[2];
        int[] location = new int[2];
        getLocationInWindow(own);
        target.getLocationInWindow(location);
        int width = target.getWidth();
        int height = target.getHeight();
        float x = location[0] - own[0];
        centerX = focusGravity == FocusGravity.LEFT ? x + width / 4f
                : focusGravity == FocusGravity.RIGHT ? x + width * 3 / 4f : x + width / 2f;
        centerY = location[1] - own[1] + height / 2f;
        float max = Math.max(width, height) / 2f;
        float min = Math.min(width, height) / 2f;
        radius = (focusType == Focus.ALL ? max : focusType == Focus.MINIMUM ? min : (max + min) / 2)
                + targetPadding;
        // The text goes below the spotlight when it sits in the upper half, else above it.
        infoView.setY(centerY < getHeight() / 2f ? centerY + radius + dp(16)
                : centerY - radius - dp(16) - infoView.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        maskPath.reset();
        maskPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
        canvas.drawPath(maskPath, maskPaint);
    }

    /**
     * Consumes every touch. A tap on the spotlight, or anywhere with dismissOnTouch, dismisses
     * the overlay; a tap on the spotlight with performClick also clicks the target.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            boolean onFocus = target != null
                    && Math.hypot(event.getX() - centerX, event.getY() - centerY) <= radius;
            if (onFocus || dismissOnTouch) {
                dismiss();
                if (onFocus && performClick) {
                    target.performClick();
                }
            }
        }
        return true;
    }

    private void dismiss() {
        preferencesManager.setDisplayed(usageId);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onUserClicked(usageId);
        }
    }

    private void show(final Activity activity) {
        if (preferencesManager.isDisplayed(usageId)) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) activity.getWindow().getDecorView()).addView(MaterialIntroView.this,
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }, delayMillis);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public static class Builder {

        private final Activity activity;
        private final MaterialIntroView view;

        public Builder(Activity activity) {
            this.activity = activity;
            view = new MaterialIntroView(activity);
        }

        /** Accepted for the callers; this overlay draws no pulsing dot. */
        public Builder enableDotAnimation(boolean enable) {
            return this;
        }

        /** Accepted for the callers; this overlay draws no icon. */
        public Builder enableIcon(boolean enable) {
            return this;
        }

        /** Accepted for the callers; this overlay appears without a fade. */
        public Builder enableFadeAnimation(boolean enable) {
            return this;
        }

        public Builder setFocusGravity(FocusGravity focusGravity) {
            view.focusGravity = focusGravity;
            return this;
        }

        public Builder setFocusType(Focus focusType) {
            view.focusType = focusType;
            return this;
        }

        /**
         * Takes a colour or a colour resource id (0x7f......). An opaque colour is made
         * translucent so that the screen stays readable under the mask.
         */
        public Builder setMaskColor(int maskColor) {
            if (maskColor >>> 24 == 0x7f) {
                maskColor = ContextCompat.getColor(activity, maskColor);
            }
            if (maskColor >>> 24 == 0xff) {
                maskColor = (maskColor & 0x00FFFFFF) | 0xB0000000;
            }
            view.maskPaint.setColor(maskColor);
            return this;
        }

        public Builder dismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public Builder setDelayMillis(int delayMillis) {
            view.delayMillis = delayMillis;
            return this;
        }

        /** Extra radius, in pixels, around the target. */
        public Builder setTargetPadding(int targetPadding) {
            view.targetPadding = targetPadding;
            return this;
        }

        public Builder performClick(boolean performClick) {
            view.performClick = performClick;
            return this;
        }

        public Builder setTextColor(int textColor) {
            view.infoView.setTextColor(textColor);
            return this;
        }

        public Builder setInfoText(CharSequence infoText) {
            view.infoView.setText(infoText);
            return this;
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder setUsageId(String usageId) {
            view.usageId = usageId;
            return this;
        }

        public Builder setListener(MaterialIntroListener listener) {
            view.listener = listener;
            return this;
        }

        /**
         * Adds the overlay to the activity after the delay, unless its usage id was displayed.
         */
        public MaterialIntroView show() {
            view.show(activity);
            return view;
        }
    }
}
