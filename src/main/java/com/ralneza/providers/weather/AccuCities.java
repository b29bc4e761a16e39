/*
 * Constants for the city table served by the weather city provider: its authority, table name,
 * content URI, MIME type, column names and default projection. Clients query CONTENT_URI with
 * ACCUCITIES_PROJECTION. The provider's URI matcher and projection map are built from these same
 * names, so each column named here must exist in the database file that is copied into place.
 */
package com.ralneza.providers.weather;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Implementing BaseColumns supplies _ID, which the provider uses as the default sort order.
 */
public final class AccuCities implements BaseColumns {
    /**
     * The authority for the accuweather
     */
    public static final String AUTHORITY = "com.ralneza.providers.accu";

    private static final String SCHEME = "content://";
    private static final String PATH_ACCU = "/accu_weather_table";

    public static final String TABLE_NAME = "accu_weather_table";

    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + PATH_ACCU);

    /**
     * The MIME type of {@link CONTENT_URI} providing a directory of geoInfo.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.ralneza.providers.accu.accu_weather_table";

    /**
     * Has the same value as BaseColumns._ID.
     */
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_CITYID = "city_id";

    /* accu weather server */
    public static final String COLUMN_NAME_CITY_ENGLISHNAME = "en_city";
    public static final String COLUMN_NAME_COUNTRY_ENGLISHNAME = "en_country";
    public static final String COLUMN_NAME_CITY_CCHINESENAME = "cn_city";
    public static final String COLUMN_NAME_COUNTRY_CCHINESENAME = "cn_country";
    public static final String COLUMN_NAME_CITY_TCHINESENAME = "tw_city";
    public static final String COLUMN_NAME_COUNTRY_TCHINESENAME = "tw_country";
    public static final String COLUMN_NAME_CN_CITY_SPELL = "cn_city_spell";
    public static final String COLUMN_NAME_CN_COUNTRY_SPELL = "cn_country_spell";

    /**
     * The array order fixes the cursor column indexes: _id is at index 0 and city_id is last, at
     * index 9.
     */
    public static final String[] ACCUCITIES_PROJECTION = new String[] {

            COLUMN_NAME_ID,

            COLUMN_NAME_CITY_ENGLISHNAME,

            COLUMN_NAME_COUNTRY_ENGLISHNAME,

            COLUMN_NAME_CITY_CCHINESENAME,

            COLUMN_NAME_COUNTRY_CCHINESENAME,

            COLUMN_NAME_CITY_TCHINESENAME,

            COLUMN_NAME_COUNTRY_TCHINESENAME,

            COLUMN_NAME_CN_CITY_SPELL,

            COLUMN_NAME_CN_COUNTRY_SPELL,

            COLUMN_NAME_CITYID,
    };

    /**
     * This utility class cannot be instantiated
     */
    private AccuCities() {
    }
}
