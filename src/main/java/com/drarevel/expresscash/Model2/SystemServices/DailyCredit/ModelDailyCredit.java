/*
 * Read-only Gson target for a daily credit reply, with getters but no setters, so its fields are
 * set only by Gson reflection. It nests a Report of totals and an Obj with From, To, SecretKey and
 * AgentId.
 */
package com.drarevel.expresscash.Model2.SystemServices.DailyCredit;

import com.google.gson.annotations.SerializedName;

public class ModelDailyCredit {

    @SerializedName("Response")
    private String response;

    @SerializedName("Message")
    private String message;

    @SerializedName("Report")
    private Report report;

    /**
     * Bound to the lowercase key obj, while ModelAgentsCredit uses Obj. Gson matches these
     * annotation keys case-sensitively.
     */
    @SerializedName("obj")
    private Obj obj;

    public String getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public Report getReport() {
        return report;
    }

    public Obj getObj() {
        return obj;
    }

    @Override
    public String toString() {
        return
                "ModelDailyCredit{" +
                        "response = '" + response + '\'' +
                        ",message = '" + message + '\'' +
                        ",report = '" + report + '\'' +
                        ",obj = '" + obj + '\'' +
                        "}";
    }
}
