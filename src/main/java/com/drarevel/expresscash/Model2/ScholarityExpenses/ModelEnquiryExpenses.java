package com.drarevel.expresscash.Model2.ScholarityExpenses;

/**
 * Reply of Api.enquiryTuitionExpenses. No screen reads it yet, so it has no fields.
 */
public class ModelEnquiryExpenses {
}
