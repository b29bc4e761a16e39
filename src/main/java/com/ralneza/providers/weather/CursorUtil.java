/*
 * Static helpers that wrap ContentResolver queries and updates against weather provider URIs. The
 * lookup methods read one value from the first row (a count, id, name or flag), treat a null
 * cursor as no rows, and close the cursor before returning. The getCityNameFromDB,
 * getConditionCursor and getCurrentConditionCursor methods instead return an open cursor, which
 * the caller must close, for example with closeCursor. Settings are stored as rows matched by
 * settingKey and read or written through their settingValue column.
 */
package com.ralneza.providers.weather;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public class CursorUtil {
	private static final String TAG = "WeatherProvider";

	/**
	 * Accepts null, and skips a cursor that is already closed, so calling it twice does no harm.
	 */
	public static void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
	
	/**
	 * Returns the number of matching rows, or 0 when the query returns null or no rows. The where
	 * string is passed with no arguments, so any values in it must already be written into the
	 * string.
	 */
	public static int getCityCount(Uri uri, ContentResolver resolver, String where) {
		int count = 0;
		Cursor cursor = resolver.query(uri, new String[] {"cityName"}, where, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getCount();
			}
			cursor.close();
		}
		return count;
	}

	/**
	 * Returns the _id of the first matching row, or -1 when the cursor is null or empty. If three
	 * rows match, only the first row in the provider's order counts.
	 */
	public static int getCityId(Uri uri, ContentResolver resolver, String where) {
		int cityId = -1;
		Cursor cursor = resolver.query(uri, new String[] { "_id" }, where, null, null);
		WeatherLog.d(TAG, "open cursor");
		if (cursor != null) {
			int count = 0;
			if (cursor.moveToFirst()) {
				count = cursor.getCount();
			}
			if (count > 0) {
				cityId = cursor.getInt(cursor.getColumnIndex("_id"));
			}
			cursor.close();
			WeatherLog.d(TAG, "close cursor");
		}
		return cityId;
	}

	/**
	 * name must be one of the columns in projection. The result is null when no row matches.
	 */
	public static String getCityName(Uri uri, ContentResolver resolver, String where, String[] projection, String name) {
		String cityName = null;
		Cursor cursor = resolver.query(uri, projection, where, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				cityName = cursor.getString(cursor.getColumnIndex(name));
			}
			cursor.close();
		}
		return cityName;
	}

	/**
	 * Queries the selected-cities URI with the provider's selected-cities projection. The returned
	 * cursor stays open.
	 */
	public static Cursor getCityNameFromDB(ContentResolver resolver, Uri itemUri, String where) {
		return resolver.query(Weather.SelectedCities.CONTENT_URI, WeatherInfoProvider.SELECTEDCITIES_PROJECTION, where,
				null, null);
	}

	public static Cursor getCityNameFromDB(ContentResolver resolver, String[] projection, String where) {
		return resolver.query(Weather.SelectedCities.CONTENT_URI, projection, where, null, null);
	}

	/**
	 * Uses the weather-view projection on the given item URI and returns the open cursor.
	 */
	public static Cursor getConditionCursor(ContentResolver resolver, Uri itemUri, String where) {
		return resolver.query(itemUri, WeatherInfoProvider.WEATHERVIEW_PROJECTION, where, null, null);
	}

	public static Cursor getCurrentConditionCursor(ContentResolver resolver, Uri itemUri, String where) {
		return resolver.query(itemUri, WeatherInfoProvider.WEATHERVIEW_PROJECTION, where, null, null);
	}

	/**
	 * Binds key as a selection argument. Returns settingValue from the first match, or null if no
	 * row has that key.
	 */
	public static String getSettingValue(ContentResolver resolver, String key) {
		String settingValue = null;
		String where = "settingKey=?";
		Cursor cursor = resolver.query(Weather.Settings.CONTENT_URI, WeatherInfoProvider.SETTING_PROJECTION, where, new String[] {key}, null);
		if (cursor != null && cursor.moveToFirst()) {
			settingValue = cursor.getString(cursor.getColumnIndex("settingValue"));
		}
		closeCursor(cursor);
		return settingValue;
	}

	/**
	 * Returns true only if a selected city named "Current city" has isAuto equal to "1". The
	 * cursor is closed on both return paths.
	 */
	public static boolean ifNeedAutoLocation(ContentResolver resolver) {
		Cursor cursor = resolver.query(Weather.SelectedCities.CONTENT_URI, new String[] {"_id", "isAuto"}, 
				"cityName=? and isAuto=?", new String[] {"Current city", "1"}, null);
		if (cursor != null && cursor.moveToFirst()) {
			closeCursor(cursor);
			return true;
		}
		closeCursor(cursor);
		return false;
	}

	/**
	 * isAuto is read as a string, so only the exact value "1" in the first matching row counts as
	 * true.
	 */
	public static boolean isAutoLocation(Uri uri, ContentResolver resolver, String where) {
		boolean isAutoLoation = false;
		Cursor cursor = resolver.query(uri, new String[] { "isAuto" }, where, null, null);
		if (cursor != null) {
			int count = 0;
			if (cursor.moveToFirst()) {
				count = cursor.getCount();
			}
			if (count > 0) {
				isAutoLoation = cursor.getString(cursor.getColumnIndex("isAuto")).equals("1");
			}
			cursor.close();
		}
		return isAutoLoation;
	}

	public static boolean isCurrentCityExisted(ContentResolver resolver, String where) {
		// Starting at -1 makes both a null cursor and an empty result return false.
		int count = -1;
		Cursor cursor = resolver.query(Weather.SelectedCities.CONTENT_URI, new String[] {"_id", "isAuto"}, 
				where, null, null);
		if(cursor != null){
			if (cursor.moveToFirst()) {
				count = cursor.getCount();
			}
			cursor.close();
		}
		return (count > 0);
	}

	public static boolean isSinaCurrentCityExisted(ContentResolver resolver, String cn, String en) {
		boolean isexit = false;
		int count = 0;
		// Each name is bound twice, so both cn and en are compared against both the cityName and
		// engName columns.
		Cursor cursor = resolver.query(Weather.SelectedCities.CONTENT_URI, new String[] { "_id" },
                 "cityName=? or cityName=? or engName=? or engName=? COLLATE NOCASE", 
                 new String[] {cn, en, cn, en}, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getCount();
			}
			cursor.close();
		}
		if (count > 0) {
			isexit = true;
		}
		return isexit;
	}

	/**
	 * Sets settingValue on the rows whose settingKey equals key, which is bound as a selection
	 * argument.
	 */
	public static void updateSettingValue(ContentResolver resolver, String value, String key) {
		ContentValues values = new ContentValues();
		WeatherLog.d(TAG, "enable==" + value);
		values.put("settingValue", value);
		String where = "settingKey=?";
		resolver.update(Weather.Settings.CONTENT_URI, values, where, new String[] {key});
	}

	/**
	 * Here where is used as given, with no selection arguments.
	 */
	public static void updateSettingValue(Uri uri, ContentResolver resolver, String value, String where) {
		ContentValues values = new ContentValues();
		values.put("settingValue", value);
		resolver.update(uri, values, where, null);
	}
}
