/*
 * Holds the content URIs that clients use to reach the weather provider. Each nested class groups
 * one table's collection URI and, where a row is addressed by id, a base ending in a slash to
 * which the row's _id is appended, as ContentUris.withAppendedId does in the tests. Nothing here
 * keeps state, and the private constructors keep every class from being instantiated.
 */
package com.ralneza.providers.weather;

import android.net.Uri;

/**
 * Contract class for the weather provider; constants only. Each path is one that
 * WeatherInfoProvider's URI matcher registers.
 */
public final class Weather {
    /**
     * The authority for the weather provider
     */
    public static final String AUTHORITY = "com.ralneza.providers.weather";

    private static final String SCHEME = "content://";

    public static final class SelectedCities {
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/selectedcities");

        /**
         * Base for a single city; append its _id.
         */
        public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + "/selectedcities/");

        private SelectedCities() {
        }
    }

    public static final class Conditions {
        public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + "/conditions/");

        private Conditions() {
        }
    }

    public static final class AllCities {
        public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + "/allcities/");

        private AllCities() {
        }
    }

    public static final class Settings {
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + "/settings");

        public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + AUTHORITY + "/settings/");

        private Settings() {
        }
    }

    /**
     * This utility class cannot be instantiated
     */
    private Weather() {
    }
}
