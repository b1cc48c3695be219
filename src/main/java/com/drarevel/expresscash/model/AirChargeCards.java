package com.drarevel.expresscash.model;

import com.google.gson.annotations.SerializedName;

/**
 * Key/value pair of the donation-type spinner: the label shown and the service id sent.
 */
public class AirChargeCards {

    @SerializedName("Key")
    private String Key;

    @SerializedName("Value")
    private String Value;

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }
}
