/*
 * Carries the login reply decoded by Gson: six string fields and one boolean, each bound to the
 * JSON key in its SerializedName annotation. Gson sets the private fields directly rather than
 * through the setters. The setters serve code that builds or edits an instance by hand.
 */
package com.drarevel.expresscash.Model2.Authorization;

import com.google.gson.annotations.SerializedName;

public class ModelLogin {
    @SerializedName("Status")
    private String Status;

    /**
     * This is a primitive boolean, so when the key is absent or its JSON value is null, Gson
     * leaves it false. Callers cannot tell a missing flag from a false one.
     */
    @SerializedName("IsDirectLogin")
    private boolean IsDirectLogin;

    @SerializedName("Name")
    private String Name;

    @SerializedName("SecretKey")
    private String SecretKey;

    @SerializedName("IpRecord")
    private String IpRecord;

    @SerializedName("Message")
    private String Message;

    @SerializedName("CenterId")
    private String CenterId;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    /**
     * The getter is named getIsDirectLogin rather than isDirectLogin. The name does not matter to
     * Gson, which binds through the field.
     */
    public boolean getIsDirectLogin() {
        return IsDirectLogin;
    }

    public void setIsDirectLogin(boolean IsDirectLogin) {
        this.IsDirectLogin = IsDirectLogin;
    }

    public String getSecretKey() {
        return SecretKey;
    }

    public void setSecretKey(String SecretKey) {
        this.SecretKey = SecretKey;
    }

    public String getIpRecord() {
        return IpRecord;
    }

    public void setIpRecord(String IpRecord) {
        this.IpRecord = IpRecord;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public String getCenterId() {
        return CenterId;
    }

    public void setCenterId(String CenterId) {
        this.CenterId = CenterId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    @Override
    public String toString() {
        // Lists every field, SecretKey included, under the label ClassPojo.
        return "ClassPojo [Status = " + Status + ", IsDirectLogin = " + IsDirectLogin + ", SecretKey = " + SecretKey + ", IpRecord = " + IpRecord + ", Message = " + Message + ", CenterId = " + CenterId + ", Name = " + Name + "]";
    }
}
