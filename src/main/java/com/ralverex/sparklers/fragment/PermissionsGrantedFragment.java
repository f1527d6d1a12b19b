/*
 * Asks for location and external-storage permissions through Dexter and hands control to the
 * subclass only once every requested permission has been granted. A subclass calls
 * createPermissionListener to build allPermissionsListener, which wraps the private
 * permissionsListener. That listener sends each check report to showPermissionGranted and each
 * rationale request to showPermissionRationale. showPermissionDenied offers a dialog that leads to
 * the app's system settings page, and a shared flag keeps more than one such dialog from opening
 * at a time.
 */
package com.ralverex.sparklers.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.R;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.ralverex.sparklers.utils.DialogUtils;

import java.util.List;

public abstract class PermissionsGrantedFragment extends BaseFragment {

    /**
     * Its length is the count that showPermissionGranted compares against, so with these three
     * entries all three must be granted; subclasses may replace it because it is protected.
     */
    protected String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * True while the settings dialog from showPermissionDenied is open; each way of closing that
     * dialog sets it back to false.
     */
    private boolean isShowPermissionDeniedDialog;

    private MultiplePermissionsListener permissionsListener =
            new MultiplePermissionsListener() {

                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    // Only the granted responses are passed on; denied entries in the report are
                    // not handled on this path.
                    showPermissionGranted(report.getGrantedPermissionResponses());
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                    // The token is settled inside the rationale dialog, by continuing on OK or by
                    // cancelling when the dialog is dismissed.
                    showPermissionRationale(token);
                }
            };

    public void showPermissionGranted(List<PermissionGrantedResponse> grantedPermissionsResponses) {
        // Matches by count, not by name: with 2 of 3 granted nothing happens, and
        // permissionGranted runs only at 3 of 3.
        if (grantedPermissionsResponses.size() == permissions.length) {
            permissionGranted(grantedPermissionsResponses);
        }
    }

    public void showPermissionDenied(final String permission, boolean showRequestPermission) {

        // The dialog is shown only if an activity is attached, no denial dialog is already open,
        // and the caller asks for it.
        if (getBaseActivity() != null && !isShowPermissionDeniedDialog && showRequestPermission) {

            // Set before the dialog is built, so a second call while it is open falls through the
            // check above.
            isShowPermissionDeniedDialog = true;

            DialogUtils.showErrorDialogWithTitle(getBaseActivity(), Application.string(R.string.permission), Application.string(R.string.permission_msg), Application.string(R.string.setting), Application.string(R.string.cancel),
                    new DialogUtils.DialogCallBackAdapter() {
                        @Override
                        public void onPositiveClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            super.onPositiveClick(dialog, which);
                            dialog.dismiss();
                            // Opens the system details page for this app's package, where the user
                            // can grant the permissions by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + Application.packageName()));
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // NEW_TASK starts the settings screen in its own task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            isShowPermissionDeniedDialog = false;
                        }

                        @Override
                        public void onNegativeClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            super.onNegativeClick(dialog, which);
                            dialog.dismiss();
                            isShowPermissionDeniedDialog = false;
                            // Cancelling means the permissions stay missing, so the screen is
                            // closed through finish.
                            finish();
                        }

                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            super.onDismiss(dialogInterface);
                            // Also covers the dialog closing without either button being pressed,
                            // so the flag cannot stay stuck at true.
                            isShowPermissionDeniedDialog = false;
                        }
                    });
        }
    }

    /**
     * setOnDismissListener on AlertDialog.Builder needs API 17, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void showPermissionRationale(final PermissionToken token) {

        new AlertDialog.Builder(getBaseActivity())
                .setTitle(R.string.permission_rationale_title)
                .setMessage(R.string.permission_rationale_message)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Lets Dexter go on and show the system permission prompt.
                        token.continuePermissionRequest();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Cancel or a dismiss ends the request; after OK this does nothing.
                        token.cancelPermissionRequest();
                    }
                })
                .show();

    }

    /**
     * Must run before allPermissionsListener is used, because that field stays null until this
     * point.
     */
    protected void createPermissionListener(View view) {
        allPermissionsListener =
                new CompositeMultiplePermissionsListener(permissionsListener);
    }

    /**
     * Called only when the granted count equals the length of permissions.
     */
    public abstract void permissionGranted(List<PermissionGrantedResponse> grantedPermissionResponses);

    /**
     * Composite wrapper around permissionsListener, set by createPermissionListener.
     */
    protected MultiplePermissionsListener allPermissionsListener;
}
