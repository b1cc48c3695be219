/*
 * One Key/Value pair of a ChargeCard reply's card list; Gson sets both Strings from the keys named
 * in the annotations and leaves any missing one null.
 */
package com.drarevel.expresscash.Model2.ChargeCards.CardsList;

import com.google.gson.annotations.SerializedName;

public class CardList {



    @SerializedName("Value")
    private String Value;

    @SerializedName("Key")
    private String Key;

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
        return "ClassPojo [Value = "+Value+", Key = "+Key+"]";
    }
}
