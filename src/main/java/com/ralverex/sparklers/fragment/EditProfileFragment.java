/*
 * Loads the stored user into an edit form and saves the changes through a chain of server calls.
 * onViewCreated fills the fields and splits the stored phone into a region and a national number.
 * The country picker and date picker then update countryCode and dobCalendar as the user picks. On
 * save, isValid stops at the first bad field. Otherwise editCleanser runs, followed by uploadImage
 * and reloadUser when a photo was picked. Every successful path ends in done, while a failed edit
 * leaves the screen open with an error dialog.
 */
package com.ralverex.sparklers.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.ralverex.sparklers.Application;
import com.ralverex.sparklers.R;
import com.ralverex.sparklers.communication.CallbacksManager;
import com.ralverex.sparklers.communication.event.OnProfileUpdateEvent;
import com.ralverex.sparklers.communication.event.ProfilePictureUpdateEvent;
import com.ralverex.sparklers.communication.network.requests.GetBookingRequest;
import com.ralverex.sparklers.communication.network.requests.SignUpRequest;
import com.ralverex.sparklers.communication.network.response.BaseResponse;
import com.ralverex.sparklers.communication.network.response.User;
import com.ralverex.sparklers.utils.AccountUtils;
import com.ralverex.sparklers.utils.BusProvider;
import com.ralverex.sparklers.utils.DateUtils;
import com.ralverex.sparklers.utils.DialogUtils;
import com.ralverex.sparklers.utils.GlideUtils;
import com.ralverex.sparklers.utils.ImagePicker;
import com.ralverex.sparklers.utils.PhoneNumberUtils;
import com.ralverex.sparklers.utils.StringUtils;
import com.ralverex.sparklers.utils.ValidationUtils;
import com.ralverex.sparklers.utils.ViewUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.File;
import java.util.Calendar;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * Edits the signed-in cleanser's profile with the fields and checks of RegisterFragment, prefilled
 * from the stored user. Save sends editCleanser, then uploads a newly picked photo and reloads the
 * user so its image address is current, then tells the profile and drawer headers and closes.
 */
public class EditProfileFragment extends BaseFragment implements View.OnClickListener, CountryPicker.CountryPickerListener {

    private final String TAG = EditProfileFragment.class.getSimpleName();

    /**
     * The user as loaded from AccountUtils when the view was created; save takes the id and
     * location from it.
     */
    private User user;
    private ImageView userImage;
    private AppCompatEditText firstName;
    private AppCompatEditText lastName;
    private AppCompatEditText code;
    private AppCompatEditText mobile;
    private AppCompatEditText email;
    private AppCompatEditText password;
    private AppCompatEditText dob;
    private AppCompatRadioButton male;

    /**
     * Region code, not a dialling prefix.
     */
    private String countryCode;
    /**
     * Kept in GMT, both from onViewCreated and from the date picker, so the picker and getDOBDate
     * see the same calendar day.
     */
    private Calendar dobCalendar;
    /**
     * Non-null only after a picture was chosen; save uses it to decide whether to upload.
     */
    private Uri imageUri;
    /**
     * Tells uploadImage whether imageUri is a camera file path or a content address that must be
     * resolved to a path.
     */
    private boolean isCamera;

    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
            // The day in GMT, as getDOBDate sends it.
            Calendar picked = Calendar.getInstance(DateUtils.GMT);
            // Clears the current time fields so only the picked date remains, at midnight GMT.
            picked.clear();
            picked.set(year, monthOfYear, dayOfMonth);
            dob.setText(DateUtils.dateOfBirth(picked));
            dobCalendar = picked;
        }
    };

    @Override
    public String getToolBarTile() {
        return Application.string(R.string.edit_profile_title);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setUpToolBar(this, (Toolbar) view.findViewById(R.id.toolbar));
        userImage = view.findViewById(R.id.userImage);
        firstName = view.findViewById(R.id.firstName);
        lastName = view.findViewById(R.id.lastName);
        code = view.findViewById(R.id.code);
        mobile = view.findViewById(R.id.mobile);
        email = view.findViewById(R.id.email);
        password = view.findViewById(R.id.password);
        dob = view.findViewById(R.id.dob);
        male = view.findViewById(R.id.male);
        AppCompatRadioButton female = view.findViewById(R.id.female);
        userImage.setOnClickListener(this);
        code.setOnClickListener(this);
        dob.setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);

        user = AccountUtils.getUser();
        // The drawable is shown when the user has no image address or it cannot be loaded.
        GlideUtils.setCircleImage(this, userImage, user.getImage(),
                ResourcesCompat.getDrawable(Application.resources(), R.drawable.ic_person_black, null));
        firstName.setText(user.firstName);
        lastName.setText(user.lastName);
        email.setText(user.email);
        // The password is not prefilled (the stored user carries none); it is typed to save.
        male.setChecked("male".equals(user.gender));
        // Any gender other than "male", including null, leaves female checked.
        female.setChecked(!male.isChecked());
        // The stored date is a GMT day; the calendar keeps GMT, so the picker and the text show
        // that day.
        dobCalendar = DateUtils.getDateOfBirth(user.dob);
        dobCalendar.setTimeZone(DateUtils.GMT);
        // With no stored date the text stays empty, so isValid asks for a date before saving.
        if (!TextUtils.isEmpty(user.dob)) {
            dob.setText(DateUtils.dateOfBirth(dobCalendar));
        }
        // The stored number is international, with or without its "+" (libphonenumber takes "++"
        // too); it is split into its region and national number.
        countryCode = PhoneNumberUtils.getCurrentCountryCode();
        String phone = user.phoneNumber;
        try {
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            // For example, stored "966501234567" parses as "+966501234567", giving region "SA" and
            // national number "501234567"; the code field then shows "+966".
            Phonenumber.PhoneNumber number = util.parse("+" + phone, null);
            countryCode = util.getRegionCodeForNumber(number);
            phone = util.getNationalSignificantNumber(number);
        } catch (NumberParseException e) {
            // Shown as stored, under the device's region.
        }
        mobile.setText(phone);
        code.setText(String.format("+%s", PhoneNumberUtils.getCountryCodeForRegion(countryCode)));
    }

    @Override
    public void onSelectCountry(String name, String code) {
        countryCode = code;
        this.code.setText(String.format("+%s", PhoneNumberUtils.getCountryCodeForRegion(countryCode)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userImage:
                // The same request code is matched in onActivityResult to pick out this result.
                startActivityForResult(ImagePicker.getPickImageIntent(getBaseActivity(), 102), 102);
                break;
            case R.id.code:
                // An empty filter opens the picker with every region listed.
                CountryPicker.showCountryPickerDialog(getBaseActivity(), "", this);
                break;
            case R.id.dob:
                showDatePicker();
                break;
            case R.id.save:
                if (isValid()) {
                    save();
                }
                break;
        }
    }

    /**
     * Same range as on the register screen: 18 to 80 years back.
     */
    private void showDatePicker() {
        // max is 18 years before today and min is 80 years before today, both in the device's
        // zone.
        Calendar max = Calendar.getInstance();
        max.add(Calendar.YEAR, -18);
        Calendar min = Calendar.getInstance();
        min.add(Calendar.YEAR, -80);
        // Opens on the current date of birth, read from the GMT calendar so the day does not
        // shift.
        DatePickerDialog dialog = DatePickerDialog.newInstance(onDateSetListener, dobCalendar.get(Calendar.YEAR),
                dobCalendar.get(Calendar.MONTH), dobCalendar.get(Calendar.DATE));
        dialog.setTitle(Application.string(R.string.date_of_birth));
        dialog.setMaxDate(max);
        dialog.setMinDate(min);
        dialog.setAccentColor("#2980FF");
        dialog.show(getBaseActivity().getFragmentManager(), TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 102) {
            // The preview and the upload state change only when a bitmap came back, so a cancelled
            // pick keeps any earlier choice.
            Bundle bundle = ImagePicker.getImageFromResult(getBaseActivity(), resultCode, data);
            Bitmap bitmap = bundle.getParcelable("image_bitmap");
            if (bitmap != null) {
                imageUri = bundle.getParcelable("selected_uri");
                userImage.setImageBitmap(bitmap);
                isCamera = bundle.getBoolean("is_camera");
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The checks of RegisterFragment.isValid, in its order.
     */
    private boolean isValid() {
        // Each check sets an error and focus on its field and returns at once, so only the first
        // failing field is flagged.
        if (!ValidationUtils.hasText(firstName)) {
            firstName.setError(Application.string(R.string.invalid_first_name_msg));
            firstName.requestFocus();
            return false;
        }
        if (!ValidationUtils.hasText(lastName)) {
            lastName.setError(Application.string(R.string.invalid_last_name_msg));
            lastName.requestFocus();
            return false;
        }
        if (!ValidationUtils.hasText(mobile)) {
            mobile.setError(Application.string(R.string.empty_phone_no_msg));
            mobile.requestFocus();
            return false;
        }
        // The number is checked against the region from countryCode, not against the dialling
        // prefix shown in the code field.
        if (!PhoneNumberUtils.isValidPhoneNumber(mobile.getText(), countryCode.toUpperCase())) {
            mobile.setError(Application.string(R.string.invalid_phone_no_msg));
            mobile.requestFocus();
            return false;
        }
        if (!ValidationUtils.hasText(email)) {
            email.setError(Application.string(R.string.invalid_email_msg));
            email.requestFocus();
            return false;
        }
        // When ViewUtils.isRTL reports the field as right-to-left, only non-emptiness is required
        // of the email.
        if (!ViewUtils.isRTL(email)) {
            if (!ValidationUtils.isValidEmail(email)) {
                email.setError(Application.string(R.string.invalid_email_msg));
                email.requestFocus();
                return false;
            }
        }
        // The password must be retyped each time, since onViewCreated leaves the field empty.
        if (!ValidationUtils.hasText(password)) {
            password.setError(Application.string(R.string.screens_empty_password));
            password.requestFocus();
            return false;
        }
        if (!ValidationUtils.hasText(dob)) {
            dob.setError(Application.string(R.string.invalid_dob_msg));
            dob.requestFocus();
            return false;
        }
        return true;
    }

    private void save() {
        // The progress dialog stays up across the whole chain; done or the edit failure hides it.
        ProgressDialogFragment.show(getBaseActivity());
        // Location is passed through from the stored user, so editing the profile does not move
        // the cleanser.
        SignUpRequest request = new SignUpRequest(
                StringUtils.getString(firstName), StringUtils.getString(lastName),
                PhoneNumberUtils.getInterNationalNumber(mobile.getText(), countryCode),
                StringUtils.getString(email), StringUtils.getString(password),
                user.latitude, user.longitude, male.isChecked() ? "male" : "female", DateUtils.getDOBDate(dobCalendar));
        // Setting the id is what makes this sign-up request apply to the existing account.
        request.id = user.id;
        CallbacksManager.CancelableCallback<User> callback = callbacksManager.new CancelableCallback<User>() {
            @Override
            protected void onSuccess(User updated, Response response) {
                // Stored before any upload, so the text fields are saved even if the photo step
                // fails.
                store(updated);
                if (imageUri != null) {
                    uploadImage();
                } else {
                    done();
                }
            }

            @Override
            protected void onFailure(RetrofitError error) {
                ProgressDialogFragment.hide(getBaseActivity());
                DialogUtils.showAPiErrorDialog(getBaseActivity(), error);
            }
        };
        apiFor(callback).editCleanser(request, callback);
    }

    /**
     * A failed upload is ignored, as on the register screen; the saved fields stand.
     */
    private void uploadImage() {
        // A camera shot's address already holds a file path, while a gallery pick is resolved to
        // one through ImagePicker.getPathFromURI.
        File file = isCamera ? new File(imageUri.getPath()) : new File(ImagePicker.getPathFromURI(getBaseActivity(), imageUri));
        CallbacksManager.CancelableCallback<BaseResponse> callback = callbacksManager.new CancelableCallback<BaseResponse>() {
            @Override
            protected void onSuccess(BaseResponse body, Response response) {
                // On success the user is fetched again so the stored image address points to the
                // new photo.
                reloadUser();
            }

            @Override
            protected void onFailure(RetrofitError error) {
                done();
            }
        };
        apiFor(callback).uploadCleanserImage(new TypedFile("image/*", file), String.valueOf(user.id), callback);
    }

    /**
     * The image address comes from the stored user, so it is read again after an upload.
     */
    private void reloadUser() {
        CallbacksManager.CancelableCallback<User> callback = callbacksManager.new CancelableCallback<User>() {
            @Override
            protected void onSuccess(User updated, Response response) {
                store(updated);
                done();
            }

            @Override
            protected void onFailure(RetrofitError error) {
                done();
            }
        };
        // A failed reload still closes the screen, with the user stored after the edit left in
        // place.
        apiFor(callback).getUser(new GetBookingRequest(user.id), callback);
    }

    /**
     * Stores a user from the server, keeping the stored token when the reply carries none.
     */
    private static void store(User updated) {
        // Without this, storing a reply with no token would overwrite the stored one with an empty
        // value.
        if (TextUtils.isEmpty(updated.token)) {
            updated.token = AccountUtils.getApiToke();
        }
        AccountUtils.setUser(updated);
    }

    /**
     * Both events are posted so that listeners to either one refresh before this screen closes.
     */
    private void done() {
        ProgressDialogFragment.hide(getBaseActivity());
        BusProvider.getInstance().post(new OnProfileUpdateEvent());
        BusProvider.getInstance().post(new ProfilePictureUpdateEvent());
        finish();
    }
}
