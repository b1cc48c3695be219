/*
 * Holds one bill-payment reply as six text fields that Gson fills from the JSON keys named in each
 * @SerializedName. Gson reads and writes the fields directly, so the getters and setters serve
 * only the app's own code, and a key missing from the JSON leaves its field null.
 */
package com.drarevel.expresscash.Model2.BillsPayment;

import com.google.gson.annotations.SerializedName;

public class PayBill {

    /**
     * Every value, including identifiers, is kept as a String, so callers must parse any number
     * themselves.
     */
    @SerializedName("Response")
    private String Response;

    @SerializedName("Message")
    private String Message;

    @SerializedName("InvoiceId")
    private String InvoiceId;

    @SerializedName("Paytype")
    private String Paytype;

    @SerializedName("ChargeCode")
    private String ChargeCode;

    @SerializedName("CardSerial")
    private String CardSerial;

    public String getResponse ()
    {
        return Response;
    }

    public void setResponse (String Response)
    {
        this.Response = Response;
    }

    public String getMessage ()
    {
        return Message;
    }

    public void setMessage (String Message)
    {
        this.Message = Message;
    }

    public String getInvoiceId ()
    {
        return InvoiceId;
    }

    public void setInvoiceId (String InvoiceId)
    {
        this.InvoiceId = InvoiceId;
    }

    public String getPaytype ()
    {
        return Paytype;
    }

    public String getChargeCode ()
    {
        return ChargeCode;
    }

    public String getCardSerial ()
    {
        return CardSerial;
    }

    public void setPaytype (String Paytype)
    {
        this.Paytype = Paytype;
    }

    public void setChargeCode (String ChargeCode)
    {
        this.ChargeCode = ChargeCode;
    }

    public void setCardSerial (String CardSerial)
    {
        this.CardSerial = CardSerial;
    }

    @Override
    public String toString() {
        return "PayBill{" +
                "Response='" + Response + '\'' +
                ", Message='" + Message + '\'' +
                ", InvoiceId='" + InvoiceId + '\'' +
                ", Paytype='" + Paytype + '\'' +
                ", ChargeCode='" + ChargeCode + '\'' +
                ", CardSerial='" + CardSerial + '\'' +
                '}';
    }
}
