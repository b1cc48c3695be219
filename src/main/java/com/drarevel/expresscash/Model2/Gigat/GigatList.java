/*
 * Models a reply carrying a list of packages. Gson fills Response and Message, and builds an
 * ArrayList of Packages elements from the JSON array under the key Packages.
 */
package com.drarevel.expresscash.Model2.Gigat;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GigatList
{
    @SerializedName("Response")
    private String Response;

    @SerializedName("Message")
    private String Message;

    /**
     * This is null rather than empty when the key is absent, so callers that iterate it need a
     * null check.
     */
    @SerializedName("Packages")
    private ArrayList<Packages> Packages;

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

    public ArrayList<Packages> getPackages ()
    {
        return Packages;
    }

    public void setPackages (ArrayList<Packages> Packages)
    {
        this.Packages = Packages;
    }

    @Override
    public String toString()
    {
        // The label printed for this field is "Package", not the JSON key name.
        return "ClassPojo [Response = "+Response+", Message = "+Message+", Package = "+Packages+"]";
    }
}
