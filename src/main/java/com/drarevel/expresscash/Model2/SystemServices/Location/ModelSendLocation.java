package com.drarevel.expresscash.Model2.SystemServices.Location;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of Api.sendMyLocation: its status word.
 */
public class ModelSendLocation {
    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
