/*
 * Plain key and value string pair with no annotations. Both fields stay null until setKey or
 * setValue is called.
 */
package com.drarevel.expresscash.Model2;

public class OnlinePayModel {
    private String Key;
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
