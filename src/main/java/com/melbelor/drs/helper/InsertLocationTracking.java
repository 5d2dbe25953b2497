/*
 * Sends one location point to serverInterface.insertLocationTracking on a background thread. Back
 * on the UI thread it forwards the JSON reply to performDbOpration, or shows a toast when there is
 * none.
 */
package com.melbelor.drs.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import org.json.JSONObject;

public abstract class InsertLocationTracking extends AsyncTask<String , Integer , JSONObject> implements DbPerformer {


    private Context mContext;
    private View bar;

    private String imei;
    private String lat;
    private String lang;
    private String urn;




    public InsertLocationTracking(Context mContext) {
        this.mContext =mContext;
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        // Expects at least four values in the order imei, latitude, longitude, urn, which are
        // passed on unchanged to the server call.
        imei=strings[0];
        lat=strings[1];
        lang= strings[2];
        urn= strings[3];

        try {
            return serverInterface.insertLocationTracking(imei,lat,lang,urn);
        } catch (Exception e) {
            System.out.println("Exception Is : "+e.getMessage());
            // Any exception becomes null, so the task ends with the communication toast rather
            // than failing.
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
