/*
 * Gson fills the six string fields from their SerializedName keys. The Parcel constructor and
 * writeToParcel move the same six strings in the same order, and CREATOR relies on that order to
 * rebuild each object on the receiving screen.
 */
package com.drarevel.expresscash.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One Masr insurance bill of the enquiry's "BIL" array. It goes to the pay screen in an
 * ArrayList extra, so it is Parcelable; the fields are read back in the order they are written.
 */
public class BILModelList implements Parcelable {

    @SerializedName("aVSA")
    private String aVSA;

    @SerializedName("BillRefNumber")
    private String BillRefNumber;

    @SerializedName("BNM")
    private String bNM;

    @SerializedName("DUE")
    private String dUE;

    @SerializedName("NME")
    private String nME;

    @SerializedName("NUM")
    private String nUM;

    /**
     * The no-argument constructor lets Gson and callers create an empty instance and fill it field
     * by field.
     */
    public BILModelList() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; adding or moving a field needs the same
     * change in both, or every later field lands in the wrong place.
     */
    protected BILModelList(Parcel in) {
        aVSA = in.readString();
        BillRefNumber = in.readString();
        bNM = in.readString();
        dUE = in.readString();
        nME = in.readString();
        nUM = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(aVSA);
        dest.writeString(BillRefNumber);
        dest.writeString(bNM);
        dest.writeString(dUE);
        dest.writeString(nME);
        dest.writeString(nUM);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    public static final Creator<BILModelList> CREATOR = new Creator<BILModelList>() {
        @Override
        public BILModelList createFromParcel(Parcel in) {
            return new BILModelList(in);
        }

        @Override
        public BILModelList[] newArray(int size) {
            // The returned array's slots start out null; the Parcelable machinery fills them when
            // reading an array of bills.
            return new BILModelList[size];
        }
    };

    public String getAVSA() {
        return aVSA;
    }

    public void setaVSA(String aVSA) {
        this.aVSA = aVSA;
    }

    public String getBillRefNumber() {
        return BillRefNumber;
    }

    public void setBillRefNumber(String billRefNumber) {
        BillRefNumber = billRefNumber;
    }

    public void setbNM(String bNM) {
        this.bNM = bNM;
    }

    public String getDUE() {
        return dUE;
    }

    public void setdUE(String dUE) {
        this.dUE = dUE;
    }

    public String getNME() {
        return nME;
    }

    public void setnME(String nME) {
        this.nME = nME;
    }

    public String getNUM() {
        return nUM;
    }

    public void setnUM(String nUM) {
        this.nUM = nUM;
    }
}
