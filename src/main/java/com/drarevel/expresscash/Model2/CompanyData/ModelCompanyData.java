/*
 * Models the top-level company-data reply: a Response string, a Message string, and the
 * CommunicationData JSON array. Gson turns that array into an ArrayList of this package's
 * CommunicationData records.
 */
package com.drarevel.expresscash.Model2.CompanyData;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ModelCompanyData
{
    @SerializedName("Response")
    private String Response;

    @SerializedName("Message")
    private String Message;

    /**
     * This is null, not an empty list, when the key is missing from the JSON. An empty JSON array
     * gives an empty list.
     */
    @SerializedName("CommunicationData")
    private ArrayList<CommunicationData> CommunicationData;

    public String getResponse ()
    {
        return Response;
    }

    public void setResponse (String Response)
    {
        this.Response = Response;
    }

    public String getMessage ()
    {
        return Message;
    }

    public void setMessage (String Message)
    {
        this.Message = Message;
    }

    public ArrayList<CommunicationData> getCommunicationData ()
    {
        return CommunicationData;
    }

    public void setCommunicationData (ArrayList<CommunicationData> CommunicationData)
    {
        this.CommunicationData = CommunicationData;
    }

    @Override
    public String toString()
    {
        // ArrayList's toString prints each element's own toString inside brackets.
        return "ClassPojo [Response = "+Response+", Message = "+Message+", CommunicationData = "+CommunicationData+"]";
    }
}
