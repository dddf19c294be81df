/*
 * Builds, fills and dispatches HTTP requests, and reads their replies. sendJsonRequest wraps a
 * JSON body and calls sendRequest, which gets a request from createRequest, attaches the body
 * where the method allows one and queues the request with executeRequest. createRequest first
 * passes the URL through resolveUrl, which adds the client id and prefixes relative paths. The
 * query helpers build URLs, and readResponseBody turns a reply into text.
 */
package com.galvera.Galvera.communication.http;

import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.config.AppConfig;
import com.galvera.Galvera.config.ClientConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public final class HttpHelper {
    /**
     * The client id is added before the base is joined, so a relative "x" becomes the base +
     * "/x?client_id=…". A URL counts as absolute only when it starts with "http".
     */
    public static String resolveUrl(String url) {
        if (!AccountManager.isLoggedIn() && ClientConfig.CLIENT_ID != null) {
            url = appendQueryParam(url, "client_id", ClientConfig.CLIENT_ID);
        }
        if (url.indexOf("http") != 0) {
            url = joinUrl(AppConfig.getString("kGalveraAPIURLKey"), url);
        }
        return url;
    }

    /**
     * Returns as soon as the runnable is posted to the AppConfig handler; the callback is passed
     * on to RequestRunnable and hears back later.
     */
    public static void executeRequest(HttpUriRequest request, ResponseCallback callback) {
        Runnable requestRunnable = new RequestRunnable(callback, request);
        AppConfig.getHandler().post(requestRunnable);
    }

    /**
     * Leaves exactly one slash at the join when each part has at most one there: ("b", "/x") and
     * ("b/", "x") both give "b/x".
     */
    public static String joinUrl(String baseUrl, String path) {
        if (path.indexOf("/") == 0) {
            path = path.substring(1);
        }
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        return baseUrl + path;
    }

    public static String readResponseBody(HttpResponse response) {
        InputStream is;
        String line;
        StringBuilder body = new StringBuilder();
        BufferedReader reader = null;
        String result = "";
        try {
            // A missing response, entity or stream yields "" rather than null.
            if (!(response == null || response.getEntity() == null || (is = response.getEntity().getContent()) == null)) {
                reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                for (line = reader.readLine(); line != null; line = reader.readLine()) {
                    // Lines are rejoined with '\n', so any non-empty text ends with a newline and
                    // CRLF endings become LF.
                    body.append(line).append('\n');
                }
                result = body.toString();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        } catch (IllegalStateException e2) {
            // A read failure gives null, so callers must tell null (failure) apart from "" (no
            // body).
            result = null;
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e3) {
                }
            }
        } catch (IOException e4) {
            result = null;
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e5) {
                }
            }
        } catch (Throwable throwable) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e6) {
                }
            }
            // Any other error still closes the reader before it is rethrown.
            throw throwable;
        }

        return result;
    }

    private static String encodeParam(String input) {
        try {
            return URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalArgumentException(e);
        }
    }

    public static String appendQueryParam(String url, String name, String value) {
        int qIndex = url.indexOf('?');
        int hIndex = url.indexOf('#');
        // Uses '&' once any '?' appears, and puts the param before the fragment. Example: ("p#f",
        // "a", "b c") gives "p?a=b+c#f", and a null value gives "a=".
        char separator = qIndex != -1 ? '&' : '?';
        String param = separator + encodeParam(name) + "=" + (value != null ? encodeParam(value) : "");
        if (hIndex == -1) {
            return url + param;
        }
        return url.substring(0, hIndex) + param + url.substring(hIndex);
    }

    /**
     * Values must be Strings. HashMap iteration sets no fixed parameter order.
     */
    public static String appendQueryParams(String url, HashMap params) {
        Iterator it = params.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            url = appendQueryParam(url, key, (String) params.get(key));
        }
        return url;
    }

    /**
     * Returns null for an endpoint outside the four cases, and sendRequest reports that as an
     * error.
     */
    public static HttpUriRequest createRequest(ApiEndpoint endpoint, String url) {
        HttpUriRequest result = null;
        url = resolveUrl(url);
        switch (endpoint) {
            case GET:
                result = new HttpGet(url);
                break;
            case POST:
                result = new HttpPost(url);
                break;
            case PUT:
                result = new HttpPut(url);
                break;
            case DELETE:
                result = new HttpDelete(url);
                break;
        }
        return result;
    }

    public static void sendRequest(ApiEndpoint endpoint, String url, HttpEntity entity, ResponseCallback callback) {
        HttpUriRequest request = createRequest(endpoint, url);
        if (request != null) {
            // Only POST and PUT can carry a body here; for GET and DELETE the entity is dropped
            // without notice.
            if ((request instanceof HttpEntityEnclosingRequest) && entity != null) {
                ((HttpEntityEnclosingRequest) request).setEntity(entity);
            }
            executeRequest(request, callback);
            return;
        }
        // This error reaches the callback on the caller's thread, not through the handler.
        callback.onError(new Exception("Could not create http request"));
    }

    public static void sendJsonRequest(ApiEndpoint endpoint, String url, JSONObject data, ResponseCallback callback) {
        try {
            StringEntity entity = new StringEntity(data.toString(), "UTF-8");
            entity.setContentType("application/json");
            sendRequest(endpoint, url, entity, callback);
        } catch (UnsupportedCharsetException e) {
            // An unusable charset is reported to the callback rather than thrown.
            callback.onError(e);
        }
    }
}
