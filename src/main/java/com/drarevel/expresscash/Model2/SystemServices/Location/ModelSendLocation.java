package com.drarevel.expresscash.Model2.SystemServices.Location;

/**
 * Reply of Api.sendMyLocation. No screen reads it yet, so it has no fields.
 */
public class ModelSendLocation {
}
