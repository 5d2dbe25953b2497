package com.melbelor.drs.helper;

import org.json.JSONObject;

/**
 * Handles the server's JSON reply of a background task.
 */
public interface DbPerformer {
    void performDbOpration(JSONObject jsonObject);
}
