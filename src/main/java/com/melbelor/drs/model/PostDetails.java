package com.melbelor.drs.model;

/**
 * A post of sg_postmaster. postLocation is the post's "lat,lng"; enteredby holds the geofence range
 * in metres.
 */
public class PostDetails {
    private int postId;
    private int siteId;
    private String postname;
    private String postLocation;
    private String enteredby;

    public PostDetails(int postId, int siteId, String postname, String postLocation, String enteredby) {
        this.postId = postId;
        this.siteId = siteId;
        this.postname = postname;
        this.postLocation = postLocation;
        this.enteredby = enteredby;
    }

    public int getPostId() {
        return postId;
    }

    public String getPostname() {
        return postname;
    }

    public String getPostLocation() {
        return postLocation;
    }

    public String getEnteredby() {
        return enteredby;
    }
}
