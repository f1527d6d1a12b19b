/*
 * A frame that builds three children of its own in the constructor: a spinner, an empty text, and
 * an error column with a message and a retry button. It treats every other child, such as those
 * inflated from the layout, as content. setViewState walks all children, tags each by identity
 * against the three built views, and shows only the children that match the current state. The
 * state is applied a second time in onFinishInflate, because the layout's children are added after
 * the constructor has run. Error text is taken from a RetrofitError, and retry clicks go to one
 * listener set from outside.
 */
package com.ralverex.sparklers.widgets;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralverex.sparklers.R;
import com.ralverex.sparklers.communication.ApiError;

import retrofit.RetrofitError;

/**
 * Shows one of: its content (the children from the layout), a loading spinner, an empty message,
 * or an error message with a retry button. It starts in the loading state.
 */
public class MultiStateView extends FrameLayout {

    public enum ViewState {
        CONTENT, LOADING, EMPTY, ERROR
    }

    public interface OnRetryListener {
        void onRetry(View launchingView);
    }

    private final View loadingView;
    private final TextView emptyView;
    private final TextView errorMessageView;
    private final View errorView;
    private ViewState viewState = ViewState.LOADING;
    private OnRetryListener onRetryListener;

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 16 dp in pixels, used as padding on every side of the empty and error views.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);

        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(padding, padding, padding, padding);
        emptyView.setText(R.string.msv_empty_default);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout error = new LinearLayout(context);
        error.setOrientation(LinearLayout.VERTICAL);
        error.setGravity(Gravity.CENTER_HORIZONTAL);
        error.setPadding(padding, padding, padding, padding);
        errorMessageView = new TextView(context);
        errorMessageView.setGravity(Gravity.CENTER);
        error.addView(errorMessageView);
        Button retry = new Button(context);
        retry.setText(R.string.msv_retry);
        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the retry button itself as the launching view; with no listener set, the
                // click is ignored.
                if (onRetryListener != null) {
                    onRetryListener.onRetry(v);
                }
            }
        });
        error.addView(retry, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Kept as a field so that setViewState can recognise the whole error column by identity,
        // not just its message.
        errorView = error;
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        // Here only the three built views exist, so this shows the spinner and hides the empty and
        // error views.
        setViewState(viewState);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout's children are the content; apply the current state to them too.
        setViewState(viewState);
    }

    /**
     * Shows the view of the given state and hides the others.
     */
    public void setViewState(ViewState state) {
        viewState = state;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Any child that is not one of the three built views counts as content, so several
            // content children show or hide together.
            ViewState childState = child == loadingView ? ViewState.LOADING
                    : child == emptyView ? ViewState.EMPTY
                    : child == errorView ? ViewState.ERROR : ViewState.CONTENT;
            child.setVisibility(childState == state ? VISIBLE : GONE);
        }
    }

    public void setEmptyViewMessage(@StringRes int message) {
        emptyView.setText(message);
    }

    /**
     * Error text from the failure's ApiError: the no-network text for code 10003, else the
     * server's message, else the default subtitle.
     */
    public void setErrorViewMessage(RetrofitError error) {
        String message = null;
        // A null error, or a cause that is not an ApiError, leaves message null, which falls
        // through to the default subtitle.
        if (error != null && error.getCause() instanceof ApiError) {
            ApiError apiError = (ApiError) error.getCause();
            message = apiError.code == 10003
                    ? getContext().getString(R.string.no_network_connection) : apiError.message;
        }
        errorMessageView.setText(TextUtils.isEmpty(message)
                ? getContext().getString(R.string.error_subtitle_default) : message);
    }

    /**
     * Replaces any earlier listener; passing null makes later retry clicks do nothing.
     */
    public void setonRetryListener(OnRetryListener onRetryListener) {
        this.onRetryListener = onRetryListener;
    }
}
