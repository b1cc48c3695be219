/*
 * Holds the two strings of the nested Obj object in a product reply, SecretKey and AgentId. Gson
 * fills them from those exact JSON keys.
 */
package com.drarevel.expresscash.Model2.Products;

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
        // Includes both values verbatim. ModelProducts.toString embeds this output in its own
        // text.
        return "ClassPojo [SecretKey = "+SecretKey+", AgentId = "+AgentId+"]";
    }
}
