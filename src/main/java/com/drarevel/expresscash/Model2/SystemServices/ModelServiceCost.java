package com.drarevel.expresscash.Model2.SystemServices;

/**
 * Reply of Api.getServiceCost. No screen reads it yet, so it has no fields.
 */
public class ModelServiceCost {
}
