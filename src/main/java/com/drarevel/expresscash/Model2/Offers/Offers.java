/*
 * Holds one offer in ModelOffers' list: Details, Title and ImgUrl text, which Gson binds to keys
 * of the same names.
 */
package com.drarevel.expresscash.Model2.Offers;

import com.google.gson.annotations.SerializedName;

public class Offers
{
    @SerializedName("Details")
    private String Details;

    @SerializedName("Title")
    private String Title;

    /**
     * Stored as text. This class neither parses nor loads the image link, so a null or malformed
     * value passes straight to whichever caller uses it.
     */
    @SerializedName("ImgUrl")
    private String ImgUrl;

    public String getDetails ()
    {
        return Details;
    }

    public void setDetails (String Details)
    {
        this.Details = Details;
    }

    public String getTitle ()
    {
        return Title;
    }

    public void setTitle (String Title)
    {
        this.Title = Title;
    }

    public String getImgUrl ()
    {
        return ImgUrl;
    }

    public void setImgUrl (String ImgUrl)
    {
        this.ImgUrl = ImgUrl;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [Details = "+Details+", Title = "+Title+", ImgUrl = "+ImgUrl+"]";
    }
}
