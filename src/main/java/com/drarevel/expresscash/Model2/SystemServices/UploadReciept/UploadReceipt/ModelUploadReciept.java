package com.drarevel.expresscash.Model2.SystemServices.UploadReciept.UploadReceipt;

/**
 * Reply of Api.uploadReceipt. No screen reads it yet, so it has no fields.
 */
public class ModelUploadReciept {
}
