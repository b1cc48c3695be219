/*
 * One entry of the Data list in a ModelLines reply, holding a number, an id and a company type as
 * Strings bound by Gson from the annotated keys.
 */
package com.drarevel.expresscash.Model2.BuyLines;

import com.google.gson.annotations.SerializedName;

public class Data {

    /**
     * Gives Gson an explicit no-argument constructor for creating entries; fields stay null until
     * a key or setter fills them.
     */
    public Data() {
    }

    @SerializedName("Number")
    private String Number;

    @SerializedName("Id")
    private String Id;


    @SerializedName("CompanyType")
    private String CompanyType;

    public String getNumber ()
    {
        return Number;
    }

    public void setNumber (String Number)
    {
        this.Number = Number;
    }

    public String getId ()
    {
        return Id;
    }

    public void setId (String Id)
    {
        this.Id = Id;
    }

    public String getCompanyType ()
    {
        return CompanyType;
    }

    public void setCompanyType (String CompanyType)
    {
        this.CompanyType = CompanyType;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [Number = "+Number+", Id = "+Id+", CompanyType = "+CompanyType+"]";
    }
}
