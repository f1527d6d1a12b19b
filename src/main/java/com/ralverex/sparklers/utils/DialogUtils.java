/*
 * Shows MaterialDialog dialogs using the app's title, content and button colors. Each builder
 * method creates a MaterialDialog.Builder, sets text and colors, optionally wires a DialogCallback
 * through setCallBack, and shows the dialog. DialogCallBackAdapter lets a caller override only the
 * events it needs; its negative handler dismisses the dialog. showOrderAcceptDialog builds the
 * dialog before showing it, fills its custom layout with order fields, and loads a static map
 * whose type the toolbar menu can switch.
 */
package com.ralverex.sparklers.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.R;
import com.ralverex.sparklers.communication.ApiError;
import com.ralverex.sparklers.communication.network.response.Order;
import com.ralverex.sparklers.communication.network.response.User;
import com.ralverex.sparklers.map.StaticMap;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.net.HttpURLConnection;

import retrofit.RetrofitError;

public class DialogUtils {

  /**
   * A single button and no listeners, so tapping the button runs no app code.
   */
  public static void showMessageDialogWithOutTitle(FragmentActivity fragmentActivity,
    String message, String positive) {
    MaterialDialog.Builder mDialog = new MaterialDialog.Builder(fragmentActivity);
    mDialog.content(message);
    mDialog.contentColor(fragmentActivity.getResources().getColor(R.color.text_dark));
    mDialog.positiveText(positive);
    mDialog.positiveColor(fragmentActivity.getResources().getColor(R.color.colorPrimary));
    mDialog.show();
  }

  /**
   * Attaches the callback's hooks before show, so the callback also receives the first onShow.
   */
  public static void showMessageDialogWithOutTitle(FragmentActivity fragmentActivity,
    String message, String positive, DialogCallback callback) {
    MaterialDialog.Builder mDialog = new MaterialDialog.Builder(fragmentActivity);
    mDialog.content(message);
    mDialog.contentColor(fragmentActivity.getResources().getColor(R.color.text_dark));
    mDialog.positiveText(positive);
    mDialog.positiveColor(fragmentActivity.getResources().getColor(R.color.colorPrimary));
    setCallBack(mDialog, callback);
    mDialog.show();
  }

  /**
   * The title uses selector_color_normal, the content text_dark and the button colorPrimary; every
   * titled dialog in this class repeats these colors.
   */
  public static void showMessageDialogWithTitle(FragmentActivity fragmentActivity, String title,
    String message, String positive) {
    MaterialDialog.Builder mDialog = new MaterialDialog.Builder(fragmentActivity);
    mDialog.title(title);
    mDialog.titleColor(fragmentActivity.getResources().getColor(R.color.selector_color_normal));
    mDialog.content(message);
    mDialog.contentColor(fragmentActivity.getResources().getColor(R.color.text_dark));
    mDialog.positiveText(positive);
    mDialog.positiveColor(fragmentActivity.getResources().getColor(R.color.colorPrimary));
    mDialog.show();
  }

  public static void showMessageDialogWithTitle(FragmentActivity fragmentActivity, String title,
    String message, String positive, DialogCallback callback) {
    MaterialDialog.Builder mDialog = new MaterialDialog.Builder(fragmentActivity);
    mDialog.title(title);
    mDialog.titleColor(fragmentActivity.getResources().getColor(R.color.selector_color_normal));
    mDialog.content(message);
    mDialog.contentColor(fragmentActivity.getResources().getColor(R.color.text_dark));
    mDialog.positiveText(positive);
    mDialog.positiveColor(fragmentActivity.getResources().getColor(R.color.colorPrimary));
    setCallBack(mDialog, callback);
    mDialog.show();
  }

  /**
   * This two-button variant takes no callback and, unlike the others, leaves the content and
   * negative button colors at the library defaults.
   */
  public static void showErrorDialogWithOutTitle(FragmentActivity fragmentActivity, String message,
    String positive, String negative) {
    MaterialDialog.Builder mDialog = new MaterialDialog.Builder(fragmentActivity);
    mDialog.content(message);
    mDialog.positiveText(positive);
    mDialog.positiveColor(fragmentActivity.getResources().getColor(R.color.colorPrimary));
    mDialog.negativeText(negative);
    mDialog.show();
  }

  public static void showErrorDialogWithOutTitle(FragmentActivity fragmentActivity, String message,
    String positive, String negative, DialogCallback callback) {
    MaterialDialog.Builder mDialog = new MaterialDialog.Builder(fragmentActivity);
    mDialog.content(message);
    mDialog.contentColor(fragmentActivity.getResources().getColor(R.color.text_dark));
    mDialog.positiveText(positive);
    mDialog.positiveColor(fragmentActivity.getResources().getColor(R.color.colorPrimary));
    mDialog.negativeText(negative);
    mDialog.negativeColor(fragmentActivity.getResources().getColor(R.color.colorPrimary));
    setCallBack(mDialog, callback);
    mDialog.show();
  }

  /**
   * With isCancelable false, back presses and outside taps do not close the dialog, so only the
   * buttons can end it.
   */
  public static void showErrorDialogWithOutTitle(FragmentActivity fragmentActivity, String message,
    String positive, String negative, DialogCallback callback, boolean isCancelable) {
    MaterialDialog.Builder mDialog = new MaterialDialog.Builder(fragmentActivity);
    mDialog.content(message);
    mDialog.contentColor(fragmentActivity.getResources().getColor(R.color.text_dark));
    mDialog.positiveText(positive);
    mDialog.positiveColor(fragmentActivity.getResources().getColor(R.color.colorPrimary));
    mDialog.negativeText(negative);
    mDialog.negativeColor(fragmentActivity.getResources().getColor(R.color.colorPrimary));
    setCallBack(mDialog, callback);
    mDialog.cancelable(isCancelable);
    mDialog.show();
  }

  public static void showErrorDialogWithTitle(FragmentActivity fragmentActivity, String title,
    String message, String positive, String negative) {
    MaterialDialog.Builder mDialog = new MaterialDialog.Builder(fragmentActivity);
    mDialog.title(title);
    mDialog.titleColor(fragmentActivity.getResources().getColor(R.color.selector_color_normal));
    mDialog.content(message);
    mDialog.contentColor(fragmentActivity.getResources().getColor(R.color.text_dark));
    mDialog.positiveText(positive);
    mDialog.positiveColor(fragmentActivity.getResources().getColor(R.color.colorPrimary));

    mDialog.negativeText(negative);
    mDialog.negativeColor(fragmentActivity.getResources().getColor(R.color.colorPrimary));
    mDialog.show();
  }

  /**
   * showGpsSettingDialog uses this overload; the callback decides what each button does.
   */
  public static void showErrorDialogWithTitle(FragmentActivity fragmentActivity, String title,
    String message, String positive, String negative, DialogCallback callback) {
    MaterialDialog.Builder mDialog = new MaterialDialog.Builder(fragmentActivity);
    mDialog.title(title);
    mDialog.titleColor(fragmentActivity.getResources().getColor(R.color.selector_color_normal));
    mDialog.content(message);
    mDialog.contentColor(fragmentActivity.getResources().getColor(R.color.text_dark));
    mDialog.positiveText(positive);
    mDialog.positiveColor(fragmentActivity.getResources().getColor(R.color.colorPrimary));
    mDialog.negativeText(negative);
    mDialog.negativeColor(fragmentActivity.getResources().getColor(R.color.colorPrimary));
    setCallBack(mDialog, callback);
    mDialog.show();
  }

  /**
   * A single-button dialog whose button opens the dialer. The same call string resource serves as
   * the button label and as the value handed to IntentBuilder.lunchDialerIntent.
   */
  public static void showBlockUserDialog(final FragmentActivity activity) {
    showMessageDialogWithOutTitle(activity, Application.string(R.string.user_block_msg),
      Application.string(R.string.call), new DialogCallBackAdapter() {


        @Override public void onPositiveClick(@NonNull MaterialDialog dialog,
          @NonNull DialogAction action) {
          // The adapter's positive handler is empty, so this super call adds no behavior.
          super.onPositiveClick(dialog, action);

          IntentBuilder.lunchDialerIntent(activity, Application.string(R.string.call));
        }
      });
  }

  /**
   * Returns without showing anything when the activity, the error or its cause is null. Otherwise
   * it expects the cause to be an ApiError, as the cast requires.
   */
  public static void showAPiErrorDialog(FragmentActivity activity, RetrofitError retrofitError) {
    if (activity == null || retrofitError == null || retrofitError.getCause() == null) return;

    ApiError apiError = (ApiError) retrofitError.getCause();
    if (apiError != null || (retrofitError.getResponse() != null
      && retrofitError.getResponse().getStatus() == HttpURLConnection.HTTP_CLIENT_TIMEOUT)) {
      String title;

      // 10003: no network connection
      if (apiError.code == 10003) {
        title = Application.string(R.string.no_network_connection);
      } else {
        title = Application.string(R.string.error_title_default);
      }

      // The empty message is replaced on the ApiError itself, so the caller's object still holds
      // the default subtitle after this returns.
      if (TextUtils.isEmpty(apiError.message)) {
        apiError.setMessage(Application.string(R.string.error_subtitle_default));
      }
      showMessageDialogWithTitle(activity, title, apiError.message,
        Application.string(R.string.ok));
    }
  }

  /**
   * The positive button opens the system location settings screen; the negative button closes the
   * dialog.
   */
  public static void showGpsSettingDialog(final FragmentActivity activity) {

    showErrorDialogWithTitle(activity, Application.string(R.string.gps_settings),
      Application.string(R.string.gps_settings_msg), Application.string(R.string.setting),
      Application.string(R.string.cancel), new DialogCallBackAdapter() {
        @Override public void onPositiveClick(@NonNull MaterialDialog dialog,
          @NonNull DialogAction action) {
          super.onPositiveClick(dialog, action);
          Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
          activity.startActivity(intent);
        }

        @Override public void onNegativeClick(@NonNull MaterialDialog dialog,
          @NonNull DialogAction action) {
          super.onNegativeClick(dialog, action);
          dialog.dismiss();
        }
      });
  }

  /**
   * The dialog is built before it is shown because the inflated custom view is read from the built
   * MaterialDialog. order, order.user, order.packageX and the user from AccountUtils.getUser are
   * read without null checks, so all must be present.
   */
  public static void showOrderAcceptDialog(final FragmentActivity activity, final Order order,
    DialogCallback callback) {


    final MaterialDialog.Builder mDialog = new MaterialDialog.Builder(activity);
    mDialog.titleGravity(GravityEnum.CENTER);
    mDialog.title(Application.string(R.string.new_order_title));
    mDialog.backgroundColor(activity.getResources().getColor(R.color.colorPrimaryDark));
    mDialog.titleColor(activity.getResources().getColor(R.color.white));
    // Passing false keeps the layout out of a scroll wrapper, so its toolbar and map image keep
    // their own layout sizes.
    mDialog.customView(R.layout.dialog_order_accepted, false);
    mDialog.positiveText(Application.string(R.string.ok));
    mDialog.positiveColor(activity.getResources().getColor(R.color.white));
    DialogUtils.setCallBack(mDialog, callback);
    mDialog.cancelable(true);
    final MaterialDialog materialDialog = mDialog.build();
    View rootView = materialDialog.getCustomView();

    final User user = AccountUtils.getUser();
    // Marker S marks the signed-in user's stored position and marker U the order's position. The
    // menu listener below reuses and changes this same map object.
    final StaticMap map = new StaticMap().marker(
      StaticMap.Marker.Style.RED.toBuilder().label('S').build(),
      new StaticMap.GeoPoint(user.latitude, user.longitude))
      .marker(StaticMap.Marker.Style.BLUE.toBuilder().label('U').build(),
        new StaticMap.GeoPoint(CommonUtil.getDoubleValue(order.latitude),
          CommonUtil.getDoubleValue(order.longitude)));

    Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
    // This menu supplies the roadMap, satelliteMap, hybridMap and terrainMap items handled by the
    // listener below.
    toolbar.inflateMenu(R.menu.menu_map_type);

    toolbar.setSubtitle(order.location);

    final ImageView mapImage = (ImageView) rootView.findViewById(R.id.map);
    final ProgressWheel progressBar = (ProgressWheel) rootView.findViewById(R.id.progressBar);

    ImageView imageView = (ImageView) rootView.findViewById(R.id.userImage);
    Drawable drawable = ResourcesCompat.getDrawable(Application.resources(),
      R.drawable.ic_person_black, null);
    GlideUtils.setCircleImage(activity, imageView, order.user.getImage(), drawable);

    TextView fullName = (TextView) rootView.findViewById(R.id.fullName);
    fullName.setText(order.user.firstName);
    TextView time = (TextView) rootView.findViewById(R.id.time);
    // bookingTime is a stored GMT string; getLogDate shows it in the device zone, or shows a space
    // when it is missing or malformed.
    time.setText(DateUtils.getLogDate(order.bookingTime));

    TextView packages = (TextView) rootView.findViewById(R.id.package_name);
    packages.setText(order.getPackages());

    TextView noOfCar = (TextView) rootView.findViewById(R.id.no_of_cars);
    noOfCar.setText(Application.string(R.string.car, order.numberOfCars));

    TextView price = (TextView) rootView.findViewById(R.id.price);
    // The price goes through CommonUtil.getIntValue before being placed into the wash_price format
    // string.
    price.setText(
      Application.string(R.string.wash_price, CommonUtil.getIntValue(order.packageX.price)));

    // The first load uses the StaticMap's initial type until a menu item changes it.
    GlideUtils.showStaticMap(activity, mapImage, map, progressBar);

    toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      // Each choice changes the shared map's type and reloads the image. An unlisted item reloads
      // with the type unchanged. Returning true marks the click as handled.
      @Override public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
          case R.id.roadMap:
            map.type(StaticMap.Type.ROADMAP);
            break;
          case R.id.satelliteMap:
            map.type(StaticMap.Type.SATELLITE);
            break;
          case R.id.hybridMap:
            map.type(StaticMap.Type.HYBRID);
            break;
          case R.id.terrainMap:
            map.type(StaticMap.Type.TERRAIN);
            break;
        }

        GlideUtils.showStaticMap(activity, mapImage, map, progressBar);


        return true;
      }
    });
    materialDialog.show();
  }

  /**
   * With a null callback nothing is registered, so the dialog keeps the library's own button and
   * lifecycle handling. Otherwise seven hooks are set, each forwarding to the matching
   * DialogCallback method, and onAny is registered alongside the button-specific callbacks.
   */
  public static void setCallBack(MaterialDialog.Builder mDialog, final DialogCallback callback) {
    if (callback != null) {
      mDialog.onNegative(new MaterialDialog.SingleButtonCallback() {
        @Override public void onClick(@NonNull MaterialDialog dialog,
          @NonNull DialogAction which) {
          callback.onNegativeClick(dialog, which);
        }
      });
      mDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
        @Override public void onClick(@NonNull MaterialDialog dialog,
          @NonNull DialogAction which) {
          callback.onPositiveClick(dialog, which);
        }
      });

      mDialog.showListener(new DialogInterface.OnShowListener() {
        @Override public void onShow(DialogInterface dialog) {
          callback.onShow(dialog);
        }
      });
      // On an Android Dialog, cancel covers back presses and outside taps and is followed by
      // dismiss, so a callback may receive onCancel and then onDismiss for a single close.
      mDialog.cancelListener(new DialogInterface.OnCancelListener() {
        @Override public void onCancel(DialogInterface dialog) {
          callback.onCancel(dialog);
        }
      });
      mDialog.dismissListener(new DialogInterface.OnDismissListener() {
        @Override public void onDismiss(DialogInterface dialog) {
          callback.onDismiss(dialog);
        }
      });

      mDialog.onNeutral(new MaterialDialog.SingleButtonCallback() {
        @Override public void onClick(@NonNull MaterialDialog dialog,
          @NonNull DialogAction which) {
          callback.onNeutralClick(dialog, which);
        }
      });

      mDialog.onAny(new MaterialDialog.SingleButtonCallback() {
        @Override public void onClick(@NonNull MaterialDialog dialog,
          @NonNull DialogAction which) {
          callback.onAnyClick(dialog, which);
        }
      });
    }
  }

  /**
   * Receives every event that setCallBack wires from a dialog builder. Implement all methods, or
   * extend DialogCallBackAdapter to override only some.
   */
  public interface DialogCallback {

    void onShow(DialogInterface dialog);

    void onDismiss(DialogInterface dialog);

    void onCancel(DialogInterface dialog);

    void onPositiveClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);

    void onNegativeClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);

    void onNeutralClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);

    void onAnyClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
  }

  /**
   * A no-op base for DialogCallback, except that a negative click dismisses the dialog. An
   * override that skips super loses that dismissal.
   */
  public static class DialogCallBackAdapter implements DialogCallback {

    @Override public void onShow(DialogInterface dialog) {

    }

    @Override public void onDismiss(DialogInterface dialog) {

    }

    @Override public void onCancel(DialogInterface dialog) {

    }

    @Override public void onPositiveClick(@NonNull MaterialDialog dialog,
      @NonNull DialogAction which) {

    }

    @Override public void onNegativeClick(@NonNull MaterialDialog dialog,
      @NonNull DialogAction which) {
      dialog.dismiss();
    }

    @Override public void onNeutralClick(@NonNull MaterialDialog dialog,
      @NonNull DialogAction which) {

    }

    @Override public void onAnyClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

    }
  }
}
