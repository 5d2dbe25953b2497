package com.melbelor.drs.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import org.json.JSONObject;

/**
 * Abstract AsyncTask that sends the user's new password to the server, showing the progress bar
 * while it runs, and hands the reply to the subclass.
 */
public abstract class ChangePassword extends AsyncTask<String , Integer , JSONObject> implements DbPerformer {

    private Context mContext;
    private View bar;
    private String username;
    private String newPassword;

    public ChangePassword(View bar, Context mContext) {
        this.mContext =mContext;
        this.bar = bar;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        bar.setVisibility(View.VISIBLE);
    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        // Expected order is username, newPassword.
        username=strings[0];
        newPassword=strings[1];

        // Any exception yields null, and onPostExecute reports that as a server communication
        // failure.
        try {
            return serverInterface.chengePassword(username, newPassword);
        } catch (Exception e) {
            System.out.println("Exception Is : "+e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        bar.setVisibility(View.INVISIBLE);
        if(jsonObject!=null){
            performDbOpration(jsonObject);
        }else{
            HelperManager.ShowToast("Can not communicate to server!",mContext);
        }
    }
}
