/*
 * Holds one amount summary nested inside each Packages entry of the bill enquiry reply: two amount
 * strings and a result string, all filled by Gson from the keys in their annotations. It
 * implements Serializable so that the enclosing ModelEnquiryWe graph can be serialized as a whole.
 */
package com.drarevel.expresscash.Model2.BillEnquiryWe;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Cota implements Serializable {
    /**
     * Amounts stay as text exactly as received. Any arithmetic needs the caller to parse them and
     * handle null or non-numeric values.
     */
    @SerializedName("TotalInitialAmount")
    private String TotalInitialAmount;

    @SerializedName("TotalUnusedAmount")
    private String TotalUnusedAmount;

    @SerializedName("Result")
    private String Result;

    public String getTotalInitialAmount() {
        return TotalInitialAmount;
    }

    public void setTotalInitialAmount(String TotalInitialAmount) {
        this.TotalInitialAmount = TotalInitialAmount;
    }

    public String getTotalUnusedAmount() {
        return TotalUnusedAmount;
    }

    public void setTotalUnusedAmount(String TotalUnusedAmount) {
        this.TotalUnusedAmount = TotalUnusedAmount;
    }

    public String getResult() {
        return Result;
    }

    public void setResult(String Result) {
        this.Result = Result;
    }

    @Override
    public String toString() {
        return "ClassPojo [TotalInitialAmount = " + TotalInitialAmount + ", TotalUnusedAmount = " + TotalUnusedAmount + ", Result = " + Result + "]";
    }
}
