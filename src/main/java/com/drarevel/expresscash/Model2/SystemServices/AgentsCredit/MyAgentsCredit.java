/*
 * One element of the MyAgentsCredit array in ModelAgentsCredit, carrying a center name, a center
 * number and a creadit value, all kept as strings exactly as Gson reads them from the JSON.
 */
package com.drarevel.expresscash.Model2.SystemServices.AgentsCredit;

import com.google.gson.annotations.SerializedName;

public class MyAgentsCredit {

    @SerializedName("CenterName")
    private String CenterName;

    @SerializedName("CenterNumber")
    private String CenterNumber;

    /**
     * Bound to the JSON key spelled creadit, so changing the annotation text stops Gson from
     * filling this field.
     */
    @SerializedName("creadit")
    private String creadit;

    public String getCenterName() {
        return CenterName;
    }

    public void setCenterName(String CenterName) {
        this.CenterName = CenterName;
    }

    public String getCenterNumber() {
        return CenterNumber;
    }

    public void setCenterNumber(String CenterNumber) {
        this.CenterNumber = CenterNumber;
    }

    public String getCreadit() {
        return creadit;
    }

    public void setCreadit(String creadit) {
        this.creadit = creadit;
    }

    @Override
    public String toString() {
        return "ClassPojo [CenterName = " + CenterName + ", CenterNumber = " + CenterNumber + ", creadit = " + creadit + "]";
    }
}
