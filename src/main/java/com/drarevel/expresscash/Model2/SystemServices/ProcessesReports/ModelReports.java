/*
 * Gson target for a report reply, holding a Username string, a FullName string and the Report
 * array decoded into ReportItem objects. Only getters are given, and the list is null when the
 * Report key is absent.
 */
package com.drarevel.expresscash.Model2.SystemServices.ProcessesReports;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ModelReports {

    @SerializedName("Username")
    private String username;

    @SerializedName("Report")
    private ArrayList<ReportItem> report;

    @SerializedName("FullName")
    private String fullName;

    public String getUsername() {
        return username;
    }

    public ArrayList<ReportItem> getReport() {
        return report;
    }

    public String getFullName() {
        return fullName;
    }

}
