/*
 * Describes one entry of the Products array in a ModelProducts reply: Name, Code, Description,
 * Price and ImgUrl. All are kept as strings under their annotated JSON keys.
 */
package com.drarevel.expresscash.Model2.Products;

import com.google.gson.annotations.SerializedName;

public class Products
{
    @SerializedName("Description")
    private String Description;

    /**
     * Price stays as the text that was sent, so parsing it to a number is left to callers. A
     * missing key leaves it null.
     */
    @SerializedName("Price")
    private String Price;

    /**
     * ImgUrl is stored as given, with no checks. An absent key leaves it null.
     */
    @SerializedName("ImgUrl")
    private String ImgUrl;

    @SerializedName("Code")
    private String Code;

    @SerializedName("Name")
    private String Name;

    public String getDescription ()
    {
        return Description;
    }

    public void setDescription (String Description)
    {
        this.Description = Description;
    }

    public String getPrice ()
    {
        return Price;
    }

    public void setPrice (String Price)
    {
        this.Price = Price;
    }

    public String getImgUrl ()
    {
        return ImgUrl;
    }

    public void setImgUrl (String ImgUrl)
    {
        this.ImgUrl = ImgUrl;
    }

    public String getCode ()
    {
        return Code;
    }

    public void setCode (String Code)
    {
        this.Code = Code;
    }

    public String getName ()
    {
        return Name;
    }

    public void setName (String Name)
    {
        this.Name = Name;
    }

    @Override
    public String toString()
    {
        // Prints all five fields. String concatenation shows any null field as the word null.
        return "ClassPojo [Description = "+Description+", Price = "+Price+", ImgUrl = "+ImgUrl+", Code = "+Code+", Name = "+Name+"]";
    }
}
