/*
 * Gson target for a reply that carries only a Response string and a Message string. Any other key
 * in the JSON is ignored, and an absent key leaves its field null.
 */
package com.drarevel.expresscash.Model2.SystemServices.CreateNewCenter;

import com.google.gson.annotations.SerializedName;

public class ModelNewCenter {

    @SerializedName("Response")
    private String Response;

    @SerializedName("Message")
    private String Message;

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

}
