/*
 * One row of the Report array in ModelReports, mixing strings, doubles and ints as Gson reads
 * them. It has getters only, and numeric fields default to zero when their key is missing.
 */
package com.drarevel.expresscash.Model2.SystemServices.ProcessesReports;

import com.google.gson.annotations.SerializedName;

public class ReportItem {

    @SerializedName("CancelInvoice")
    private String cancelInvoice;

    /**
     * Bound to the key spelled CustometPhone, so Gson fills it only if the JSON uses that exact
     * spelling.
     */
    @SerializedName("CustometPhone")
    private String custometPhone;

    @SerializedName("CardSerial")
    private String cardSerial;

    /**
     * Amount, commission, NetBefore and NetAfter are doubles, so sums such as 0.1 + 0.2 give
     * 0.30000000000000004; round them before showing or comparing them.
     */
    @SerializedName("Amount")
    private double amount;

    @SerializedName("Time")
    private String time;

    @SerializedName("InvoiceId")
    private String invoiceId;

    /**
     * ServiceId, ResellerCreditId and RecordId are ints, so a JSON number beyond the int range,
     * e.g. 3000000000, makes Gson throw a JsonSyntaxException instead of storing it.
     */
    @SerializedName("ServiceId")
    private int serviceId;

    @SerializedName("Gov")
    private String gov;

    @SerializedName("InvoiceType")
    private String invoiceType;

    @SerializedName("ChargeCode")
    private String chargeCode;

    @SerializedName("Type")
    private String type;

    @SerializedName("ServiceName")
    private String serviceName;

    @SerializedName("CardOperationNumber")
    private String cardOperationNumber;

    @SerializedName("NetAfter")
    private double netAfter;

    @SerializedName("ResellerCreditId")
    private int resellerCreditId;

    /**
     * Bound to lowercase commission while the other keys here are capitalized. The key text must
     * match the JSON exactly.
     */
    @SerializedName("commission")
    private double commission;

    @SerializedName("RecordId")
    private int recordId;

    @SerializedName("CustomerName")
    private String customerName;

    @SerializedName("NetBefore")
    private double netBefore;

    @SerializedName("Notes")
    private String notes;

    public String getCancelInvoice() {
        return cancelInvoice;
    }

    public String getCustometPhone() {
        return custometPhone;
    }

    public String getCardSerial() {
        return cardSerial;
    }

    public double getAmount() {
        return amount;
    }

    public String getTime() {
        return time;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public int getServiceId() {
        return serviceId;
    }

    public String getGov() {
        return gov;
    }

    public String getInvoiceType() {
        return invoiceType;
    }

    public String getChargeCode() {
        return chargeCode;
    }

    public String getType() {
        return type;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getCardOperationNumber() {
        return cardOperationNumber;
    }

    public double getNetAfter() {
        return netAfter;
    }

    public int getResellerCreditId() {
        return resellerCreditId;
    }

    public double getCommission() {
        return commission;
    }

    public int getRecordId() {
        return recordId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public double getNetBefore() {
        return netBefore;
    }

    public String getNotes() {
        return notes;
    }

}
