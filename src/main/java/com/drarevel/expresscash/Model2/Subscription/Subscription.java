package com.drarevel.expresscash.Model2.Subscription;

/**
 * Reply of Api.getSubscription. No screen reads it yet, so it has no fields.
 */
public class Subscription {
}
