/*
 * Mutable holder with a getter and setter per field. Every value, the three counts included, is
 * kept as a string.
 */
package com.melbelor.drs.model;

/**
 * One FO's visit counts for the last three months, M1 the oldest and M3 the latest.
 */
public class RMAccumulatedReportFor3Month_Model {
    private String fourn;
    private String fullname;
    /**
     * The month counts stay strings, so sorting or adding them needs parsing first; a field never
     * set stays null.
     */
    private String m1;
    private String m2;
    private String m3;

    public String getFourn() {
        return fourn;
    }

    public void setFourn(String fourn) {
        this.fourn = fourn;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getM1() {
        return m1;
    }

    public void setM1(String m1) {
        this.m1 = m1;
    }

    public String getM2() {
        return m2;
    }

    public void setM2(String m2) {
        this.m2 = m2;
    }

    public String getM3() {
        return m3;
    }

    public void setM3(String m3) {
        this.m3 = m3;
    }
}
