/*
 * Object nested under the Obj key of ModelAgentsCredit, holding a SecretKey and an AgentId as
 * strings. The getters and setters read and write the fields directly, and toString prints both.
 */
package com.drarevel.expresscash.Model2.SystemServices.AgentsCredit;

import com.google.gson.annotations.SerializedName;

public class Obj {

    @SerializedName("SecretKey")
    private String SecretKey;

    @SerializedName("AgentId")
    private String AgentId;

    public String getSecretKey() {
        return SecretKey;
    }

    public void setSecretKey(String SecretKey) {
        this.SecretKey = SecretKey;
    }

    public String getAgentId() {
        return AgentId;
    }

    public void setAgentId(String AgentId) {
        this.AgentId = AgentId;
    }

    @Override
    public String toString() {
        return "ClassPojo [SecretKey = " + SecretKey + ", AgentId = " + AgentId + "]";
    }
}
