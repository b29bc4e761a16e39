/*
 * Builds weather.db by hand in an older schema and checks that opening it through the provider
 * upgrades it. After the upgrade, selectedcities has a city_id filled from the automatic flag or
 * from engName. Conditions rows read through the URI carry that city_id, and an
 * UPDATE_CITY_NAME_TRANSLATIONS broadcast has been sent. Two starting versions are tried: 306, and
 * 301, which runs every upgrade step.
 */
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

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	/**
	 * Adds a selectedcities row and a conditions row linked by cityId equal to _id, the join that
	 * view_weather uses.
	 */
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

	/**
	 * weather.db as an older version left it: selectedcities has no city_id yet, and conditions has the
	 * given columns besides its first ones. The helper, a singleton, keeps the first test's path.
	 */
	private static void oldDatabase(Application app, int version, String conditionColumns) {
		WeatherSQLiteHelper helper = WeatherSQLiteHelper.getInstance(app);
		// The helper's own path is used so that the handmade file lands where the singleton will
		// next open it.
		File file = new File(helper.getWritableDatabase().getPath());
		helper.close();
		SQLiteDatabase.deleteDatabase(file);
		// The file is opened directly rather than through the helper, so no creation or upgrade
		// code runs while the old tables are built.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE allcities(_id INTEGER PRIMARY KEY, cityName TEXT NOT NULL, engName TEXT,"
				+ " latitude FLOAT, longitude FLOAT, data1 TEXT, data2 TEXT, data3 TEXT)");
		db.execSQL("CREATE TABLE selectedcities(_id INTEGER PRIMARY KEY, cityName TEXT NOT NULL, engName TEXT, isAuto BOOLEAN)");
		db.execSQL("CREATE TABLE conditions (_id INTEGER PRIMARY KEY, cityId INTEGER, dayIndex TEXT, condition TEXT,"
				+ " currentDegree TEXT, lowDegree TEXT, highDegree TEXT, imgIcon TEXT, windCondition TEXT, updateTime TEXT"
				+ conditionColumns + ")");
		db.execSQL("CREATE TABLE settings(settingKey TEXT NOT NULL, settingValue TEXT)");
		db.execSQL("CREATE VIEW view_weather AS SELECT selectedcities._id AS _id, cityName, engName, isAuto,"
				+ " conditions.cityId AS cityId, condition FROM selectedcities JOIN conditions ON"
				+ " (selectedcities._id=conditions.cityId)");
		addCity(db, 1, "Current city", 1);
		addCity(db, 2, "Taipei", 0);
		// The stored version is what makes the helper's next open treat this file as old and
		// upgrade it.
		db.setVersion(version);
		db.close();
	}

	private static void assertUpgradedTo308(Application app) {
		ContentResolver resolver = app.getContentResolver();
		Uri uri = Weather.SelectedCities.CONTENT_URI;
		String[] projection = WeatherInfoProvider.SELECTEDCITIES_PROJECTION;
		// The automatic row's city_id becomes "cityId", and a manual row's becomes its engName,
		// here Taipei.
		assertEquals("cityId", CursorUtil.getCityName(uri, resolver, "_id=1", projection, "city_id"));
		assertEquals("Taipei", CursorUtil.getCityName(uri, resolver, "_id=2", projection, "city_id"));
		// The conditions URI is queried with _id=2, so the row comes from the view, whose _id is
		// the selectedcities id.
		Cursor c = CursorUtil.getConditionCursor(resolver, Uri.withAppendedPath(WeatherInfoProvider.CONTENT_URI, "conditions"), "_id=2");
		assertTrue(c.moveToFirst());
		assertEquals("Taipei", c.getString(c.getColumnIndex("city_id")));
		c.close();
		// Only the broadcasts that Robolectric recorded are checked, so the receiver need not run.
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> WeatherProviderIntentReceiver.UPDATE_CITY_NAME_TRANSLATIONS.equals(i.getAction())));
	}

	@Test
	public void version306IsUpgradedTo308() {
		Application app = RuntimeEnvironment.getApplication();
		// At 306 the conditions table already has the full list of later columns, so only the
		// remaining steps reshape the database.
		oldDatabase(app, 306, ", windSpeed TEXT, visibility TEXT, realFeelTemp TEXT, uvIndex TEXT, uvIndexText TEXT,"
				+ " rainProbability TEXT, snowProbability TEXT, headLine TEXT, sunrise TEXT, sunset TEXT, weatherURL TEXT,"
				+ " pm2_5 TEXT DEFAULT '-1', timezone TEXT DEFAULT '-1'");
		assertUpgradedTo308(app);
	}

	/** Every step runs: 304 rebuilds conditions, and the view needs selectedcities' city_id from 307. */
	@Test
	public void version301KeepsItsCitiesThroughEveryStep() {
		Application app = RuntimeEnvironment.getApplication();
		// Conditions has only its first columns here, as it had at 301.
		oldDatabase(app, 301, "");
		// Step 304 leaves conditions empty; the weather app writes each city's conditions again.
		ContentValues condition = new ContentValues();
		condition.put("cityId", 2);
		// The insert goes through the provider, so the upgrade runs first and this row lands in
		// the rebuilt, empty conditions table.
		app.getContentResolver().insert(Uri.withAppendedPath(WeatherInfoProvider.CONTENT_URI, "conditions"), condition);
		assertUpgradedTo308(app);
		// The isnotRefreshall setting, with the value "false", is expected after the full path
		// from 301.
		assertEquals("false", CursorUtil.getSettingValue(app.getContentResolver(), "isnotRefreshall"));
	}
}
