package com.drarevel.expresscash.model.subscription;

/**
 * Reply of the providers call. The screen declares it but reads nothing from it.
 */
public class Subscription {
}
