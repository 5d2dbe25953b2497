/*
 * Plain mutable holder in which every field, coordinates and distance included, is a string. The
 * list and the map must parse values before doing any maths or placing markers, and a field never
 * set stays null.
 */
package com.melbelor.drs.model;

/**
 * One guard on duty at an FO's site, as the guard closing report lists it: who, where, the shift
 * and how far the guard stands from the site (metres), with both positions for the map.
 */
public class SiteLocation_Model {
    /**
     * Identity and shift fields are stored exactly as given; dutyFrom and dutyTo are not parsed or
     * checked against each other here.
     */
    private String guardId, fullName, siteName, mobile, dutyFrom, dutyTo;
    /**
     * To place a marker, convert each coordinate with Double.parseDouble, which throws on null or
     * non-numeric text.
     */
    private String guardLat, guardLong, siteLat, siteLong, distance;

    public String getGuardId() {
        return guardId;
    }

    public void setGuardId(String guardId) {
        this.guardId = guardId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDutyFrom() {
        return dutyFrom;
    }

    public void setDutyFrom(String dutyFrom) {
        this.dutyFrom = dutyFrom;
    }

    public String getDutyTo() {
        return dutyTo;
    }

    public void setDutyTo(String dutyTo) {
        this.dutyTo = dutyTo;
    }

    public String getGuardLat() {
        return guardLat;
    }

    public void setGuardLat(String guardLat) {
        this.guardLat = guardLat;
    }

    public String getGuardLong() {
        return guardLong;
    }

    public void setGuardLong(String guardLong) {
        this.guardLong = guardLong;
    }

    public String getSiteLat() {
        return siteLat;
    }

    public void setSiteLat(String siteLat) {
        this.siteLat = siteLat;
    }

    public String getSiteLong() {
        return siteLong;
    }

    public void setSiteLong(String siteLong) {
        this.siteLong = siteLong;
    }

    /**
     * The distance is whatever string was set; this class neither computes it nor checks that it
     * is numeric.
     */
    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
