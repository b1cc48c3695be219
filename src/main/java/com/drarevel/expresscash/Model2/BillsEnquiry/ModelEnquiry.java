package com.drarevel.expresscash.Model2.BillsEnquiry;

/**
 * Reply of Api.enquiry and Api.enquiryCompanyInvoices. No screen reads it yet, so it has no fields.
 */
public class ModelEnquiry {
}
