package com.ralverex.sparklers.communication;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Tracks the callbacks created through it, so that their results can be dropped once the owning
 * screen is gone.
 */
public class CallbacksManager {

    private final List<CancelableCallback<?>> callbacks = new ArrayList<>();

    /**
     * Cancels every callback created so far: their results are no longer delivered.
     */
    public void cancelAll() {
        for (CancelableCallback<?> callback : callbacks) {
            callback.cancelled = true;
        }
        callbacks.clear();
    }

    /**
     * A Retrofit callback that registers itself with the enclosing manager and forwards results to
     * onSuccess / onFailure unless it was cancelled.
     */
    public abstract class CancelableCallback<T> implements Callback<T> {

        private boolean cancelled;

        public CancelableCallback() {
            callbacks.add(this);
        }

        @Override
        public void success(T t, Response response) {
            if (!cancelled) {
                onSuccess(t, response);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (!cancelled) {
                onFailure(error);
            }
        }

        protected abstract void onSuccess(T t, Response response);

        protected abstract void onFailure(RetrofitError error);
    }
}
