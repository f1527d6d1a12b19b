package com.ralverex.sparklers.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.ralverex.sparklers.R;

/**
 * A modal indeterminate progress dialog, at most one per activity. Safe to call from network
 * callbacks: show and hide ignore null or gone activities and state loss.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String TAG = ProgressDialogFragment.class.getName();
    private static final String ARG_MESSAGE = "message";

    public static void show(FragmentActivity activity) {
        show(activity, null, true);
    }

    /**
     * @param message text to show; null for the default text
     */
    public static void show(FragmentActivity activity, String message, boolean cancelable) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.findFragmentByTag(TAG) != null) {
            return;
        }
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        fragment.setCancelable(cancelable);
        manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    /**
     * Dismisses the dialog; does nothing when none is shown.
     */
    public static void hide(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment instanceof ProgressDialogFragment) {
            ((ProgressDialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString(ARG_MESSAGE);
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(message != null ? message : getString(R.string.progress_loading_msg));
        return dialog;
    }
}
