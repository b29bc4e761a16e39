/*
 * Checks what the provider creates on the first query of a new database when no CDA values are
 * present. It expects exactly one selectedcities row, "Current city" with isAuto 1, and the
 * settings citySequence "1", degreeType "true" and isGpsAuto "false". Columns are looked up by
 * name, so the test doesn't depend on the projection's order.
 */
package com.ralneza.providers.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstRunDefaultsTest {

	@Test
	public void firstQueryCreatesDefaultCityAndSettings() {
		Application app = RuntimeEnvironment.getApplication();
		ContentResolver resolver = app.getContentResolver();
		Cursor c = resolver.query(Weather.SelectedCities.CONTENT_URI, WeatherInfoProvider.SELECTEDCITIES_PROJECTION, null, null, null);
		assertEquals(1, c.getCount());
		assertTrue(c.moveToFirst());
		assertEquals("Current city", c.getString(c.getColumnIndex("cityName")));
		assertEquals(1, c.getInt(c.getColumnIndex("isAuto")));
		c.close();
		assertEquals("1", CursorUtil.getSettingValue(resolver, "citySequence"));
		assertEquals("true", CursorUtil.getSettingValue(resolver, "degreeType"));
		assertEquals("false", CursorUtil.getSettingValue(resolver, "isGpsAuto"));
	}
}
