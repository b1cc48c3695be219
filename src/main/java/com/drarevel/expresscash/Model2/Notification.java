/*
 * Holds one notification as three strings, Id, Address and Description, which Gson binds by their
 * annotated keys. Each field also has a getter and setter, and absent keys leave their fields
 * null.
 */
package com.drarevel.expresscash.Model2;

import com.google.gson.annotations.SerializedName;

public class Notification {

    @SerializedName("Id")
    private String Id;

    @SerializedName("Address")
    private String Address;

    @SerializedName("Description")
    private String Description;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

}
