package com.melbelor.drs.model;

/**
 * A site assigned to the FO, as kept in sg_postassigned (postid, postname).
 */
public class PostAssigned_Model {
    private String postId;
    private String postName;

    public PostAssigned_Model(String postId, String postName) {
        this.postId = postId;
        this.postName = postName;
    }

    public String getPostId() {
        return postId;
    }

    public String getPostName() {
        return postName;
    }
}
