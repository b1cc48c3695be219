/*
 * Gson-mapped pair of "Id" and "tooken" strings with a getter and setter for each; the JSON key
 * spellings come only from the annotations, so they must match the server exactly.
 */
package com.drarevel.expresscash.Model2.SystemServices.UploadReciept.ViewReceipt;

import com.google.gson.annotations.SerializedName;

public class ModelObjectReceipt {
    @SerializedName("Id")
    private String Id;
    @SerializedName("tooken")
    private String tooken;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getTooken() {
        return tooken;
    }

    public void setTooken(String tooken) {
        this.tooken = tooken;
    }
}
