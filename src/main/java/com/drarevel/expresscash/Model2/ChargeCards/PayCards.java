/*
 * Models a reply carrying top-level status, charge code, serial, invoice and operation fields,
 * plus a CardCollection list whose JSON objects Gson turns into CardCollection entries, and counts
 * of successful and unsuccessful operations. Every scalar is a String taken from the key in its
 * annotation, and keys absent from the reply leave fields null. The fields have package access, so
 * code in the same package can bypass the accessors.
 */
package com.drarevel.expresscash.Model2.ChargeCards;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PayCards {

    @SerializedName("Response")
    String Response;

    @SerializedName("ChargeCode")
    String ChargeCode;

    @SerializedName("CardSerial")
    String CardSerial;

    @SerializedName("InvoiceId")
    String InvoiceId;

    @SerializedName("Message")
    String Message;

    @SerializedName("OperationNumber")
    String OperationNumber;

    /**
     * The nested entries repeat keys such as ChargeCode and CardSerial; the top-level fields here
     * are filled only from keys outside the list.
     */
    @SerializedName("CardCollection")
    ArrayList<CardCollection> CardCollection;

    /**
     * Both counts are text, and nothing here checks that they match the size of CardCollection.
     */
    @SerializedName("NumberOfUnSuccessfulOperations")
    String NumberOfUnSuccessfulOperations;
    @SerializedName("NumberOfSuccessfulOperations")
    String NumberOfSuccessfulOperations;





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

    public String getCardSerial ()
    {
        return CardSerial;
    }

    public void setCardSerial (String CardSerial)
    {
        this.CardSerial = CardSerial;
    }

    public String getInvoiceId() {
        return InvoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        InvoiceId = invoiceId;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getOperationNumber() {
        return OperationNumber;
    }

    public void setOperationNumber(String operationNumber) {
        OperationNumber = operationNumber;
    }

    /**
     * Hands back the live list, so edits made through it change this object.
     */
    public ArrayList<com.drarevel.expresscash.Model2.ChargeCards.CardCollection> getCardCollection() {
        return CardCollection;
    }

    public void setCardCollection(ArrayList<com.drarevel.expresscash.Model2.ChargeCards.CardCollection> cardCollection) {
        CardCollection = cardCollection;
    }

    public String getNumberOfUnSuccessfulOperations() {
        return NumberOfUnSuccessfulOperations;
    }

    public void setNumberOfUnSuccessfulOperations(String numberOfUnSuccessfulOperations) {
        NumberOfUnSuccessfulOperations = numberOfUnSuccessfulOperations;
    }

    public String getNumberOfSuccessfulOperations() {
        return NumberOfSuccessfulOperations;
    }

    public void setNumberOfSuccessfulOperations(String numberOfSuccessfulOperations) {
        NumberOfSuccessfulOperations = numberOfSuccessfulOperations;
    }

    @Override
    public String toString() {
        // CardCollection is printed unquoted through the list's toString, which shows each entry's
        // ClassPojo text; scalar fields are single-quoted, so a null shows as 'null'.
        return "PayCards{" +
                "Response='" + Response + '\'' +
                ", ChargeCode='" + ChargeCode + '\'' +
                ", CardSerial='" + CardSerial + '\'' +
                ", InvoiceId='" + InvoiceId + '\'' +
                ", Message='" + Message + '\'' +
                ", OperationNumber='" + OperationNumber + '\'' +
                ", CardCollection=" + CardCollection +
                ", NumberOfUnSuccessfulOperations='" + NumberOfUnSuccessfulOperations + '\'' +
                ", NumberOfSuccessfulOperations='" + NumberOfSuccessfulOperations + '\'' +
                '}';
    }
}
