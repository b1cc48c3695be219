package com.drarevel.expresscash.model;

import com.google.gson.annotations.SerializedName;

/**
 * A TE-Data package of the gigat enquiry. The JSON key of the value is lower-case.
 */
public class Packages {

    @SerializedName("Name")
    private String Name;

    @SerializedName("value")
    private String Value;

    public void setName(String name) {
        this.Name = name;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        this.Value = value;
    }
}
