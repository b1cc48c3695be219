package com.drarevel.expresscash.Model2.SystemServices.UploadReciept.UploadReceipt;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of Api.uploadReceipt: its status word.
 */
public class ModelUploadReciept {
    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
