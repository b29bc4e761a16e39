/*
 * Serves a content provider over four SQLite tables: selectedcities, conditions, allcities and
 * settings. Each URI goes through sUriMatcher to a table, and the "/#" forms add an _id filter
 * taken from the second path segment. Queries on conditions read the view_weather view, not the
 * table. Every write calls notifyChange so cursors tied to that URI can refresh. A conditions
 * update replaces the row for its cityId inside a transaction and then signals PASS_URI or
 * FAIL_URI. onCreate must run first, because every other call uses mSQLHelper and
 * mContentResolver.
 */
package com.ralneza.providers.weather;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements SQLiteTransactionListener only so it can pass itself to beginTransactionWithListener;
 * its callbacks do nothing.
 */
public class WeatherInfoProvider extends ContentProvider implements
		SQLiteTransactionListener {

	private static final String TAG = "WeatherProvider";
	private static final String PACKAGENAME = "com.ralneza.providers.weather";
	/**
	 * The authority is PACKAGENAME, the same string every pattern in sUriMatcher is registered
	 * under.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ PACKAGENAME);

	/**
	 * Match codes come in pairs for each table: the odd one is the whole table and the even one is
	 * a single "/#" row.
	 */
	private static final int SELECTED_CITIES = 1;

	private static final int SELECTED_CITIES_ID = 2;

	private static final int CONDITIONS = 3;

	private static final int CONDITIONS_ID = 4;

	private static final int ALL_CITIES = 5;

	private static final int ALL_CITIES_ID = 6;

	private static final int SETTINGS = 7;

	private static final int SETTINGS_ID = 8;

	/**
	 * Milliseconds that yieldIfContendedSafely may sleep after giving up the database between
	 * batch operations.
	 */
	private static final int SLEEP_AFTER_YIELD_DELAY = 4000;

	/**
	 * Built in the static block; an unregistered URI matches NO_MATCH, which every switch sends to
	 * the default case and an IllegalArgumentException.
	 */
	private static final UriMatcher sUriMatcher;

	/**
	 * Projection maps used by query; the query builder rejects any requested column that is not a
	 * key in the map for its table.
	 */
	private static HashMap<String, String> sWeatherSelectedCityProjectionMap;
	
	private static HashMap<String, String> sWeatherConditionProjectionMap;
	
	private static HashMap<String, String> sWeatherAllCityProjectionMap;
	
	private static HashMap<String, String> sWeatherSettingsProjectionMap;
	

	public static String[] Condition_Columns;
	public static final String[] SELECTEDCITIES_PROJECTION = new String[] {
			"_id", "cityName", "engName", "isAuto", "city_id" };

	public static final String[] SETTING_PROJECTION = new String[] {
			"settingKey", "settingValue" };
	public static final String[] WEATHERVIEW_PROJECTION = new String[] {
			"_id", "cityId", "cityName", "engName", "city_id", "condition",
			"currentDegree", "highDegree", "lowDegree", "imgIcon",
			"windCondition", "windSpeed", "visibility", "realFeelTemp",
			"uvIndex", "uvIndexText", "rainProbability", "snowProbability",
			"headLine", "sunrise", "sunset", "updateTime", "weatherURL" };
	
	/**
	 * Notified after each conditions update, PASS_URI on commit and FAIL_URI when any step throws,
	 * so observers learn the outcome without reading a row.
	 */
	private static final Uri PASS_URI = Uri
			.parse("content://com.ralneza.providers.weather/update_weather_success");

	private static final Uri FAIL_URI = Uri
			.parse("content://com.ralneza.providers.weather/update_weather_fail");
	/**
	 * Cursor Index for Conditions
	 */
	public static final int READ_WEATHERVIEW_ID_INDEX = 0;
	public static final int READ_WEATHERVIEW_CITYNAME_ID_INDEX = 1;
	public static final int READ_WEATHERVIEW_CITYNAME_INDEX = 2;
	public static final int READ_WEATHERVIEW_ENGNAME_INDEX = 3;
	public static final int READ_WEATHERVIEW_CONDITION_INDEX = 4;
	public static final int READ_WEATHERVIEW_HUMILITY_INDEX = 5;
	public static final int READ_WEATHERVIEW_CURRENTDEGREE_INDEX = 6;
	public static final int READ_WEATHERVIEW_HIGHDEGREE_INDEX = 7;
	public static final int READ_WEATHERVIEW_LOWDEGREE_INDEX = 8;
	public static final int READ_WEATHERVIEW_IMGICON_INDEX = 9;
	public static final int READ_WEATHERVIEW_WINDCONDITION_INDEX = 10;
	public static final int READ_WEATHERVIEW_UPDATETIME_INDEX = 11;
	public static final int READ_WEATHERVIEW_WEEK_INDEX = 12;
	public static final int READ_WEATHERVIEW_DATE_INDEX = 13;
	public static final int READ_WEATHERVIEW_DATA1_INDEX = 14;
	/**
	 * Cursor Index for SelectedCities
	 */
	public static final int READ_SELECTEDCITY_ID_CITY_INDEX = 0;
	public static final int READ_SELECTEDCITY_CITYNAME_INDEX = 1;
	public static final int READ_SELECTEDCITY_ENGCITYNAME_INDEX = 2;
	public static final int READ_SELECTEDCITY_WOEID_INDEX = 3;
	public static final int READ_SELECTEDCITY_IS_AUTOLOCATION = 4;

	/**
	 * Cursor Index for Settings
	 */
	public static final int READ_SETTINGS_KEY_INDEX = 0;
	/**
	 * These positions match SETTING_PROJECTION, where settingKey is 0 and settingValue is 1.
	 */
	public static final int READ_SETTINGS_VALUE_INDEX = 1;

	/**
	 * Set and used only by applyBatch.
	 */
	private SQLiteDatabase mDb;
	/**
	 * Comes from the shared helper instance in onCreate; shutdown sets it back to null, so any
	 * later provider call throws NullPointerException.
	 */
	private WeatherSQLiteHelper mSQLHelper = null;

	private ContentResolver mContentResolver;

	/**
	 * Replaces the conditions data for one city: it deletes every row with the given cityId and
	 * inserts values, inside one transaction, so both steps commit together or neither does. The
	 * caller's selection is not used. Returns 1 on commit and 0 when any step throws, and the
	 * exception never reaches the caller.
	 */
	private int updateConditionInTransaction(SQLiteDatabase db,
			ContentValues values, Uri uri) {
		int ret = 0;
		db.beginTransactionWithListener(this);
		try {
			// A missing cityId makes getAsInteger return null, and unboxing it throws; the catch
			// below turns that into FAIL_URI and a result of 0.
			int cityId = values.getAsInteger("cityId");
			// Example: cityId 7 gives the clause "cityId = '7'".
			String whereClause = "cityId = '" + cityId
					+ "'";
			// This goes through the public delete, so for conditions/# the path _id is ANDed with
			// the cityId clause, and delete also notifies uri.
			delete(uri, whereClause, null);
			insertCondtionToConditions(uri, values);
			// Without this mark, endTransaction in the finally block rolls back both the delete
			// and the insert.
			db.setTransactionSuccessful();
			ret = 1;
			mContentResolver.notifyChange(PASS_URI, null);
		} catch (Exception e) {
			mContentResolver.notifyChange(FAIL_URI, null);
		} finally {
			db.endTransaction();
		}
		return ret;
	}

	private int updateTable(SQLiteDatabase db, String table,
			ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table, values, selection, selectionArgs);
	}

	/**
	 * Builds "column = segment" from the chosen path segment and ANDs on the caller's selection
	 * when there is one. Example: selectedcities/12 with num 1 and where "isAuto=1" gives "_id =
	 * 12 AND isAuto=1". Index 1 holds the id because the matcher only routes "table/#" paths here.
	 */
	private String setConditionWhereClause(String extrenalWhere, Uri uri,
			int num, String where) {
		String whereClause;
		whereClause = extrenalWhere + " = " + uri.getPathSegments().get(num);
		if (where != null) {
			whereClause = whereClause + " AND " + where;
		}
		return whereClause;
	}

	private int deleteTable(SQLiteDatabase db, String table, String selection,
			String[] selectionArgs) {
		return db.delete(table, selection, selectionArgs);
	}

	/**
	 * Points the builder at one table or view with its projection map in strict mode. whereString
	 * is appended only when isAppend is true, and it is ignored otherwise.
	 */
	private void setQueryCondition(boolean isAppend,
			SQLiteQueryBuilder qb, String table,
			HashMap<String, String> projectionMap, String whereString) {
		qb.setTables(table);
		qb.setProjectionMap(projectionMap);
		qb.setStrict(true);
		if (isAppend == true) {
			qb.appendWhere(whereString);
		}
	}

	/**
	 * Copies the values, or uses an empty set for null, and inserts a row into settings.
	 * SQLiteDatabase.insert returns -1 on failure, so any rowId that is not positive ends in an
	 * SQLException. On success the new row's URI is notified and returned.
	 */
	private Uri insertDataToSetting(Uri uri, ContentValues initialValues) {
		SQLiteDatabase sqlitedatabase = mSQLHelper.getWritableDatabase();
		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		long rowId = sqlitedatabase.insert("settings", null,
				values);
		if (rowId > 0) {
			Uri insertRowUri = ContentUris.withAppendedId(
					Weather.Settings.CONTENT_ID_URI_BASE, rowId);
			mContentResolver.notifyChange(insertRowUri, null);
			return insertRowUri;
		}
		throw new SQLException(
				"fail to insert data to setting:" + uri);
	}

	/**
	 * Same insert pattern as insertDataToSetting, for allcities, returning an id under
	 * Weather.AllCities.CONTENT_ID_URI_BASE.
	 */
	private Uri insertDataToAllCities(Uri uri, ContentValues initialValues) {
		SQLiteDatabase sqlitedatabase = mSQLHelper.getWritableDatabase();
		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		long rowId = sqlitedatabase.insert("allcities", null,
				values);
		if (rowId > 0) {
			Uri insertRowUri = ContentUris.withAppendedId(
					Weather.AllCities.CONTENT_ID_URI_BASE, rowId);
			mContentResolver.notifyChange(insertRowUri, null);
			return insertRowUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Same insert pattern for selectedcities, returning an id under
	 * Weather.SelectedCities.CONTENT_ID_URI_BASE.
	 */
	private Uri insertDataToCities(Uri uri, ContentValues initialValues) {
		SQLiteDatabase sqlitedatabase = mSQLHelper.getWritableDatabase();
		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		long rowId = sqlitedatabase.insert(
				"selectedcities", null, values);
		if (rowId > 0) {
			Uri insertRowUri = ContentUris.withAppendedId(
					Weather.SelectedCities.CONTENT_ID_URI_BASE, rowId);
			mContentResolver.notifyChange(insertRowUri, null);
			return insertRowUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Inserts one conditions row. It is called directly by insert, and also inside
	 * updateConditionInTransaction, where its writes join the open transaction.
	 */
	private Uri insertCondtionToConditions(Uri uri, ContentValues initialValues) {
		SQLiteDatabase sqlitedatabase = mSQLHelper.getWritableDatabase();
		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		// Default empty strings mean these two columns are never null in the inserted row, and the
		// values are never empty even when the caller passed null.
		if (values.containsKey("condition") == false) {
			values.put("condition", "");
		}
		if (values.containsKey("imgIcon") == false) {
			values.put("imgIcon", "");
		}

		long rowId = sqlitedatabase.insert("conditions",
				null, values);
		if (rowId > 0) {
			Uri insertRowUri = ContentUris.withAppendedId(
					Weather.Conditions.CONTENT_ID_URI_BASE, rowId);
			mContentResolver.notifyChange(insertRowUri, null);
			return insertRowUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	/**
	 * Runs the whole batch in one transaction. Each operation calls back into this provider's
	 * insert, update or delete, whose writes join it, and later operations can reuse earlier
	 * results through the results array. An exception skips setTransactionSuccessful, so
	 * endTransaction rolls back the work done since the last yield.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		mDb = mSQLHelper.getWritableDatabase();
		mDb.beginTransactionWithListener(this);
		try {
			final int numOperations = operations.size();
			final ContentProviderResult[] results =
					new ContentProviderResult[numOperations];
			for (int i = 0; i < numOperations; i++) {
				// A yield is never made before the first operation. yieldIfContendedSafely commits
				// the work so far when another thread is waiting for the database, so a later
				// failure cannot undo that earlier work.
				if (i > 0 && operations.get(i).isYieldAllowed()) {
					mDb.yieldIfContendedSafely(SLEEP_AFTER_YIELD_DELAY);
				}
				results[i] = operations.get(i).apply(this, results, i);
			}
			mDb.setTransactionSuccessful();
			return results;
		} finally {
			mDb.endTransaction();
		}
	}

	/**
	 * Routes the URI to its table; the "/#" forms restrict the delete to that _id plus any
	 * selection. The URI is notified even when no row matched, and the result is the number of
	 * rows deleted.
	 */
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase sqlitedatabase = mSQLHelper.getWritableDatabase();
		String whereString;
		int updateNum = 0;
		switch (sUriMatcher.match(uri)) {
		case SELECTED_CITIES:
			updateNum = deleteTable(sqlitedatabase,
					"selectedcities", selection, selectionArgs);
			break;
		case SELECTED_CITIES_ID:
			whereString = setConditionWhereClause("_id", uri, 1,
					selection);
			updateNum = deleteTable(sqlitedatabase,
					"selectedcities", whereString,
					selectionArgs);
			break;
		case CONDITIONS:
			updateNum = deleteTable(sqlitedatabase,
					"conditions", selection, selectionArgs);
			break;
		case CONDITIONS_ID:
			whereString = setConditionWhereClause("_id", uri, 1, selection);
			updateNum = deleteTable(sqlitedatabase,
					"conditions", whereString, selectionArgs);
			break;
		case ALL_CITIES:
			updateNum = deleteTable(sqlitedatabase,
					"allcities", selection, selectionArgs);
			break;
		case ALL_CITIES_ID:
			whereString = setConditionWhereClause("_id", uri, 1,
					selection);
			updateNum = deleteTable(sqlitedatabase,
					"allcities", whereString, selectionArgs);
			break;
		case SETTINGS:
			updateNum = deleteTable(sqlitedatabase,
					"settings", selection, selectionArgs);
			break;
		case SETTINGS_ID:
			whereString = setConditionWhereClause("_id", uri, 1,
					selection);
			updateNum = deleteTable(sqlitedatabase,
					"settings", whereString, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		mContentResolver.notifyChange(uri, null);
		return updateNum;
	}

	/**
	 * Returns the same directory type for every URI, whether or not it matches.
	 */
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.weather.cityconditions";
	}

	/**
	 * Only the whole-table URIs accept inserts; a "/#" URI falls through to the default case and
	 * throws.
	 */
	public Uri insert(Uri uri, ContentValues initialValues) {
		switch (sUriMatcher.match(uri)) {
		case SELECTED_CITIES:
			return insertDataToCities(uri, initialValues);
		case CONDITIONS:
			return insertCondtionToConditions(uri, initialValues);
		case ALL_CITIES:
			return insertDataToAllCities(uri, initialValues);
		case SETTINGS:
			return insertDataToSetting(uri, initialValues);
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * onBegin, onCommit and onRollback are empty; they exist only to satisfy the listener
	 * interface.
	 */
	@Override
	public void onBegin() {
	}

	@Override
	public void onCommit() {
	}

	/**
	 * Gets the shared helper and the resolver used for notifications; it opens no database here.
	 */
	public boolean onCreate() {
		Context context = getContext();
		mSQLHelper = WeatherSQLiteHelper.getInstance(context);
		mContentResolver = context.getContentResolver();
		return true;
	}

	@Override
	public void onRollback() {
	}

	/**
	 * Sets the builder up for the matched table, appending "_id=N" for "/#" URIs, which the
	 * builder ANDs with the caller's selection. It runs the query and ties the cursor to the
	 * request URI.
	 */
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		String orderBy = sortOrder;
		String whereString = null;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (sUriMatcher.match(uri)) {
		case SELECTED_CITIES:
			setQueryCondition(false, qb, "selectedcities", sWeatherSelectedCityProjectionMap, null);
			break;
		case SELECTED_CITIES_ID:
			// Example: selectedcities/5 appends the clause "_id=5".
			whereString = "_id="
					+ uri.getPathSegments().get(1);
			setQueryCondition(true, qb, "selectedcities", sWeatherSelectedCityProjectionMap, whereString);
			break;
		case CONDITIONS:
			// Conditions are read from the view_weather view, which also supplies the city columns
			// such as cityName and engName that the projection map lists.
			setQueryCondition(false, qb, "view_weather", sWeatherConditionProjectionMap, null);
			
			break;
		case CONDITIONS_ID:
			whereString = "_id="
					+ uri.getPathSegments().get(1);
			setQueryCondition(true, qb, "view_weather", sWeatherConditionProjectionMap, whereString);
			
			break;
		case ALL_CITIES:
			setQueryCondition(false, qb, "allcities", sWeatherAllCityProjectionMap, null);
			
			break;
		case ALL_CITIES_ID:
			whereString = "_id="
					+ uri.getPathSegments().get(1);
			setQueryCondition(true, qb, "allcities", sWeatherAllCityProjectionMap, whereString);
			
			break;
		case SETTINGS:
			setQueryCondition(false, qb, "settings", sWeatherSettingsProjectionMap, null);
			
			break;
		case SETTINGS_ID:
			whereString = "_id="
					+ uri.getPathSegments().get(1);
			setQueryCondition(true, qb, "settings", sWeatherSettingsProjectionMap, whereString);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// A requested sort order on conditions is replaced by the update time order; the other
		// tables have no updateTime and keep the caller's order.
		if (!TextUtils.isEmpty(sortOrder) && "view_weather".equals(qb.getTables())) {
			orderBy = "updateTime DESC";
		}

		// Reads also use the writable database from the helper.
		SQLiteDatabase sqlitedatabase = mSQLHelper.getWritableDatabase();
		Cursor c = qb.query(sqlitedatabase, projection, selection,
				selectionArgs, null, null, orderBy);
		// The cursor is tied to the request URI, so a notifyChange on that URI tells it to
		// refresh.
		c.setNotificationUri(mContentResolver, uri);
		return c;
	}

	/**
	 * Closes the helper once; the null check makes a second call a no-op.
	 */
	public void shutdown() {
		if (mSQLHelper != null) {
			mSQLHelper.close();
			mSQLHelper = null;
		}
	}

	/**
	 * Routes the URI like delete does, except that both conditions forms replace rows through
	 * updateConditionInTransaction, which returns 0 or 1, not a row count. The URI is notified
	 * after every matched update.
	 */
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase sqlitedatabase = mSQLHelper.getWritableDatabase();
		String whereString;
		int updateNum = 0;
		switch (sUriMatcher.match(uri)) {
		case SELECTED_CITIES:
			updateNum = updateTable(sqlitedatabase,
					"selectedcities", values, selection,
					selectionArgs);
			break;
		case SELECTED_CITIES_ID:
			whereString = setConditionWhereClause("_id", uri, 1, selection);

			updateNum = updateTable(sqlitedatabase,
					"selectedcities", values, whereString,
					selectionArgs);
			break;
		case CONDITIONS:
			updateNum = updateConditionInTransaction(sqlitedatabase, values,
					uri);
			break;
		case CONDITIONS_ID:
			updateNum = updateConditionInTransaction(sqlitedatabase, values,
					uri);
			break;
		case ALL_CITIES:
			updateNum = updateTable(sqlitedatabase,
					"allcities", values, selection,
					selectionArgs);
			break;
		case ALL_CITIES_ID:
			whereString = setConditionWhereClause("_id", uri, 1,
					selection);
			updateNum = updateTable(sqlitedatabase,
					"allcities", values, whereString,
					selectionArgs);
			break;
		case SETTINGS:
			updateNum = updateTable(sqlitedatabase,
					"settings", values, selection,
					selectionArgs);
			break;
		case SETTINGS_ID:
			whereString = setConditionWhereClause("_id", uri, 1,
					selection);
			updateNum = updateTable(sqlitedatabase,
					"settings", values, whereString,
					selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		mContentResolver.notifyChange(uri, null);
		return updateNum;
	}

	static {
		// "#" matches only a numeric segment, so the "/#" patterns guarantee that path segment 1
		// is digits when the code reads it.
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sWeatherSelectedCityProjectionMap = new HashMap<String, String>();
		sWeatherConditionProjectionMap= new HashMap<String, String>();
		sWeatherAllCityProjectionMap = new HashMap<String, String>();
		sWeatherSettingsProjectionMap = new HashMap<String, String>();

		sUriMatcher.addURI(PACKAGENAME, "selectedcities", SELECTED_CITIES);
		sUriMatcher.addURI(PACKAGENAME, "selectedcities/#", SELECTED_CITIES_ID);
		sWeatherSelectedCityProjectionMap.put("_id", "_id");
		sWeatherSelectedCityProjectionMap.put("cityName", "cityName");
		sWeatherSelectedCityProjectionMap.put("isAuto", "isAuto");
		sWeatherSelectedCityProjectionMap.put("engName", "engName");
		sWeatherSelectedCityProjectionMap.put("data4", "data4");
		sWeatherSelectedCityProjectionMap.put("data5", "data5");
		sWeatherSelectedCityProjectionMap.put("city_id", "city_id");
		
		
		sUriMatcher.addURI(PACKAGENAME, "conditions", CONDITIONS);
		sUriMatcher.addURI(PACKAGENAME, "conditions/#", CONDITIONS_ID);
		sWeatherConditionProjectionMap.put("_id", "_id");
		sWeatherConditionProjectionMap.put("cityId", "cityId");
		sWeatherConditionProjectionMap.put("condition", "condition");
		sWeatherConditionProjectionMap.put("currentDegree", "currentDegree");
		sWeatherConditionProjectionMap.put("highDegree", "highDegree");
		sWeatherConditionProjectionMap.put("lowDegree", "lowDegree");
		sWeatherConditionProjectionMap.put("imgIcon", "imgIcon");
		sWeatherConditionProjectionMap.put("windCondition", "windCondition");
		sWeatherConditionProjectionMap.put("windSpeed", "windSpeed");
		sWeatherConditionProjectionMap.put("visibility", "visibility");
		sWeatherConditionProjectionMap.put("realFeelTemp", "realFeelTemp");
		sWeatherConditionProjectionMap.put("uvIndex", "uvIndex");
		sWeatherConditionProjectionMap.put("uvIndexText", "uvIndexText");
		sWeatherConditionProjectionMap.put("rainProbability", "rainProbability");
		sWeatherConditionProjectionMap.put("snowProbability", "snowProbability");
		sWeatherConditionProjectionMap.put("headLine", "headLine");
		sWeatherConditionProjectionMap.put("pm2_5", "pm2_5");
		sWeatherConditionProjectionMap.put("timezone", "timezone");
		sWeatherConditionProjectionMap.put("sunrise", "sunrise");
		sWeatherConditionProjectionMap.put("sunset", "sunset");
		sWeatherConditionProjectionMap.put("updateTime", "updateTime");
		sWeatherConditionProjectionMap.put("cityName", "cityName");
		sWeatherConditionProjectionMap.put("engName", "engName");
		sWeatherConditionProjectionMap.put("city_id", "city_id");
		sWeatherConditionProjectionMap.put("weatherURL", "weatherURL");
		
		sUriMatcher.addURI(PACKAGENAME, "allcities", ALL_CITIES);
		sUriMatcher.addURI(PACKAGENAME, "allcities/#", ALL_CITIES_ID);
		// allcities exposes only _id and cityName to queries.
		sWeatherAllCityProjectionMap.put("_id", "_id");
		sWeatherAllCityProjectionMap.put("cityName", "cityName");
		sWeatherAllCityProjectionMap.put("cityName", "cityName");
		
		
		sUriMatcher.addURI(PACKAGENAME, "settings", SETTINGS);
		sUriMatcher.addURI(PACKAGENAME, "settings/#", SETTINGS_ID);
		// Settings queries can return _id, settingKey and settingValue.
		sWeatherSettingsProjectionMap.put("_id", "_id");
		sWeatherSettingsProjectionMap.put("settingKey", "settingKey");
		sWeatherSettingsProjectionMap.put("settingValue", "settingValue");
		
	}
}
