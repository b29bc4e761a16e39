/*
 * Locale and URL helpers for weather requests. getWeatherLocale turns the device locale into a
 * language code, and parseURL puts that code into the %langKey% placeholder, along with an
 * optional city key in %citykey%. getLocalevalue reads a locale string from named resource values,
 * and isUS compares it with one fixed value. The class also reads a whole stream into a string and
 * formats the current time as comma-separated fields.
 */
package com.ralneza.providers.weather;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.util.Log;
import android.util.TypedValue;

import java.io.InputStream;
import java.util.Calendar;
import java.util.Scanner;

public class Util {

    private static final String TAG = "WeatherProvider/Util";

    public static String convertStreamToString(InputStream is) {
        // The "\\A" delimiter matches only the start of input, so next() returns the whole stream,
        // and an empty stream gives "". Try-with-resources closes the scanner, and the scanner
        // closes the stream.
        try (Scanner scanner = new Scanner(is).useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "";
        }
    }

    /**
     * Reads two resource values by name and returns the second only when the first coerces to
     * "true". Otherwise it returns "". A NotFoundException from either lookup also gives "".
     */
    public static String getLocalevalue(Context context) {

        TypedValue tv = new TypedValue();
        Resources resource = context.getResources();
        try {

            resource.getValue("@FIHCDAOneImage@isCDAValid", tv, false);

            if (tv.coerceToString().equals("true")) {
                resource.getValue("@FIHCDAOneImage@getProfileInfo@Locale", tv, false);
                if (tv != null && tv.coerceToString() != null) {
                    String value = tv.coerceToString().toString();
                    try {
                        Log.d(TAG, "getCDA Locale : " + value);
                    } catch (NotFoundException e) {
                        // FIHCDA@getProfileInfo@Locale of docomo Resources NOT
                        // Found
                        Log.e(TAG, "FIHCDA@getProfileInfo@Locale Resources NotFound");
                    }
                    return value;
                }
            }
        } catch (NotFoundException e) {
            // FIHCDA@getProfileInfo@Locale of docomo Resources NOT Found
            Log.e(TAG, "FIHCDA@getProfileInfo@Locale Resources NotFound");
            return "";
        }

        return "";

    }

    /**
     * The country decides first. For example, zh_TW gives "zh-tw" and en_US gives "en"; the "kok"
     * language gives "en", and any other country gives the bare language code.
     */
    public static String getWeatherLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        String lang = config.locale.getLanguage();
        String country = config.locale.getCountry();
        // The country is checked before the language, so any locale with country HK gives "zh-hk"
        // whatever its language is.
        if (country.equalsIgnoreCase("cn")) {
            lang = "zh-cn";
        } else if (country.equalsIgnoreCase("tw")) {
            lang = "zh-tw";
        } else if (country.equalsIgnoreCase("hk")) {
            lang = "zh-hk";
        } else if (lang.equalsIgnoreCase("kok")) {
            lang = "en";
        }
        return lang;
    }

    /**
     * Returns true only for the exact string "UNITED STATES". The "" returned when the resources
     * are missing gives false.
     */
    public static boolean isUS(Context context) {
        String value = getLocalevalue(context);
        if (value.equals("UNITED STATES")) {
            return true;
        }
        return false;
    }

    public static String parseURL(Context context, String url) {
        return parseURL(context, url, null);
    }

    /**
     * String.replace replaces every occurrence of a placeholder. For example,
     * "q=%citykey%&l=%langKey%" with cityKey "123" under zh_TW becomes "q=123&l=zh-tw". When
     * cityKey is null, %citykey% stays in the URL.
     */
    public static String parseURL(Context context, String url, String cityKey) {
        String langKey = Util.getWeatherLocale(context);
        String result = url;

        if (result.contains(CITY_KEY) && cityKey != null) {
            result = result.replace(CITY_KEY, cityKey);
        }

        if (result.contains(LANG_KEY)) {
            result = result.replace(LANG_KEY, langKey);
        }

        return result;
    }

    /**
     * Works like parseURL, but the caller supplies langKey instead of the device locale.
     */
    public static String parseURLAccordingToLocale(Context context, String url, String cityKey, String langKey) {
        String result = url;

        if (result.contains(CITY_KEY) && cityKey != null) {
            result = result.replace(CITY_KEY, cityKey);
        }

        if (result.contains(LANG_KEY)) {
            result = result.replace(LANG_KEY, langKey);
        }

        return result;
    }

    public static String setUpdatedTime() {
        Calendar cal = Calendar.getInstance();
        // The month gets 1 added because Calendar months start at 0. The day of week gets 1
        // subtracted, so Sunday is 0 and Saturday is 6. For example, a Wednesday in March at 14:07
        // gives year,3,day,3,14,7, with no leading zeros.
        String updatedTime = cal.get(Calendar.YEAR) + "," + (cal.get(Calendar.MONTH) + 1) + "," +
                             cal.get(Calendar.DAY_OF_MONTH) + "," + (cal.get(Calendar.DAY_OF_WEEK) - 1) + "," +
                             cal.get(Calendar.HOUR_OF_DAY) + "," + cal.get(Calendar.MINUTE);
        return updatedTime;
    }

    // Placeholders replaced in weather URLs
    private static final String CITY_KEY = "%citykey%";
    /**
     * Both placeholders are matched case-sensitively, exactly as written.
     */
    private static final String LANG_KEY = "%langKey%";
}
