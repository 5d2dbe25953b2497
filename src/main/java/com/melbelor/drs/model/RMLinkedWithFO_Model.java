/*
 * Mutable holder whose fields all start null. A row built for an FO leaves the site pair null, and
 * a site row leaves the FO pair null, unless both are set.
 */
package com.melbelor.drs.model;

/**
 * An FO (fo_urn, fullname) or a site (siteId, siteName) linked to the RM.
 */
public class RMLinkedWithFO_Model {
    private String fo_urn;
    private String fullname;
    private String siteId;
    private String siteName;

    public String getFo_urn() {
        return fo_urn;
    }

    public void setFo_urn(String fo_urn) {
        this.fo_urn = fo_urn;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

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
}
