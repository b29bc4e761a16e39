/*
 * Robolectric tests for the AccuCities provider, whose onCreate copies a city table into place.
 * The tests insert, query, sort, update and delete rows through the ContentResolver. They check
 * that an unmatched path is refused by query and getType but ignored by delete and update. They
 * also show that a second onCreate leaves the table alone while the accu_db_sp_name preferences
 * are kept, and copies it again once they are cleared. Here the copied table starts empty, as the
 * count of 2 after two inserts shows.
 */
package com.ralneza.providers.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccuDatabaseProviderTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();

	private void insertCity(String cityId, String enCity) {
		ContentValues values = new ContentValues();
		values.put(AccuCities.COLUMN_NAME_CITYID, cityId);
		values.put(AccuCities.COLUMN_NAME_CITY_ENGLISHNAME, enCity);
		resolver.insert(AccuCities.CONTENT_URI, values);
	}

	/**
	 * Counts the rows that match an optional where clause. A null where counts the whole table,
	 * and the query uses the provider's full projection.
	 */
	private int count(String where, String... args) {
		Cursor c = resolver.query(AccuCities.CONTENT_URI, AccuCities.ACCUCITIES_PROJECTION, where, args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void servesTheCopiedTable() {
		insertCity("Taipei", "Taipei");
		insertCity("Tokyo", "Tokyo");
		assertEquals(2, count(null));
		// Sorting by en_city descending puts Tokyo first, because "To" sorts after "Ta".
		Cursor sorted = resolver.query(AccuCities.CONTENT_URI, AccuCities.ACCUCITIES_PROJECTION, null, null, "en_city DESC");
		assertTrue(sorted.moveToFirst());
		assertEquals("Tokyo", sorted.getString(sorted.getColumnIndex(AccuCities.COLUMN_NAME_CITY_ENGLISHNAME)));
		sorted.close();

		ContentValues values = new ContentValues();
		values.put(AccuCities.COLUMN_NAME_CITY_TCHINESENAME, "東京");
		// update returns how many rows the where clause matched, and exactly one row has city_id
		// Tokyo.
		assertEquals(1, resolver.update(AccuCities.CONTENT_URI, values, "city_id=?", new String[] {"Tokyo"}));
		assertEquals(1, count("tw_city=?", "東京"));

		assertEquals(1, resolver.delete(AccuCities.CONTENT_URI, "city_id=?", new String[] {"Taipei"}));
		assertEquals(1, count(null));
		assertEquals(AccuCities.CONTENT_TYPE, resolver.getType(AccuCities.CONTENT_URI));
	}

	@Test
	public void unknownUriIsRefusedOrIgnored() {
		Uri unknown = Uri.parse("content://" + AccuCities.AUTHORITY + "/other");
		assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
		// query and getType throw on this path, but delete and update only report 0 rows.
		assertEquals(0, resolver.delete(unknown, null, null));
		assertEquals(0, resolver.update(unknown, new ContentValues(), null, null));
	}

	@Test
	public void copiesOncePerVersion() {
		insertCity("Taipei", "Taipei");
		ContentProviderClient client = resolver.acquireContentProviderClient(AccuCities.AUTHORITY);
		ContentProvider provider = client.getLocalContentProvider();

		// A second onCreate with the preferences kept does not copy again, so the Taipei row
		// inserted above survives.
		provider.onCreate();
		assertEquals(1, count(null));

		// Clearing the preferences makes the next onCreate copy the table again, which replaces
		// the inserted row and leaves a count of 0.
		app.getSharedPreferences("accu_db_sp_name", Context.MODE_PRIVATE).edit().clear().commit();
		provider.onCreate();
		assertEquals(0, count(null));
		client.close();
	}
}
