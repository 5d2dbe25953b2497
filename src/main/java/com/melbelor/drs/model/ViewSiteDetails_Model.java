/*
 * Mutable holder for one visit row; every field except foFullName starts null.
 */
package com.melbelor.drs.model;

/**
 * One FO site visit. foFullName starts empty, so a row whose name is never set shows none.
 */
public class ViewSiteDetails_Model {
    private String postname;
    private String srno;
    private String entrydate;
    private String remarks;
    /**
     * imageName and foURN have setters but no getters, so nothing can read them back through this
     * class.
     */
    private String imageName;
    private String foURN;
    /**
     * Because of the empty default, getFoFullName returns null only if setFoFullName was given
     * null.
     */
    private String foFullName = "";

    public String getPostname() {
        return postname;
    }

    public void setPostname(String postname) {
        this.postname = postname;
    }

    public String getSrno() {
        return srno;
    }

    public void setSrno(String srno) {
        this.srno = srno;
    }

    public String getEntrydate() {
        return entrydate;
    }

    public void setEntrydate(String entrydate) {
        this.entrydate = entrydate;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public void setFoURN(String foURN) {
        this.foURN = foURN;
    }

    public String getFoFullName() {
        return foFullName;
    }

    public void setFoFullName(String foFullName) {
        this.foFullName = foFullName;
    }
}
