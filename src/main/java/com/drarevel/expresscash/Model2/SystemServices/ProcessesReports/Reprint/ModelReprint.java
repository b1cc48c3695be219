package com.drarevel.expresscash.Model2.SystemServices.ProcessesReports.Reprint;

/**
 * Reply of Api.rePrint. No screen reads it yet, so it has no fields.
 */
public class ModelReprint {
}
