/*
 * Carries one customer record from a JSON reply as five string fields keyed by the annotated
 * names, and lets Android pass it between components as a Parcelable. Gson fills the fields from
 * JSON. writeToParcel flattens them into a Parcel, and CREATOR rebuilds an object through the
 * protected Parcel constructor, which reads the strings back in the same order.
 */
package com.drarevel.expresscash.Model2.Performa;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CustomerDetails implements Parcelable {

    /**
     * The annotation value must match the key spelling in the reply exactly. Changing it breaks
     * the mapping even if the field name stays the same.
     */
    @SerializedName("packadgeid")
    private String packadgeid;

    @SerializedName("proformanumber")
    private String proformanumber;

    @SerializedName("proformadate")
    private String proformadate;

    @SerializedName("packagenetamount")
    private String packagenetamount;

    @SerializedName("packadgename")
    private String packadgename;

    /**
     * Reads the five strings in the exact order writeToParcel writes them. Adding, removing or
     * reordering a field in one method without the other shifts every later value into the wrong
     * field.
     */
    protected CustomerDetails(Parcel in) {
        packadgeid = in.readString();
        proformanumber = in.readString();
        proformadate = in.readString();
        packagenetamount = in.readString();
        packadgename = in.readString();
    }

    /**
     * Android calls CREATOR to rebuild single instances and typed arrays when unparceling, for
     * example when a list of these is passed in an Intent.
     */
    public static final Creator<CustomerDetails> CREATOR = new Creator<CustomerDetails>() {
        @Override
        public CustomerDetails createFromParcel(Parcel in) {
            return new CustomerDetails(in);
        }

        @Override
        public CustomerDetails[] newArray(int size) {
            return new CustomerDetails[size];
        }
    };

    public String getPackadgeid ()
    {
        return packadgeid;
    }

    public void setPackadgeid (String packadgeid)
    {
        this.packadgeid = packadgeid;
    }

    public String getProformanumber ()
    {
        return proformanumber;
    }

    public void setProformanumber (String proformanumber)
    {
        this.proformanumber = proformanumber;
    }

    public String getProformadate ()
    {
        return proformadate;
    }

    public void setProformadate (String proformadate)
    {
        this.proformadate = proformadate;
    }

    public String getPackagenetamount ()
    {
        return packagenetamount;
    }

    public void setPackagenetamount (String packagenetamount)
    {
        this.packagenetamount = packagenetamount;
    }

    public String getPackadgename ()
    {
        return packadgename;
    }

    public void setPackadgename (String packadgename)
    {
        this.packadgename = packadgename;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [packadgeid = "+packadgeid+", proformanumber = "+proformanumber+", proformadate = "+proformadate+", packagenetamount = "+packagenetamount+", packadgename = "+packadgename+"]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel writes a null string as null and reads it back as null, so unset fields
        // round-trip unchanged.
        dest.writeString(packadgeid);
        dest.writeString(proformanumber);
        dest.writeString(proformadate);
        dest.writeString(packagenetamount);
        dest.writeString(packadgename);

    }

    /**
     * Returns 0 because the object holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
