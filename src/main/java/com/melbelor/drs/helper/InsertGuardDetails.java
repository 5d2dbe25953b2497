/*
 * Uploads one guard's profile in the background and reports the server's reply. doInBackground
 * copies 23 positional strings into fields and passes them, in the same order, to
 * serverInterface.insertGuardDetails off the UI thread. onPostExecute runs on the UI thread and
 * hands a non-null JSON reply to performDbOpration; otherwise it shows a network error. A thrown
 * exception and a null reply from the server both end in that error.
 */
package com.melbelor.drs.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import org.json.JSONObject;

public abstract class InsertGuardDetails extends AsyncTask<String , Integer , JSONObject> implements DbPerformer {


    private View bar;
    private Context mContext;
    // one string for each input param of insertGuardDetails


    private String urn;
    private String password;
    private String currentAddr1;
    private String currentAddr2;
    private String currentState;
    private String currentCity;
    private String currentPincode;
    private String permanentAddr1;
    private String permanentAddr2;
    private String permanentState;
    private String permanentCity;
    private String permanentPincode;
    private String emailid;
    private String photo;
    private String panno;

    private String bankAcctNo;
    private String bankName;
    private String bankBranch;
    private String IFSCCode;
    private String bankCity;

    private String nextofkin;
    private String relation;
    private String kinPhno;

    /**
     * The context is kept only so onPostExecute can show the error, so it must still be able to
     * show UI when the task finishes.
     */
    public InsertGuardDetails(Context context) {
        this.mContext=context;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected JSONObject doInBackground(String... strings) {
        // set each input param to a string
        urn = strings[0];
        password = strings[1];
        currentAddr1 = strings[2];
        currentAddr2 = strings[3];
        currentState = strings[4];
        currentCity = strings[5];
        currentPincode = strings[6];
        permanentAddr1 = strings[7];
        permanentAddr2 = strings[8];
        permanentState = strings[9];
        permanentCity = strings[10];
        permanentPincode = strings[11];
        emailid = strings[12];
        photo = strings[13];
        panno = strings[14];
        bankAcctNo = strings[15];
        bankName = strings[16];
        bankBranch = strings[17];
        IFSCCode = strings[18];
        bankCity = strings[19];
        nextofkin = strings[20];
        relation = strings[21];
        kinPhno = strings[22];


        // call server to insert users guard details
        try {

            // The argument order must match the index mapping above. serverInterface is not
            // declared in this class, so it comes from DbPerformer.
            return serverInterface.insertGuardDetails(urn,  password,  currentAddr1,  currentAddr2,  currentState,  currentCity,  currentPincode,  permanentAddr1,  permanentAddr2,  permanentState,  permanentCity,  permanentPincode,  emailid,  photo,  panno,  bankAcctNo,  bankName,  bankBranch,  IFSCCode,  bankCity,  nextofkin,  relation,  kinPhno);

        }catch (Exception e){
            System.out.println("Exception Is : "+e.getMessage());
            return null;
        }

    }


    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        // Only the presence of a reply is checked, not its content, so a server-side error payload
        // still goes to performDbOpration.
        if(jsonObject!=null){
            performDbOpration(jsonObject);
        }else{
            HelperManager.showCustomNetwork("Can not communicate to server!",mContext);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
    }
}
