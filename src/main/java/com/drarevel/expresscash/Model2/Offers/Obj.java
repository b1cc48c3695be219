/*
 * Holds the nested Obj of the offers reply, with only SecretKey and AgentId as Strings. It shares
 * its simple name with the inquiry-cards Obj, so code that uses both needs a qualified name.
 */
package com.drarevel.expresscash.Model2.Offers;

import com.google.gson.annotations.SerializedName;

public class Obj
{
    @SerializedName("SecretKey")
    private String SecretKey;

    @SerializedName("AgentId")
    private String AgentId;

    public String getSecretKey ()
    {
        return SecretKey;
    }

    public void setSecretKey (String SecretKey)
    {
        this.SecretKey = SecretKey;
    }

    public String getAgentId ()
    {
        return AgentId;
    }

    public void setAgentId (String AgentId)
    {
        this.AgentId = AgentId;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [SecretKey = "+SecretKey+", AgentId = "+AgentId+"]";
    }
}
