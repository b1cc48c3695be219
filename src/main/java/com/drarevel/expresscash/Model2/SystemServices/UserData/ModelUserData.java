/*
 * Gson-mapped user profile read from the keys "mob", "namear", "namen", "email" and "status"; only
 * status has a setter, so the other four are filled only by Gson's reflection when JSON is parsed.
 */
package com.drarevel.expresscash.Model2.SystemServices.UserData;

import com.google.gson.annotations.SerializedName;

public class ModelUserData {
    @SerializedName("mob")
    private String mob;
    @SerializedName("namear")
    private String namear;
    @SerializedName("namen")
    private String namen;
    @SerializedName("email")
    private String email;
    @SerializedName("status")
    private String status;

    public String getMob() {
        return mob;
    }

    public String getNamear() {
        return namear;
    }

    public String getNamen() {
        return namen;
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Status is the one value that can change after parsing; setting it leaves the other fields as
     * parsed.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Includes mob and email in plain text, so logging this object writes them out.
        return "ModelUserData{" +
                "mob='" + mob + '\'' +
                ", namear='" + namear + '\'' +
                ", namen='" + namen + '\'' +
                ", email='" + email + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
