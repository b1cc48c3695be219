/*
 * Holds a response decoded by Gson, with a Response string, a Message, a list of MyAgentsCredit
 * entries and an Obj, each filled from the JSON key named in its SerializedName annotation. Keys
 * missing from the JSON leave the matching field null, so callers should check getMyAgentsCredit()
 * before iterating.
 */
package com.drarevel.expresscash.Model2.SystemServices.AgentsCredit;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ModelAgentsCredit {

    @SerializedName("Response")
    private String Response;

    /**
     * Filled from the JSON array under MyAgentsCredit. The getter returns this same list instance,
     * so changes made to it show in the model.
     */
    @SerializedName("MyAgentsCredit")
    private ArrayList<MyAgentsCredit> MyAgentsCredit;

    @SerializedName("Message")
    private String Message;

    @SerializedName("Obj")
    private Obj obj;

    public String getResponse() {
        return Response;
    }

    public void setResponse(String Response) {
        this.Response = Response;
    }

    public ArrayList<com.drarevel.expresscash.Model2.SystemServices.AgentsCredit.MyAgentsCredit> getMyAgentsCredit() {
        return MyAgentsCredit;
    }

    public void setMyAgentsCredit(ArrayList<com.drarevel.expresscash.Model2.SystemServices.AgentsCredit.MyAgentsCredit> MyAgentsCredit) {
        this.MyAgentsCredit = MyAgentsCredit;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public Obj getObj() {
        return obj;
    }

    public void setObj(Obj obj) {
        this.obj = obj;
    }

    @Override
    public String toString() {
        return "ClassPojo [Response = "+Response+", MyAgentsCredit = "+MyAgentsCredit+", Message = "+Message+", obj = "+obj+"]";
    }
}
