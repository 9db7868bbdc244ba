/*
 * Bridges OkHttp's cookie hooks to a java.net CookieManager store. Cookies from each response are
 * converted to HttpCookie and stored under the response URL. Before each request, the store's
 * matches for the request URL are converted back into OkHttp cookies. getCookies reads the same
 * store for a URL string. All state lives in one in-memory store per instance, so clients share
 * cookies only by sharing the instance.
 */
package com.elvador.network;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieJarManager implements CookieJar {



    /**
     * The default CookieManager keeps cookies in memory only, so they are lost when this object is
     * discarded.
     */
    private final CookieManager cookieManager =
            new CookieManager();

    public CookieJarManager() {

        cookieManager.setCookiePolicy(
                CookiePolicy.ACCEPT_ALL
        );
    }

    @Override
    public void saveFromResponse(
            HttpUrl url,
            List<Cookie> cookies
    ) {

        for (Cookie cookie : cookies) {

            // Only name, value, domain, path and the secure flag are copied. Expiry is not, so the
            // HttpCookie keeps its default max-age.
            HttpCookie httpCookie =
                    new HttpCookie(
                            cookie.name(),
                            cookie.value()
                    );

            httpCookie.setDomain(
                    cookie.domain()
            );

            httpCookie.setPath(
                    cookie.path()
            );

            httpCookie.setSecure(
                    cookie.secure()
            );

            // HttpUrl.toString gives an encoded absolute URL, so URI.create accepts it and the
            // cookie is recorded against that URI.
            cookieManager
                    .getCookieStore()
                    .add(

                            URI.create(
                                    url.toString()
                            ),

                            httpCookie
                    );
        }
    }

    @Override
    public List<Cookie> loadForRequest(
            HttpUrl url
    ) {

        List<Cookie> result =
                new ArrayList<>();

        // The store returns unexpired cookies tied to this URI or whose domain matches its host.
        for (HttpCookie httpCookie :
                cookieManager
                        .getCookieStore()
                        .get(
                                URI.create(
                                        url.toString()
                                )
                        )) {

            // An invalid stored cookie (untrimmed name or value, unexpected domain, path not
            // starting with '/') makes the builder throw IllegalArgumentException, ending the load.

            result.add(

                    new Cookie.Builder()
                            .name(httpCookie.getName())
                            .value(httpCookie.getValue())
                            .domain(httpCookie.getDomain())
                            .path(httpCookie.getPath())
                            .build()
            );
        }

        return result;
    }

    /**
     * Reads the store directly; a url string that does not parse makes URI.create throw
     * IllegalArgumentException.
     */
    public List<HttpCookie> getCookies(
            String url
    ) {

        return cookieManager
                .getCookieStore()
                .get(
                        URI.create(url)
                );
    }
}
