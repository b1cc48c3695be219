/*
 * Holds one entry of a day report: Notes, Amount, Time, RecordId, Type and Net, all strings keyed
 * by their annotated JSON names. Report_Day carries an array of these entries.
 */
package com.drarevel.expresscash.Model2.ReportDay;

import com.google.gson.annotations.SerializedName;

public class Report
{
    @SerializedName("Notes")
    private String Notes;

    /**
     * Amount and Net are both text, so any comparison or sum needs parsing first. Gson also
     * accepts a JSON number here and stores its text form.
     */
    @SerializedName("Amount")
    private String Amount;

    /**
     * Time is kept exactly as the server sends it. No date parsing happens here.
     */
    @SerializedName("Time")
    private String Time;

    @SerializedName("RecordId")
    private String RecordId;

    @SerializedName("Type")
    private String Type;

    @SerializedName("Net")
    private String Net;

    public String getNotes ()
    {
        return Notes;
    }

    public void setNotes (String Notes)
    {
        this.Notes = Notes;
    }

    public String getAmount ()
    {
        return Amount;
    }

    public void setAmount (String Amount)
    {
        this.Amount = Amount;
    }

    public String getTime ()
    {
        return Time;
    }

    public void setTime (String Time)
    {
        this.Time = Time;
    }

    public String getRecordId ()
    {
        return RecordId;
    }

    public void setRecordId (String RecordId)
    {
        this.RecordId = RecordId;
    }

    public String getType ()
    {
        return Type;
    }

    public void setType (String Type)
    {
        this.Type = Type;
    }

    public String getNet ()
    {
        return Net;
    }

    public void setNet (String Net)
    {
        this.Net = Net;
    }

    @Override
    public String toString()
    {
        // Each null field appears as null in the resulting text.
        return "ClassPojo [Notes = "+Notes+", Amount = "+Amount+", Time = "+Time+", RecordId = "+RecordId+", Type = "+Type+", Net = "+Net+"]";
    }
}
