package com.melbelor.drs.model;

/**
 * One image of a report, by its stored path.
 */
public class ImagesModel {
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
