package com.drarevel.expresscash.Model2.SystemServices.Search;

/**
 * Reply of Api.search. No screen reads it yet, so it has no fields.
 */
public class ModelSearch {
}
