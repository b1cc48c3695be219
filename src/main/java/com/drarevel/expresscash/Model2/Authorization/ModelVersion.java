/*
 * Holds a version-check reply of three strings that Gson binds by the keys Response, Message and
 * Version. Setters let the same object be built or changed in code.
 */
package com.drarevel.expresscash.Model2.Authorization;

import com.google.gson.annotations.SerializedName;

public class ModelVersion {

    @SerializedName("Response")
    private String Response;

    @SerializedName("Message")
    private String Message;

    @SerializedName("Version")
    private String Version;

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

    public String getVersion() {
        return Version;
    }

    public void setVersion(String ModelVersion) {
        this.Version = ModelVersion;
    }

    @Override
    public String toString() {
        // The text labels the Version value as ModelVersion, so log searches need that label.
        return "ClassPojo [Response = " + Response + ", Message = " + Message + ", ModelVersion = " + Version + "]";
    }
}
