/*
 * Gson-mapped holder for an agent's full name and id, filled from the "FullName" and "Id" JSON
 * keys; either field stays null when its key is absent.
 */
package com.drarevel.expresscash.Model2.SystemServices.TransferCredit.AgentName;

import com.google.gson.annotations.SerializedName;

public class AgentData {
    @SerializedName("FullName")
    private String FullName;
    @SerializedName("Id")
    private String Id;

    public String getFullName() {
        return FullName;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    @Override
    public String toString() {
        // Null fields print as the text null, so a missing name shows as FullName='null'.
        return "AgentData{" +
                "FullName='" + FullName + '\'' +
                ", Id='" + Id + '\'' +
                '}';
    }
}
