package com.drarevel.expresscash.Model2.SystemServices.TransferCredit;

/**
 * Reply of Api.convertCredit. No screen reads it yet, so it has no fields.
 */
public class ModelConvertCredit {
}
