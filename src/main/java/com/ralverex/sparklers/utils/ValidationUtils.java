package com.ralverex.sparklers.utils;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

public class ValidationUtils {

    /**
     * True when the trimmed text is not empty.
     */
    public static boolean hasText(EditText editText) {
        return !TextUtils.isEmpty(StringUtils.getString(editText));
    }

    public static boolean isValidEmail(EditText editText) {
        return Patterns.EMAIL_ADDRESS.matcher(StringUtils.getString(editText)).matches();
    }

    /**
     * A PIN is exactly 4 digits.
     */
    public static boolean isValidPin(EditText editText) {
        return StringUtils.getString(editText).matches("\\d{4}");
    }
}
