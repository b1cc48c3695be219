/*
 * Gson-mapped body carrying a "tooken" string and an "Id" string; the annotation maps the
 * lowercase field id to the capitalised key, so renaming the field does not change the JSON.
 */
package com.drarevel.expresscash.Model2.SystemServices.UploadReciept.UploadReceipt;

import com.google.gson.annotations.SerializedName;

public class ModelBanks {
    @SerializedName("tooken")
    private String tooken;
    @SerializedName("Id")
    private String id;

    public void setTooken(String tooken) {
        this.tooken = tooken;
    }

    public String getTooken() {
        return tooken;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        // Prints both values quoted, with nulls shown as 'null'.
        return
                "ModelBanks{" +
                        "tooken = '" + tooken + '\'' +
                        ",id = '" + id + '\'' +
                        "}";
    }
}
