/*
 * Holds a card-count reply of ten String fields that Gson binds from the JSON keys named in the
 * annotations. The fields have package access, so classes in this package can read them without
 * the getters. The class defines no toString, so printing it shows only the default Object form.
 * With no declared constructor, absent keys leave fields null.
 */
package com.drarevel.expresscash.Model2.ChargeCards;

import com.google.gson.annotations.SerializedName;

public class CardCounter {

    @SerializedName("Response")
    String Response;

    @SerializedName("ChargeCode")
    String ChargeCode;

    @SerializedName("NumberOfCount")
    String NumberOfCount;

    @SerializedName("Message")
    String Message;

    @SerializedName("CardSerial")
    String CardSerial;

    @SerializedName("OperationNumber")
    String OperationNumber;

    /**
     * OperationID and OperationNumber are separate keys with separate fields; Gson fills each only
     * from its own key, so one never stands in for the other when it is missing.
     */
    @SerializedName("OperationID")
    String OperationID;

    /**
     * ServiceCost and TotalAmount are text, and nothing here checks how they relate.
     */
    @SerializedName("ServiceCost")
    String ServiceCost;

    @SerializedName("TotalAmount")
    String TotalAmount;

    /**
     * TypeCard is kept exactly as sent; nothing here limits it to a known set of values.
     */
    @SerializedName("TypeCard")
    String TypeCard;

    public String getCardSerial ()
    {
        return CardSerial;
    }

    public void setCardSerial (String CardSerial)
    {
        this.CardSerial = CardSerial;
    }

    public String getChargeCode ()
    {
        return ChargeCode;
    }

    public void setChargeCode (String ChargeCode)
    {
        this.ChargeCode = ChargeCode;
    }

    public String getOperationNumber ()
    {
        return OperationNumber;
    }

    public void setOperationNumber (String OperationNumber)
    {
        this.OperationNumber = OperationNumber;
    }

    public String getMessage ()
    {
        return Message;
    }

    public void setMessage (String Message)
    {
        this.Message = Message;
    }

    public String getResponse ()
    {
        return Response;
    }

    public void setResponse (String Response)
    {
        this.Response = Response;
    }

    public String getNumberOfCount ()
    {
        return NumberOfCount;
    }

    public void setNumberOfCount (String NumberOfCount)
    {
        this.NumberOfCount = NumberOfCount;
    }
    public String getServiceCost() {
        return ServiceCost;
    }

    public void setServiceCost(String serviceCost) {
        ServiceCost = serviceCost;
    }

    public String getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        TotalAmount = totalAmount;
    }

    public String getTypeCard() {
        return TypeCard;
    }

    public void setTypeCard(String typeCard) {
        TypeCard = typeCard;
    }



    public String getOperationID() {
        return OperationID;
    }

    public void setOperationID(String operationID) {
        OperationID = operationID;
    }


}
