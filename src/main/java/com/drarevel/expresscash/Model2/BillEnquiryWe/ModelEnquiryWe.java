/*
 * Holds the full bill enquiry reply decoded by Gson: mostly strings, one boolean, a list of offer
 * strings, a list of Packages entries each carrying its own Cota, and one nested Obj. Each nested
 * type implements Serializable like this class, and so does ArrayList, so the whole object graph
 * can pass through Java serialization. Gson writes the private fields straight from the annotated
 * JSON keys. The setters are for code that builds or edits a reply by hand.
 */
package com.drarevel.expresscash.Model2.BillEnquiryWe;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ModelEnquiryWe implements Serializable {
    @SerializedName("Response")
    private String Response;

    @SerializedName("Message")
    private String Message;

    /**
     * Money values such as ServiceCost, Commission, PrePayment and EndUserPay stay strings as
     * received. Parse them before comparing or summing, and expect null when a key is absent.
     */
    @SerializedName("ServiceCost")
    private String ServiceCost;

    @SerializedName("InvoiceIsPending")
    private String InvoiceIsPending;

    @SerializedName("Commission")
    private String Commission;

    @SerializedName("NewServiceId")
    private String NewServiceId;

    @SerializedName("From")
    private String From;

    /**
     * The field and the key are both spelled LasttCredit. Renaming the field is harmless only
     * while the SerializedName value keeps this exact spelling.
     */
    @SerializedName("LasttCredit")
    private String LasttCredit;

    @SerializedName("Status")
    private String Status;

    /**
     * This is null, not an empty list, when the reply has no Offers key, so code that iterates it
     * must check first.
     */
    @SerializedName("Offers")
    private ArrayList<String> Offers;

    @SerializedName("NoteTheDateOfPayment")
    private String NoteTheDateOfPayment;

    @SerializedName("WillBeDeducted")
    private String WillBeDeducted;

    /**
     * The field shares its name with the Packages type. Java keeps type and variable names apart,
     * so the declaration compiles, but inside this class the bare name Packages in an expression
     * refers to the field.
     */
    @SerializedName("Packages")
    private ArrayList<Packages> Packages;

    /**
     * As with Packages, Obj is both the type and the field name, and in expressions within this
     * class it refers to the field.
     */
    @SerializedName("Obj")
    private Obj Obj;

    @SerializedName("CustomerName")
    private String CustomerName;

    @SerializedName("AmountInServiceProvider")
    private String AmountInServiceProvider;

    @SerializedName("To")
    private String To;

    @SerializedName("PrePayment")
    private String PrePayment;

    @SerializedName("EndUserPay")
    private String EndUserPay;

    /**
     * This is primitive, so a missing or null BalancePayable key leaves it false.
     */
    @SerializedName("BalancePayable")
    private boolean BalancePayable;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public String getInvoiceIsPending() {
        return InvoiceIsPending;
    }

    public void setInvoiceIsPending(String InvoiceIsPending) {
        this.InvoiceIsPending = InvoiceIsPending;
    }

    public String getCommission() {
        return Commission;
    }

    public void setCommission(String Commission) {
        this.Commission = Commission;
    }

    public String getLasttCredit() {
        return LasttCredit;
    }

    public void setLasttCredit(String LasttCredit) {
        this.LasttCredit = LasttCredit;
    }

    public ArrayList<String> getOffers() {
        // Returns the stored list itself, so changes a caller makes to it show up in this object.
        return Offers;
    }

    public void setOffers(ArrayList<String> Offers) {
        this.Offers = Offers;
    }

    public String getFrom() {
        return From;
    }

    public void setFrom(String From) {
        this.From = From;
    }

    public String getNewServiceId() {
        return NewServiceId;
    }

    public void setNewServiceId(String NewServiceId) {
        this.NewServiceId = NewServiceId;
    }

    public String getResponse() {
        return Response;
    }

    public void setResponse(String Response) {
        this.Response = Response;
    }

    public String getNoteTheDateOfPayment() {
        return NoteTheDateOfPayment;
    }

    public void setNoteTheDateOfPayment(String NoteTheDateOfPayment) {
        this.NoteTheDateOfPayment = NoteTheDateOfPayment;
    }

    public String getServiceCost() {
        return ServiceCost;
    }

    public void setServiceCost(String ServiceCost) {
        this.ServiceCost = ServiceCost;
    }

    public String getWillBeDeducted() {
        return WillBeDeducted;
    }

    public void setWillBeDeducted(String WillBeDeducted) {
        this.WillBeDeducted = WillBeDeducted;
    }

    public ArrayList<Packages> getPackages() {
        return Packages;
    }

    /**
     * The parameter is named Package, and the list reference is stored as given, without a copy.
     */
    public void setPackages(ArrayList<Packages> Package) {
        this.Packages = Package;
    }

    public Obj getObj() {
        return Obj;
    }

    public void setObj(Obj Obj) {
        this.Obj = Obj;
    }

    public String getAmountInServiceProvider() {
        return AmountInServiceProvider;
    }

    public void setAmountInServiceProvider(String AmountInServiceProvider) {
        this.AmountInServiceProvider = AmountInServiceProvider;
    }

    public String getCustomerName() {
        return CustomerName;
    }

    public void setCustomerName(String CustomerName) {
        this.CustomerName = CustomerName;
    }

    public String getTo() {
        return To;
    }

    public void setTo(String To) {
        this.To = To;
    }

    public String getPrePayment() {
        return PrePayment;
    }

    public void setPrePayment(String PrePayment) {
        this.PrePayment = PrePayment;
    }

    public String getEndUserPay() {
        return EndUserPay;
    }

    public void setEndUserPay(String EndUserPay) {
        this.EndUserPay = EndUserPay;
    }

    public boolean getBalancePayable() {
        return BalancePayable;
    }

    public void setBalancePayable(boolean BalancePayable) {
        this.BalancePayable = BalancePayable;
    }

    @Override
    public String toString() {
        // Lists the packages under the label Package, printing them through ArrayList's toString.
        // Each Packages entry, its Cota and the Obj therefore appear in their own ClassPojo form,
        // or as null where absent.
        return "ClassPojo [Status = " + Status + ", Message = " + Message + ", InvoiceIsPending = " + InvoiceIsPending + ", Commission = " + Commission + ", LasttCredit = " + LasttCredit + ", Offers = " + Offers + ", From = " + From + ", NewServiceId = " + NewServiceId + ", Response = " + Response + ", NoteTheDateOfPayment = " + NoteTheDateOfPayment + ", ServiceCost = " + ServiceCost + ", WillBeDeducted = " + WillBeDeducted + ", Package = " + Packages + ", Obj = " + Obj + ", AmountInServiceProvider = " + AmountInServiceProvider + ", CustomerName = " + CustomerName + ", To = " + To + ", PrePayment = " + PrePayment + ", EndUserPay = " + EndUserPay + ", BalancePayable = " + BalancePayable + "]";
    }
}
