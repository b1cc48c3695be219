/*
 * One entry of the CardCollection list in a PayCards reply, with every value a String that Gson
 * reads from the key in its annotation. There is no declared constructor, so Gson builds it
 * through the implicit default one, and fields for absent keys stay null.
 */
package com.drarevel.expresscash.Model2.ChargeCards;

import com.google.gson.annotations.SerializedName;

public class CardCollection {

    @SerializedName("Response")
    private String Response;

    @SerializedName("ChargeCode")
    private String ChargeCode;

    /**
     * NumberOfCount is also a String, so any count arithmetic needs parsing by the caller.
     */
    @SerializedName("NumberOfCount")
    private String NumberOfCount;

    @SerializedName("Message")
    private String Message;

    @SerializedName("CardSerial")
    private String CardSerial;

    /**
     * Gson fills OperationNumber and InvoiceId only from keys inside each list element; same-named
     * keys at the top level of the reply go to the PayCards fields instead.
     */
    @SerializedName("OperationNumber")
    private String OperationNumber;

    @SerializedName("InvoiceId")
    private String InvoiceId;



    public String getResponse ()
    {
        return Response;
    }

    public void setResponse (String Response)
    {
        this.Response = Response;
    }

    public String getChargeCode() {
        return ChargeCode;
    }

    public void setChargeCode(String chargeCode) {
        ChargeCode = chargeCode;
    }

    public String getNumberOfCount() {
        return NumberOfCount;
    }

    public void setNumberOfCount(String numberOfCount) {
        NumberOfCount = numberOfCount;
    }

    public String getMessage ()
    {
        return Message;
    }

    public void setMessage (String Message)
    {
        this.Message = Message;
    }

    public String getCardSerial() {
        return CardSerial;
    }

    public void setCardSerial(String cardSerial) {
        CardSerial = cardSerial;
    }

    public String getOperationNumber() {
        return OperationNumber;
    }

    public void setOperationNumber(String operationNumber) {
        OperationNumber = operationNumber;
    }

    public String getInvoiceId ()
    {
        return InvoiceId;
    }

    public void setInvoiceId (String InvoiceId)
    {
        this.InvoiceId = InvoiceId;
    }

    @Override
    public String toString()
    {
        // Prints all seven fields in declaration order, showing null for any that Gson did not
        // set.
        return "ClassPojo [Response = "+Response+", ChargeCode = "+ChargeCode+", NumberOfCount = "+NumberOfCount+", Message = "+Message+", CardSerial = "+CardSerial+", OperationNumber = "+OperationNumber+", InvoiceId = "+InvoiceId+"]";
    }
}
