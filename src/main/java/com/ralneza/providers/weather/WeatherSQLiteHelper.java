/*
 * Creates and migrates the SQLite database behind the weather provider. It holds tables for all
 * cities, selected cities, per-city conditions and key/value settings, plus a view that joins
 * selected cities to their conditions. A single process-wide instance comes from getInstance,
 * which also stores in a static field the Context that onCreate, the settings defaults and the
 * last upgrade step read. On first creation the schema is built, then cities are seeded from an
 * XML string read from resources, falling back to one automatic current-location city. Upgrades
 * move the stored version forward step by step and rebuild everything from scratch if any step
 * throws SQLException.
 */
package com.ralneza.providers.weather;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.provider.Settings;
import android.util.TypedValue;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WeatherSQLiteHelper extends SQLiteOpenHelper {

    public final static boolean IS_FOR_LOCKSCREEN = true;
    private final static String TAG = "WeatherProvider";
    /**
     * Body of the trigger created on selectedcities; old._id is the id of the deleted
     * selected-city row, so that city's conditions rows are deleted with it.
     */
    private static final String CREATE_TRIGGER_DELETE_ON_CONDTIONS = "DELETE FROM conditions WHERE cityId=old._id;";
    private static final String DATABASE_NAME = "weather.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file: a new file runs
     * onCreate, and an older one runs onUpgrade with the stored number.
     */
    private static final int DATABASE_VERSION = 308;
    /**
     * Replaced on every getInstance call, so it holds the Context of the most recent caller, not
     * necessarily the one the helper was built with.
     */
    private static Context sContext;
    private static WeatherSQLiteHelper sSingleton = null;

    /**
     * Private, so the helper is reached only through getInstance, which sets sContext before
     * returning it.
     */
    private WeatherSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        WeatherLog.d(TAG, "WeatherSQLiteHelper");
    }

    /**
     * With isAuto, _id 1 becomes the current-location city and gets a conditions row with dayIndex
     * 0 so that view_weather's inner join shows it, and citySequence is "1"; otherwise only an
     * empty citySequence is written.
     */
    private void addDefaultCity(SQLiteDatabase db, boolean isAuto) {
        WeatherLog.d(TAG, "addDefaultCity");
        if (isAuto) {
            db.execSQL("INSERT INTO selectedcities (_id, cityName, engName, isAuto) VALUES ("
                    + "\"1\", \"Current city\","
                    + "\"Current city\", 1 );");
            db.execSQL("INSERT INTO conditions (cityId, dayIndex, updateTime) VALUES (\"1\", \"0\","
                    + "\"" + Util.setUpdatedTime() + "\");");
            db.execSQL("INSERT INTO settings (settingKey, settingValue) VALUES (\"citySequence\", \"1\");");
        } else {
            db.execSQL("INSERT INTO settings (settingKey, settingValue) VALUES (\"citySequence\", \"\");");
        }
    }

    /**
     * Two resource values are looked up by name: the first must coerce to "true" before the
     * second, an XML string, is parsed. An exception anywhere in the block, including a parse
     * error, is logged and falls back to addDefaultCity with the current-location city.
     */
    private void addDefultCityFromCDA(Context context, SQLiteDatabase db) {
        StringReader in = null;
        boolean isCurrentCityExist = false;
        try {
            WeatherLog.d(TAG, "addDefultCityFromCDA");
            TypedValue weatherValue = new TypedValue();
            Resources resources = context.getResources();
            resources.getValue("@FIHCDA@isCDAValid",
                    weatherValue, false);
            WeatherLog.d(TAG, "addDefultCityFromCDA");
            if (weatherValue.coerceToString().equals("true")) {
                resources.getValue(
                        "@FIHCDA@getWEATHERSettings", weatherValue, false);
                String xmlstr = weatherValue.coerceToString().toString();
                WeatherLog.d(TAG, "xmlstr=" + xmlstr);
                DocumentBuilderFactory df = DocumentBuilderFactory
                        .newInstance();
                Element root = null;
                DocumentBuilder builder = null;

                // An empty string or a bare "true" counts as no XML, so root stays null and the
                // else branch below seeds the default city.
                if ((xmlstr != null) && !xmlstr.trim().equals("")
                        && !xmlstr.equalsIgnoreCase("true")) {
                    builder = df.newDocumentBuilder();
                    WeatherLog.d(TAG, "Element" + xmlstr);
                    in = new StringReader(xmlstr);
                    root = builder.parse(new InputSource(in))
                            .getDocumentElement();
                    WeatherLog.d(TAG, "root=" + (root == null));
                } else {
                    WeatherLog.i(TAG, "no cities in CDA ");
                }
                // Only the first support-location element is read, and its text decides whether
                // the current-location city with _id 1 is seeded.
                if (root != null) {
                    Node node = root.getElementsByTagName(
                            "support-location").item(0);
                    WeatherLog.v(TAG, "node?=null" + (node == null));

                    NodeList cityArray = root.getElementsByTagName("city");
                    StringBuffer citySequency = new StringBuffer();
                    if (node != null) {
                        // An empty support-location element has no first child, so this call
                        // throws and control goes to the catch below, which seeds only the default
                        // city.
                        String isEnableLocation = node.getFirstChild().getNodeValue();
                        WeatherLog.v(TAG, "noteteettetet?=null" + (node.getFirstChild() == null));
                        WeatherLog.v(TAG, "is support location =" + isEnableLocation);
                        if (isEnableLocation != null
                                && isEnableLocation
                                        .equalsIgnoreCase("true")) {
                            isCurrentCityExist = true;
                            // The current-location row gets the literal city_id "cityId", the same
                            // value upgradeToVersion307 writes for isAuto rows.
                            String sqlCurCity = "INSERT INTO selectedcities (_id, cityName, engName, isAuto, city_id) VALUES ("
                                    + "\"1\", \"Current city\","
                                    + "\"Current city\", 1 ,\"cityId\");";
                            db.execSQL(sqlCurCity);
                            db.execSQL("INSERT INTO conditions (cityId, dayIndex, updateTime) VALUES (\"1\", \"0\","
                                    + "\""
                                    + Util.setUpdatedTime()
                                    + "\");");
                            citySequency.append("1");
                        }
                    }
                    // Also runs when location is disabled; in that case citySequency is still
                    // empty and no row with _id 1 exists.
                    insertDefaultValueToDBFromCDA(cityArray, citySequency,
                            db, isCurrentCityExist);
                } else {
                    addDefaultCity(db, true);
                }
            } else {
                WeatherLog.i(TAG, "CDA is not valid");
                addDefaultCity(db, true);
            }
        } catch (Exception io) {
            io.printStackTrace();
            addDefaultCity(db, true);
            WeatherLog.e(TAG, io.toString());
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    private void bootstrapDB(SQLiteDatabase db) {
        WeatherLog.d(TAG, "bootstrapDB");
        createAllCityTables(db);
        createSelectedCityTables(db);
        createConditionTable(db);
        createSettingsTable(db);
        createWeatherView(db);
    }

    private void createAllCityTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE allcities(" + "_id INTEGER PRIMARY KEY,"
                + "cityName TEXT NOT NULL," + "engName TEXT ,"
                + "latitude FLOAT," + "longitude FLOAT," + "data1 TEXT,"
                + "data2 TEXT," + "data3 TEXT);");
    }

    /**
     * Holds one row per city and day. cityId refers to selectedcities._id with no foreign key, so
     * the trigger on selectedcities is what removes rows for deleted cities. upgradeToVersion304
     * recreates this same full column list.
     */
    private void createConditionTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE conditions (" + "_id INTEGER PRIMARY KEY,"
                + "cityId INTEGER," + "dayIndex TEXT," 
                + "condition TEXT,"
                + "currentDegree TEXT," + "lowDegree TEXT," + "highDegree TEXT,"
                + "imgIcon TEXT," + "windCondition TEXT," + "windSpeed TEXT,"
                + "visibility TEXT," + "realFeelTemp TEXT," + "uvIndex TEXT,"
                + "uvIndexText TEXT," + "rainProbability TEXT,"
                + "snowProbability TEXT," + "headLine TEXT," + "updateTime TEXT,"
                + "sunrise TEXT,"
                + "sunset TEXT,"
                + "pm2_5 TEXT,"
                + "timezone TEXT,"
                + "weatherURL TEXT"
                + ");");
    }

    /**
     * The trigger fires once for each deleted selected city and clears that city's conditions
     * rows, so view_weather never joins to orphaned data.
     */
    private void createSelectedCityTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE selectedcities(" + "_id INTEGER PRIMARY KEY,"
                + "cityName TEXT NOT NULL," 
                + "engName TEXT," 
                + "isAuto BOOLEAN,"
                +  "city_id TEXT DEFAULT NULL"
                + ");");
        db
                .execSQL("CREATE TRIGGER cities_cleanup_condition DELETE ON selectedcities BEGIN "
                        + CREATE_TRIGGER_DELETE_ON_CONDTIONS + "END");
    }

    private void createSettingsTable(SQLiteDatabase db) {
        // degreeType is stored as "false" when Util.isUS reports true and as "true" otherwise.
        // settingKey has no uniqueness constraint, so inserting the same key twice leaves two
        // rows.
        String degreeType = Util.isUS(sContext) ? "false" : "true";
        db.execSQL("CREATE TABLE settings(settingKey TEXT NOT NULL,"
                + "settingValue TEXT " + ");");
        db.execSQL("INSERT INTO settings (settingKey, settingValue) VALUES ("
                + "\"degreeType\", \"" + degreeType + "\");");
        db.execSQL("INSERT INTO settings (settingKey, settingValue) VALUES ("
                + "\"updateFre\", \"" + getDefaultFrequenceTime() + "\");");
        db.execSQL("INSERT INTO settings (settingKey, settingValue) VALUES ("
                + "\"currentPos\", \"0\");");
        db.execSQL("INSERT INTO settings (settingKey, settingValue) VALUES ("
                + "\"isnotRefreshall\", \"false\");");
        db.execSQL("INSERT INTO settings (settingKey, settingValue) VALUES ("
                + "\"isGpsAuto\", \"" + (isGMailAvailable(sContext) ? "true" : "false") + "\");");
    }

    /**
     * Because this is an inner join, a selected city appears only if it has a conditions row, and
     * it appears once for each such row, ordered by selected-city _id. The drop lets this method
     * be called again after columns change.
     */
    private static void createWeatherView(SQLiteDatabase db) {
        db.execSQL("DROP VIEW IF EXISTS view_weather;");
        String createView = "CREATE VIEW view_weather AS " +
                "SELECT selectedcities._id AS _id,"
                + "cityName,"
                + "engName,"
                + "isAuto,"
                + "city_id,"
                + "conditions.cityId AS cityId,"
                + "windCondition,"
                + "windSpeed,"
                + "condition,"
                + "currentDegree,"
                + "updateTime,"
                + "imgIcon,"
                + "highDegree,"
                + "lowDegree,"
                + "visibility,"
                + "realFeelTemp,"
                + "uvIndex,"
                + "uvIndexText,"
                + "rainProbability,"
                + "snowProbability,"
                + "headLine,"
                + "sunrise,"
                + "sunset,"
                + "pm2_5,"
                + "timezone,"
                + "weatherURL"
                + " FROM selectedcities JOIN conditions ON"
                + " (selectedcities._id=conditions.cityId) ORDER BY selectedcities._id";
        
        db.execSQL(createView);
    }

    /**
     * Returns "D0600" when Build.DEVICE is JGR in any case. Otherwise it returns "1" when the
     * system setting setupwizard_use_network is nonzero, and "0" when that setting is zero or
     * absent, since getInt falls back to 0.
     */
    private String getDefaultFrequenceTime() {
        if (isJGR()) {
            return "D0600";
        }
        int networkValue = Settings.System.getInt(sContext.getContentResolver(),
                "setupwizard_use_network", 0);
        WeatherLog.d(TAG, "Use network:" + networkValue);
        return (networkValue == 0) ? "0" : "1";
    }

    /**
     * Synchronizing on the class means concurrent first calls build only one helper; later calls
     * reuse it but still overwrite sContext with their own Context.
     */
    public static WeatherSQLiteHelper getInstance(Context context) {
        synchronized (WeatherSQLiteHelper.class) {
            sContext = context;
            if (sSingleton == null) {
                sSingleton = new WeatherSQLiteHelper(context);
            }
            return sSingleton;
        }
    }

    /**
     * Adds one selected city for each city element that has both names, with _id equal to the loop
     * index plus 2, so _id 1 stays free for the current-location city. For example, three elements
     * where the second lacks city-english-name give ids 2 and 4, and citySequence becomes "1,2,4"
     * with a current city or "2,4" without one.
     */
    private void insertDefaultValueToDBFromCDA(NodeList cityArray,
            StringBuffer citySequency, SQLiteDatabase db, boolean iscurCityAvaiable) {
        int cityArrayNum = cityArray.getLength();

        if (cityArrayNum == 0) {
            // No CDA cities: store the sequence as it is.
            db
                    .execSQL("INSERT INTO settings (settingKey, settingValue) VALUES ("
                            + "\"citySequence\", \""
                            + citySequency.toString() + "\");");
            return;
        }

        // Added to i + 1 so that the first element gets _id 2.
        int cityStartId = 1;
        String cityName;
        String engName ;
        for (int i = 0; i < cityArrayNum; i++) {
            Element cityElement = (Element) cityArray.item(i);
            cityName = null;
            engName = null;
            if (cityElement.getElementsByTagName("city-name") != null
                    && cityElement.getElementsByTagName("city-name").item(0) != null
                    && cityElement.getElementsByTagName("city-name").item(
                            0).getFirstChild() != null) {
                // Starts from the first child's value, then appends the node value of each
                // following sibling, joining a name that is split across several child nodes.
                cityName = cityElement.getElementsByTagName("city-name").item(
                        0).getFirstChild().getNodeValue();
                Node cityTagnext = cityElement
                        .getElementsByTagName("city-name").item(0)
                        .getFirstChild().getNextSibling();
                while (cityTagnext != null) {
                    cityName = cityName + cityTagnext.getNodeValue();
                    cityTagnext = cityTagnext.getNextSibling();
                }

            }
            if (cityElement.getElementsByTagName("city-english-name") != null
                    && cityElement.getElementsByTagName("city-english-name")
                            .item(0) != null
                    && cityElement.getElementsByTagName("city-english-name")
                            .item(0).getFirstChild() != null) {
                // The English name is joined from its child nodes the same way as city-name.
                engName = cityElement.getElementsByTagName(
                        "city-english-name").item(0).getFirstChild()
                        .getNodeValue();
                Node cityTagnext = cityElement.getElementsByTagName(
                        "city-english-name").item(0).getFirstChild()
                        .getNextSibling();
                while (cityTagnext != null) {
                    engName = engName + cityTagnext.getNodeValue();
                    cityTagnext = cityTagnext.getNextSibling();
                }

            }
            // A city without both names is skipped.
            if (cityName != null && engName != null) {
                // Every seeded city is stored with the placeholder city_id "tmp_cityId"; the
                // conditions row inserted next gives it a dayIndex 0 entry so that it shows in
                // view_weather.
                String exeSql = "INSERT INTO selectedcities (_id, cityName, engName, isAuto, city_id) VALUES ("
                        + "?, ?, ?, 0 ,\"tmp_cityId\");";
                // database need cityName and engName, updateTime
                db.execSQL(exeSql, new Object[] {
                        String.valueOf(i + 1 + cityStartId), cityName, engName });
                db
                        .execSQL("INSERT INTO conditions (cityId, dayIndex, updateTime) VALUES (\""
                                + (i + 1 + cityStartId)
                                + "\", \"0\","
                                + "\"2010,8,3,2,4,47\");");
                // update the city sequency
                if (iscurCityAvaiable) {
                    // With the current city present, the sequence already starts with "1", so each
                    // id is prefixed with a comma; without it, only the first added id goes in
                    // without one.
                    citySequency.append("," + (i + 1 + cityStartId));
                } else if (citySequency.length() == 0) {
                    citySequency.append((i + 1 + cityStartId));
                } else {
                    citySequency.append("," + (i + 1 + cityStartId));
                }
            }
        }
        WeatherLog.d(TAG, "city sequency is" + citySequency.toString());
        // Written once after the loop, so citySequence lists the seeded ids in document order.
        db
                .execSQL("INSERT INTO settings (settingKey, settingValue) VALUES ("
                        + "\"citySequence\", \""
                        + citySequency.toString()
                        + "\");");

    }

    /**
     * A missing package makes getPackageInfo throw NameNotFoundException, which is mapped to
     * false; any result returned means the package is installed.
     */
    public static boolean isGMailAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo("com.google.android.gm", PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            return false;
        }
        return (info != null);
    }

    public static boolean isJGR() {
        return Build.DEVICE.equalsIgnoreCase("JGR");
    }

    /**
     * Without IF EXISTS this throws SQLException when the view is absent, which sends onUpgrade
     * into its rebuild path.
     */
    private void upgradeToVersion303(SQLiteDatabase db) {
        // Drop older view; upgradeToVersion307 creates the new view once selectedcities has city_id
        db.execSQL("DROP VIEW view_weather");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        WeatherLog.d(TAG, "WeatherSQLiteHelper  onCreate");
        // Seeding reads sContext, which getInstance sets before the helper can open the database.
        bootstrapDB(db);
        addDefultCityFromCDA(sContext, db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        WeatherLog.d(TAG, "Upgrade version from " + oldVersion + " to " + newVersion);

        // Tracks the version reached so far; on failure it is logged to show which step the walk
        // stopped at.
        int version = oldVersion;

        try {
            // Each step moves the version up by one, so a database at 301 runs every step in order
            // up to 308; step 304 rebuilds conditions with the columns of 305 and 306, so it skips
            // them. A version below 301 matches no step and is left as it is.
            if (version == 301) {
                upgradeToVersion302(db);
                version += 1;
            }

            if (version == 302) {
                upgradeToVersion303(db);
                version += 1;
            }

            if (version == 303) {
                upgradeToVersion304(db);
                version += 3;
            }

            if (version == 304) {
                upgradeToVersion305(db);
                version += 1;
            }

            if(version == 305) {
                upgradeToVersion306(db);
                version += 1;
            }

            if(version == 306) {
                upgradeToVersion307(db);
                version += 1;
            }

            if(version == 307) {
                // This step takes no database because it only broadcasts, and it runs after
                // upgradeToVersion307 has rebuilt view_weather.
                upgradeToVersion308();
                version += 1;
            }

            return;
        } catch (SQLException ex) {
            WeatherLog.e(TAG, "onUpgrade: SQLiteException, recreating db. " + ex.getMessage());
            WeatherLog.e(TAG, "(oldVersion was " + version + ")");
            // The view is dropped before its tables, then onCreate rebuilds the 308 schema and
            // reseeds the defaults, so all earlier selected cities and settings are lost.
            db.execSQL("DROP VIEW IF EXISTS view_weather");
            db.execSQL("DROP TABLE IF EXISTS allcities");
            db.execSQL("DROP TABLE IF EXISTS selectedcities");
            db.execSQL("DROP TABLE IF EXISTS conditions");
            db.execSQL("DROP TABLE IF EXISTS settings");
            onCreate(db);
        }
    }

    /**
     * Databases created at 302 or later already get this row from createSettingsTable.
     */
    void upgradeToVersion302(SQLiteDatabase db) {
        db.execSQL("INSERT INTO settings (settingKey, settingValue) VALUES ("
                + "\"isnotRefreshall\", \"false\");");
    }

    /**
     * Replaces conditions wholesale and discards every stored row; the new table already has pm2_5
     * and timezone, which is why onUpgrade jumps from 303 to 306. upgradeToVersion307 recreates
     * the view.
     */
    void upgradeToVersion304(SQLiteDatabase db) {
        WeatherLog.e(TAG, "(Update table for extend condition table");
        db.execSQL("DROP TABLE conditions");
        createConditionTable(db);
        db.execSQL("DROP VIEW IF EXISTS view_weather");
    }

    void upgradeToVersion305(SQLiteDatabase db) {
        // Add new pm2_5 column to condition table
        String CONDITIONS_ALTER = "ALTER TABLE conditions ADD COLUMN pm2_5 TEXT DEFAULT '-1'";
        // Existing rows get '-1' for the new column, whereas tables built by createConditionTable
        // have no default and leave it NULL.
        db.execSQL(CONDITIONS_ALTER);
        db.execSQL("DROP VIEW IF EXISTS view_weather");
    }

    void upgradeToVersion306(SQLiteDatabase db) {
        // Follows the same pattern as upgradeToVersion305 for timezone, giving existing rows '-1'.
        String CONDITIONS_ALTER = "ALTER TABLE conditions ADD COLUMN timezone TEXT DEFAULT '-1'";
        db.execSQL(CONDITIONS_ALTER);
        db.execSQL("DROP VIEW IF EXISTS view_weather");
    }

    void upgradeToVersion307(SQLiteDatabase db) {
        // Add new city_id column in table of selected cities
        WeatherLog.d(TAG, "upgradeToVersion307 ---");
        final String SELECTEC_CITY_ALTER = "ALTER TABLE selectedcities ADD city_id TEXT DEFAULT NULL";
        // A failed ALTER is logged and ignored so that the copy and the view rebuild still run,
        // for example when city_id already exists.
        try {
            db.execSQL(SELECTEC_CITY_ALTER);
        } catch (SQLException ex) {
            WeatherLog.e(TAG, "upgradeToVersion307 :" + ex);
        }

        // default cities
        String CITY_ID_COPY = "UPDATE selectedcities SET city_id=engName WHERE isAuto=0";
        // Non-automatic cities take their English name as city_id; automatic ones get the literal
        // "cityId" below, matching what addDefultCityFromCDA inserts.
        SQLiteStatement stmtCityIdCopy = db.compileStatement(CITY_ID_COPY);
        stmtCityIdCopy.execute();

        // current location
        ContentValues values = new ContentValues();
        values.put("city_id", "cityId");
        db.update("selectedcities", values, "isAuto=1", null);

        // create view_weather again to get city_id field
        db.execSQL("DROP VIEW IF EXISTS view_weather");
        // The rebuilt view now selects city_id, which exists only after the ALTER above.
        createWeatherView(db);
    }

    /**
     * This step has no schema change. It only broadcasts to this package, which relies on sContext
     * being set.
     */
    void upgradeToVersion308() {
        // ask the provider to update city name translations
        WeatherLog.d(TAG, "upgradeToVersion308 ---");
        final Intent startUpdate = new Intent(WeatherProviderIntentReceiver.UPDATE_CITY_NAME_TRANSLATIONS);
        startUpdate.setPackage("com.ralneza.providers.weather");
        // Relies on sContext being set, which getInstance does before any database open.
        sContext.sendBroadcast(startUpdate);
    }
}
