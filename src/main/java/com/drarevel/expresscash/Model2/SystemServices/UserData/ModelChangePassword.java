package com.drarevel.expresscash.Model2.SystemServices.UserData;

/**
 * Reply of Api.changePassword. No screen reads it yet, so it has no fields.
 */
public class ModelChangePassword {
}
