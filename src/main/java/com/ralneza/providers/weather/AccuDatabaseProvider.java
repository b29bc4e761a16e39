package com.ralneza.providers.weather;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Serves the prebuilt accu_weather.db through a single table URI.
 */
public class AccuDatabaseProvider extends ContentProvider {
    /*
     * Define a debug tag for OEM messages.
     */
    private static final String TAG = "WeatherProvider";

    /**
     * Maps AUTHORITY plus TABLE_NAME to ACCU_TABLE. Any other URI gives NO_MATCH.
     */
    private static final UriMatcher sUriMatcher;

    private static final int ACCU_TABLE = 1; /* weather data */

    /**
     * A projection map used to select columns from the database
     */
    private static HashMap<String, String> sAccuDatabaseProjectionMap;
    
    public AccuDatabaseProvider() {

    }

    AccuDBHelper mAccuDBHelper = null;
    /**
     * Reassigned at the start of every insert, delete and update call.
     */
    private SQLiteDatabase mWriteAbleDB;

    /**
     * Creates and/or opens a database that will be used by the provider.
     */
    @Override
    public boolean onCreate() {
        // The copy must finish before the helper first opens the file. The helper's onCreate
        // creates no tables, so opening first would leave an empty database in place.
        DBUtils.copyDbFile(getContext());
        // Built directly rather than through getInstance, so it is a separate instance from
        // sSingleton.
        mAccuDBHelper = new AccuDBHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        /**
         * Chooses the MIME type based on the incoming URI pattern
         */
        switch (sUriMatcher.match(uri)) {

            case ACCU_TABLE:
                return AccuCities.CONTENT_TYPE;

            default:
                // Unknown URIs throw here, while delete and update return 0 for them.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#query(android.net.Uri,
     * java.lang.String[], java.lang.String, java.lang.String[],
     * java.lang.String)
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        /*
         * Constructs a new query builder and sets its table name
         */
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        /**
         * Choose the table to query and a sort order based on the code returned for the incoming
         * URI.
         */
        switch (sUriMatcher.match(uri)) {

            case ACCU_TABLE:

                // With a projection map set, a null projection returns every mapped column. A
                // requested column missing from the map makes the query throw
                // IllegalArgumentException.
                qb.setTables(AccuCities.TABLE_NAME);

                // Selects the projection map as the projection map
                qb.setProjectionMap(sAccuDatabaseProjectionMap);

                /*
                 * Keeps the caller's sort order; without one, sorts by _id
                 */
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = AccuCities._ID;
                }

                break;

            default:
                // If the URI doesn't match any of the known patterns, throw an exception.
                throw new IllegalArgumentException("Unknown URI " + uri);

        }

        // Gets a read-only database object.
        SQLiteDatabase db = mAccuDBHelper.getReadableDatabase();
        // Does the query against a read-only version of the database
        Cursor c = qb.query(db, // The database to query
                projection, // The columns to return from the query
                selection, // The columns for the where clause
                selectionArgs, // The values for the where clause
                null, // don't group the rows
                null, // don't filter by row groups
                sortOrder // The sort order
        );

        // The caller owns the cursor and must close it.
        return c;
    }

    /**
     * Inserts a new row into the table if the URI matches.
     * @return always null.
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // The writable database is opened even when the URI does not match.
        mWriteAbleDB = mAccuDBHelper.getWritableDatabase();
        /**
         * Validates the incoming URI. Only the full provider URI is allowed for inserts.
         */
        if (sUriMatcher.match(uri) == ACCU_TABLE) {
            /*
             * Inserts the row into the table.
             */
            mWriteAbleDB.insert(AccuCities.TABLE_NAME, null, initialValues);
        }

        return null;
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        mWriteAbleDB = mAccuDBHelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {

            case ACCU_TABLE:

                // A null where deletes every row. The return value is the number of rows removed.
                count = mWriteAbleDB.delete(AccuCities.TABLE_NAME, where, whereArgs);
                break;

            default:
                // Unknown URIs delete nothing.
                break;
        }

        // Stays 0 for unmatched URIs.
        return count;
    }

    /* (non-Javadoc)
     * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {

        // count is the number of rows affected
        int count = 0;
        mWriteAbleDB = mAccuDBHelper.getWritableDatabase();

        // Does the update based on the incoming URI pattern
        switch (sUriMatcher.match(uri)) {
        // If the incoming pattern matches the table, does a general update
            case ACCU_TABLE:
                // A null where updates every row.
                count = mWriteAbleDB.update(AccuCities.TABLE_NAME, // The database table to apply the update to
                        values, // The chnged fields and values to apply
                        where, // The WHERE clause for selecting rows to update
                        whereArgs // Selection arguements for the update
                );
                break;
            default:
                // Unknown URIs update nothing.
                break;
        }

        return count;
    }

    /**
     * This class helps open the database file.
     */
    public static class AccuDBHelper extends SQLiteOpenHelper {

        /**
         * Filled only by getInstance; onCreate builds its own helper instead.
         */
        private static AccuDBHelper sSingleton;

        /*
         * Instantiates an open helper for the provider's SQLite data repository
         * Do not do database creation and upgrade here.
         */

        public AccuDBHelper(Context context) {
            super(context, ACCU_DB_NAME, null , _DB_VERSION);
            WeatherLog.d(TAG, "AccuDBHelper AccuDBHelper");
        }

        public AccuDBHelper(Context context, String name, CursorFactory factory, int version) {
            super(context, name, factory, version);

        }

        /**
         * The class lock keeps concurrent first calls from creating two helpers. The first
         * caller's context is kept.
         */
        public static AccuDBHelper getInstance(Context context) {
            synchronized (AccuDBHelper.class) {
                if (sSingleton == null) {
                    sSingleton = new AccuDBHelper(context);
                }
                return sSingleton;
            }
        }

        /*
         * The database is copied from the raw resources, so nothing is created here.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            WeatherLog.d(TAG, "AccuDBHelper onCreate");
        }

        /**
         * Left empty, so a version change rewrites only the stored version number and leaves the
         * copied schema as it is.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
        public static final String ACCU_DB_NAME = "accu_weather.db";
        /**
         * A copied file whose stored version is higher than this reaches SQLiteOpenHelper's
         * default onDowngrade, which throws.
         */
        public static final int _DB_VERSION = 303;
    }

    static {

        // Creates and initializes a projection map that returns all columns

        sAccuDatabaseProjectionMap = new HashMap<String, String>();

        // Each entry maps a column to itself. A new column must be added here and in
        // AccuCities.ACCUCITIES_PROJECTION.
        sAccuDatabaseProjectionMap.put(
                AccuCities.COLUMN_NAME_ID,
                AccuCities.COLUMN_NAME_ID);

        sAccuDatabaseProjectionMap.put(
                AccuCities.COLUMN_NAME_CITY_ENGLISHNAME,
                AccuCities.COLUMN_NAME_CITY_ENGLISHNAME);

        sAccuDatabaseProjectionMap.put(
                AccuCities.COLUMN_NAME_COUNTRY_ENGLISHNAME,
                AccuCities.COLUMN_NAME_COUNTRY_ENGLISHNAME);

        sAccuDatabaseProjectionMap.put(
                AccuCities.COLUMN_NAME_CITY_CCHINESENAME,
                AccuCities.COLUMN_NAME_CITY_CCHINESENAME);

        sAccuDatabaseProjectionMap.put(
                AccuCities.COLUMN_NAME_COUNTRY_CCHINESENAME,
                AccuCities.COLUMN_NAME_COUNTRY_CCHINESENAME);

        sAccuDatabaseProjectionMap.put(
                AccuCities.COLUMN_NAME_CITY_TCHINESENAME,
                AccuCities.COLUMN_NAME_CITY_TCHINESENAME);

        sAccuDatabaseProjectionMap.put(
                AccuCities.COLUMN_NAME_COUNTRY_TCHINESENAME,
                AccuCities.COLUMN_NAME_COUNTRY_TCHINESENAME);

        sAccuDatabaseProjectionMap.put(
                AccuCities.COLUMN_NAME_CN_CITY_SPELL,
                AccuCities.COLUMN_NAME_CN_CITY_SPELL);

        sAccuDatabaseProjectionMap.put(
                AccuCities.COLUMN_NAME_CN_COUNTRY_SPELL,
                AccuCities.COLUMN_NAME_CN_COUNTRY_SPELL);

        sAccuDatabaseProjectionMap.put(
                AccuCities.COLUMN_NAME_CITYID,
                AccuCities.COLUMN_NAME_CITYID);

        /**
         * Creates and initializes the URI matcher
         */
        // Create a new instance
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Add a pattern that routes the table path to ACCU_TABLE
        sUriMatcher.addURI(
                AccuCities.AUTHORITY,
                AccuCities.TABLE_NAME,
                ACCU_TABLE);
    }
}
