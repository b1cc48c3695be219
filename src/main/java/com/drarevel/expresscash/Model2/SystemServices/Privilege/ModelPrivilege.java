/*
 * Holds a reply that lists privileges: a Response string and a Message string, plus an ArrayList
 * of Privilages entries read from the Privilages key.
 */
package com.drarevel.expresscash.Model2.SystemServices.Privilege;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ModelPrivilege {

    @SerializedName("Response")
    private String Response;

    @SerializedName("Message")
    private String Message;

    /**
     * Null when the JSON lacks the Privilages key, and empty when it sends an empty array. The
     * getter hands back this list itself, not a copy.
     */
    @SerializedName("Privilages")
    private ArrayList<Privilages> Privilages;

    public String getResponse() {
        return Response;
    }

    public void setResponse(String Response) {
        this.Response = Response;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public ArrayList<com.drarevel.expresscash.Model2.SystemServices.Privilege.Privilages> getPrivilages() {
        return Privilages;
    }

    public void setPrivilages(ArrayList<com.drarevel.expresscash.Model2.SystemServices.Privilege.Privilages> Privilages) {
        this.Privilages = Privilages;
    }

    @Override
    public String toString() {
        return "ClassPojo [Response = "+Response+", Message = "+Message+", Privilages = "+Privilages+"]";
    }
}
