/*
 * Maps a product-list JSON reply: a Response status, a Message, an array of Products and a nested
 * Obj object, each bound by its annotated key. Gson builds the nested Products entries and the Obj
 * instance itself, and callers reach them through the getters.
 */
package com.drarevel.expresscash.Model2.Products;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ModelProducts
{
    @SerializedName("Response")
    private String Response;

    @SerializedName("Products")
    private ArrayList<Products> Products;

    @SerializedName("Message")
    private String Message;

    /**
     * Stays null when the reply has no "Obj" key.
     */
    @SerializedName("Obj")
    private Obj Obj;

    public String getResponse ()
    {
        return Response;
    }

    public void setResponse (String Response)
    {
        this.Response = Response;
    }

    public ArrayList<com.drarevel.expresscash.Model2.Products.Products> getProducts() {
        return Products;
    }

    public void setProducts(ArrayList<com.drarevel.expresscash.Model2.Products.Products> products) {
        Products = products;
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
        return Obj;
    }

    public void setObj (Obj Obj)
    {
        this.Obj = Obj;
    }

    @Override
    public String toString()
    {
        return "ClassPojo [Response = "+Response+", Products = "+Products+", Message = "+Message+", Obj = "+Obj+"]";
    }
}
