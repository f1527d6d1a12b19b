package com.ralverex.sparklers.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.ralverex.sparklers.R;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A modal indeterminate progress dialog, at most one per activity. Safe to call from network
 * callbacks: show and hide ignore a null activity and state loss, and hide does nothing when no
 * dialog is shown.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String TAG = ProgressDialogFragment.class.getName();
    private static final String ARG_MESSAGE = "message";
    /**
     * Each activity's dialog, also while its add transaction is still pending.
     */
    private static final Map<FragmentActivity, ProgressDialogFragment> SHOWN = new WeakHashMap<>();

    public static void show(FragmentActivity activity) {
        show(activity, null, true);
    }

    /**
     * @param message text to show; null for the default text
     */
    public static void show(FragmentActivity activity, String message, boolean cancelable) {
        if (activity == null || activity.isFinishing() || find(activity) != null) {
            return;
        }
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        SHOWN.put(activity, fragment);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    public static void hide(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        ProgressDialogFragment fragment = find(activity);
        if (fragment != null) {
            SHOWN.remove(activity);
            // Like dismissAllowingStateLoss, but also cancels an add that has not run yet.
            activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    private static ProgressDialogFragment find(FragmentActivity activity) {
        ProgressDialogFragment fragment = SHOWN.get(activity);
        if (fragment == null) {
            fragment = (ProgressDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
        }
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString(ARG_MESSAGE);
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(message != null ? message : getString(R.string.progress_loading_msg));
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        SHOWN.values().remove(this);
    }
}
