/*
 * Read-only Gson target for a reply with a Response string, a Points double and a StatusCode int.
 * toString labels the output GoldenPoints.
 */
package com.drarevel.expresscash.Model2.SystemServices;

import com.google.gson.annotations.SerializedName;

public class ModelGoldenPoints {

    @SerializedName("Response")
    private String response;

    @SerializedName("Points")
    private double points;

    /**
     * An int, so a missing StatusCode reads as 0, which callers cannot tell apart from a 0 that
     * was actually sent.
     */
    @SerializedName("StatusCode")
    private int statusCode;

    public String getResponse() {
        return response;
    }

    public double getPoints() {
        return points;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return
                "GoldenPoints{" +
                        "response = '" + response + '\'' +
                        ",points = '" + points + '\'' +
                        ",statusCode = '" + statusCode + '\'' +
                        "}";
    }
}
