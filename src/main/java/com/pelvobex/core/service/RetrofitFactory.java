package com.pelvobex.core.service;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit clients of the backend. The backend's address is one setting: the system property
 * "pelvobex.backend.url" when given, else the address in {@link #DEFAULT_BACKEND_URL}.
 */
public class RetrofitFactory {

    public static final String DEFAULT_BACKEND_URL = "http://127.0.0.1:8089/";
    private static Retrofit retrofit;

    public static String getBackendUrl() {
        return System.getProperty("pelvobex.backend.url", DEFAULT_BACKEND_URL);
    }

    public static synchronized Retrofit getApplcationServerInstance() {
        String url = getBackendUrl();
        if (retrofit == null || !retrofit.baseUrl().toString().equals(url)) {
            retrofit = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).build();
        }
        return retrofit;
    }

    /** The stream server is served at the same address. */
    public static Retrofit getStreamServerInstance() {
        return getApplcationServerInstance();
    }
}
