package com.melbelor.drs.model;

/**
 * One FO under an RM with the FO's last known position; distance holds "Available" or
 * "Not Available" depending on whether a position is known.
 */
public class FOLocation_Model {
    private String name, distance, lat, lng;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }
}
