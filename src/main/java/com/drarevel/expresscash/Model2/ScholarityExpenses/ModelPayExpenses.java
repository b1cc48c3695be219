package com.drarevel.expresscash.Model2.ScholarityExpenses;

/**
 * Reply of Api.payExpenses and Api.payFees. No screen reads it yet, so it has no fields.
 */
public class ModelPayExpenses {
}
