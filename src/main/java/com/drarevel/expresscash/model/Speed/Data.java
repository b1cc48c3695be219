package com.drarevel.expresscash.model.Speed;

import com.google.gson.annotations.SerializedName;

/**
 * A service package of a subscription provider.
 */
public class Data {

    @SerializedName("Id")
    private String Id;

    @SerializedName("ServicePackageName")
    private String ServicePackageName;

    @SerializedName("Notes")
    private String Notes;

    @SerializedName("Price")
    private String Price;

    public void setId(String id) {
        this.Id = id;
    }

    public String getServicePackageName() {
        return ServicePackageName;
    }

    public void setServicePackageName(String servicePackageName) {
        this.ServicePackageName = servicePackageName;
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String notes) {
        this.Notes = notes;
    }

    public String getPrice() {
        return Price;
    }

    public void setPrice(String price) {
        this.Price = price;
    }
}
