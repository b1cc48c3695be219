/*
 * Holds the reply to a code-confirmation call as Gson decodes it. It has five string fields, each
 * matched to the JSON key named in its SerializedName annotation. Callers can read them but not
 * change them, since the class has getters and no setters.
 */
package com.drarevel.expresscash.Model2.Authorization;

import com.google.gson.annotations.SerializedName;

public class ModelConfirmCode {
    /**
     * Gson writes these private fields directly by reflection, and any key missing from the JSON
     * leaves its field null.
     */
    @SerializedName("Status")
    private String Status;

    @SerializedName("CenterId")
    private String CenterId;

    @SerializedName("SecretKey")
    private String SecretKey;

    @SerializedName("Name")
    private String Name;

    @SerializedName("Message")
    private String Message;

    public String getStatus() {
        return Status;
    }

    public String getCenterId() {
        return CenterId;
    }

    public String getSecretKey() {
        return SecretKey;
    }

    public String getName() {
        return Name;
    }

    public String getMessage() {
        return Message;
    }

    @Override
    public String toString() {
        // Prints all five fields, so the text includes the SecretKey value.
        return "ModelConfirmCode{" +
                "Status='" + Status + '\'' +
                ", Message='" + Message + '\'' +
                ", CenterId='" + CenterId + '\'' +
                ", SecretKey='" + SecretKey + '\'' +
                ", Name='" + Name + '\'' +
                '}';
    }
}
