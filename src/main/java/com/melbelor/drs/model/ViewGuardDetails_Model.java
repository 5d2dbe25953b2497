/*
 * Mutable holder for one report row; every field is a string that starts null until its setter
 * runs.
 */
package com.melbelor.drs.model;

/**
 * One guard duty report as the FO sees it. Its images are under dateFolder/batchId.
 */
public class ViewGuardDetails_Model {
    private String fullName;
    private String dateOfEntry;
    private String batchId;
    /**
     * The date folder is stored on its own rather than derived from dateOfEntry. Nothing in this
     * class keeps the two in step, so whoever fills the row must set both.
     */
    private String dateFolder;
    private String postName;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getDateOfEntry() {
        return dateOfEntry;
    }

    public void setDateOfEntry(String dateOfEntry) {
        this.dateOfEntry = dateOfEntry;
    }

    /**
     * Together with dateFolder, this batch id forms the path under which the report's images are
     * looked up.
     */
    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getDateFolder() {
        return dateFolder;
    }

    public void setDateFolder(String dateFolder) {
        this.dateFolder = dateFolder;
    }

    public String getPostName() {
        return postName;
    }

    public void setPostName(String postName) {
        this.postName = postName;
    }
}
