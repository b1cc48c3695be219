/*
 * Holds six numeric totals under the Report key of ModelDailyCredit, each a double read by Gson
 * and exposed through a getter only.
 */
package com.drarevel.expresscash.Model2.SystemServices.DailyCredit;

import com.google.gson.annotations.SerializedName;

public class Report {

    /**
     * Primitive doubles default to 0.0, so a total the JSON omits cannot be told apart from a real
     * zero. A JSON null for a primitive field also leaves 0.0.
     */
    @SerializedName("Consumer")
    private double consumer;

    @SerializedName("TheRedux")
    private double theRedux;

    @SerializedName("TransferFrom")
    private double transferFrom;

    @SerializedName("TransferTo")
    private double transferTo;

    @SerializedName("AddedBalance")
    private double addedBalance;

    @SerializedName("ProfitReturn")
    private double profitReturn;

    public double getConsumer() {
        return consumer;
    }

    public double getTheRedux() {
        return theRedux;
    }

    public double getTransferFrom() {
        return transferFrom;
    }

    public double getTransferTo() {
        return transferTo;
    }

    public double getAddedBalance() {
        return addedBalance;
    }

    public double getProfitReturn() {
        return profitReturn;
    }

    @Override
    public String toString() {
        // Formats each double with Java's default conversion, so 1500 appears as 1500.0 and values
        // of ten million or more switch to exponent form, e.g. 1.0E7.
        return
                "Report{" +
                        "consumer = '" + consumer + '\'' +
                        ",theRedux = '" + theRedux + '\'' +
                        ",transferFrom = '" + transferFrom + '\'' +
                        ",transferTo = '" + transferTo + '\'' +
                        ",addedBalance = '" + addedBalance + '\'' +
                        ",profitReturn = '" + profitReturn + '\'' +
                        "}";
    }
}
