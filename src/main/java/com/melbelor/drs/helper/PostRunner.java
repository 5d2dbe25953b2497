package com.melbelor.drs.helper;

/**
 * Handles the result of an upload task once it has finished.
 */
public interface PostRunner {
    void performInPostExecute(String result);
}
