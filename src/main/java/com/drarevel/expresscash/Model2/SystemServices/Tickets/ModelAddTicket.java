package com.drarevel.expresscash.Model2.SystemServices.Tickets;

/**
 * Reply of Api.addTicket. No screen reads it yet, so it has no fields.
 */
public class ModelAddTicket {
}
