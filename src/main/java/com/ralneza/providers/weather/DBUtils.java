/*
 * Copies the prebuilt city database from a raw resource into the app's databases directory, once
 * for each app version name. A SharedPreferences flag keyed by that version name records whether
 * the copy succeeded. The provider's onCreate calls copyDbFile before it creates its open helper,
 * so the file is in place before SQLite opens it. If no flag is set for the current version, any
 * existing file is deleted and copied again. A failed copy stores false, so the next call tries
 * again.
 */
package com.ralneza.providers.weather;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DBUtils {
	private static final String TAG = "WeatherProvider";
	private static final String SHAREDPREFERENCES_NAME = "accu_db_sp_name";
	private static SharedPreferences mSharedPreferences;
	
	public static void copyDbFile(Context context) {
		String pkg_version = getVersionNum(context);
		int userId = getCurrentUserId(context);
		// This is the parent directory of the default database path, with a trailing slash added.
		String DATABASE_PATH = context.getDatabasePath(AccuDatabaseProvider.AccuDBHelper.ACCU_DB_NAME).getParent() + "/";
		// Other users get a path built from the user id. For example, user 10 gives
		// /data/user/10/com.ralneza.providers.weather/databases/.
		if (userId != 0)
		{
			DATABASE_PATH = "/data/user/" + userId + "/com.ralneza.providers.weather/databases/";
		}
		mSharedPreferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// The flag key is the version name, or "?" when package info is not found.
		boolean create_db = mSharedPreferences.getBoolean(pkg_version, false);
		File file = new File(DATABASE_PATH + AccuDatabaseProvider.AccuDBHelper.ACCU_DB_NAME);
		
		WeatherLog.d(TAG, "DBUtils copyDbFile filepath="+file);
		
		// A file with no flag for this version comes from another version or from a failed copy,
		// so it is removed and copied again.
		if (!create_db && file.exists()) {
			file.delete();
			System.out.println("First launch but db exist,delete it...");
			WeatherLog.d(TAG, "First launch but db exist,delete it...");
		}
		if (file.exists()) {
			WeatherLog.d(TAG,  "file.exists and exit...");
			return;
		}
		System.out.println("copy database file...");
		WeatherLog.d(TAG,  "copy database file...");
		InputStream mInput = null;
		OutputStream mOutput = null;
		try {
			// Make sure the database directory exists
			File dir = new File(DATABASE_PATH);
			// mkdir creates only the last directory in the path.
			if(!dir.exists()){
				dir.mkdir();
			}
			String outFileName = DATABASE_PATH + AccuDatabaseProvider.AccuDBHelper.ACCU_DB_NAME;
			File newdbFile = new File(outFileName);
			// Open your local db as the input stream
			mInput = context.getResources().openRawResource(R.raw.accu_weather);
			// Open the empty db as the output stream
			mOutput = new FileOutputStream(newdbFile);
			// Transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[10240 * 80]; 
			// read returns -1 at end of stream, which ends the loop. Each pass copies up to 10240
			// * 80 = 819200 bytes.
			while (true) {
				int read = mInput.read(buffer);
	            if (read <= 0)
	                break;
				mOutput.write(buffer, 0, read);
			}
			// Close the streams
			mOutput.close();
			mInput.close();
			// The flag is set only after both streams are closed, so a copy that breaks off midway
			// leaves it false.
			mSharedPreferences.edit().putBoolean(pkg_version, true).commit();
		} catch (Exception e) {
			System.out.println("copy database file occur crash...");
			WeatherLog.d(TAG, "copy database file occur crash...");
			mSharedPreferences.edit().putBoolean(pkg_version, false).commit();
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the versionName. It returns "?" when the package is not found, so every such launch
	 * shares the same flag.
	 */
	private static String getVersionNum(Context context) {
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			System.out.println("package name-->" + context.getPackageName());
			WeatherLog.d(TAG, "package name-->" + context.getPackageName());
			return pi.versionName;
		} catch (NameNotFoundException e) {
			return "?";
		}
	}
	
    /**
     * Any exception gives 0, which copyDbFile treats as the default user and uses the default
     * database path.
     */
    public static int getCurrentUserId(Context context) {
        try {
            UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
            return um.getUserHandle();
        } catch (Exception e) {
        }
        return 0;
	}
}
