/*
 * Wraps a prebuilt SQLite database shipped in the app's assets and gives the rest of the app
 * single-purpose methods to read and write its tables: users, assigned posts, attendance punches,
 * breaks, questions, responses, guard profiles and location rows. On construction it copies the
 * asset file into the databases directory if no file exists yet, then reads the current user id
 * from shared preferences, which several per-user queries later use as their filter. Most insert,
 * update and delete methods fetch the writable database, write their rows and close the database
 * before returning. Methods that return a Cursor leave the database open so the caller can iterate
 * it, while list-building methods copy the cursor into model objects and close the database in a
 * finally block. Schema changes for older installs happen in onUpgrade, keyed on the version the
 * device had before.
 */
package com.melbelor.drs.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.melbelor.drs.model.PostAssigned_Model;
import com.melbelor.drs.model.PostDetails;
import com.melbelor.drs.model.StateDetails;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DatabaseHelper";
    /**
     * Serves as both the asset file name that is copied and the database name passed to the helper
     * and to getDatabasePath.
     */
    private static final String DATABASE_NAME = "CISB.db";
    /**
     * Devices still holding version 1 or 2 of the file get onUpgrade with that old version, which
     * adds the columns listed there.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * Fixed location used as the copy target before Android P and by openDatabase.
     */
    private static final String DATABASE_PATH  = "/data/data/com.melbelor.drs/databases/";
    private final String USER_TABLE = "user_master";
    /**
     * Read once in the constructor from shared preferences under "userid". The fo_id and urn
     * filters in the per-user query and count methods below use this value, so a preference change
     * after construction is not seen by this instance.
     */
    String userId;

    private final Context context;
    /**
     * Only openDatabase assigns this field, and close() closes only this field. The other methods
     * use their own local handle from getWritableDatabase.
     */
    SQLiteDatabase db;

    /**
     * context must be assigned before createDb runs, because checkDbExist and copyDatabase both
     * read it. The user id is read last, after any copy has finished.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        createDb();
        userId = SharePrefs.getSharePrefStringValue("userid");
    }

    /**
     * Left empty: the tables come with the database file copied from assets, so the helper has
     * nothing to create here.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade: " + oldVersion);
        Log.d(TAG, "onUpgrade: " + newVersion);

        // Each case ends in break, so exactly one case's statements run. Example: a device at
        // version 1 upgrading to 3 runs the four ALTERs under case 1, which already include
        // attendance_id. A device at version 2 only gets attendance_id, because the image columns
        // were already there. Version 3 devices never reach this method.
        switch (oldVersion) {
            case 1:
                db.execSQL("ALTER TABLE sg_fo_responsedetails ADD COLUMN img2 TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE sg_fo_responsedetails ADD COLUMN img3 TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE sg_fo_responsedetails ADD COLUMN img4 TEXT DEFAULT ''");
                db.execSQL("ALTER TABLE sg_guard_responsedetails_offline ADD COLUMN attendance_id TEXT DEFAULT '0'");
                break;
            case 2:
                db.execSQL("ALTER TABLE sg_guard_responsedetails_offline ADD COLUMN attendance_id TEXT DEFAULT '0'");
                break;
        }
    }

    /**
     * getReadableDatabase runs first so the helper creates the databases directory and an empty
     * file. copyDatabase then overwrites that file with the asset's contents. When a file already
     * exists, nothing is copied, even if it is empty.
     */
    public void createDb() {
        if (!checkDbExist()) {
            this.getReadableDatabase();
            copyDatabase();
        }
    }
    @Override
    public void onOpen(SQLiteDatabase db1) {
        super.onOpen(db1);
        // From Android P onward write-ahead logging is turned off on every open, so writes go
        // straight into the main database file instead of a separate -wal file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            db1.disableWriteAheadLogging();
        }
    }

    private boolean checkDbExist() {
        // Only checks that a file exists at the path the context gives for the name. Its contents
        // are not checked.
        File dbFile = context.getDatabasePath(DATABASE_NAME);
        return dbFile.exists();
    }

    /**
     * Copies the bundled asset byte for byte over the database file that createDb has just
     * created.
     */
    private void copyDatabase() {
        OutputStream dbOutputStream = null;
        InputStream dbInputStream = null;
        try {
            dbInputStream = context.getAssets().open(DATABASE_NAME);
            String dbPath  = "";
            // On P and later the target path comes from a second helper instance. Its constructor
            // also calls createDb, but the file already exists by then, so it does not copy again.
            // That handle is closed before writing so the file is not open during the copy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SQLiteDatabase l_Database = new DatabaseHelper(context).getReadableDatabase();
                dbPath= l_Database.getPath();
                l_Database.close();
            }
            else {
                dbPath =  DATABASE_PATH + DATABASE_NAME;
            }

            dbOutputStream = new FileOutputStream(dbPath);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks. The loop stops when read returns -1 at end of stream, or 0.
            while ((length = dbInputStream.read(buffer)) > 0) {
                dbOutputStream.write(buffer, 0, length);
            }
            dbOutputStream.flush();
            dbOutputStream.close();
            dbInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private SQLiteDatabase openDatabase() {
        // Opens the fixed pre-P path read-write and keeps the handle in the db field, where
        // close() can reach it.
        db = SQLiteDatabase.openDatabase(DATABASE_PATH + DATABASE_NAME, null,
                SQLiteDatabase.OPEN_READWRITE);
        return db;
    }

    public void close() {
        if (db != null) {
            db.close();
        }
    }

    /**
     * Returns a cursor over active users whose URN matches case-insensitively and whose password
     * matches exactly. Both inputs are trimmed first, so "Guard01 " matches a stored "guard01".
     * The cursor is null if the query throws. The caller must close it, since the database stays
     * open for iteration.
     */
    public Cursor checkUserExist(String username, String password) {

        System.out.println("username : " + username);
        Cursor c = null;
        SQLiteDatabase db = this.getWritableDatabase();

        username = username.trim();
        password = password.trim();

        try {
            String sql = "select * from sg_usermaster where URN = ?" +
                    " COLLATE NOCASE and password = ?" +
                    " and Status = 'Active'";

            c = db.rawQuery(sql, new String[]{username, password});
            System.out.println("sql : " + sql);


        } catch (Exception e) {

            Log.e("checkUserExist", "Exception at checkUserExist()" + e.getMessage());
        }
        return c;
    }

    /**
     * Adds one assigned post row. Returns the new row id, or -1 if the insert fails.
     */
    public long insertPostList(String postid,String postName) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("postid", postid);
        cv.put("postname", postName);

        long succ_id = db.insert("sg_postassigned", null, cv);

        db.close();

        return succ_id;
    }

    /**
     * Reads every row of sg_postassigned by column position: index 1 and index 2 go into the
     * model, and column 0 is not read. This depends on the table's column order. An empty table
     * gives an empty list, because isAfterLast is true straight away. An exception is logged and
     * the rows read so far are returned.
     */
    public ArrayList<PostAssigned_Model> getPostListdata() {
        ArrayList<PostAssigned_Model> arrayList = new ArrayList<>();
        SQLiteDatabase myDataBase = this.getWritableDatabase();
        try {
            Cursor cursor = myDataBase.query("sg_postassigned", null, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PostAssigned_Model postAssigned_model = new PostAssigned_Model(cursor.getString(1), cursor.getString(2));
                arrayList.add(postAssigned_model);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "Exception at getSiteData()" + e.getMessage());
        } finally {
            if (myDataBase != null) {
                myDataBase.close();
            }
        }
        return arrayList;
    }

    /**
     * Stores a user with Status "Active", which is the value checkUserExist and getuserDetails
     * filter on. Returns the new row id, or -1 on failure.
     */
    public long insertUseDetails(String urn, String password, String login_activation, String mobile, String role, String urnName){
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        String strDate = sdfDate.format(now);

        SimpleDateFormat sdfDate_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now_time = new Date();
        String strDate_time = sdfDate_time.format(now_time);

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("URN", urn);
        cv.put("password", password);
        cv.put("Fullname", urnName);
        cv.put("Mobileno", mobile);
        cv.put("role", role);
        cv.put("login_activation", login_activation);
        cv.put("Status", "Active");

        long succ_id = db.insert("sg_usermaster", null, cv);

        db.close();

        return succ_id;

    }


    //insert post data

    public long insertPostDetails(String postId, String postName, String siteId,
                                  String postGeolocation, String enteredBy){

        // Writes the post with status "Active" into sg_postmaster, the table getPostList reads
        // back sorted by name.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("postid", postId);
        cv.put("siteid", siteId);
        cv.put("postname", postName);
        cv.put("post_geolocation",postGeolocation);
        cv.put("status", "Active");
        cv.put("enteredby",enteredBy);


        long succ_id = db.insert("sg_postmaster", null, cv);
        db.close();

        return succ_id;

    }




    /**
     * Acts as an upsert keyed on userid. When isUserExist finds no GuardLocation row, a row is
     * inserted and its id returned. Otherwise lat and lang are updated on every row with that
     * userid, and 0 is returned because succ_id keeps its initial value.
     */
    public long insertGuardLocation(String userid, String lat, String lang){

        long succ_id = 0 ;
        if (isUserExist(userid) == 0) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();

            cv.put("userid", userid);
            cv.put("lat", lat);
            cv.put("lang", lang);

            succ_id = db.insert("GuardLocation", null, cv);
            Log.d("insertGuardLocation", succ_id + "");

            db.close();
        } else {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues cv = new ContentValues();

            String strFilter = "userid=?";
            cv.put("lat", lat);
            cv.put("lang", lang);
            db.update("GuardLocation", cv, strFilter, new String[]{String.valueOf(userid)});

            db.close();
        }
        return succ_id;
    }


    /**
     * Returns how many GuardLocation rows have this userid. insertGuardLocation uses 0 versus
     * non-zero to choose between insert and update.
     */
    public int isUserExist(String userid){

        Cursor c = null;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String sql = "select * from GuardLocation where userid = ?";

            c = db.rawQuery(sql, new String[]{String.valueOf(userid)});
            System.out.println("sql : " + sql);


        } catch (Exception e) {

            Log.e("getAddress", "Exception at getGuardLocation()" + e.getMessage());
        }
        return c.getCount();
    }


    /**
     * Update New AttendanceID for Guard Off-Line Response
     */
    public void updateGuardResponseTableWithAttendanceID(String attendance_id_local,String attendance_id_cloud){
        // Every offline guard response row whose attendance_id equals the local id gets the cloud
        // id instead. Rows carried over from an upgrade hold the column default '0', so passing
        // "0" as the local id would rewrite all of them. The logged index is the number of rows
        // changed.
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d("DatabaseHelper", "updateGuardResponseTableWithAttendanceID: " + "attendance_id_local"+ attendance_id_local);
        Log.d("DatabaseHelper", "updateGuardResponseTableWithAttendanceID: " + "attendance_id_cloud"+ attendance_id_cloud);
        try{
            ContentValues cv = new ContentValues();
            cv.put("attendance_id", attendance_id_cloud);

            int index = db.update("sg_guard_responsedetails_offline", cv, "attendance_id = ?", new String[]{attendance_id_local});
            Log.d("DatabaseHelper", "AttendanceId "+ index);

        }catch (Exception e){
            Log.e("DatabaseHelper", "updateGuardResponseTableWithAttendanceID: " +e.getMessage() );
        }

    }


    /**
     * Returns every GuardLocation row; the caller closes the cursor.
     */
    public Cursor getGuardLocation(){

        Cursor c = null;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String sql = "select * from GuardLocation";

            c = db.rawQuery(sql, null);
            System.out.println("sql : " + sql);


        } catch (Exception e) {

            Log.e("getAddress", "Exception at getGuardLocation()" + e.getMessage());
        }
        return c;
    }

    /**
     * A null where clause deletes all rows of the named table. A failure is logged and leaves
     * rowDeleted at 0. The database is closed in finally either way.
     */
    public int deleteOldData(String tablename){
        SQLiteDatabase db= this.getWritableDatabase();
        int rowDeleted=0;
        try {
            rowDeleted = db.delete(tablename, null, null);
        }catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        } finally {
            db.close();
        }
        Log.e(TAG, "No of rows deleted Table " + rowDeleted);
        return rowDeleted;
    }

    /**
     * Returns every CurrentLocation row; the caller closes the cursor.
     */
    public Cursor getCurrentLocation(){

        Cursor c = null;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            String sql = "select * from CurrentLocation";

            c = db.rawQuery(sql, null);
            System.out.println("sql : " + sql);


        } catch (Exception e) {

            Log.e("getAddress", "Exception at getCurrentLocation()" + e.getMessage());
        }
        return c;
    }

    public Cursor getGuardBreaksDetails(String urn){

        Cursor c = null;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // date('now') is SQLite's current date in UTC, compared with the yyyy-MM-dd part of
            // starttime. Rows saved by insertGuardBreaksDetails with a non-START status have an
            // empty starttime, which strftime turns into NULL, so they never match.
            String sql = "select * from sg_biobreak_tracking where strftime('%Y-%m-%d',starttime) = date('now')" +
                    " and URN = ? COLLATE NOCASE";

            c = db.rawQuery(sql, new String[]{String.valueOf(urn)});
            System.out.println("sql : " + sql);


        } catch (Exception e) {

            Log.e("getAddress", "Exception at getGuardBreaksDetails()" + e.getMessage());
        }
        return c;
    }

    public Cursor getBreaksDetailsUpdating(String urn, String breakname){

        Cursor c = null;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // Same as getGuardBreaksDetails plus an exact breakname match. COLLATE NOCASE is
            // attached only to the URN comparison, so breakname comparison follows the column's
            // own collation.
            String sql = "select * from sg_biobreak_tracking where strftime('%Y-%m-%d',starttime) = date('now')" +
                    " and URN = ? COLLATE NOCASE"+" and breakname = ? ";

            c = db.rawQuery(sql, new String[]{String.valueOf(urn), String.valueOf(breakname)});
            System.out.println("sql : " + sql);


        } catch (Exception e) {

            Log.e("getAddress", "Exception at getGuardBreaksDetails()" + e.getMessage());
        }
        return c;
    }


    public Cursor getUserAttendanceDetails(String urn){

        Cursor c = null;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // attendance_date is written by insertUserAttendance as a local yyyy-MM-dd string and
            // compared here with SQLite's UTC date('now').
            String sql = "SELECT * from sg_user_attendance where attendance_date = date('now') and urn = ? COLLATE NOCASE ";

            c = db.rawQuery(sql, new String[]{String.valueOf(urn)});
            System.out.println("sql : " + sql);


        } catch (Exception e) {

            Log.e("getAddress", "Exception at getUserAttendanceDetails()" + e.getMessage());
        }
        return c;
    }

    /**
     * Stamps the current local time as endtime and stores end_location on the break row with this
     * biobreak_trackingid. Only those two columns change. The result is the number of rows
     * updated: 0 when no row has that id.
     */
    public long updateGuardBreaksDetails(String breakId, String breakName,String startLat,String endLocation,String status){

        System.out.println("breakId : " + breakId);
        String endTime = "";

        SimpleDateFormat sdfDate_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now_time = new Date();
        endTime = sdfDate_time.format(now_time);

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("endtime", endTime);
        cv.put("end_location",endLocation);

        long succ_id = db.update("sg_biobreak_tracking", cv, "biobreak_trackingid=?", new String[]{breakId});

        db.close();

        System.out.println("updateGuardBreaksDetails succ_id update : " + succ_id);

        return succ_id;

    }


    public long insertGuardBreaksDetails(String urn, String breakName,String trackingIdCloud,String startLocation,String endLocation,String status,String siteid) {

        System.out.println("breakType : " + breakName);

        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        String strDate = sdfDate.format(now);

        SimpleDateFormat sdfDate_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String startTime = "";
        String endTime = "";
        // "START" in any letter case fills starttime; any other status fills endtime instead. The
        // other column stays "". A started break therefore has an empty endtime until
        // updateGuardBreaksDetails sets it.
        if (status.equalsIgnoreCase("START")) {
            Date now_time_start = new Date();
            startTime = sdfDate_time.format(now_time_start);
        } else {
            Date now_time_end = new Date();
            endTime = sdfDate_time.format(now_time_end);
        }

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("URN", urn);
        cv.put("breakname", breakName);
        cv.put("starttime", startTime);
        cv.put("biobreak_id_cloud",trackingIdCloud);
        cv.put("endtime", endTime);
        cv.put("start_location",startLocation);
        cv.put("end_location", endLocation);
        // biobreak_id_cloud and siteid are stored exactly as passed.
        cv.put("siteid", siteid);

        long succ_id = db.insert("sg_biobreak_tracking", null, cv);

        db.close();

        return succ_id;

    }


    /**
     * This is method made for tracking user location on login-logout.
     */
    public long insertLogingTracking(String urn, String action, double latitude, double longitude){

        // Records one login or logout event with the current local timestamp. latitude and
        // longitude are stored as doubles, not strings.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        String strDate = sdfDate.format(now);

        SimpleDateFormat sdfDate_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now_time_start = new Date();
        String DateTime = sdfDate_time.format(now_time_start);

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("URN", urn);
        cv.put("actionType", action);
        cv.put("action_datetime", DateTime);
        cv.put("latitude", latitude);
        cv.put("longitude", longitude);


        long succ_id = db.insert("sg_login_tracking_table", null, cv);
        db.close();

        return succ_id;

    }


    public int deleteBreakData(String urn){
        SQLiteDatabase db= this.getWritableDatabase();
        int rowDeleted=0;
        try {
            // Removes every break row whose URN equals the argument under the column's default
            // comparison. The count is logged and returned, and a failure yields 0.
            rowDeleted = db.delete("sg_biobreak_tracking", "URN = ?", new String[]{urn});
        }catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        } finally {
            db.close();
        }
        Log.e(TAG, "No of rows deleted in School Table " + rowDeleted);
        return rowDeleted;
    }


    public int deleteAttendanceData(String urn){
        SQLiteDatabase db= this.getWritableDatabase();
        int rowDeleted=0;
        try {
            // Removes every attendance row for the urn; same return and failure handling as
            // deleteBreakData.
            rowDeleted = db.delete("sg_user_attendance", "urn = ?", new String[]{urn});
        }catch (Exception e) {
            Log.e(TAG, "Exception : " + e.getMessage());
        } finally {
            db.close();
        }
        Log.e(TAG, "No of rows deleted in School Table " + rowDeleted);
        return rowDeleted;
    }


    public long insertUserAttendance(String urn, String lat, String lng,String attendanceid,String postId,
                                     String status) {

        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        String strDate = sdfDate.format(now);

        SimpleDateFormat sdfDate_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String punchIn = "";
        String punchOut = "";
        String punchInLocation = "";
        String punchOutLocation = "";
        // Only the exact string "punchIn" is a punch-in; the comparison is case-sensitive, unlike
        // the break status check. It fills punchInTime and inLocation. Anything else fills
        // punchOutTime and outLocation, and the other pair stays "". Example: lat "12.5" and lng
        // "77.1" give the location "12.5,77.1".
        if (status.equals("punchIn")) {
            Date now_time_start = new Date();
            punchIn = sdfDate_time.format(now_time_start);
            punchInLocation = lat+","+lng;
        } else {
            punchOutLocation = lat+","+lng;
            Date now_time_end = new Date();
            punchOut = sdfDate_time.format(now_time_end);
        }

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("urn", urn);
        cv.put("punchInTime", punchIn);
        cv.put("punchOutTime", punchOut);
        // Today's local date, the value getUserAttendanceDetails matches against date('now').
        cv.put("attendance_date", strDate);
        cv.put("postId", postId);
        cv.put("inLocation", punchInLocation);
        cv.put("outLocation", punchOutLocation);
        // The caller's attendance id goes into attend_it_cloud. The row itself is addressed by
        // attend_id in updateUserAttendance and deleteGuardAttendanceDetails.
        cv.put("attend_it_cloud",attendanceid);

        long succ_id = db.insert("sg_user_attendance", null, cv);

        db.close();

        return succ_id;

    }

    /**
     * Clears every sg_postassigned row; the database is closed right after.
     */
    public void deleteAllPostRecords() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("sg_postassigned", null, null);
        db.close();
    }

    /**
     * Completes an existing attendance row identified by attend_id, setting punchOutTime to now
     * and outLocation to "lat,lng". Returns the number of rows updated, 0 if the id is absent.
     */
    public long updateUserAttendance(String urn, String lat, String lng,String attendId,String postId,
                                     String status) {

        System.out.println("urn : " + attendId);
        SimpleDateFormat sdfDate_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now_time_end = new Date();
        String punchOut = sdfDate_time.format(now_time_end);

        String punchOutLocation = lat+","+lng;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("punchOutTime", punchOut);
        cv.put("outLocation", punchOutLocation);


        long succ_id = db.update("sg_user_attendance", cv, "attend_id = ?", new String[]{attendId});

        db.close();


        Log.d("DatabaseHelper", "updateUserAttendance succ_id update : " + succ_id);

        return succ_id;

    }



    /**
     * For the case-insensitive URN match, it sets the new password, marks login_activation "Y" and
     * stamps activation_datetime with the current local time. Returns the count of rows updated.
     */
    public long updateUserMaster(String usernameid, String new_pwd) {

        String activationDateTime = "";

        SimpleDateFormat sdfDate_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now_time_end = new Date();
        activationDateTime = sdfDate_time.format(now_time_end);

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("password", new_pwd);

        cv.put("login_activation", "Y");

        cv.put("activation_datetime", activationDateTime);


        long succ_id = db.update("sg_usermaster", cv, "URN = ? COLLATE NOCASE", new String[]{usernameid});

        db.close();
        System.out.println("updateUserMaster succ_id update : " + succ_id);

        return succ_id;

    }

    /**
     * Like checkUserExist but without the password condition. The username passed to rawQuery is
     * the argument as given. The cursor is null if the query throws, and the caller closes it.
     */
    public Cursor getuserDetails(String username) {

        System.out.println("username : " + username);
        Cursor c = null;
        SQLiteDatabase db = this.getWritableDatabase();

        username.trim();

        try {
            String sql = "select * from sg_usermaster where URN = ?" +
                    " COLLATE NOCASE" +
                    " and Status = 'Active'";

            c = db.rawQuery(sql, new String[]{username});
            System.out.println("sql : " + sql);

        } catch (Exception e) {

            Log.e("checkUserExist", "Exception at getuserDetails()" + e.getMessage());
        }
        return c;
    }


    public Cursor getQuestion() {
        System.out.println("getQuestion");
        Cursor c = null;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // Column order is qid then question, so index 0 is qid for the caller.
            c = db.rawQuery("select qid,question from sg_question_master", null);

        } catch (Exception e) {

            Log.e("getQuestion", "Exception at getQuestion()" + e.getMessage());
        }
        return c;
    }


    /**
     * synchronized on this helper instance, so it cannot run at the same time as getPostList or
     * getStateData on the same object.
     */
    public synchronized ArrayList<Question> getQuestionData() {
        SQLiteDatabase myDataBase = this.getWritableDatabase();
        ArrayList<Question> arrayList = new ArrayList<>();
        try {
            // The single string "question,qid,category" ends up as a three-column select list. So
            // index 0 is question, 1 is qid and 2 is category, which the Question constructor call
            // below reorders. Rows come back sorted by category.
            Cursor cursor = myDataBase.query("sg_question_master", new String[]{"question,qid,category"}, null, null, null, null, "category ASC");
            cursor.moveToFirst();
            Log.e(TAG, " Row Count iss " + cursor.getCount());
            while (!cursor.isAfterLast()) {
                Log.e(TAG, "Column count is " + cursor.getColumnCount());
                Log.e(TAG, "qid is : " + cursor.getInt(1));
                Log.e(TAG, "question is  : " + cursor.getString(0));
                Log.e(TAG, "category is  : " + cursor.getString(2));
                Question question = new Question(cursor.getInt(1), cursor.getString(0), cursor.getString(2));
                arrayList.add(question);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "Exception at getSiteData()" + e.getMessage());
        } finally {
            if (myDataBase != null) {
                myDataBase.close();
            }
        }
        return arrayList;
    }


    /**
     * Rows are sorted by postname. postid and siteid are read with getInt, and the three text
     * columns with getString, all by position in the requested column list.
     */
    public synchronized ArrayList<PostDetails> getPostList() {
        SQLiteDatabase myDataBase = this.getWritableDatabase();
        ArrayList<PostDetails> arrayList = new ArrayList<>();
        try {
            Cursor cursor = myDataBase.query("sg_postmaster", new String[]{"postid,siteid,postname,post_geolocation,enteredby"}, null, null, null, null, "postname ASC");
            cursor.moveToFirst();
            Log.e(TAG, " Row Count iss " + cursor.getCount());
            while (!cursor.isAfterLast()) {
                Log.e(TAG, "Column count is " + cursor.getColumnCount());
                Log.e(TAG, "qid is : " + cursor.getInt(1));
                Log.e(TAG, "postList is  : " + cursor.getInt(0));

                PostDetails postDetails = new PostDetails(
                        cursor.getInt(0),
                        cursor.getInt(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4));

                arrayList.add(postDetails);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "Exception at getSiteData()" + e.getMessage());
        } finally {
            if (myDataBase != null) {
                myDataBase.close();
            }
        }
        return arrayList;
    }

    /**
     * Timestamps the answer with the current local time. batchId ties together the answers saved
     * in one batch.
     */
    public long insertResponseDetails(String urn, String question_id, String response, String remark, long batchId
    ) {

        SimpleDateFormat sdfDate_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now_time_start = new Date();
        String DateTime = sdfDate_time.format(now_time_start);

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("URN", urn);
        cv.put("question", question_id);
        cv.put("response", response);
        cv.put("remark", remark);
        cv.put("date_of_entry", DateTime);
        cv.put("batchId", batchId);

        long succ_id = db.insert("sg_response_details", null, cv);
        db.close();

        System.out.println("insertResponseDetails succ_id : " + succ_id);

        return succ_id;

    }

    /**
     * Links a photo id to a response batch in sg_photo; returns the new row id or -1.
     */
    public long insertPhotoDetails(int batchId, int photoId) {

        SimpleDateFormat sdfDate_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now_time_start = new Date();
        String DateTime = sdfDate_time.format(now_time_start);

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("batchId", batchId);
        cv.put("photoId", photoId);

        long succ_id = db.insert("sg_photo", null, cv);
        db.close();

        System.out.println("insertPhotoDetails succ_id : " + succ_id);

        return succ_id;

    }


    /**
     * Copies every state as (stateId, state_name) in table order. A failure returns whatever was
     * read before it.
     */
    public synchronized ArrayList<StateDetails> getStateData() {
        System.out.println("getSubjectNameData");
        SQLiteDatabase myDataBase = this.getWritableDatabase();
        ArrayList<StateDetails> arrayList = new ArrayList<>();
        try {
            Cursor cursor = myDataBase.rawQuery("select stateId,state_name from sg_state_master", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                StateDetails details = new StateDetails(
                        cursor.getInt(0),
                        cursor.getString(1)
                );
                arrayList.add(details);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("Teacher", "Exception at getSubjectNameData()" + e.getMessage());
        } finally {
            if (myDataBase != null) {
                myDataBase.close();
            }
        }
        return arrayList;
    }


    /**
     * The two state arguments are ints and are stored unchanged; getState can turn such an id back
     * into its name. Every other field is stored as the given string, keyed by URN.
     */
    public long insertPersonalDetails(String urn, String curr_add_1, String curr_add_2, int curr_add_state, String curr_add_city, String curr_add_pinCode,
                                      String permanent_add_1, String permanent_add_2, int permanent_add_state, String permanent_add_city, String permanent_add_pinCode,
                                      String email_id, String pan_no,
                                      String bank_ac_no, String bank_name, String bank_city, String bank_branch, String ifsc_code,
                                      String next_of_kin, String kin_relation, String kin_phoneNo) {

        SimpleDateFormat sdfDate_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now_time_start = new Date();
        String DateTime = sdfDate_time.format(now_time_start);

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("URN", urn);
        cv.put("current_addr1", curr_add_1);
        cv.put("current_addr2", curr_add_2);
        cv.put("current_state", curr_add_state);
        cv.put("current_city", curr_add_city);
        cv.put("current_pincode", curr_add_pinCode);
        cv.put("permanent_addr1", permanent_add_1);
        cv.put("permanent_addr2", permanent_add_2);
        cv.put("permanent_state", permanent_add_state);
        cv.put("permanent_city", permanent_add_city);
        cv.put("permanent_pincode", permanent_add_pinCode);
        cv.put("emailid", email_id);
        cv.put("panno", pan_no);
        cv.put("bank_acct_no", bank_ac_no);
        cv.put("bank_name", bank_name);
        cv.put("bank_city", bank_city);
        cv.put("bank_branch", bank_branch);
        cv.put("IFSCCode", ifsc_code);
        cv.put("next_of_kin", next_of_kin);
        cv.put("relation", kin_relation);
        cv.put("kin_phno", kin_phoneNo);

        long succ_id = db.insert("sg_guardprofile", null, cv);
        db.close();

        System.out.println("insertPersonalDetails succ_id : " + succ_id);

        return succ_id;

    }


    public Cursor getPersonalDetails(String urn) {

        Cursor c = null;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // Exact URN match; the caller closes the cursor.
            c = db.rawQuery("select * from sg_guardprofile where URN = ? ", new String[]{String.valueOf(urn)});

        } catch (Exception e) {

            Log.e("getPersonalDetails", "Exception at getPersonalDetails()" + e.getMessage());
        }
        return c;
    }


    /**
     * Overwrites every profile column except URN and photo on rows matching the URN. Returns the
     * count of rows updated. 0 means no profile row exists for that URN, and this method does not
     * insert one.
     */
    public long UpdatePersonalDetails(String urn, String curr_add_1, String curr_add_2, int curr_add_state, String curr_add_city, String curr_add_pinCode,
                                      String permanent_add_1, String permanent_add_2, int permanent_add_state, String permanent_add_city, String permanent_add_pinCode,
                                      String email_id, String pan_no,
                                      String bank_ac_no, String bank_name, String bank_city, String bank_branch, String ifsc_code,
                                      String next_of_kin, String kin_relation, String kin_phoneNo) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("current_addr1", curr_add_1);
        cv.put("current_addr2", curr_add_2);
        cv.put("current_state", curr_add_state);
        cv.put("current_city", curr_add_city);
        cv.put("current_pincode", curr_add_pinCode);
        cv.put("permanent_addr1", permanent_add_1);
        cv.put("permanent_addr2", permanent_add_2);
        cv.put("permanent_state", permanent_add_state);
        cv.put("permanent_city", permanent_add_city);
        cv.put("permanent_pincode", permanent_add_pinCode);
        cv.put("emailid", email_id);
        cv.put("panno", pan_no);
        cv.put("bank_acct_no", bank_ac_no);
        cv.put("bank_name", bank_name);
        cv.put("bank_city", bank_city);
        cv.put("bank_branch", bank_branch);
        cv.put("IFSCCode", ifsc_code);
        cv.put("next_of_kin", next_of_kin);
        cv.put("relation", kin_relation);
        cv.put("kin_phno", kin_phoneNo);
        long succ_id = db.update("sg_guardprofile", cv, "URN = ?", new String[]{urn});
        db.close();

        System.out.println("updateUserAttendance succ_id update : " + succ_id);

        return succ_id;
    }


    /**
     * Changes only the photo column of the matching profile, leaving the other fields as they
     * were.
     */
    public long UpdatePersonalGuardProfilePic(String urn, String guardProfileImage) {

        System.out.println("fileName : " + guardProfileImage);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("photo", guardProfileImage);
        long succ_id = db.update("sg_guardprofile", cv, "URN = ?", new String[]{urn});
        db.close();
        System.out.println("updateUserAttendance succ_id update : " + succ_id);
        return succ_id;
    }


    /**
     * Writes to the same table as insertResponseDetails, but the caller supplies date_of_entry and
     * a string batchId, and postId is added.
     */
    public long insertSiteDetails(String urn, String question_id, String response, String remark, String date_of_entry,
                                  String batchId, String postId) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("URN", urn);
        cv.put("question", question_id);
        cv.put("response", response);
        cv.put("remark", remark);
        cv.put("date_of_entry", date_of_entry);
        cv.put("batchId", batchId);
        cv.put("postId", postId);

        long succ_id = db.insert("sg_response_details", null, cv);
        db.close();

        System.out.println("insertSiteDetails succ_id : " + succ_id);

        return succ_id;

    }


    /**
     * Returns every row of sg_response_details regardless of user; the caller closes the cursor.
     */
    public Cursor getSiteDetails() {

        Cursor c = null;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            c = db.rawQuery("select * from sg_response_details ", null);

        } catch (Exception e) {

            Log.e("getSiteDetails", "Exception at getSiteDetails()" + e.getMessage());
        }
        return c;
    }

    /**
     * Returns the new row id, or -1 when the insert into the insertLocTracking table fails.
     */
    public long insertLocTracking(String imeiNo, String lat, String lang) {


        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("imie_no", imeiNo);
        cv.put("lat", lat);
        cv.put("lang", lang);

        long succ_id = db.insert("insertLocTracking", null, cv);
        db.close();

        System.out.println("insertLocTracking succ_id : " + succ_id);

        return succ_id;

    }

    /**
     * When no state has this id, moveToFirst fails and getString throws. The exception is caught
     * and logged, so the method returns "" instead of failing.
     */
    public String getState(String stateid) {


        SQLiteDatabase db = this.getWritableDatabase();
        String state_name = "";
        try {
            Cursor cursor = db.rawQuery("select state_name from sg_state_master where stateId = ?", new String[]{String.valueOf(stateid)});
            cursor.moveToFirst();
            state_name = cursor.getString(0);
            Log.d("Log sql", cursor.toString());
        } catch (Exception e) {

            Log.e("getSiteDetails", "Exception at getSiteDetails()" + e.getMessage());
        }
        db.close();
        return state_name;
    }


    /**
     * img1 goes into image_path, while img2 to img4 use the columns added when upgrading from
     * version 1. The lang argument is stored in the lon column. fo_id is what the per-user FO
     * queries below filter on.
     */
    public long insertFoResponseDetails(String siteid, String remarks, String img1, String img2, String img3,
                                        String img4, String date_time, String foId,
                                        String lat, String lang) {


        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("siteid", siteid);
        cv.put("remark", remarks);
        cv.put("image_path", img1);
        cv.put("img2", img2);
        cv.put("img3", img3);
        cv.put("img4", img4);
        cv.put("datetime", date_time);
        cv.put("fo_id", foId);
        cv.put("lat", lat);
        cv.put("lon", lang);

        long succ_id = db.insert("sg_fo_responsedetails", null, cv);
        Log.d("DatabaseHelper", "insertFoResponseDetails: "+ succ_id);
        db.close();
        return succ_id;

    }

    /**
     * Counts the FO response rows whose fo_id equals the user id captured at construction; a
     * result above 0 means such rows are waiting.
     */
    public int isFoSyncDataAvailable() {
        Cursor c = null;
        SQLiteDatabase db = this.getWritableDatabase();

        try {

            String sql = "select * from sg_fo_responsedetails where fo_id = ?";

            c = db.rawQuery(sql, new String[]{String.valueOf(userId)});
            System.out.println("sql : " + sql);


        } catch (Exception e) {

            Log.e("sg_fo_responsedetails", "Exception at getGuardLocation()" + e.getMessage());
        }
        return c.getCount();
    }


    public Cursor getFoResponseDetails() {

        Cursor c = null;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // Returns all FO rows for the constructor-time user id; the caller closes the cursor.
            String query = "select * from sg_fo_responsedetails where fo_id = ?";
            c = db.rawQuery(query, new String[]{String.valueOf(userId)});

        } catch (Exception e) {

            Log.e("getPersonalDetails", "Exception at getPersonalDetails()" + e.getMessage());
        }
        return c;
    }


    /**
     * srNumber is an int, so the built where clause is always "srno = " followed by a number,
     * deleting the one row with that serial number.
     */
    public void deleteFoResponseDetails(int srNumber) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("sg_fo_responsedetails", "srno = " + srNumber, null);
        db.close();
    }

    /**
     * The password and attendance id are stored with each offline answer. The attendance id can
     * later be swapped from a local to a cloud value by updateGuardResponseTableWithAttendanceID.
     */
    public long insertGuardResponseDetails(String urn, String userPassword, String siteid, String question,
                                           String response, String remarks, String img1, String img2,
                                           String date_time,String attendanceId) {


        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("urn", urn);
        cv.put("password", userPassword);
        cv.put("siteId", siteid);
        cv.put("question", question);
        cv.put("resp", response);
        cv.put("remark", remarks);
        cv.put("img1", img1);
        cv.put("img2", img2);
        cv.put("datetime", date_time);
        cv.put("attendance_id",attendanceId);

        long succ_id = db.insert("sg_guard_responsedetails_offline", null, cv);
        db.close();
        return succ_id;

    }

    /**
     * Counts offline guard responses whose urn equals the constructor-time user id.
     */
    public int isGuardSyncDataAvailable() {
        Cursor c = null;
        SQLiteDatabase db = this.getWritableDatabase();

        try {

            String sql = "select * from sg_guard_responsedetails_offline where urn = ?";

            c = db.rawQuery(sql, new String[]{String.valueOf(userId)});
            System.out.println("sql : " + sql);


        } catch (Exception e) {

            Log.e("sg_guard_response", "Exception at getGuardLocation()" + e.getMessage());
        }
        return c.getCount();
    }


    /**
     * Removes the offline guard response with that int serial number.
     */
    public void deleteGuardResponseDetails(int srNumber) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("sg_guard_responsedetails_offline", "srno = " + srNumber, null);
        db.close();
    }

    /**
     * Replaces both image columns of the row whose srno matches the string argument. Returns the
     * count of rows updated.
     */
    public long updateImagesGuardResponse(String srNo, String img1, String img2) {


        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues cv = new ContentValues();

        cv.put("img1", img1);
        cv.put("img2", img2);

        long succ_id = db.update("sg_guard_responsedetails_offline", cv, "srno = ?", new String[]{srNo});
        db.close();
        System.out.println("sg_guard_responsedetails_offline succ_id update : " + succ_id);

        return succ_id;

    }


    public Cursor getGuardResponseDetailsOffline() {

        Cursor c = null;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // Offline guard responses for the constructor-time user id; the caller closes the
            // cursor.
            String query = "select * from sg_guard_responsedetails_offline where urn = ?";
            c = db.rawQuery(query, new String[]{String.valueOf(userId)});

        } catch (Exception e) {

            Log.e("getPersonalDetails", "Exception at getPersonalDetails()" + e.getMessage());
        }
        return c;
    }


    /**
     * Counts the attendance rows stored for the constructor-time user id, across all dates.
     */
    public int isGuardAttendanceSyncDataAvailable() {
        Cursor c = null;
        SQLiteDatabase db = this.getWritableDatabase();

        try {

            String sql = "select * from sg_user_attendance where urn = ?";

            c = db.rawQuery(sql, new String[]{String.valueOf(userId)});
            System.out.println("sql : " + sql);


        } catch (Exception e) {

            Log.e("sg_guard_response", "Exception at getGuardLocation()" + e.getMessage());
        }
        return c.getCount();
    }


    /**
     * Counts the break rows stored for the constructor-time user id, across all dates.
     */
    public int isGuardBioBreakSyncDataAvailable() {
        Cursor c = null;
        SQLiteDatabase db = this.getWritableDatabase();

        try {

            String sql = "select * from sg_biobreak_tracking where URN = ?";

            c = db.rawQuery(sql, new String[]{String.valueOf(userId)});
            System.out.println("sql : " + sql);


        } catch (Exception e) {

            Log.e("sg_biobreak_tracking", "Exception at getGuardLocation()" + e.getMessage());
        }
        return c.getCount();
    }


    public Cursor getGuardAttendanceDetailsOffline() {

        Cursor c = null;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // Every attendance row for the constructor-time user id; the caller closes the cursor.
            String query = "select * from sg_user_attendance where urn = ?";

            c = db.rawQuery(query, new String[]{String.valueOf(userId)});

        } catch (Exception e) {

            Log.e("getAttendanceDetails", "Exception at getPersonalDetails()" + e.getMessage());
        }
        return c;
    }

    public Cursor getGuardBioBreakDetailsOffline() {

        Cursor c = null;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // Every break row for the constructor-time user id, across all dates, unlike the
            // today-only getGuardBreaksDetails.
            String query = "select * from sg_biobreak_tracking  where URN = ?";

            c = db.rawQuery(query, new String[]{String.valueOf(userId)});

        } catch (Exception e) {

            Log.e("sg_biobreak_tracking", "Exception at getPersonalDetails()" + e.getMessage());
        }
        return c;
    }


    public Cursor getGuardBioBreakDetails() {

        Cursor c = null;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // Runs the same query as getGuardBioBreakDetailsOffline.
            String query = "select * from sg_biobreak_tracking  where URN = ?";

            c = db.rawQuery(query, new String[]{String.valueOf(userId)});

        } catch (Exception e) {

            Log.e("sg_biobreak_tracking", "Exception at getPersonalDetails()" + e.getMessage());
        }
        return c;
    }


    public void deleteGuardAttendanceDetails(int attend_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // attend_id is an int, so the where clause is "attend_id = " followed by that number.
        db.delete("sg_user_attendance", "attend_id = " + attend_id, null);
        db.close();
    }


    public void deleteGuardBioBreakDetails(int breakId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes the single break row with that biobreak_trackingid.
        db.delete("sg_biobreak_tracking", "biobreak_trackingid = " + breakId, null);
        db.close();
    }


}
