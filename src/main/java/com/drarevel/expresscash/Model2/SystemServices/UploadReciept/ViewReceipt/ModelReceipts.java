/*
 * Gson-mapped receipt record holding name, agent id, order number, value and photo, all kept as
 * strings exactly as the JSON gives them; any numeric use of Value needs parsing by the caller.
 */
package com.drarevel.expresscash.Model2.SystemServices.UploadReciept.ViewReceipt;

import com.google.gson.annotations.SerializedName;

public class ModelReceipts {
    @SerializedName("Name")
    private String Name;
    @SerializedName("AgentId")
    private String AgentId;
    @SerializedName("OrderNo")
    private String OrderNo;
    /**
     * Held as a String, so a JSON number such as 150 arrives as "150", because Gson reads numbers
     * into String fields.
     */
    @SerializedName("Value")
    private String Value;
    /**
     * Kept as whatever string the server sends; no decoding or loading happens in this class.
     */
    @SerializedName("Photo")
    private String Photo;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getAgentId() {
        return AgentId;
    }

    public void setAgentId(String agentId) {
        AgentId = agentId;
    }

    public String getOrderNo() {
        return OrderNo;
    }

    public void setOrderNo(String orderNo) {
        OrderNo = orderNo;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    @Override
    public String toString() {
        // Quotes every field, so a null Photo prints as Photo='null' rather than being left out.
        return "ModelReceipts{" +
                "Name='" + Name + '\'' +
                ", AgentId='" + AgentId + '\'' +
                ", OrderNo='" + OrderNo + '\'' +
                ", Value='" + Value + '\'' +
                ", Photo='" + Photo + '\'' +
                '}';
    }
}
