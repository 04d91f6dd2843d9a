// Stand-in written for this project: replaces com.mukesh.countrypicker.Country (names from Locale, dial codes from libphonenumber).
package com.mukesh.countrypicker;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Country {
    private final String code;
    private final String name;
    private final String dialCode;

    private Country(String code, String name, String dialCode) {
        this.code = code;
        this.name = name;
        this.dialCode = dialCode;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }

    /** Every region libphonenumber supports, sorted by display name. */
    public static List<Country> getAllCountries() {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        List<Country> countries = new ArrayList<>();
        for (String region : phoneUtil.getSupportedRegions()) {
            countries.add(new Country(region, new Locale("", region).getDisplayCountry(),
                    "+" + phoneUtil.getCountryCodeForRegion(region)));
        }
        Collections.sort(countries, (a, b) -> a.name.compareToIgnoreCase(b.name));
        return countries;
    }

    /** The country of the SIM card, or null when there is none or it is unknown. */
    public static Country getCountryFromSIM(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = telephonyManager == null ? null : telephonyManager.getSimCountryIso();
        if (iso == null || iso.isEmpty()) {
            return null;
        }
        String region = iso.toUpperCase(Locale.US);
        int dial = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region);
        if (dial == 0) {
            return null;
        }
        return new Country(region, new Locale("", region).getDisplayCountry(), "+" + dial);
    }
}
