/*
 * Posts one site entry to serverInterface.insertSiteDetails on a background thread. The entry
 * holds username, password, post id, questions, response, remark, entry date and a sync value. On
 * the UI thread a non-null JSON reply is printed and then passed to performDbOpration. An
 * exception or a null reply instead leads to a short toast.
 */
package com.melbelor.drs.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

public abstract class InsertSiteDetails extends AsyncTask<String , Integer , JSONObject> implements DbPerformer {


    private Context mContext;
    private View bar;

    private String username;
    private String password;
    private String postId;
    private String questions;
    private String response;
    private String remark ;
    private String dateOfEntry;
    private String sync ;



    public InsertSiteDetails(Context mContext) {
        this.mContext =mContext;
    }



    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        // Requires at least eight values in this fixed order. A shorter array throws here, before
        // the try block, so that failure is not reported as a server problem.
        username=strings[0];
        password=strings[1];
        postId= strings[2];
        questions= strings[3];
        response= strings[4];
        remark= strings[5];
        dateOfEntry= strings[6];
        sync= strings[7];


        try {
            return serverInterface.insertSiteDetails(username, password,   postId,   questions,  response,   remark,   dateOfEntry,   sync);
        } catch (Exception e) {
            System.out.println("Exception Is : "+e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        if(jsonObject!=null){
            // The raw reply goes to standard output before the DbPerformer callback sees it.
            System.out.println("InsertSiteDetails result : "+jsonObject);
            performDbOpration(jsonObject);
        }else{
            Toast.makeText(mContext, "Can not communicate to server!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }
}
