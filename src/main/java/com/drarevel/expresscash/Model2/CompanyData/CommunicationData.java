/*
 * Describes one company contact record inside a company-data reply, with seven String fields that
 * Gson fills from the JSON keys named in their annotations. ModelCompanyData holds a list of
 * these, one per array element. The class does no validation or conversion, so every value, the
 * version and Id included, is kept as raw text and is null when its key is absent.
 */
package com.drarevel.expresscash.Model2.CompanyData;

import com.google.gson.annotations.SerializedName;

public class CommunicationData
{
    @SerializedName("CompanyName")
    private String CompanyName;

    /**
     * The key is spelled AndrowidVersion, and this string must stay exactly as the server sends
     * it, whatever the Java field is called.
     */
    @SerializedName("AndrowidVersion")
    private String AndrowidVersion;

    /**
     * Stored as plain text. This class does not parse it as a URL.
     */
    @SerializedName("GooglePlayUrl")
    private String GooglePlayUrl;

    @SerializedName("CustomerServiceNumber")
    private String CustomerServiceNumber;

    @SerializedName("Attention")
    private String Attention;

    /**
     * Id is text, so comparing two records by Id needs String.equals, not ==.
     */
    @SerializedName("Id")
    private String Id;

    @SerializedName("TextBelow")
    private String TextBelow;

    public String getCompanyName ()
    {
        return CompanyName;
    }

    public void setCompanyName (String CompanyName)
    {
        this.CompanyName = CompanyName;
    }

    public String getAndrowidVersion ()
    {
        return AndrowidVersion;
    }

    public void setAndrowidVersion (String AndrowidVersion)
    {
        this.AndrowidVersion = AndrowidVersion;
    }

    public String getGooglePlayUrl ()
    {
        return GooglePlayUrl;
    }

    public void setGooglePlayUrl (String GooglePlayUrl)
    {
        this.GooglePlayUrl = GooglePlayUrl;
    }

    public String getCustomerServiceNumber ()
    {
        return CustomerServiceNumber;
    }

    public void setCustomerServiceNumber (String CustomerServiceNumber)
    {
        this.CustomerServiceNumber = CustomerServiceNumber;
    }

    public String getAttention ()
    {
        return Attention;
    }

    public void setAttention (String Attention)
    {
        this.Attention = Attention;
    }

    public String getId ()
    {
        return Id;
    }

    public void setId (String Id)
    {
        this.Id = Id;
    }

    public String getTextBelow ()
    {
        return TextBelow;
    }

    public void setTextBelow (String TextBelow)
    {
        this.TextBelow = TextBelow;
    }

    @Override
    public String toString()
    {
        // Concatenates the fields, with nulls appearing as "null".
        return "ClassPojo [CompanyName = "+CompanyName+", AndrowidVersion = "+AndrowidVersion+", GooglePlayUrl = "+GooglePlayUrl+", CustomerServiceNumber = "+CustomerServiceNumber+", Attention = "+Attention+", Id = "+Id+", TextBelow = "+TextBelow+"]";
    }
}
