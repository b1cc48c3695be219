/*
 * Models a service reply holding pricing and balance values plus a list of Data entries, each
 * bound by Gson to the JSON key named in its annotation. Gson turns each object in the Data array
 * into a Data instance. The getters return the list itself, so changes made through getData alter
 * this object. Absent keys leave the String fields and the list null.
 */
package com.drarevel.expresscash.Model2.BuyLines;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ModelLines {

    public ModelLines() {
    }

    @SerializedName("Response")
    private String Response;

    @SerializedName("ServiceCost")
    private String ServiceCost;

    @SerializedName("Message")
    private String Message;

    @SerializedName("Price")
    private String Price;

    /**
     * Amounts such as Price, Commission and WillBeDeducted are text; nothing here relates them to
     * each other or checks that they are numeric.
     */
    @SerializedName("WillBeDeducted")
    private String WillBeDeducted;

    @SerializedName("Commission")
    private String Commission;

    @SerializedName("Data")
    private ArrayList<Data> Data;

    /**
     * Bound to the key spelled exactly LasttCredit, so changing the annotation value would stop
     * this field from being filled.
     */
    @SerializedName("LasttCredit")
    private String LasttCredit;

    @SerializedName("EndUserPay")
    private String EndUserPay;

    /**
     * A primitive, so a reply without this key reads as false rather than null and cannot be told
     * apart from an explicit false.
     */
    @SerializedName("BalancePayable")
    private boolean BalancePayable;

    public String getResponse ()
    {
        return Response;
    }

    public void setResponse (String Response)
    {
        this.Response = Response;
    }

    public String getServiceCost() {
        return ServiceCost;
    }

    public void setServiceCost(String serviceCost) {
        ServiceCost = serviceCost;
    }

    public String getMessage ()
    {
        return Message;
    }

    public void setMessage (String Message)
    {
        this.Message = Message;
    }

    public String getPrice ()
    {
        return Price;
    }

    public void setPrice (String Price)
    {
        this.Price = Price;
    }

    public String getWillBeDeducted ()
    {
        return WillBeDeducted;
    }

    public void setWillBeDeducted (String WillBeDeducted)
    {
        this.WillBeDeducted = WillBeDeducted;
    }

    public String getCommission ()
    {
        return Commission;
    }

    public void setCommission (String Commission)
    {
        this.Commission = Commission;
    }

    /**
     * The fully qualified type still names the same Data class as the field's element type.
     */
    public ArrayList<com.drarevel.expresscash.Model2.BuyLines.Data> getData() {
        return Data;
    }

    public void setData(ArrayList<com.drarevel.expresscash.Model2.BuyLines.Data> Data) {
        this.Data = Data;
    }

    public String getLasttCredit() {
        return LasttCredit;
    }

    public void setLasttCredit(String lasttCredit) {
        LasttCredit = lasttCredit;
    }

    public String getEndUserPay() {
        return EndUserPay;
    }

    public void setEndUserPay(String endUserPay) {
        EndUserPay = endUserPay;
    }

    public boolean getBalancePayable() {
        return BalancePayable;
    }

    public void setBalancePayable(boolean balancePayable) {
        BalancePayable = balancePayable;
    }



    @Override
    public String toString() {
        // Data prints through the list's own toString, which shows each entry's ClassPojo text, or
        // prints null when the list is absent.
        return "ClassPojo [Response = "+Response+", ServiceCost = "+ServiceCost+", Message = "+Message+", Price = "+Price+", WillBeDeducted = "+WillBeDeducted+", Commission = "+Commission+", Data = "+ Data +", LasttCredit = "+LasttCredit+", EndUserPay = "+EndUserPay+", BalancePayable = "+BalancePayable+"]";
    }
}
