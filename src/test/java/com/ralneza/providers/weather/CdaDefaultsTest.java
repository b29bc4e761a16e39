/*
 * Checks the defaults that the weather provider builds on first use from vendor CDA values, which
 * ShadowCdaResources answers from its VALUES map. A city list given as XML becomes selectedcities
 * rows, one conditions row per city, and a citySequence setting. A Current city row is placed
 * first only when support-location is true. Before each test, weather.db is deleted so that the
 * first query builds the defaults again.
 */
package com.ralneza.providers.weather;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cda.ShadowCdaResources;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCdaResources.class)
public class CdaDefaultsTest {
	private static final String CITIES = "<weather><city><city-name>臺北</city-name><city-english-name>Taipei</city-english-name></city>"
			+ "<city><city-name>東京</city-name><city-english-name>Tokyo</city-english-name></city></weather>";
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();

	/** A new install: the helper, a singleton, forgets the database that an earlier test created. */
	@Before
	public void freshInstall() {
		// VALUES is static, so values put by an earlier test would otherwise still be answered.
		ShadowCdaResources.VALUES.clear();
		WeatherSQLiteHelper helper = WeatherSQLiteHelper.getInstance(app);
		File file = new File(helper.getWritableDatabase().getPath());
		// The helper is closed before the file is deleted, so the next query opens and fills a new
		// database instead of reusing the old connection.
		helper.close();
		SQLiteDatabase.deleteDatabase(file);
	}

	private String selectedCities() {
		StringBuilder rows = new StringBuilder();
		Cursor c = resolver.query(Weather.SelectedCities.CONTENT_URI, WeatherInfoProvider.SELECTEDCITIES_PROJECTION, null, null, null);
		while (c.moveToNext()) {
			// Each row is written as _id, cityName, engName and the fifth projection column,
			// followed by a semicolon, for example "2 臺北 Taipei tmp_cityId;".
			rows.append(c.getInt(0)).append(' ').append(c.getString(1)).append(' ').append(c.getString(2))
					.append(' ').append(c.getString(4)).append(';');
		}
		c.close();
		return rows.toString();
	}

	private int conditionRows() {
		Cursor c = resolver.query(WeatherInfoProvider.CONTENT_URI.buildUpon().appendPath("conditions").build(),
				new String[] {"_id"}, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void citiesWithCurrentLocation() {
		ShadowCdaResources.VALUES.put("@FIHCDA@isCDAValid", "true");
		ShadowCdaResources.VALUES.put("@FIHCDA@getWEATHERSettings",
				CITIES.replace("<weather>", "<weather><support-location>true</support-location>"));
		// With location support, the automatic row takes _id 1 with city_id "cityId", and the XML
		// cities follow as 2 and 3 with city_id "tmp_cityId".
		assertEquals("1 Current city Current city cityId;2 臺北 Taipei tmp_cityId;3 東京 Tokyo tmp_cityId;", selectedCities());
		assertEquals(3, conditionRows());
		// citySequence lists the row ids in order, separated by commas.
		assertEquals("1,2,3", CursorUtil.getSettingValue(resolver, "citySequence"));
	}

	@Test
	public void citiesWithoutCurrentLocation() {
		ShadowCdaResources.VALUES.put("@FIHCDA@isCDAValid", "true");
		ShadowCdaResources.VALUES.put("@FIHCDA@getWEATHERSettings",
				CITIES.replace("<weather>", "<weather><support-location>false</support-location>"));
		// Without location support the ids still start at 2, so _id 1 stays unused.
		assertEquals("2 臺北 Taipei tmp_cityId;3 東京 Tokyo tmp_cityId;", selectedCities());
		assertEquals(2, conditionRows());
		assertEquals("2,3", CursorUtil.getSettingValue(resolver, "citySequence"));
	}

	@Test
	public void unitedStatesLocaleSetsDegreeTypeFalse() {
		ShadowCdaResources.VALUES.put("@FIHCDAOneImage@isCDAValid", "true");
		// A different key family, @FIHCDAOneImage@, drives the degree setting. Its UNITED STATES
		// locale turns degreeType to false, where the first-run default is true.
		ShadowCdaResources.VALUES.put("@FIHCDAOneImage@getProfileInfo@Locale", "UNITED STATES");
		assertEquals("false", CursorUtil.getSettingValue(resolver, "degreeType"));
	}
}
