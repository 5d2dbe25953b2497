/*
 * Sends a break record to serverInterface.insertBioBreak on a background thread. Start and end
 * time and start and end location are passed as separate positional values. On the UI thread a
 * non-null JSON reply is logged under the "dataoutput" tag and handed to performDbOpration. A null
 * result, from an exception or an empty reply, produces the "Can not communicate to server!"
 * message.
 */
package com.melbelor.drs.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

public abstract class InsertUpdateBioBreak extends AsyncTask<String , Integer , JSONObject> implements DbPerformer {


    private Context mContext;
    private View bar;

    private String username;
    private String password;
    private String breakType;
    private String startTime;
    private String endTime;
    private String siteId;
    private String trackingId;
    private String startLocation;
    private String endLocation;

    public InsertUpdateBioBreak(Context mContext) {
        this.mContext =mContext;
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        // Needs at least nine values in order: username, password, break type, start time, end
        // time, site id, tracking id, start location, end location.
        username=strings[0];
        password=strings[1];
        breakType= strings[2];
        startTime= strings[3];
        endTime= strings[4];
        siteId= strings[5];
        trackingId= strings[6];
        startLocation= strings[7];
        endLocation= strings[8];

        try {
            return serverInterface.insertBioBreak(username, password,  breakType,  startTime,  endTime,  siteId,  trackingId,  startLocation,   endLocation);
        } catch (Exception e) {
            System.out.println("Exception Is : "+e.getMessage());
            // Returning null here is what routes every failure to the error branch of
            // onPostExecute.
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        if(jsonObject!=null){
            Log.d("dataoutput",jsonObject.toString());
            performDbOpration(jsonObject);
        }else{
            Toast.makeText(mContext, "Can not communicate to server!", Toast.LENGTH_SHORT).show();
            HelperManager.ShowToast("Can not communicate to server!",mContext);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }
}
