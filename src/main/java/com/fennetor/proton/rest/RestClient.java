/*
 * Builds the Retrofit service behind ISEService over OkHttp, with a 15 s connect and write
 * timeout, a 30 s read timeout, and a JavaNetCookieJar over an IseCookieManager that accepts every
 * cookie. An interceptor copies the shared static cookie string into a Cookie header on each
 * request. IseCookieManager writes that string through setCookies whenever its put runs, so
 * cookies from one reply reach the next request. Gson decodes bodies with a fixed date pattern and
 * ItemTypeAdapterFactory.
 */
package com.fennetor.proton.rest;

import com.fennetor.proton.ProtonApp;
import com.fennetor.proton.rest.service.ISEService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.JavaNetCookieJar;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {

    // The portal's address; the system property proton.portal.url points it elsewhere.
    private static final String BASE_URL = System.getProperty("proton.portal.url", "https://portal.example");
    /**
     * Static, so every RestClient shares it; it holds name=value pairs joined with "; " by
     * IseCookieManager.
     */
    private static  String cookies ;
    private ISEService apiService;

    public static String getCookies() {
        return cookies;
    }

    public static void setCookies(String cookies) {
        RestClient.cookies = cookies;
    }

    public RestClient() {
        /**
         * Kolekcja ciasteczek
         */
        ProtonApp.getInstance();
        // Resets the shared string, so building another RestClient also drops the cookies earlier
        // instances were sending.
        cookies = "" ;
        CookieManager cookieManager = new IseCookieManager();
        cookieManager.getCookieStore().removeAll();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);

        OkHttpClient client =  new OkHttpClient().newBuilder()
                .cookieJar(new JavaNetCookieJar(cookieManager))
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // getCookies is static, so the value is the same whichever RestClient the
                        // application returns.
                        String cookieOk=ProtonApp.getInstance().getRestClient().getCookies();
                        if (cookieOk != null) {
                            // An empty string, as set by the constructor, lets the request go on
                            // unchanged with no added header.
                            if (!cookieOk.isEmpty() && cookieOk.length() > 0) {
                                return chain.proceed(request.newBuilder()
                                   .addHeader("Cookie", cookieOk)
                                    .build());
                            } else {
                                return chain.proceed(request);
                            }
                        } else {
                            return chain.proceed(request);
                        }

                    }
                })
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        // The Z in the pattern reads a numeric offset such as +0100; the pattern only applies to
        // Date fields, not to dates kept as String.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .registerTypeAdapterFactory(new ItemTypeAdapterFactory())
                .create();

        Retrofit retrofit =
                new Retrofit.Builder()
                        .baseUrl(BASE_URL)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .client(client)
                        .build();

        apiService =
                retrofit.create(ISEService.class);
    }

    public ISEService getISEService() {
        return apiService;
    }
}
