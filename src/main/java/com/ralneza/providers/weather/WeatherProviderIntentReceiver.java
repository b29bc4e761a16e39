/*
 * Refreshes the stored names of manually selected cities when the locale changes or when an
 * explicit update broadcast arrives. onReceive hands the work to UpdateCityNameTask on the serial
 * AsyncTask executor. The task reads ids and names from selectedcities, maps the default locale to
 * one of three indexes and calls queryAndUpdateCity. For each city, a cached row in
 * accu_weather_table supplies the translated name. Without a row, queryForCityNameTranslation
 * fetches the Traditional Chinese, Simplified Chinese and English names over HTTP, caches all
 * three and writes the current locale's one back.
 */
package com.ralneza.providers.weather;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives locale changes and update requests and refreshes the translated
 * names of the selected cities.
 */
public class WeatherProviderIntentReceiver extends BroadcastReceiver {
	private static final String TAG = "WeatherProviderIntentReceiver";

	private static final String ACCUKEY = "YOUR_ACCUWEATHER_API_KEY";
    private static final String PARTNERCODE = "YOUR_PARTNER_CODE";
	/**
	 * The template is passed through Util.parseURL or Util.parseURLAccordingToLocale before the
	 * URL-encoded city name is appended after q=. The host comes from the accuweather.address
	 * system property, read once when the class loads.
	 */
	private static final String ACCUSEARCHCITYURL = System.getProperty("accuweather.address", "https://api.accuweather.com") + "/locations/v1/"
			+ "cities/autocomplete.json?partner=" + PARTNERCODE + "&language=%langKey%&apikey="
			+ ACCUKEY + "&q=";

	// request timeout time ms.
	public static final int CONN_NETWORK_TIME_OUT = 30000;

	public static final String ACTION_LOCALE_CHANGED = "android.intent.action.LOCALE_CHANGED";
    public static final String UPDATE_CITY_NAME_TRANSLATIONS = "ralneza.intent.action.UPDATE_CITY_NAME_TRANSLATIONS";
    /**
     * These values index the three-element list built by queryForCityNameTranslation, which is
     * ordered TW, CN, EN. They also choose which accu_weather_table column is read.
     */
    private static final int LOCALE_INDEX_TW = 0;
    private static final int LOCALE_INDEX_CN = 1;
    private static final int LOCALE_INDEX_EN = 2;

	/**
	 * The connection of the first, current-locale request is shared as an instance field and is
	 * disconnected in queryForCityNameTranslation's finally block.
	 */
	HttpURLConnection urlConnection = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The action is checked for null before equals, so a broadcast without an action is logged
		// and ignored instead of throwing.
		if (intent.getAction() == null) {
			WeatherLog.e(TAG,
					"WeatherProviderIntentReceiver get null intent!");
			return;
		}
		String action = intent.getAction();
		WeatherLog.d(TAG,
				"Received intent:" + action);
		// Both actions trigger the same refresh; any other action is only logged.
		if (action.equals(ACTION_LOCALE_CHANGED) || action.equals(UPDATE_CITY_NAME_TRANSLATIONS)) {
			WeatherLog.d(TAG, "Update city name translations!");
            updateCityNameInTask(context);
		}
	}

	private void updateCityNameInTask(Context context) {
        try {
            // The serial executor runs overlapping refreshes from this receiver one after another.
            // If the task is rejected, only a warning is logged and that broadcast causes no
            // refresh.
            new UpdateCityNameTask(context).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Object[]) null);
        } catch (RejectedExecutionException e) {
            WeatherLog.w(TAG, "updateCityNameInTask --- RejectedExecutionException error!");
        }
    }

	/**
	 * All the work happens in doInBackground; no progress or result is published.
	 */
	private class UpdateCityNameTask extends AsyncTask<Object, Object, Object> {
	    private Context context;

	    private UpdateCityNameTask(Context context) {
	        this.context = context;
        }

        @Override
        protected Object doInBackground(Object... params) {
            SQLiteDatabase selectedWeatherWriteableDB = WeatherSQLiteHelper.getInstance(context)
                    .getWritableDatabase();
            ArrayList<String> cityIdList = new ArrayList<String>();
            ArrayList<String> cityNameList = new ArrayList<>();
            Cursor c;
            // A transaction is begun only if this connection has none open; the same guard is used
            // before every transaction in this class.
            if(!selectedWeatherWriteableDB.inTransaction()){
                selectedWeatherWriteableDB.beginTransaction();
            }
            // manually selected cities only
            c = selectedWeatherWriteableDB.query("selectedcities",
                    new String[] { "city_id",
                            "cityName" }, "isAuto"
                            + "=0", null, null, null, null);
            // The two lists are filled in step, so index i of cityIdList and index i of
            // cityNameList describe the same row.
            try {
                if (c != null) {
                    while (c.moveToNext()) {
                        String cityid = c.getString(0);
                        String cityName = c.getString(1);
                        cityIdList.add(cityid);
                        cityNameList.add(cityName);
                    }
                }
            } finally {
                c.close();
            }
            // The read transaction is committed and closed before any network work starts, so
            // selectedcities is not held in a transaction during the HTTP calls.
            selectedWeatherWriteableDB.setTransactionSuccessful();
            if(selectedWeatherWriteableDB.inTransaction()) {
                selectedWeatherWriteableDB.endTransaction();
            }

            WeatherLog.d(TAG, "Locale change! --- cityIds = " + cityIdList + ", cityNames = " + cityNameList);
            // With no manual cities, the second database is never opened and no requests are sent.
            if (cityIdList.size() > 0) {
                SQLiteDatabase accuWeatherWritableDB = AccuDatabaseProvider.AccuDBHelper.getInstance(context).getWritableDatabase();
                String localeName = Locale.getDefault().toString();
                int localeIndex;
                // Locale.toString gives "zh_TW", or "zh_TW_#Hant" when a script is set, and both
                // forms map to TW. Locales such as "en_GB" or "fr_FR" fall through to the English
                // index.
                if (localeName.equals("zh_TW") || localeName.equals("zh_TW_#Hant")) {
                    localeIndex = LOCALE_INDEX_TW;
                } else if (localeName.equals("zh_CN") || localeName.equals("zh_CN_#Hans")) {
                    localeIndex = LOCALE_INDEX_CN;
                } else {
                    localeIndex = LOCALE_INDEX_EN;
                }
                queryAndUpdateCity(context, selectedWeatherWriteableDB, accuWeatherWritableDB, localeIndex, cityIdList, cityNameList);
            }
            return null;
        }
    }

	private void queryAndUpdateCity(Context context, SQLiteDatabase selectedWeatherWriteableDB,
			SQLiteDatabase accuWeatherWritableDB, int index, ArrayList<String> cityIdList, ArrayList<String> cityNameList) {
		Cursor cursor;
		// Each city gets its own transaction on the cache database, which is committed at the end
		// of the iteration.
		for (int i = 0; i < cityIdList.size(); i++) {
			if(!accuWeatherWritableDB.inTransaction()){
			    accuWeatherWritableDB.beginTransaction();
			}
			if (index == LOCALE_INDEX_TW) { // zh_TW
				// column: tw_city, city_id
				String whereClause = "city_id=?";
				cursor = accuWeatherWritableDB.query(
						"accu_weather_table",
						new String[] { "tw_city" }, whereClause,
						new String[] { String.valueOf(cityIdList.get(i)) },
						null, null, null);
			} else if (index == LOCALE_INDEX_CN) { // zh_CN
				// column: cn_city, city_id
				String whereClause = "city_id=?";
				cursor = accuWeatherWritableDB.query(
						"accu_weather_table",
						new String[] { "cn_city" }, whereClause,
						new String[] { String.valueOf(cityIdList.get(i)) },
						null, null, null);
			} else {
				// column: en_city, city_id
				String whereClause = "city_id=?";
				cursor = accuWeatherWritableDB.query(
						"accu_weather_table",
						new String[] { "en_city" }, whereClause,
						new String[] { String.valueOf(cityIdList.get(i)) },
						null, null, null);
			}

			// A cache miss leads to the network lookup. For example, with locale zh_CN the index
			// is 1, and get(1) of the list [tw, cn, en] gives the Simplified Chinese name for
			// selectedcities.
			if (null != cursor && cursor.getCount() == 0) {
				ArrayList<String> cityNameTranslation = queryForCityNameTranslation(context, cityNameList.get(i));
				// nothing to store when the lookup failed
				if (cityNameTranslation != null && !cityNameTranslation.isEmpty()) {
					insertCityToAccuDb(accuWeatherWritableDB, cityNameTranslation, cityIdList.get(i));
	                // A null or empty name for the current locale is skipped inside
	                // updateCityName, so a failed lookup leaves the stored name unchanged.
	                updateCityName(selectedWeatherWriteableDB, cityNameTranslation.get(index), cityIdList.get(i));
				}
			}

			// The cursor was opened before the insert, so after a cache miss moveToFirst is false
			// and this second update does not run. A cached "" value is skipped by updateCityName.
			if (null != cursor && cursor.moveToFirst()) {
				updateCityName(selectedWeatherWriteableDB, cursor.getString(0), cityIdList.get(i));
			}

			if (null != cursor) {
				cursor.close();
			}

			// set commit flag
			accuWeatherWritableDB.setTransactionSuccessful();
			if (accuWeatherWritableDB.inTransaction()) {
				accuWeatherWritableDB.endTransaction();
			}
		}
	}

	/**
	 * The method returns [tw, cn, en], and any of these may be null. It returns null when the
	 * first response is not 200. It returns an empty list when a URL, IO or JSON exception occurs,
	 * because the three adds come last in the try block.
	 */
	private ArrayList<String> queryForCityNameTranslation(Context context, String cityNameLocal) {
        String cityNameTw = null;
        String cityNameCn = null;
        String cityNameEn = null;
        String line = null;
        ArrayList<String> cityNameTranslation = new ArrayList<String>();
        String localeName = Locale.getDefault().toString();

        try {
            String accuCityListURL = Util.parseURL(context, ACCUSEARCHCITYURL);
            String encodedCityName = URLEncoder.encode(cityNameLocal, "UTF-8");
            WeatherLog.d(TAG, "Request cityList: " + accuCityListURL + encodedCityName);
            URL url = new URL(accuCityListURL + encodedCityName);
            WeatherLog.d(TAG, "Request cityList url: " + url);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(CONN_NETWORK_TIME_OUT);
            urlConnection.setReadTimeout(CONN_NETWORK_TIME_OUT);
            urlConnection.connect();
            int retCode = urlConnection.getResponseCode();
            String retMsg = urlConnection.getResponseMessage();
            if (retCode == HttpURLConnection.HTTP_OK) {
                // The response is parsed as a JSON array; a body that is not an array throws
                // JSONException and yields the empty list.
                JSONArray results = new JSONArray(Util.convertStreamToString(urlConnection.getInputStream()));
                WeatherLog.d(TAG, "results:" + results);
                String cityNameTwEn = null;
                String cityNameCnEn = null;
                String cityNameEnEn = null;
                // Each element overwrites line, so the last entry's LocalizedName is used. An
                // empty array leaves the locale's slot null.
                for (int i = 0; i < results.length(); i++) {
                    JSONObject result = results.getJSONObject(i);
                    WeatherLog.d(TAG, "result:" + result);
                    // Name in the current locale's language.
                    line = result.getString("LocalizedName");
                    if (localeName.equals("zh_TW") || localeName.equals("zh_TW_#Hant")) {
                        cityNameTw = line;
                    } else if (localeName.equals("zh_CN") || localeName.equals("zh_CN_#Hans")) {
                        cityNameCn = line;
                    } else if (localeName.equals("en_US")) {
                        cityNameEn = line;
                    } else if (localeName.contains("en")) {
                        cityNameEn = line;
                    }
                }
                // Only the languages the first request did not cover are fetched again. For
                // example, zh_TW needs two more requests (zh-cn, en), while fr_FR needs all three.
                if (!localeName.equals("zh_TW") && !localeName.equals("zh_TW_#Hant")) {
                    accuCityListURL = Util.parseURLAccordingToLocale(context, ACCUSEARCHCITYURL, null, "zh-tw");
                    url = new URL(accuCityListURL + URLEncoder.encode(cityNameLocal, "UTF-8"));
                    WeatherLog.d(TAG, "Request TW city url: " + url);
                    cityNameTwEn = getAccuCityNameTranslation(url);
                }
                if (!localeName.equals("zh_CN") && !localeName.equals("zh_CN_#Hans")) {
                    accuCityListURL = Util.parseURLAccordingToLocale(context, ACCUSEARCHCITYURL, null, "zh-cn");
                    url = new URL(accuCityListURL + URLEncoder.encode(cityNameLocal, "UTF-8"));
                    WeatherLog.d(TAG, "Request CN city url: " + url);
                    cityNameCnEn = getAccuCityNameTranslation(url);
                }
                if (!localeName.equals("en_US") && !localeName.contains("en")) {
                    accuCityListURL = Util.parseURLAccordingToLocale(context, ACCUSEARCHCITYURL, null, "en");
                    url = new URL(accuCityListURL + URLEncoder.encode(cityNameLocal, "UTF-8"));
                    WeatherLog.d(TAG, "Request EN city url: " + url);
                    cityNameEnEn = getAccuCityNameTranslation(url);
                }
                // A secondary name replaces a slot only when it is non-null. A failed secondary
                // request therefore keeps the earlier value, which is null unless that language
                // was the locale's.
                if (cityNameTwEn != null) {
                    cityNameTw = cityNameTwEn;
                }
                if (cityNameCnEn != null) {
                    cityNameCn = cityNameCnEn;
                }
                if (cityNameEnEn != null) {
                    cityNameEn = cityNameEnEn;
                }
                WeatherLog.d(TAG, "City form Accu" + " cityNameTw:" + cityNameTw + ", cityNameCn:" + cityNameCn + ", cityNameEn:"
                        + cityNameEn);
                // The add order must match LOCALE_INDEX_TW, LOCALE_INDEX_CN and LOCALE_INDEX_EN,
                // because callers index the list with those constants.
                cityNameTranslation.add(cityNameTw);
                cityNameTranslation.add(cityNameCn);
                cityNameTranslation.add(cityNameEn);
            } else {
                WeatherLog.e(TAG,
                        "Request error!, retCode:" + retCode + ", retMsg:"
                                + retMsg);
                // Returning here still runs the finally block, which disconnects the field
                // connection.
                return null;
            }
        } catch (MalformedURLException e) {
            WeatherLog.e(TAG,
                    "MalformedURLException@AccuWeatherHandler$parserApi:"
                            + e.getMessage());
        } catch (IOException e) {
            WeatherLog.e(TAG, "IOException@AccuWeatherHandler$parserApi:"
                    + e.getMessage());
        } catch (JSONException e) {
            WeatherLog.e(TAG, "JSONException@AccuWeatherHandler$parserApi:"
                    + e.getMessage());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        WeatherLog.d(TAG, "City form Accu cityNameTranslation:" + cityNameTranslation);
        return cityNameTranslation;
    }

	/**
	 * The method returns the last LocalizedName in the response array. It returns null on a
	 * non-200 code, on any exception, or on an empty array.
	 */
	private String getAccuCityNameTranslation(URL url) {
		String cityNameTranslation = null;
		// A local connection, so the field keeps the first request's connection for
		// queryForCityNameTranslation to disconnect.
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(CONN_NETWORK_TIME_OUT);
			urlConnection.setReadTimeout(CONN_NETWORK_TIME_OUT);
			urlConnection.connect();
			int retCode = urlConnection.getResponseCode();
			String retMsg = urlConnection.getResponseMessage();
			if (retCode == HttpURLConnection.HTTP_OK) {

				JSONArray results = new JSONArray(
						Util.convertStreamToString(urlConnection
								.getInputStream()));
				WeatherLog.d(TAG, "results:"
						+ results);
				// the last item's name wins
				for (int i = 0; i < results.length(); i++) {
					JSONObject result = results.getJSONObject(i);
					WeatherLog.d(TAG, "result:" + result);
                    cityNameTranslation = result.getString("LocalizedName");
				}

			} else {
				WeatherLog
						.e(TAG,
								"Request error!, retCode:" + retCode
										+ ", retMsg:" + retMsg);
				return null;
			}
		} catch (Exception e) {
			WeatherLog.e(TAG,
					"Exception@GetLocationFromAccu$doInBackground:"
							+ e.getMessage());
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return cityNameTranslation;
	}

	private void insertCityToAccuDb(SQLiteDatabase accuWeatherWritableDB,
                                    ArrayList<String> argCityNameTranslation, String cityID)
	{
		WeatherLog.d(TAG, "insertCityToAccuDb cityId : " + cityID
				+ ", cityNameTranslation : " + argCityNameTranslation);
		ContentValues contentValues = new ContentValues();
		// Null names are stored as "", so the cache columns never hold null; updateCityName later
		// skips these empty values.
		String cityNameTw = argCityNameTranslation.get(0) == null ? "" : argCityNameTranslation.get(0);
		String cityNameCn = argCityNameTranslation.get(1) == null ? "" : argCityNameTranslation.get(1);
		String cityNameEn = argCityNameTranslation.get(2) == null ? "" : argCityNameTranslation.get(2);
		contentValues.put("tw_city", cityNameTw);
		contentValues.put("cn_city", cityNameCn);
		contentValues.put("en_city", cityNameEn);
		contentValues.put("city_id", cityID);
                // insert returns -1 on failure, and that result is only logged, so a failed insert
                // still lets the caller update selectedcities.
                long id = accuWeatherWritableDB.insert("accu_weather_table", null, contentValues);
		WeatherLog.d(TAG, "insertCityToAccuDb values : " + contentValues + ", insert : " + id);
	}

	private void updateCityName(SQLiteDatabase weatherwritableDB,
			String cityName, String cityId) {
		WeatherLog.d(TAG,
				"updateCityName --- cityName = " + cityName);
		// A null or empty name returns without opening a transaction or touching the table.
		if (!TextUtils.isEmpty(cityName)) {
			ContentValues cv = new ContentValues();
			cv.put("cityName", cityName);

			if(!weatherwritableDB.inTransaction()){
			    weatherwritableDB.beginTransaction();
			}

			// The update matches every selectedcities row with this city_id, not just the manual
			// ones.
			weatherwritableDB.update("selectedcities",
					cv, "city_id=?",
					new String[] { String.valueOf(cityId) });
			// The update is marked successful before the transaction is ended, so the change is
			// committed.
			weatherwritableDB.setTransactionSuccessful();

			if (weatherwritableDB.inTransaction()) {
				weatherwritableDB.endTransaction();
			}
		}

	}

}
