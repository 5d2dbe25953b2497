/*
 * Mutable holder read through getters; all four fields are strings, the report count included.
 */
package com.melbelor.drs.model;

/**
 * One FO's report count in the RM's accumulated report.
 */
public class RMAccumulatedReport_Model {
    private String foname, noofreports, siteid, urn;

    public String getFoname() {
        return foname;
    }

    public void setFoname(String foname) {
        this.foname = foname;
    }

    public String getNoofreports() {
        return noofreports;
    }

    public void setNoofreports(String noofreports) {
        this.noofreports = noofreports;
    }

    /**
     * No setter or constructor fills siteid, so getSiteid returns null unless the field is set
     * from outside, e.g. by reflection.
     */
    public String getSiteid() {
        return siteid;
    }

    public String getUrn() {
        return urn;
    }

    public void setUrn(String urn) {
        this.urn = urn;
    }
}
