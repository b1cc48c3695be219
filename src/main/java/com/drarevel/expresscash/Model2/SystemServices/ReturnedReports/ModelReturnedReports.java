package com.drarevel.expresscash.Model2.SystemServices.ReturnedReports;

/**
 * Reply of Api.getReturnedReports. No screen reads it yet, so it has no fields.
 */
public class ModelReturnedReports {
}
