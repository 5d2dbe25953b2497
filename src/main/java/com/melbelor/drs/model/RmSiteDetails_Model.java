package com.melbelor.drs.model;

/**
 * One site an FO visited in a month, with the number of reports filed there.
 */
public class RmSiteDetails_Model {
    private String siteId;
    private String siteName;
    private String noofreports;

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getNoofreports() {
        return noofreports;
    }

    public void setNoofreports(String noofreports) {
        this.noofreports = noofreports;
    }
}
