package com.drarevel.expresscash.model;

import com.google.gson.annotations.SerializedName;

/**
 * One operation of the agent's report. adapter_newReports shows it and hands back
 * ResellerCreditId and Notes for a reprint.
 */
public class New_Report {

    @SerializedName("Type")
    private String Type;

    @SerializedName("Amount")
    private String Amount;

    @SerializedName("commission")
    private String Commission;

    @SerializedName("NetBefore")
    private String NetBefore;

    @SerializedName("NetAfter")
    private String NetAfter;

    @SerializedName("Time")
    private String Time;

    @SerializedName("Notes")
    private String Notes;

    @SerializedName("ResellerCreditId")
    private String ResellerCreditId;

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        this.Type = type;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        this.Amount = amount;
    }

    public String getCommission() {
        return Commission;
    }

    public void setCommission(String commission) {
        this.Commission = commission;
    }

    public String getNetBefore() {
        return NetBefore;
    }

    public void setNetBefore(String netBefore) {
        this.NetBefore = netBefore;
    }

    public String getNetAfter() {
        return NetAfter;
    }

    public void setNetAfter(String netAfter) {
        this.NetAfter = netAfter;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        this.Time = time;
    }

    public String getNotes() {
        return Notes;
    }

    public void setNotes(String notes) {
        this.Notes = notes;
    }

    public String getResellerCreditId() {
        return ResellerCreditId;
    }

    public void setResellerCreditId(String resellerCreditId) {
        this.ResellerCreditId = resellerCreditId;
    }
}
