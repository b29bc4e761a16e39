/*
 * Shared steps for the translation tests, which use them in this order: start the city-cache
 * provider, add manual cities, change the locale, send a broadcast and wait for its work, then
 * read the names back. Every step goes through the Robolectric application and its
 * ContentResolver, held in one static field.
 */
package com.ralneza.providers.weather;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/** The host's part in the translation tests: the device's locale change, and a broadcast waited out. */
final class TranslationHost {
	static final Application app = RuntimeEnvironment.getApplication();

	/** As a device's locale change does: the configuration's locale and the default alike. */
	static void setLocale(Locale locale) {
		Locale.setDefault(locale);
		Resources res = app.getResources();
		// A copy of the current configuration is changed and then applied, so the existing object
		// is never edited in place.
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/** The cache database is copied by its provider's onCreate, which a device runs at process start. */
	static void startCacheProvider() {
		// Acquiring a client makes Robolectric create the provider and run its onCreate. Closing
		// the client right away still leaves the provider in place.
		app.getContentResolver().acquireContentProviderClient(AccuCities.AUTHORITY).close();
	}

	static long addManualCity(String name, String cityId) {
		ContentValues values = new ContentValues();
		values.put("cityName", name);
		values.put("engName", name);
		values.put("isAuto", 0);
		values.put("city_id", cityId);
		// insert returns the new row's URI, and its last segment is the _id that cityName later
		// selects by.
		return Long.parseLong(app.getContentResolver().insert(Weather.SelectedCities.CONTENT_URI, values).getLastPathSegment());
	}

	/** Sends the broadcast, lets the receiver run, and waits for its background task to finish. */
	static void broadcastAndWait(String action) throws InterruptedException {
		app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
		// Idling the main looper delivers the broadcast, so the receiver runs and queues its
		// background task before the wait below.
		shadowOf(Looper.getMainLooper()).idle();
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in the order they were queued. This countdown
		// therefore runs after any task the receiver queued there, and the latch opens only when
		// that task is done.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// The wait is capped at 60 seconds and covers the HTTP round trip in the service test. A
		// timeout fails the assertion instead of hanging.
		assertTrue(done.await(60, TimeUnit.SECONDS));
	}

	static String cityName(long id) {
		Cursor c = app.getContentResolver().query(Weather.SelectedCities.CONTENT_URI, new String[] {"cityName"}, "_id=" + id, null, null);
		c.moveToFirst();
		String name = c.getString(0);
		c.close();
		return name;
	}

	private TranslationHost() {
	}
}
