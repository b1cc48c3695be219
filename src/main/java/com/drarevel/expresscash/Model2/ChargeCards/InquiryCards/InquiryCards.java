/*
 * Holds the reply to a card-charge inquiry as Gson maps it from JSON, with each field bound to the
 * exact key in its @SerializedName, so a key spelled differently in the payload leaves that field
 * null. Money amounts are boxed Doubles, while flags, balances and IDs stay Strings. A nested Obj
 * from this same package carries the agent, user, phone and service fields. Gson fills the fields
 * directly by reflection, so the setters matter only to code that builds or edits an instance by
 * hand.
 */
package com.drarevel.expresscash.Model2.ChargeCards.InquiryCards;

import com.google.gson.annotations.SerializedName;

public class InquiryCards
{
    /**
     * Response and Message are Strings, so any success check has to compare their text rather than
     * a number.
     */
    @SerializedName("Response")
    private String Response;

    /**
     * This is a boxed Double, so a missing or JSON null ServiceCost reads back as null, and
     * unboxing it into a double throws NullPointerException.
     */
    @SerializedName("ServiceCost")
    private Double ServiceCost;

    @SerializedName("Message")
    private String Message;

    @SerializedName("WillBeDeducted")
    private String WillBeDeducted;

    /**
     * The field and its type share the name Obj. Java keeps type names and variable names apart,
     * so this declaration resolves to the Obj class in this package.
     */
    @SerializedName("Obj")
    private Obj Obj;

    @SerializedName("InvoiceIsPending")
    private String InvoiceIsPending;

    @SerializedName("Commission")
    private Double Commission;

    @SerializedName("AmountInServiceProvider")
    private Double AmountInServiceProvider;

    /**
     * The key string must match the payload exactly, spelling included. Renaming the Java field is
     * harmless, but changing this string unbinds the value.
     */
    @SerializedName("LasttCredit")
    private String LasttCredit;

    @SerializedName("NewServiceId")
    private String NewServiceId;

    /**
     * BalancePayable is a String while the neighbouring amounts are Doubles, so any arithmetic on
     * it needs parsing first.
     */
    @SerializedName("BalancePayable")
    private String BalancePayable;

    @SerializedName("EndUserPay")
    private Double EndUserPay;

    public String getResponse ()
    {
        return Response;
    }

    public void setResponse (String Response)
    {
        this.Response = Response;
    }

    public Double getServiceCost ()
    {
        return ServiceCost;
    }

    public void setServiceCost (Double ServiceCost)
    {
        this.ServiceCost = ServiceCost;
    }

    public String getMessage ()
    {
        return Message;
    }

    public void setMessage (String Message)
    {
        this.Message = Message;
    }

    public String getWillBeDeducted ()
    {
        return WillBeDeducted;
    }

    public void setWillBeDeducted (String WillBeDeducted)
    {
        this.WillBeDeducted = WillBeDeducted;
    }

    public Obj getObj ()
    {
        return Obj;
    }

    public void setObj (Obj Obj)
    {
        this.Obj = Obj;
    }

    public String getInvoiceIsPending ()
    {
        return InvoiceIsPending;
    }

    public void setInvoiceIsPending (String InvoiceIsPending)
    {
        this.InvoiceIsPending = InvoiceIsPending;
    }

    public Double getCommission ()
    {
        return Commission;
    }

    public void setCommission (Double Commission)
    {
        this.Commission = Commission;
    }

    public Double getAmountInServiceProvider ()
    {
        return AmountInServiceProvider;
    }

    public void setAmountInServiceProvider (Double AmountInServiceProvider)
    {
        this.AmountInServiceProvider = AmountInServiceProvider;
    }

    public String getLasttCredit ()
    {
        return LasttCredit;
    }

    public void setLasttCredit (String LasttCredit)
    {
        this.LasttCredit = LasttCredit;
    }

    public String getNewServiceId ()
    {
        return NewServiceId;
    }

    public void setNewServiceId (String NewServiceId)
    {
        this.NewServiceId = NewServiceId;
    }

    public String getBalancePayable ()
    {
        return BalancePayable;
    }

    public void setBalancePayable (String BalancePayable)
    {
        this.BalancePayable = BalancePayable;
    }

    public Double getEndUserPay ()
    {
        return EndUserPay;
    }

    public void setEndUserPay (Double EndUserPay)
    {
        this.EndUserPay = EndUserPay;
    }

    @Override
    public String toString()
    {
        // Builds the text by concatenation, so null fields print as "null" and the nested Obj
        // contributes its own toString output.
        return "ClassPojo [Response = "+Response+", ServiceCost = "+ServiceCost+", Message = "+Message+", WillBeDeducted = "+WillBeDeducted+", Obj = "+Obj+", InvoiceIsPending = "+InvoiceIsPending+", Commission = "+Commission+", AmountInServiceProvider = "+AmountInServiceProvider+", LasttCredit = "+LasttCredit+", NewServiceId = "+NewServiceId+", BalancePayable = "+BalancePayable+", EndUserPay = "+EndUserPay+"]";
    }
}
