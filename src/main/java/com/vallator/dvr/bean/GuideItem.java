/*
 * Serializable data for one guide page: an image resource id plus title, subtitle and description
 * texts.
 */
package com.vallator.dvr.bean;

import java.io.Serializable;

/**
 * 引导页的一页。
 */
public class GuideItem implements Serializable {
    private int imageResId;
    private String title, subtitle, description;

    public int getImageResId() {
        return imageResId;
    }

    /**
     * Stores the value that getImageResId returns.
     */
    public void setImageRes(int imageResId) {
        this.imageResId = imageResId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Sets the subtitle that getSubtitle returns.
     */
    public void setHint(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
