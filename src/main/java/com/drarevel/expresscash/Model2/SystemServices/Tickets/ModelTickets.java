package com.drarevel.expresscash.Model2.SystemServices.Tickets;

import com.google.gson.annotations.SerializedName;

/**
 * One ticket of the reply of Api.getTickets.
 */
public class ModelTickets {
    @SerializedName("Title")
    private String Title;
    @SerializedName("Des")
    private String Des;
    @SerializedName("Date")
    private String Date;
    @SerializedName("Status")
    private String Status;

    public String getTitle() {
        return Title;
    }

    public String getDes() {
        return Des;
    }

    public String getDate() {
        return Date;
    }

    public String getStatus() {
        return Status;
    }
}
