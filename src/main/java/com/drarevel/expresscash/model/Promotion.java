package com.drarevel.expresscash.model;

import com.google.gson.annotations.SerializedName;

/**
 * One ADSL promotion: Key is its label, Value is sent as PromotionValue.
 */
public class Promotion {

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
