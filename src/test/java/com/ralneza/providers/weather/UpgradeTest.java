package com.ralneza.providers.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	private static void addCity(SQLiteDatabase db, long id, String name, int isAuto) {
		ContentValues city = new ContentValues();
		city.put("_id", id);
		city.put("cityName", name);
		city.put("engName", name);
		city.put("isAuto", isAuto);
		db.insert("selectedcities", null, city);
		ContentValues condition = new ContentValues();
		condition.put("cityId", id);
		db.insert("conditions", null, condition);
	}

	@Test
	public void version306IsUpgradedTo308() {
		Application app = RuntimeEnvironment.getApplication();
		// weather.db as the 304 to 306 steps leave it: selectedcities has no city_id yet.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("weather.db"), null);
		db.execSQL("CREATE TABLE allcities(_id INTEGER PRIMARY KEY, cityName TEXT NOT NULL, engName TEXT,"
				+ " latitude FLOAT, longitude FLOAT, data1 TEXT, data2 TEXT, data3 TEXT)");
		db.execSQL("CREATE TABLE selectedcities(_id INTEGER PRIMARY KEY, cityName TEXT NOT NULL, engName TEXT, isAuto BOOLEAN)");
		db.execSQL("CREATE TABLE conditions (_id INTEGER PRIMARY KEY, cityId INTEGER, dayIndex TEXT, condition TEXT,"
				+ " currentDegree TEXT, lowDegree TEXT, highDegree TEXT, imgIcon TEXT, windCondition TEXT, windSpeed TEXT,"
				+ " visibility TEXT, realFeelTemp TEXT, uvIndex TEXT, uvIndexText TEXT, rainProbability TEXT,"
				+ " snowProbability TEXT, headLine TEXT, updateTime TEXT, sunrise TEXT, sunset TEXT, weatherURL TEXT,"
				+ " pm2_5 TEXT DEFAULT '-1', timezone TEXT DEFAULT '-1')");
		db.execSQL("CREATE TABLE settings(settingKey TEXT NOT NULL, settingValue TEXT)");
		db.execSQL("CREATE VIEW view_weather AS SELECT selectedcities._id AS _id, cityName, engName, isAuto,"
				+ " conditions.cityId AS cityId, condition FROM selectedcities JOIN conditions ON"
				+ " (selectedcities._id=conditions.cityId)");
		addCity(db, 1, "Current city", 1);
		addCity(db, 2, "Taipei", 0);
		db.setVersion(306);
		db.close();

		ContentResolver resolver = app.getContentResolver();
		Uri uri = Weather.SelectedCities.CONTENT_URI;
		String[] projection = WeatherInfoProvider.SELECTEDCITIES_PROJECTION;
		assertEquals("cityId", CursorUtil.getCityName(uri, resolver, "_id=1", projection, "city_id"));
		assertEquals("Taipei", CursorUtil.getCityName(uri, resolver, "_id=2", projection, "city_id"));
		Cursor c = CursorUtil.getConditionCursor(resolver, Uri.withAppendedPath(WeatherInfoProvider.CONTENT_URI, "conditions"), "_id=2");
		assertTrue(c.moveToFirst());
		assertEquals("Taipei", c.getString(c.getColumnIndex("city_id")));
		c.close();
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> WeatherProviderIntentReceiver.UPDATE_CITY_NAME_TRANSLATIONS.equals(i.getAction())));
	}
}
