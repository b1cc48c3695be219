package com.drarevel.expresscash.model;

import com.google.gson.annotations.SerializedName;

/**
 * One offer. Image holds the full picture URL that the Offers screen builds from ImgUrl.
 */
public class OffersModel {

    @SerializedName("Title")
    private String Title;

    @SerializedName("Details")
    private String Details;

    @SerializedName("Image")
    private String Image;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getDetails() {
        return Details;
    }

    public void setDetails(String details) {
        this.Details = details;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        this.Image = image;
    }
}
