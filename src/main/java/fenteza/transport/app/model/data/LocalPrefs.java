/*
 * Reads and writes app flags and timestamps in the default shared preferences, one setter and
 * getter pair per key, each call fetching the preferences from the given Context. Writes go
 * through apply(), so the in-memory value changes at once and the disk write happens later. A
 * daily update check keeps a day number under "LUTime": needToCheckforUpdate compares it with
 * today, setLongCheckForUpdate stores today, and setLongCheckForUpdateNUll resets it so the next
 * check returns true. A separate first-open flag is keyed by the installed version name, so each
 * version has its own entry.
 */
package fenteza.transport.app.model.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class LocalPrefs {

    /**
     * Preference key for the time of the last update, stored in milliseconds by setLast_updated_at
     * and read back by getLast_updated_at.
     */
    public static String last_updated_at = "last_updated_at";
    public static String service_selected_from_dashboard = "service_selected_from_dashboard";

    public static void setService_selected_from_dashboard(boolean isSelected, Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(service_selected_from_dashboard, isSelected);
        editor.apply();
    }

    public static boolean isService_selected_from_dashboard(Context context) {
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Defaults to true when nothing has been stored, so a fresh install reads as selected
        // until false is written.
        return prefs.getBoolean(service_selected_from_dashboard,true);
    }

	public static void setFirstInstall(boolean isFirstInstall,Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("isFirstInstall", isFirstInstall);
		editor.apply();
	}

	public static boolean isFirstInstall(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns true until setFirstInstall(false, ...) has been called, because the default for
		// a missing key is true.
		return prefs.getBoolean("isFirstInstall", true);
	}

	public static void setFirstOpenAtCurrentVersion(boolean firstTimeExecuted,Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		PackageInfo pInfo = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// The key joins a fixed prefix with the installed versionName, e.g. version "2.1" gives
		// "firstTimeExecuted2.1", so a new version starts with no stored flag.
		editor.putBoolean("firstTimeExecuted" + pInfo.versionName,
				firstTimeExecuted);
		editor.apply();
	}

	public static boolean isFirstOpenAtCurrentVersion(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		PackageInfo pInfo = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Reads the flag for the running version only; with no entry for this version the default
		// false is returned.
		return prefs.getBoolean("firstTimeExecuted" + pInfo.versionName, false);
	}

	public static void setLongCheckForUpdateNUll(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editorprefs = prefs.edit();
		// -1 never equals a day count computed from the current clock, so the next
		// needToCheckforUpdate call returns true.
		editorprefs.putLong("LUTime", -1);
		editorprefs.apply();
	}

    /**
     * Key under which the push token is stored; getGCMToken returns an empty string when none has
     * been saved.
     */
    public static String GCMToken = "patras_bus_gcm_token";
	public static void setGCMToken(String token, Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editorprefs = prefs.edit();
		editorprefs.putString(GCMToken, token);
		editorprefs.apply();
    }

	public static String getGCMToken(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
        return prefs.getString(GCMToken,"");
    }

    public static String GCMEnabled = "notifications_enabled";
    public static void setGCMEnabled(boolean enable, Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editorprefs = prefs.edit();
        editorprefs.putBoolean(GCMEnabled, enable);
		editorprefs.apply();
    }

    public static boolean getGCMEnabled(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
        // Notifications count as enabled until setGCMEnabled(false, ...) stores otherwise.
        return prefs.getBoolean(GCMEnabled, true);
    }

	public static boolean needToCheckforUpdate(Context context) {
		// Whole days since the Unix epoch; dividing the milliseconds by 24, 60, 60 and 1000 gives
		// the same floor as one division by 86,400,000, e.g. 1,700,000,000,000 ms becomes day
		// 19675.
		long currentTime = System.currentTimeMillis() / 24 / 60 / 60 / 1000;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		try {
			context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// True whenever the stored day differs from today, including when no day is stored and the
		// default -1 is read, so after setLongCheckForUpdate runs the rest of that UTC day returns
		// false.
		if(prefs.getLong("LUTime", -1) != currentTime)
			return true;
		else
			return false;
	}
	
	public static void setLongCheckForUpdate(Context context) {
		long currentTime = System.currentTimeMillis() / 24 / 60 / 60 / 1000;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor editorprefs = prefs.edit();
		editorprefs.putLong("LUTime", currentTime);
		editorprefs.apply();
	}

	public static void setLast_updated_at(long unixTimestampMillis, Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editorprefs = prefs.edit();
        editorprefs.putLong(last_updated_at, unixTimestampMillis);
		editorprefs.apply();
    }

	public static long getLast_updated_at(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

        // Returns 0 when no update time has been recorded yet.
        return prefs.getLong(LocalPrefs.last_updated_at, 0);
    }

}
