/*
 * Gson-mapped bank entry holding a "BankName" string and a numeric "ID".
 */
package com.drarevel.expresscash.Model2.SystemServices.UploadReciept.UploadReceipt;

import com.google.gson.annotations.SerializedName;

public class ModelBankName {
    @SerializedName("BankName")
    private String BankName;
    /**
     * A primitive int, so a missing or null "ID" in the JSON leaves it at 0 rather than null.
     */
    @SerializedName("ID")
    private int ID;

    public String getBankName() {
        return BankName;
    }

    public void setBankName(String bankName) {
        BankName = bankName;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }
}
