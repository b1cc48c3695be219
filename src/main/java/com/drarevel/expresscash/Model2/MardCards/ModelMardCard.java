/*
 * Wraps only the ServiceList JSON array. Unlike the other replies here, it has no Response or
 * Message field, so Gson ignores those keys if the payload sends them.
 */
package com.drarevel.expresscash.Model2.MardCards;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ModelMardCard
{
    @SerializedName("ServiceList")
    private ArrayList<ServiceList> ServiceList;

    public ArrayList<ServiceList> getServiceList ()
    {
        return ServiceList;
    }

    public void setServiceList (ArrayList<ServiceList> ServiceList)
    {
        this.ServiceList = ServiceList;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [ServiceList = "+ServiceList+"]";
    }
}
