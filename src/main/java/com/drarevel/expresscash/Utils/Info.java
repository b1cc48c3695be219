package com.drarevel.expresscash.Utils;

/**
 * The receipt's customer-service phone and footer text, set by Home from the company data.
 */
public class Info {

    public static String phone_print = "";
    public static String MessageToPrint = "";
}
