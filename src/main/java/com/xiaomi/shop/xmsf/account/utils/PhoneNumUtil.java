package com.xiaomi.shop.xmsf.account.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Mobile numbers by country: each country's calling code and the form of its mobile numbers.
 * {@link #initializeCountryPhoneData} builds the table, naming the countries in the user's language.
 */
public class PhoneNumUtil {
    /** ISO code, calling code and the national mobile number's pattern, per country. */
    private static final String[][] COUNTRIES = {
            {"CN", "86", "1\\d{10}"},
            {"HK", "852", "[569]\\d{7}"},
            {"MO", "853", "6\\d{7}"},
            {"TW", "886", "9\\d{8}"},
    };

    private static final Map<String, CountryPhoneNumData> sCountries =
            new HashMap<String, CountryPhoneNumData>();

    /** One country: its name, calling code and mobile number pattern. */
    public static class CountryPhoneNumData {
        public final String countryName;
        public final String countryCode;
        final String numberPattern;

        CountryPhoneNumData(String countryName, String countryCode, String numberPattern) {
            this.countryName = countryName;
            this.countryCode = countryCode;
            this.numberPattern = numberPattern;
        }
    }

    public static synchronized void initializeCountryPhoneData(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        for (String[] country : COUNTRIES) {
            sCountries.put(country[0], new CountryPhoneNumData(
                    new Locale("", country[0]).getDisplayCountry(locale), country[1], country[2]));
        }
    }

    /** The country of the ISO code, or null when it is not in the table. */
    public static synchronized CountryPhoneNumData getCounrtyPhoneDataFromIso(String iso) {
        return sCountries.get(iso);
    }

    /**
     * The national mobile number in what was typed (spaces, dashes and a leading +code or 00code
     * dropped), or null when it is not a mobile number of the country.
     */
    public static String checkNumber(String number, CountryPhoneNumData country) {
        String digits = number.replaceAll("[\\s()-]", "");
        for (String prefix : new String[] {"+" + country.countryCode, "00" + country.countryCode}) {
            if (digits.startsWith(prefix)) {
                digits = digits.substring(prefix.length());
            }
        }
        return digits.matches(country.numberPattern) ? digits : null;
    }
}
