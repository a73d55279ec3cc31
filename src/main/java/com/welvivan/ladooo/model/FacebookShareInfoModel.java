/*
 * Holds the name, caption, description, link, image and picture of a Facebook link share as
 * serializable strings; caption and picture can be set but have no getter here.
 */
package com.welvivan.ladooo.model;

import java.io.Serializable;

/**
 * What a Facebook link share posts.
 */
public class FacebookShareInfoModel implements Serializable {

    private String name;
    private String caption;
    private String description;
    private String link;
    private String image;
    /**
     * Kept separate from image and has only a setter.
     */
    private String picture;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
