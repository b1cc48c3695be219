package com.drarevel.expresscash.Model2.Speed;

/**
 * Reply of Api.getSpeed. No screen reads it yet, so it has no fields.
 */
public class Speed {
}
