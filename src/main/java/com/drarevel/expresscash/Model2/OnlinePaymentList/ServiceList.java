/*
 * Holds one entry of a service list as three strings, Amount, Value and Key. Gson fills them from
 * the exact JSON keys in the annotations, and toString prints all three.
 */
package com.drarevel.expresscash.Model2.OnlinePaymentList;

import com.google.gson.annotations.SerializedName;

public class ServiceList
{
    /**
     * Amount is kept as text, so callers must parse it before any arithmetic. A missing key leaves
     * it null.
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
