/*
 * Records one attendance action in the background. The user's credentials, site id, coordinates,
 * an action value and an attendance id go to serverInterface.insertUserAttendance. On the UI
 * thread a non-null JSON reply is passed to performDbOpration; otherwise a toast reports that the
 * server could not be reached.
 */
package com.melbelor.drs.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import org.json.JSONObject;

public abstract class InsertUserAttedance extends AsyncTask<String , Integer , JSONObject> implements DbPerformer {

    private Context mContext;
    private View bar;
    private String username;
    private String password;
    private String siteId;
    private String lat;
    private String lang;
    private String action ;
    private String attendanceId;

    public InsertUserAttedance(Context mContext) {
        this.mContext =mContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(String... strings) {


        // Reads seven values in fixed order: index 3 goes to lat and index 4 to lang, and these
        // are sent to the server in the same positions.
        username=strings[0];
        password=strings[1];
        siteId= strings[2];
        lat= strings[3];
        lang= strings[4];
        action= strings[5];
        attendanceId= strings[6];


        try {
            return serverInterface.insertUserAttendance(username, password,  siteId,  lat,  lang,  action,  attendanceId);
        } catch (Exception e) {
            System.out.println("Exception Is : "+e.getMessage());
            // Exceptions are logged and turned into null, so onPostExecute cannot tell a network
            // failure from a null server reply.
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        if(jsonObject!=null){
            performDbOpration(jsonObject);
        }else{
            HelperManager.ShowToast("Can not communicate to server!",mContext);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }
}
