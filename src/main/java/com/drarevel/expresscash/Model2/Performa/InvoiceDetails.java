/*
 * Holds the cost breakdown of an invoice from a JSON reply, four amounts as strings and a
 * BalancePayable flag, and makes it Parcelable. Gson fills the fields from JSON. writeToParcel
 * writes the four strings and then one byte for the flag, and the Parcel constructor reached
 * through CREATOR reads them back in that order.
 */
package com.drarevel.expresscash.Model2.Performa;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class InvoiceDetails implements Parcelable {

    @SerializedName("ServiceCost")
    private String ServiceCost;
    @SerializedName("AmountInServiceProvider")
    private String AmountInServiceProvider;
    @SerializedName("Commission")
    private String Commission;
    @SerializedName("EndUserPay")
    private String EndUserPay;
    /**
     * Gson expects a JSON true or false here. The field stays false when the key is absent.
     */
    @SerializedName("BalancePayable")
    private boolean BalancePayable;

    protected InvoiceDetails(Parcel in) {
        ServiceCost = in.readString();
        AmountInServiceProvider = in.readString();
        Commission = in.readString();
        EndUserPay = in.readString();
        // The flag travels as a byte, and any nonzero byte reads as true. This matches the 1 or 0
        // that writeToParcel writes.
        BalancePayable = in.readByte() != 0;
    }

    public static final Creator<InvoiceDetails> CREATOR = new Creator<InvoiceDetails>() {
        @Override
        public InvoiceDetails createFromParcel(Parcel in) {
            return new InvoiceDetails(in);
        }

        @Override
        public InvoiceDetails[] newArray(int size) {
            return new InvoiceDetails[size];
        }
    };

    public String getServiceCost() {
        return ServiceCost;
    }

    public void setServiceCost(String serviceCost) {
        ServiceCost = serviceCost;
    }

    public String getAmountInServiceProvider() {
        return AmountInServiceProvider;
    }

    public void setAmountInServiceProvider(String amountInServiceProvider) {
        AmountInServiceProvider = amountInServiceProvider;
    }

    public String getCommission() {
        return Commission;
    }

    public void setCommission(String commission) {
        Commission = commission;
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
    public String toString()
    {
        return "ClassPojo [ServiceCost = "+ServiceCost+", AmountInServiceProvider = "+AmountInServiceProvider+", Commission = "+Commission+", EndUserPay = "+EndUserPay+", BalancePayable = "+BalancePayable+"]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ServiceCost);
        dest.writeString(AmountInServiceProvider);
        dest.writeString(Commission);
        dest.writeString(EndUserPay);
        // Writes 1 for true and 0 for false. This byte must stay last because the constructor
        // reads it after the four strings.
        dest.writeByte((byte) (BalancePayable ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
