/*
 * Builds a TLS socket factory from a fresh SSLContext with the default key and trust managers and
 * a new SecureRandom, returning null instead of throwing if the context cannot be created or
 * initialised.
 */
package com.drarevel.expresscash.Network;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class SecureConnection {

    public static SSLSocketFactory createSslSocketFactory(){

        // Stays null unless both getInstance and init succeed, so callers receive null on either
        // exception.
        SSLSocketFactory ssfFactory = null;
        SSLContext sc = null;
        try {
            sc = SSLContext.getInstance("TLS");
            // null trust managers: the platform's default certificate validation is used
            sc.init(null, null, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException ex) {

        }

        return ssfFactory;
    }
}
