/*
 * Holds one entry of a general-services reply: a service name and its ID. Both are Strings that
 * Gson binds to the ServiceName and ServiceId keys.
 */
package com.drarevel.expresscash.Model2.GeneralServices;

import com.google.gson.annotations.SerializedName;

/**
 * This class shares its simple name with java.util.List, so code that needs both must qualify one
 * of them.
 */
public class List
{
    @SerializedName("ServiceName")
    private String ServiceName;

    @SerializedName("ServiceId")
    private String ServiceId;

    public String getServiceName ()
    {
        return ServiceName;
    }

    public void setServiceName (String ServiceName)
    {
        this.ServiceName = ServiceName;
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
        return "ClassPojo [ServiceName = "+ServiceName+", ServiceId = "+ServiceId+"]";
    }
}
