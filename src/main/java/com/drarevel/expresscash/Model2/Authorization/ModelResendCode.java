/*
 * Read-only holder for the resend-code reply. Gson fills the four private string fields from the
 * matching JSON keys, and callers read them back through the getters.
 */
package com.drarevel.expresscash.Model2.Authorization;

import com.google.gson.annotations.SerializedName;

public class ModelResendCode {
    @SerializedName("Status")
    private String Status;

    @SerializedName("Message")
    private String Message;

    @SerializedName("CenterId")
    private String CenterId;

    @SerializedName("IpRecord")
    private String IpRecord;

    public String getStatus() {
        return Status;
    }

    public String getMessage() {
        return Message;
    }

    public String getCenterId() {
        return CenterId;
    }

    public String getIpRecord() {
        return IpRecord;
    }

    @Override
    public String toString() {
        // Includes all four fields, and any field absent from the JSON prints as null.
        return "ModelResendCode{" +
                "Status='" + Status + '\'' +
                ", Message='" + Message + '\'' +
                ", CenterId='" + CenterId + '\'' +
                ", IpRecord='" + IpRecord + '\'' +
                '}';
    }
}
