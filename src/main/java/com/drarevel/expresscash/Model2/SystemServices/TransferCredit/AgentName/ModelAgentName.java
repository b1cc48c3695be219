/*
 * Gson-mapped reply that pairs a "Response" string with a nested AgentData object, which Gson
 * builds from the "AgentData" JSON object; the nested field stays null when that key is missing.
 */
package com.drarevel.expresscash.Model2.SystemServices.TransferCredit.AgentName;

import com.google.gson.annotations.SerializedName;

public class ModelAgentName {
    @SerializedName("Response")
    private String Response;
    @SerializedName("AgentData")
    private AgentData agentData;

    public String getResponse() {
        return Response;
    }

    public void setResponse(String response) {
        Response = response;
    }

    public AgentData getAgentData() {
        return agentData;
    }

    public void setAgentData(AgentData agentData) {
        this.agentData = agentData;
    }

    @Override
    public String toString() {
        // Embeds AgentData's own toString, so the nested fields print inside this string, and a
        // missing agent prints as agentData=null.
        return "ModelAgentName{" +
                "Response='" + Response + '\'' +
                ", agentData=" + agentData +
                '}';
    }
}
