package com.fennetor.proton.rest;

import android.util.Log;

import com.fennetor.proton.ProtonApp;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Keeps the standard cookie store and also copies each response's Set-Cookie values into
 * RestClient, whose interceptor sends them back as a Cookie header.
 */
class IseCookieManager extends CookieManager {

    final ProtonApp app = ProtonApp.getInstance() ;

    @Override
    public void put(URI uri, Map<String, List<String>> stringListMap) throws IOException {
        app.getRestClient().getCookies() ;
        super.put(uri, stringListMap);
        // Each cookie's name=value, without its attributes, is joined in header order with "; ",
        // as a Cookie header lists them. A response without Set-Cookie stores an empty string,
        // which replaces the earlier one.
        String cookies = "" ;
        if (stringListMap != null) {
            if (stringListMap.get("Set-Cookie") != null) {
                for (String s : stringListMap.get("Set-Cookie")) {
                    if (!cookies.isEmpty()) cookies += "; " ;
                    cookies+= s.split(";", 2)[0].trim() ;
                }
            }
        }
        // Only the length is logged, the cookie values stay out of the log
        Log.e("Cookies-write", "length " + cookies.length());
        app.getRestClient().setCookies(cookies);
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> stringListMap) throws IOException {
        Map<String, List<String>> map = super.get(uri, stringListMap);
        Log.e( "Cookies-read" , uri + " " + (map == null ? null : map.keySet())) ;
        return map;
    }
}
