package com.drarevel.expresscash.Model2.Gigat;

/**
 * Element of GigatList.Packages (Api.getGigatList). No screen reads it yet, so it has no fields.
 */
public class Packages {
}
