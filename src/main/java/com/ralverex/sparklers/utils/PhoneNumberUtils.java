package com.ralverex.sparklers.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.ralverex.sparklers.Application;

import java.util.Locale;

/**
 * Phone number helpers on libphonenumber. Regions are ISO codes such as "US"; case does not
 * matter.
 */
public class PhoneNumberUtils {

    /**
     * The device's region: SIM country, else network country, else the locale's country.
     */
    public static String getCurrentCountryCode() {
        TelephonyManager manager = (TelephonyManager) Application.context().getSystemService(Context.TELEPHONY_SERVICE);
        String region = null;
        if (manager != null) {
            region = manager.getSimCountryIso();
            if (TextUtils.isEmpty(region)) {
                region = manager.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        return region.toUpperCase(Locale.US);
    }

    /**
     * Dialling code of the region, e.g. 1 for "us"; 0 when unknown.
     */
    public static int getCountryCodeForRegion(String region) {
        return PhoneNumberUtil.getInstance().getCountryCodeForRegion(region.toUpperCase(Locale.US));
    }

    public static boolean isValidPhoneNumber(CharSequence number, String region) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            return util.isValidNumber(util.parse(number, region.toUpperCase(Locale.US)));
        } catch (NumberParseException e) {
            return false;
        }
    }

    /**
     * The number in E.164 form without its "+" (the screens add it), e.g. "15550100001"; the text
     * as given when it cannot be parsed.
     */
    public static String getInterNationalNumber(CharSequence number, String region) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            return util.format(util.parse(number, region.toUpperCase(Locale.US)), PhoneNumberUtil.PhoneNumberFormat.E164).substring(1);
        } catch (NumberParseException e) {
            return number.toString();
        }
    }
}
