package com.elvador.network;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import unnamed.Cookie;
import unnamed.CookieJar;
import unnamed.DomainNames;
import unnamed.ErrorLog;
import unnamed.HttpUrl;
import unnamed.ResourceUtils;
import unnamed.Strings;
import unnamed.TextUtils;

/**
 * Bridges the HTTP client's cookie jar to a java.net CookieManager. Cookies live in its in-memory
 * store for as long as this instance does.
 */
public class CookieJarManager implements CookieJar {



    private final CookieManager cookieManager =
            new CookieManager();

    public CookieJarManager() {

        // The default policy accepts cookies only from the original server; ACCEPT_ALL stores
        // cookies for any domain.
        cookieManager.setCookiePolicy(
                CookiePolicy.ACCEPT_ALL
        );
    }

    @Override
    public void saveFromResponse(
            HttpUrl url,
            List<Cookie> cookies
    ) {

        // Only name, value, domain, path and secure are copied. maxAge stays at HttpCookie's
        // default of -1, so stored cookies do not expire from the store.
        for (Cookie cookie : cookies) {

            HttpCookie httpCookie =
                    new HttpCookie(
                            cookie.name,
                            cookie.value
                    );

            httpCookie.setDomain(
                    cookie.domain
            );

            httpCookie.setPath(
                    cookie.path
            );

            httpCookie.setSecure(
                    cookie.secure
            );

            cookieManager
                    .getCookieStore()
                    .add(

                            URI.create(
                                    url.urlString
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

        for (HttpCookie httpCookie :
                cookieManager
                        .getCookieStore()
                        .get(
                                URI.create(
                                        url.urlString
                                )
                        )) {

            // An invalid stored cookie is reported and ends the load with null

            String name =
                    httpCookie.getName();

            // The null return also discards cookies already collected in result for this request.
            if (!ResourceUtils.areEqual(
                    Strings.trim(name).toString(),
                    name
            )) {

                ErrorLog.error("name is not trimmed");
                return null;
            }

            String value =
                    httpCookie.getValue();

            if (!ResourceUtils.areEqual(
                    Strings.trim(value).toString(),
                    value
            )) {

                ErrorLog.error("value is not trimmed");
                return null;
            }

            String domain =
                    httpCookie.getDomain();

            String canonicalDomain =
                    DomainNames.toCanonicalHost(domain);

            if (canonicalDomain == null) {

                ErrorLog.error("unexpected domain: ".concat(domain));
                return null;
            }

            String path =
                    httpCookie.getPath();

            if (!TextUtils.startsWith(
                    path,
                    "/",
                    false
            )) {

                ErrorLog.error("path must start with '/'");
                return null;
            }

            // Every rebuilt cookie gets the same fixed expiry value and the canonical domain. The
            // stored secure flag is not carried back.
            result.add(

                    new Cookie(
                            name,
                            value,
                            253402300799999L,
                            canonicalDomain,
                            path,
                            false,
                            false,
                            false,
                            false,
                            null
                    )
            );
        }

        return result;
    }

    /**
     * Returns the raw stored cookies for the URL. URI.create throws IllegalArgumentException on a
     * malformed string.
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
