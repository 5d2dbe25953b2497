package com.melbelor.drs.helper;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

/**
 * Abstract AsyncTask that fetches the guard report table of the field officer's sites and hands
 * the reply to the subclass.
 */
public abstract class FetchGuardReport extends AsyncTask<String , Integer , JSONObject> implements DbPerformer {

    private Context mContext;
    private String username;
    private String password;

    public FetchGuardReport(Context mContext) {
        this.mContext =mContext;
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        // Expected order is username, password.
        username=strings[0];
        password=strings[1];

        // Any exception yields null, and onPostExecute reports that as a server communication
        // failure.
        try {
            return serverInterface.getGuardReport(username, password);
        } catch (Exception e) {
            System.out.println("Exception Is : "+e.getMessage());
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
}
