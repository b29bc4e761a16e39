/*
 * Checks that a locale change renames a manually added city from the name cached in the AccuCities
 * table. Taipei is cached in three scripts and the locale is then set to Taiwan. After
 * ACTION_LOCALE_CHANGED, the city's cityName should be the tw_city value 臺北, while the row with
 * _id 1 keeps the name "Current city".
 */
package com.ralneza.providers.weather;

import static com.ralneza.providers.weather.TranslationHost.*;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Intent;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityNameCacheTranslationTest {

	@Test
	public void localeChangeTakesTheCachedName() throws Exception {
		startCacheProvider();
		ContentValues cached = new ContentValues();
		cached.put(AccuCities.COLUMN_NAME_CITYID, "Taipei");
		cached.put(AccuCities.COLUMN_NAME_CITY_TCHINESENAME, "臺北");
		cached.put(AccuCities.COLUMN_NAME_CITY_CCHINESENAME, "台北");
		cached.put(AccuCities.COLUMN_NAME_CITY_ENGLISHNAME, "Taipei");
		app.getContentResolver().insert(AccuCities.CONTENT_URI, cached);
		long taipei = addManualCity("Taipei", "Taipei");

		setLocale(Locale.TAIWAN);
		broadcastAndWait(Intent.ACTION_LOCALE_CHANGED);

		assertEquals("臺北", cityName(taipei));
		assertEquals("Current city", cityName(1));
	}
}
