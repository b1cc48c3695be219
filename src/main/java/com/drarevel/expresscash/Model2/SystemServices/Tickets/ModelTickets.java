package com.drarevel.expresscash.Model2.SystemServices.Tickets;

/**
 * Element of the reply of Api.getTickets. No screen reads it yet, so it has no fields.
 */
public class ModelTickets {
}
