/*
 * Wraps a reply that lists card options as CardList Key/Value pairs, together with Response and
 * Type strings, all bound by Gson from the annotated keys.
 */
package com.drarevel.expresscash.Model2.ChargeCards.CardsList;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/*CharGe Card Class*/
public class ChargeCard
{
    @SerializedName("CardList")
    private ArrayList<CardList> CardList;

    @SerializedName("Response")
    private String Response;

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    /**
     * Declared after its accessors; Gson binds fields by the annotation name, so their position in
     * the class does not matter.
     */
    @SerializedName("Type")
    private String Type;

    public String getResponse ()
    {
        return Response;
    }

    public void setResponse (String Response)
    {
        this.Response = Response;
    }

    /**
     * Returns the list itself, which is null when the reply has no CardList key.
     */
    public ArrayList<com.drarevel.expresscash.Model2.ChargeCards.CardsList.CardList> getCardList() {
        return CardList;
    }

    public void setCardList(ArrayList<com.drarevel.expresscash.Model2.ChargeCards.CardsList.CardList> cardList) {
        CardList = cardList;
    }
    @Override
    public String toString()
    {
        return "ClassPojo [Response = "+Response+", Type = "+Type+", CardList = "+CardList+"]";
    }
}
