package com.drarevel.expresscash.model;

import com.google.gson.annotations.SerializedName;

/**
 * One retrieved (returned) operation of the agent.
 */
public class ReturnedReport {

    @SerializedName("ActionDate")
    private String ActionDate;

    @SerializedName("Amount")
    private String Amount;

    @SerializedName("Commission")
    private String Commission;

    @SerializedName("CustomerName")
    private String CustomerName;

    @SerializedName("Note")
    private String Note;

    @SerializedName("Status")
    private String Status;

    public String getActionDate() {
        return ActionDate;
    }

    public void setActionDate(String actionDate) {
        this.ActionDate = actionDate;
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

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String customerName) {
        this.CustomerName = customerName;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        this.Note = note;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        this.Status = status;
    }
}
