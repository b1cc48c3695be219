package com.drarevel.expresscash.Model2.SystemServices.TransferCredit;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of Api.convertCredit: its status word.
 */
public class ModelConvertCredit {
    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
