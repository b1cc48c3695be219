/*
 * Models the offers reply. Gson fills Response and Message, a nested Obj from this package, and an
 * ArrayList of Offers parsed from the Offers JSON array.
 */
package com.drarevel.expresscash.Model2.Offers;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ModelOffers
{
    @SerializedName("Response")
    private String Response;

    @SerializedName("Message")
    private String Message;

    /**
     * The field is lower-case obj but still binds to the JSON key Obj through the annotation. This
     * Obj is the Offers package's class, not the inquiry-card one.
     */
    @SerializedName("Obj")
    private Obj obj;

    @SerializedName("Offers")
    private ArrayList<Offers> Offers;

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

    public Obj getObj ()
    {
        return obj;
    }

    public void setObj (Obj obj)
    {
        this.obj = obj;
    }

    /**
     * The fully qualified name denotes the same Offers class as the field's type.
     */
    public ArrayList<com.drarevel.expresscash.Model2.Offers.Offers> getOffers() {
        return Offers;
    }

    public void setOffers(ArrayList<com.drarevel.expresscash.Model2.Offers.Offers> offers) {
        Offers = offers;
    }

    @Override
    public String toString() {
        // The nested obj and each Offers element print through their own toString methods.
        return "ClassPojo [Response = " + Response + ", Message = " + Message + ", obj = " + obj + ", Offers = " + Offers + "]";
    }
}
