/*
 * Holds the nested Obj record of the bill enquiry reply: seven string fields that Gson fills from
 * the annotated keys, each with a getter and setter. It implements Serializable so it can travel
 * inside a serialized ModelEnquiryWe.
 */
package com.drarevel.expresscash.Model2.BillEnquiryWe;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Obj implements Serializable {

    @SerializedName("SecretKey")
    private String SecretKey;

    /**
     * This is the only key here that starts in lower case. Gson matches keys by exact spelling, so
     * a reply that sends CustomerPhone leaves this field null.
     */
    @SerializedName("customerPhone")
    private String customerPhone;

    @SerializedName("Username")
    private String Username;

    @SerializedName("Phone")
    private String Phone;

    /**
     * This is held as a string, not a boolean, so compare its text and allow for null.
     */
    @SerializedName("IsRequestFromSubSystem")
    private String IsRequestFromSubSystem;

    @SerializedName("AgentId")
    private String AgentId;

    @SerializedName("ServiceId")
    private String ServiceId;

    public String getSecretKey() {
        return SecretKey;
    }

    public void setSecretKey(String SecretKey) {
        this.SecretKey = SecretKey;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String Username) {
        this.Username = Username;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public String getIsRequestFromSubSystem() {
        return IsRequestFromSubSystem;
    }

    public void setIsRequestFromSubSystem(String IsRequestFromSubSystem) {
        this.IsRequestFromSubSystem = IsRequestFromSubSystem;
    }

    public String getAgentId() {
        return AgentId;
    }

    public void setAgentId(String AgentId) {
        this.AgentId = AgentId;
    }

    public String getServiceId() {
        return ServiceId;
    }

    public void setServiceId(String ServiceId) {
        this.ServiceId = ServiceId;
    }

    @Override
    public String toString() {
        // Prints every field, SecretKey included, in the same ClassPojo format that ModelEnquiryWe
        // shows when it prints this object.
        return "ClassPojo [SecretKey = " + SecretKey + ", customerPhone = " + customerPhone + ", Username = " + Username + ", Phone = " + Phone + ", IsRequestFromSubSystem = " + IsRequestFromSubSystem + ", AgentId = " + AgentId + ", ServiceId = " + ServiceId + "]";
    }
}
