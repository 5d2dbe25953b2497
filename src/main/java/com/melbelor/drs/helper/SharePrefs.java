/*
 * Keeps one process-wide SharedPreferences store named "DRS_DATA" and exposes static getters and
 * setters for string, boolean and int values, keyed by the constants declared here. The store sits
 * in a static field that only InitizeSharePref sets. That method needs an instance from
 * getInstance plus a Context, and it has to run before any save or clear call, because those use
 * the field directly. Until then the getters return a fixed fallback ("", false or 0) instead of
 * reading. Saves write synchronously with commit, except updateStringvalue, which uses apply.
 */
package com.melbelor.drs.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefs {

	public static final String ROLE = "role";
	public static final String ISGUARDPROFILEAVAILABLE = "isguardprofileavailable";
	/**
	 * Created on the first getInstance call and returned on every later one.
	 */
	private static SharePrefs sharePrefs = null;
	/**
	 * Shared by every static method here; stays null until InitizeSharePref runs.
	 */
	private static SharedPreferences sharedPreferences;
	/**
	 * Replaced on every save, so it only ever refers to the editor of the most recent write.
	 */
	private static SharedPreferences.Editor editor;
	/**
	 * An instance field, not static, which is why initialization goes through the getInstance
	 * object rather than a static call.
	 */
	public final String SHARED_PREF_NAME = "DRS_DATA";

	public static SharePrefs getInstance() {
		if (sharePrefs == null)
			sharePrefs = new SharePrefs();
		return sharePrefs;
	}

	public void InitizeSharePref(Context c) {
		sharedPreferences = c.getSharedPreferences(SHARED_PREF_NAME,
				Context.MODE_PRIVATE);
	}

	public static void ClearSharePref() {
		// Removes every key in DRS_DATA at once, including session values such as USERID and
		// PUNCHIN, and blocks until the change is written.
		sharedPreferences.edit().clear().commit();
	}

	public static String getSharePrefStringValue(String key, String defaultValue) {

		// Before initialization the result is "", not the caller's defaultValue.
		if (sharedPreferences == null)
			return "";
		return sharedPreferences.getString(key, defaultValue);
	}

	public static void savesharePrefBooleanValue(String key, Boolean value) {
		editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static Boolean getSharePrefBooleanValue(String key) {
		if (null == sharedPreferences)
			return false;
		return sharedPreferences.getBoolean(key, false);
	}

	/**
	 * The given default applies only once the store exists; for example
	 * getSharePrefBooleanValue(PUNCHIN, true) gives false before initialization and true
	 * afterwards while the key is absent.
	 */
	public static Boolean getSharePrefBooleanValue(String key, Boolean value) {
		if (null == sharedPreferences)
			return false;
		return sharedPreferences.getBoolean(key, value);
	}

	public static void savesharePrefStringValue(String key, String value) {
		editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * apply queues the write and returns at once, so the value is visible to later reads but may
	 * not be on disk yet; the return value is just the key passed in.
	 */
	public static String updateStringvalue(String key, String value) {
		editor = sharedPreferences.edit();
		editor.putString(key, value);
		editor.apply();
		return key;

	}

	public static void savesharePrefIntValue(String key, int value) {
		editor = sharedPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static int getSharePrefIntValue(String key, int value) {
		// Gives 0 before initialization whatever default is passed; afterwards the passed value is
		// used when the key is absent.
		if (null == sharedPreferences)
			return 0;
		return sharedPreferences.getInt(key, value);
	}

	public static String getSharePrefStringValue(String key) {
		if (sharedPreferences == null)
			return "";
		return sharedPreferences.getString(key, "");
	}
	
	public static final String VIEWIMAGE = "viewimage";
	public static final String INSTALLEDVERSION = "installedversion";
	public static final String NO_LOCATION_FOUND = "nolocationfound";
	public static final String REPORTCOUNTOFFLINE = "reportcountoffline";
	public static final String GPS_OFF = "gpsoff";
	public static final String ISREPORTSEND = "isreportsend";
	public static final String SYNCDATE = "syncdate";
	public static final String LATESTVERSION = "latestversion";
	public static final String PASSWORD = "password";
	public static final String MOBILENO = "mobileNo";
	public static final String FULLNAME = "fullName";
	public static final String GEO_FENCING_METERS = "geo_fencing_meters";
	public static final String AGETLATLON = "AGETLATLON";
	public static final String GETLATLON = "GETLATLON";
	public static final String GETTOKEN = "getToken";
	public static final String USERID = "userid";
	public static final String BATCHID = "batchId";
	public static final String SITEID = "siteid";
	public static final String MEAL = "meal";
	public static final String DEVICEID = "deviceid";
	public static final String FO_DEVICEID = "fo_deviceid";
	public static final String PUNCHIN_LOCATION = "punchin_location";
	public static final String PUNCHIN_SITEID = "punchin_siteid";
	public static final String BIO1 = "bio1";
	public static final String BIO2 = "bio2";
	public static final String BIO3 = "bio3";
	public static final String BREAKID_LOCAL = "breakid_local";
	public static final String BREAKID_CLOUD = "breakid_cloud";
	public static final String ATTENDANCEID_LOCAL = "attendanceid_local";
	public static final String ATTENDANCEID_CLOUD = "attendanceid_cloud";
	public static final String PUNCHIN = "punchin";
	public static final String ACCOUNDACTIVATED = "accountactivated";
	public static final String PUNCHOUT = "punchout";
	public static final String PUNCHINTIME = "punchintime";
	public static final String  GEOFENCEBREACH = "GEOFENCE-BREACH";
	public static final String PUNCHOUTTIME = "punchouttime";
	public static final String ISPUNCHOUT = "ispunchout";
	/**
	 * Not a preference key: UploadProfilePhoto appends it to serverInterface.DOMAIN_NAME to form
	 * its upload address.
	 */
	public static final String SAVEGUARDPROFILEIMAGES = "saveGuardProfile.jsp";

}
