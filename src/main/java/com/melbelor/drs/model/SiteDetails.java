/*
 * Mutable holder with a getter and setter per field; all four start null until set.
 */
package com.melbelor.drs.model;

/**
 * One duty report of the guard: its date, batch id (srno), remark and site name.
 */
public class SiteDetails {
    private String dateOfEntry;
    /**
     * The batch id is a string even when it holds a number, so compare it with equals rather than
     * ==.
     */
    private String batchId;
    private String remark;
    private String siteName;

    public String getDateOfEntry() {
        return dateOfEntry;
    }

    public void setDateOfEntry(String dateOfEntry) {
        this.dateOfEntry = dateOfEntry;
    }

    public String getBatchId() {
        return batchId;
    }

    public void setBatchId(String batchId) {
        this.batchId = batchId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }
}
