/*
 * Holds one Key/Value entry of ModelMardCard's list, along with an Amount. All three are Strings
 * bound to the Amount, Value and Key JSON keys.
 */
package com.drarevel.expresscash.Model2.MardCards;

import com.google.gson.annotations.SerializedName;

public class ServiceList
{
    /**
     * Amount is text, so it must be parsed before any arithmetic, and parsing a non-numeric value
     * throws NumberFormatException.
     */
    @SerializedName("Amount")
    private String Amount;

    @SerializedName("Value")
    private String Value;

    @SerializedName("Key")
    private String Key;

    public String getAmount ()
    {
        return Amount;
    }

    public void setAmount (String Amount)
    {
        this.Amount = Amount;
    }

    public String getValue ()
    {
        return Value;
    }

    public void setValue (String Value)
    {
        this.Value = Value;
    }

    public String getKey ()
    {
        return Key;
    }

    public void setKey (String Key)
    {
        this.Key = Key;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [Amount = "+Amount+", Value = "+Value+", Key = "+Key+"]";
    }
}
