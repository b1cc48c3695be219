/*
 * Gson target with two string fields, status and cridet1, each bound to a lowercase JSON key of
 * the same spelling. The setters let the object be filled by hand as well as by Gson, and toString
 * prints cridet1 before status.
 */
package com.drarevel.expresscash.Model2.SystemServices;

import com.google.gson.annotations.SerializedName;

public class ModelCredit {

    @SerializedName("status")
    private String status;

    @SerializedName("cridet1")
    private String cridet1;

    public String getCridet1() {
        return cridet1;
    }

    public void setCridet1(String cridet1) {
        this.cridet1 = cridet1;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return
                "ModelCredit{" +
                        "cridet1='" + cridet1 + '\'' +
                        ", status='" + status + '\'' +
                        "}";
    }
}
