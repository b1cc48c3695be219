/*
 * Holds the nested Obj object of an inquiry-card reply, mapping seven JSON keys onto String fields
 * for Gson. Every value, including the IDs and the request flag, stays a String, so any numeric or
 * boolean reading is left to the caller. Keys absent from the JSON leave their fields null.
 */
package com.drarevel.expresscash.Model2.ChargeCards.InquiryCards;

import com.google.gson.annotations.SerializedName;

public class Obj
{
    @SerializedName("SecretKey")
    private String SecretKey;

    /**
     * Unlike its neighbours, this key starts lower-case. Gson matches keys case-sensitively, so
     * customerPhone and Phone are two separate values.
     */
    @SerializedName("customerPhone")
    private String customerPhone;

    @SerializedName("Username")
    private String Username;

    @SerializedName("Phone")
    private String Phone;

    /**
     * Held as text, not a boolean, so callers must compare the string themselves.
     */
    @SerializedName("IsRequestFromSubSystem")
    private String IsRequestFromSubSystem;

    @SerializedName("AgentId")
    private String AgentId;

    @SerializedName("ServiceId")
    private String ServiceId;

    public String getSecretKey ()
    {
        return SecretKey;
    }

    public void setSecretKey (String SecretKey)
    {
        this.SecretKey = SecretKey;
    }

    public String getCustomerPhone ()
    {
        return customerPhone;
    }

    public void setCustomerPhone (String customerPhone)
    {
        this.customerPhone = customerPhone;
    }

    public String getUsername ()
    {
        return Username;
    }

    public void setUsername (String Username)
    {
        this.Username = Username;
    }

    public String getPhone ()
    {
        return Phone;
    }

    public void setPhone (String Phone)
    {
        this.Phone = Phone;
    }

    public String getIsRequestFromSubSystem ()
    {
        return IsRequestFromSubSystem;
    }

    public void setIsRequestFromSubSystem (String IsRequestFromSubSystem)
    {
        this.IsRequestFromSubSystem = IsRequestFromSubSystem;
    }

    public String getAgentId ()
    {
        return AgentId;
    }

    public void setAgentId (String AgentId)
    {
        this.AgentId = AgentId;
    }

    public String getServiceId ()
    {
        return ServiceId;
    }

    public void setServiceId (String ServiceId)
    {
        this.ServiceId = ServiceId;
    }

    @Override
    public String toString()
    {
        // Concatenates every field, with nulls printing as "null". InquiryCards.toString embeds
        // this output inside its own.
        return "ClassPojo [SecretKey = "+SecretKey+", customerPhone = "+customerPhone+", Username = "+Username+", Phone = "+Phone+", IsRequestFromSubSystem = "+IsRequestFromSubSystem+", AgentId = "+AgentId+", ServiceId = "+ServiceId+"]";
    }
}
