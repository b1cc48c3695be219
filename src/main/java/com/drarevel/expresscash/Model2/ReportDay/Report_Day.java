/*
 * Maps a day-report reply: the user's FullName and Username, a Response status, a Message and an
 * array of Report entries. Gson fills all of them from their annotated keys.
 */
package com.drarevel.expresscash.Model2.ReportDay;

import com.google.gson.annotations.SerializedName;

public class Report_Day
{
    @SerializedName("FullName")
    private String FullName;

    @SerializedName("Message")
    private String Message;

    @SerializedName("Username")
    private String Username;

    /**
     * This is a plain array rather than a list. A missing key leaves it null, and an empty JSON
     * array gives a zero-length array.
     */
    @SerializedName("Report")
    private Report[] Report;

    @SerializedName("Response")
    private String Response;

    public String getFullName ()
    {
        return FullName;
    }

    public void setFullName (String FullName)
    {
        this.FullName = FullName;
    }

    public String getUsername ()
    {
        return Username;
    }

    public void setUsername (String Username)
    {
        this.Username = Username;
    }

    /**
     * Returns the stored array itself, so any change a caller makes to its elements shows in this
     * object.
     */
    public Report[] getReport ()
    {
        return Report;
    }

    public void setReport (Report[] Report)
    {
        this.Report = Report;
    }

    public String getResponse ()
    {
        return Response;
    }

    public void setResponse (String Response)
    {
        this.Response = Response;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [FullName = "+FullName+", Username = "+Username+", Report = "+Report+", Response = "+Response+"]";
    }
}
