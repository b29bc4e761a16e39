/*
 * Checks what happens when the AccuCities cache lacks a city. The UPDATE_CITY_NAME_TRANSLATIONS
 * broadcast queries the local autocomplete server and renames Tokyo for the China locale. It also
 * stores the city's traditional, simplified and English names in the cache. A city the server
 * doesn't list, Atlantis, keeps its English name.
 */
package com.ralneza.providers.weather;

import static com.ralneza.providers.weather.TranslationHost.*;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import java.net.URI;
import java.nio.file.Path;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import accuweather.AutocompleteServer;

@RunWith(RobolectricTestRunner.class)
public class CityNameServiceTranslationTest {

	@Test
	public void uncachedCityIsRenamedFromTheServiceAndCached() throws Exception {
		// The server binds to the port of the accuweather.address property, so the app, pointed at
		// that address, reaches it.
		int port = URI.create(System.getProperty("accuweather.address")).getPort();
		HttpServer server = AutocompleteServer.start(port, Path.of("stubs/accuweather/cities.tsv"));
		try {
			startCacheProvider();
			long tokyo = addManualCity("Tokyo", "Tokyo");
			long atlantis = addManualCity("Atlantis", "Atlantis");

			setLocale(Locale.CHINA);
			broadcastAndWait(WeatherProviderIntentReceiver.UPDATE_CITY_NAME_TRANSLATIONS);

			assertEquals("东京", cityName(tokyo));
			assertEquals("Atlantis", cityName(atlantis));
			Cursor c = app.getContentResolver().query(AccuCities.CONTENT_URI, new String[] {"tw_city", "cn_city", "en_city"},
					"city_id=?", new String[] {"Tokyo"}, null);
			c.moveToFirst();
			assertEquals("東京", c.getString(0));
			assertEquals("东京", c.getString(1));
			assertEquals("Tokyo", c.getString(2));
			c.close();
		} finally {
			// Stopping with no delay frees the port right away, even after a failed assertion.
			server.stop(0);
		}
	}
}
