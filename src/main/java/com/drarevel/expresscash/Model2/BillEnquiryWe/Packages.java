/*
 * Describes one entry of the Packages list in the bill enquiry reply: an offer name, an amount,
 * and effective and expire times as strings, plus a nested Cota summary. It implements
 * Serializable, which works only because Cota is Serializable as well.
 */
package com.drarevel.expresscash.Model2.BillEnquiryWe;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Packages implements Serializable {
    @SerializedName("Amount")
    private String Amount;
    @SerializedName("Cota")
    private Cota Cota;
    /**
     * This is the only field here without SerializedName. Under Gson's default naming it binds to
     * the key ExpireTime, so renaming the field changes which key it reads.
     */
    private String ExpireTime;
    @SerializedName("OfferName")
    private String OfferName;
    @SerializedName("EffectiveTime")
    private String EffectiveTime;

    public String getOfferName() {
        return OfferName;
    }

    public void setOfferName(String OfferName) {
        this.OfferName = OfferName;
    }

    public String getEffectiveTime() {
        return EffectiveTime;
    }

    public void setEffectiveTime(String effectiveTime) {
        this.EffectiveTime = effectiveTime;
    }

    public String getAmount() {
        return Amount;
    }

    public void setAmount(String amount) {
        this.Amount = amount;
    }

    public Cota getCota() {
        return Cota;
    }

    public void setCota(Cota cota) {
        this.Cota = cota;
    }

    public String getExpireTime() {
        return ExpireTime;
    }

    public void setExpireTime(String expireTime) {
        this.ExpireTime = expireTime;
    }

    @Override
    public String toString() {
        // Prints the nested Cota through its own toString, or as null when that key was absent.
        return "ClassPojo [OfferName = " + OfferName + ", EffectiveTime = " + EffectiveTime + ", Amount = " + Amount + ", Cota = " + Cota + ", ExpireTime = " + ExpireTime + "]";
    }
}
