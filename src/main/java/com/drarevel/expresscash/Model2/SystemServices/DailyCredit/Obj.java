/*
 * Holds the fields Gson reads from the obj key of ModelDailyCredit, with From and To kept as raw
 * strings and AgentId as an int.
 */
package com.drarevel.expresscash.Model2.SystemServices.DailyCredit;

import com.google.gson.annotations.SerializedName;

public class Obj {

    @SerializedName("SecretKey")
    private String secretKey;

    @SerializedName("From")
    private String from;

    @SerializedName("To")
    private String to;

    /**
     * Declared int, so an absent AgentId reads as 0 rather than null. toString prints it inside
     * quotes like the string fields.
     */
    @SerializedName("AgentId")
    private int agentId;

    public String getSecretKey() {
        return secretKey;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public int getAgentId() {
        return agentId;
    }

    @Override
    public String toString() {
        return
                "Obj{" +
                        "secretKey = '" + secretKey + '\'' +
                        ",from = '" + from + '\'' +
                        ",to = '" + to + '\'' +
                        ",agentId = '" + agentId + '\'' +
                        "}";
    }
}
