/*
 * Models a reply that lists general services. Gson fills Response and Message, and turns the JSON
 * array under the key List into an ArrayList of this package's List class.
 */
package com.drarevel.expresscash.Model2.GeneralServices;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GeneralServicesList {

    @SerializedName("Response")
    private String Response;
    @SerializedName("Message")
    private String Message;
    /**
     * There is no java.util.List import, so the simple name List here means this package's List
     * class, not the collection interface. Adding a single-type import of java.util.List would
     * silently change that.
     */
    @SerializedName("List")
    private ArrayList<List> List;

    public String getResponse() {
        return Response;
    }

    public void setResponse(String response) {
        Response = response;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public ArrayList<List> getList() {
        return List;
    }

    public void setList(ArrayList<List> list) {
        List = list;
    }

    @Override
    public String toString() {
        return "GeneralServicesList{" +
                "Response='" + Response + '\'' +
                ", Message='" + Message + '\'' +
                ", List=" + List +
                '}';
    }
}
