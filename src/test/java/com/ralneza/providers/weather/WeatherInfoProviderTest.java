/*
 * Tests the weather provider's tables through their URIs. Selectedcities rows are renamed and
 * deleted by id, and deleting a city also drops its conditions. Conditions are read through a
 * joined view and replaced on update, with a change notice. Settings are read and written by key,
 * and allcities gets insert, query, update and delete. Batches apply or roll back as a whole, and
 * every operation on an unknown path throws. The first-run defaults add a current-city row, so
 * counts are compared with the value taken before the test's own inserts.
 */
package com.ralneza.providers.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherInfoProviderTest {
	private static final Uri CONDITIONS = Uri.withAppendedPath(WeatherInfoProvider.CONTENT_URI, "conditions");
	private static final Uri ALL_CITIES = Uri.withAppendedPath(WeatherInfoProvider.CONTENT_URI, "allcities");
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Adds a manual city whose city_id is its name, plus one "Sunny" conditions row tied to it by
	 * cityId, and returns the new _id.
	 */
	private long addCity(String name) {
		ContentValues values = new ContentValues();
		values.put("cityName", name);
		values.put("engName", name);
		values.put("isAuto", 0);
		values.put("city_id", name);
		long id = ContentUris.parseId(resolver.insert(Weather.SelectedCities.CONTENT_URI, values));
		ContentValues condition = new ContentValues();
		condition.put("cityId", id);
		condition.put("condition", "Sunny");
		resolver.insert(CONDITIONS, condition);
		return id;
	}

	/**
	 * The per-id URI selects the row, so no extra selection is passed.
	 */
	private String selectedCityName(long id) {
		return CursorUtil.getCityName(ContentUris.withAppendedId(Weather.SelectedCities.CONTENT_ID_URI_BASE, id),
				resolver, null, WeatherInfoProvider.SELECTEDCITIES_PROJECTION, "cityName");
	}

	@Test
	public void selectedCitiesAddListRenameRemove() {
		Uri uri = Weather.SelectedCities.CONTENT_URI;
		int before = CursorUtil.getCityCount(uri, resolver, null);
		long lisbon = addCity("Lisbon");
		long oslo = addCity("Oslo");
		assertEquals(before + 2, CursorUtil.getCityCount(uri, resolver, null));
		assertEquals(oslo, CursorUtil.getCityId(uri, resolver, "cityName='Oslo'"));
		Cursor sorted = resolver.query(uri, new String[] {"cityName"}, "_id IN (?, ?)",
				new String[] {String.valueOf(lisbon), String.valueOf(oslo)}, "cityName DESC");
		assertTrue(sorted.moveToFirst());
		assertEquals("Oslo", sorted.getString(0));
		sorted.close();
		// getCityId returns -1 when no row matches.
		assertEquals(-1, CursorUtil.getCityId(uri, resolver, "cityName='Paris'"));
		// _id 1 is the automatic current-location row created by the first-run defaults.
		assertTrue(CursorUtil.isAutoLocation(uri, resolver, "_id=1"));
		assertFalse(CursorUtil.isAutoLocation(uri, resolver, "_id=" + oslo));
		assertTrue(CursorUtil.ifNeedAutoLocation(resolver));
		assertTrue(CursorUtil.isCurrentCityExisted(resolver, "isAuto=1"));
		// The test expects a match from the English name alone, regardless of case, because 里斯本 is
		// stored in no row; neither name matches for Paris.
		assertTrue(CursorUtil.isSinaCurrentCityExisted(resolver, "里斯本", "lisbon"));
		assertFalse(CursorUtil.isSinaCurrentCityExisted(resolver, "巴黎", "Paris"));

		ContentValues values = new ContentValues();
		values.put("cityName", "Lisboa");
		// A per-id URI with no selection updates only that row, so the count is 1.
		assertEquals(1, resolver.update(ContentUris.withAppendedId(Weather.SelectedCities.CONTENT_ID_URI_BASE, lisbon), values, null, null));
		assertEquals("Lisboa", selectedCityName(lisbon));

		assertEquals(1, resolver.delete(ContentUris.withAppendedId(Weather.SelectedCities.CONTENT_ID_URI_BASE, oslo), null, null));
		assertEquals(before + 1, CursorUtil.getCityCount(uri, resolver, null));
		// Counting straight from the database shows that deleting Oslo also removed its conditions
		// row.
		assertEquals(0, DatabaseUtils.queryNumEntries(WeatherSQLiteHelper.getInstance(RuntimeEnvironment.getApplication())
				.getReadableDatabase(), "conditions", "cityId=?", new String[] {String.valueOf(oslo)}));
	}

	@Test
	public void conditionsReadThroughTheViewAndUpdateReplacesTheRow() {
		long taipei = addCity("Taipei");
		// Conditions are read through the view, so the row also carries cityName from
		// selectedcities.
		Cursor c = CursorUtil.getConditionCursor(resolver, CONDITIONS, "cityId=" + taipei);
		assertTrue(c.moveToFirst());
		assertEquals("Taipei", c.getString(c.getColumnIndex("cityName")));
		assertEquals("Sunny", c.getString(c.getColumnIndex("condition")));
		c.close();

		boolean[] notified = {false};
		// The conditions update is expected to notify this separate update_weather_success URI.
		resolver.registerContentObserver(Uri.parse("content://com.ralneza.providers.weather/update_weather_success"), false,
				new ContentObserver(null) {
					@Override
					public void onChange(boolean selfChange) {
						notified[0] = true;
					}
				});
		ContentValues values = new ContentValues();
		values.put("cityId", taipei);
		values.put("condition", "Rain");
		// No selection is passed, so the row is found by the cityId in the values. It is replaced
		// rather than duplicated, as the count of 1 below shows.
		resolver.update(CONDITIONS, values, null, null);
		assertTrue(notified[0]);
		c = CursorUtil.getCurrentConditionCursor(resolver, CONDITIONS, "cityId=" + taipei);
		assertEquals(1, c.getCount());
		assertTrue(c.moveToFirst());
		assertEquals("Rain", c.getString(c.getColumnIndex("condition")));
		c.close();
	}

	@Test
	public void settingsReadAndChangeByKey() {
		CursorUtil.updateSettingValue(resolver, "false", "degreeType");
		assertEquals("false", CursorUtil.getSettingValue(resolver, "degreeType"));
		// This overload takes a raw selection instead of a key name.
		CursorUtil.updateSettingValue(Weather.Settings.CONTENT_URI, resolver, "3", "settingKey='currentPos'");
		assertEquals("3", CursorUtil.getSettingValue(resolver, "currentPos"));
		// An unknown key gives null.
		assertNull(CursorUtil.getSettingValue(resolver, "noSuchKey"));
	}

	@Test
	public void allCitiesInsertQueryUpdateDelete() {
		ContentValues values = new ContentValues();
		values.put("cityName", "Taipei");
		// insert returns the new row's URI, which then addresses that row for update and delete.
		Uri city = resolver.insert(ALL_CITIES, values);
		assertEquals("Taipei", CursorUtil.getCityName(city, resolver, null, new String[] {"cityName"}, "cityName"));
		values.put("cityName", "Taibei");
		assertEquals(1, resolver.update(city, values, null, null));
		assertEquals("Taibei", CursorUtil.getCityName(city, resolver, null, new String[] {"cityName"}, "cityName"));
		assertEquals(1, resolver.delete(city, null, null));
		// allcities starts empty in this test, so deleting its one row leaves 0.
		assertEquals(0, CursorUtil.getCityCount(ALL_CITIES, resolver, null));
	}

	@Test
	public void batchAppliesAllOrNothing() throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<>();
		ops.add(ContentProviderOperation.newInsert(Weather.SelectedCities.CONTENT_URI)
				.withValue("cityName", "Osaka").withValue("isAuto", 0).build());
		ops.add(ContentProviderOperation.newUpdate(Weather.Settings.CONTENT_URI)
				.withSelection("settingKey=?", new String[] {"citySequence"}).withValue("settingValue", "1,2").build());
		// The insert and the settings update are applied together as one batch.
		resolver.applyBatch(Weather.AUTHORITY, ops);
		assertEquals(1, CursorUtil.getCityCount(Weather.SelectedCities.CONTENT_URI, resolver, "cityName='Osaka'"));
		assertEquals("1,2", CursorUtil.getSettingValue(resolver, "citySequence"));

		ops.set(0, ContentProviderOperation.newInsert(Weather.SelectedCities.CONTENT_URI)
				.withValue("cityName", "Kyoto").build());
		ops.set(1, ContentProviderOperation.newInsert(Weather.SelectedCities.CONTENT_URI)
				.withValue("engName", "no cityName").build());
		assertThrows(Exception.class, () -> resolver.applyBatch(Weather.AUTHORITY, ops));
		assertEquals(0, CursorUtil.getCityCount(Weather.SelectedCities.CONTENT_URI, resolver, "cityName='Kyoto'"));
	}

	@Test
	public void unknownUriThrows() {
		// Unlike the AccuCities provider, this provider throws on an unknown path for update and
		// delete as well.
		Uri unknown = Uri.withAppendedPath(WeatherInfoProvider.CONTENT_URI, "other");
		assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, new ContentValues()));
		assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, new ContentValues(), null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
	}
}
