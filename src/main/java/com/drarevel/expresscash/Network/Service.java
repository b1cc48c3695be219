package com.drarevel.expresscash.Network;

import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.KeyStoreException;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds Api on the company server, over the same TLS socket factory as the screens' Volley calls.
 */
public class Service {

    // The host that the screens' own Volley calls use for /api/servicesapi, PaymentMobServices...
    private static final String BASE_URL = "https://payments.example/";

    private static Service service;
    private Api api;

    public static Service getService() {
        if (service == null) {
            service = new Service();
        }
        return service;
    }

    public Api creatRetrofite() {
        if (api == null) {
            OkHttpClient.Builder client = new OkHttpClient.Builder();
            SSLSocketFactory factory = SecureConnection.createSslSocketFactory();
            if (factory != null) {
                client.sslSocketFactory(factory, defaultTrustManager());
            }
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client.build())
                    // Scalars first, so Call<String> gets the body as text; the rest goes to Gson.
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            api = retrofit.create(Api.class);
        }
        return api;
    }

    // The platform's default trust manager, the one SecureConnection's factory checks with.
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
            throw new IllegalStateException("no X509TrustManager");
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            throw new IllegalStateException(e);
        }
    }
}
