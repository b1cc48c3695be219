/*
 * Wraps a JSON reply that holds a Response status, a Message, an InvoiceDetails object and a list
 * of CustomerDetails. Gson fills all four fields by their annotated keys. The Parcelable path
 * writes Response and then Message, and the Parcel constructor reads them back in that same order.
 */
package com.drarevel.expresscash.Model2.Performa;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ModelPerforma implements Parcelable {

    @SerializedName("InvoiceDetails")
    private InvoiceDetails InvoiceDetails;
    @SerializedName("Response")
    private String Response;

    /**
     * Reads Response before Message because writeToParcel writes them in that order. Swapping the
     * order on either side swaps the two values.
     */
    protected ModelPerforma(Parcel in) {
        Response = in.readString();
        Message = in.readString();
    }

    public static final Creator<ModelPerforma> CREATOR = new Creator<ModelPerforma>() {
        @Override
        public ModelPerforma createFromParcel(Parcel in) {
            return new ModelPerforma(in);
        }

        @Override
        public ModelPerforma[] newArray(int size) {
            return new ModelPerforma[size];
        }
    };

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    /**
     * This field is declared below its accessors. Its position does not affect Gson, which maps by
     * the annotated key.
     */
    @SerializedName("Message")
    private String Message;

    public ArrayList<CustomerDetails> getCustomerDetails() {
        return CustomerDetails;
    }

    public void setCustomerDetails(ArrayList<CustomerDetails> customerDetails) {
        this.CustomerDetails = customerDetails;
    }

    /**
     * A missing or null CustomerDetails key leaves the list null, so callers need a null check
     * before iterating.
     */
    @SerializedName("CustomerDetails")
    private ArrayList<CustomerDetails> CustomerDetails;

    public String getResponse ()
    {
        return Response;
    }

    public void setResponse (String Response)
    {
        this.Response = Response;
    }

    public InvoiceDetails getInvoiceDetails ()
    {
        return InvoiceDetails;
    }

    public void setInvoiceDetails (InvoiceDetails InvoiceDetails)
    {
        this.InvoiceDetails = InvoiceDetails;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [Response = "+Response+", InvoiceDetails = "+InvoiceDetails+", Message = "+Message+", CustomerDetails = "+CustomerDetails+"]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Response);
        dest.writeString(Message);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
