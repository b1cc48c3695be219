/*
 * Gson maps a JSON object whose "ServiceList" array holds entries into a list of ServiceList
 * objects, which callers read or replace through the getter and setter.
 */
package com.drarevel.expresscash.Model2.OnlinePaymentList;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OnlinePaymentModel
{
    /**
     * Gson leaves this null when the JSON has no "ServiceList" key, and an empty JSON array gives
     * an empty list.
     */
    @SerializedName("ServiceList")
    private ArrayList<ServiceList> ServiceList;

    public ArrayList<com.drarevel.expresscash.Model2.OnlinePaymentList.ServiceList> getServiceList ()
    {
        return ServiceList;
    }

    public void setServiceList (ArrayList<com.drarevel.expresscash.Model2.OnlinePaymentList.ServiceList> ServiceList)
    {
        this.ServiceList = ServiceList;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [ServiceList = "+ServiceList+"]";
    }
}
