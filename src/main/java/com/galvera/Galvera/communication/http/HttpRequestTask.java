/*
 * Runs one HTTP request in the background and gives the outcome to a callback whose interface
 * decides the result type. doInBackground calls performRequest, which executes the request and
 * turns the reply into a String, JSONObject, JSONArray, InputStream, Bitmap or raw response.
 * Failures are stored in the error field instead of thrown. onPostExecute then reports that error,
 * or passes the result on when its type matches the callback.
 */
package com.galvera.Galvera.communication.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.galvera.Galvera.debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class HttpRequestTask extends AsyncTask {
    private ResponseCallback callback;
    private Exception error;
    /**
     * The entity can be read only once; readBodyOnce uses this flag to return null on any later
     * read.
     */
    private boolean bodyRead = false;
    private HttpResponse response = null;

    public HttpRequestTask(ResponseCallback responseCallback) {
        this.callback = responseCallback;
    }

    private Object performRequest(HttpUriRequest... requests) {
        HttpClient client = null;
        HttpResponse response;
        int statusCode;
        try {
            client = new DefaultHttpClient();
            response = client.execute(requests[0]);
            // Stored on the task so that the error-message lookup below can read the body.
            this.response = response;
            statusCode = response.getStatusLine().getStatusCode();
            // Raw-response listeners get every reply whatever its status and must check the status
            // themselves.
            if (acceptsResultType(HttpResponse.class)) {
                return response;
            } else if (statusCode < 200 || statusCode >= 300) {
                throw new ClientProtocolException("Unexpected response status: " + statusCode);
            } else if (acceptsResultType(String.class)) {
                return readBodyOnce(response);
            } else {
                if (acceptsResultType(JSONObject.class)) {
                    return parseJson(response);
                }
                if (acceptsResultType(JSONArray.class)) {
                    String body = readBodyOnce(response);
                    if (body != null) {
                        return new JSONArray(body);
                    }
                    return null;
                } else if (acceptsResultType(InputStream.class)) {
                    return response.getEntity().getContent();
                } else if (acceptsResultType(Bitmap.class)) {
                    return BitmapFactory.decodeStream(response.getEntity().getContent());
                }
            }
        } catch (ClientProtocolException e) {
            this.error = e;
        } catch (IOException e) {
            DebugLog.warning("Received IO Exception: " + e.getMessage());
            this.error = e;
        } catch (JSONException e) {
            DebugLog.error("Could not parse response JSON");
            this.error = e;
        }
        // Prefer the server's own error message when the body carries one
        if (!(this.error == null || this.response == null)) {
            try {
                // This works only while the body is unread. For a non-2xx reply, a body of
                // {"error":"Not found"} replaces the status exception with one saying "Not found".
                // After a JSON parse failure the body is already spent, so the first error stays.
                JSONObject errorData = parseJson(this.response);
                if (!(errorData == null || !errorData.has("error"))) {
                    this.error = new Exception(errorData.getString("error"));
                }
            } catch (JSONException e) {
            }
        }
        return null;
    }

    private JSONObject parseJson(HttpResponse httpResponse) throws JSONException {
        String body = readBodyOnce(httpResponse);
        if (body == null) {
            return null;
        }
        return new JSONObject(body);
    }

    /**
     * Maps a result class to the callback interface that expects it; any other class gives false.
     */
    private boolean acceptsResultType(Class resultType) {
        return resultType == String.class ? this.callback instanceof StringResponseListener : resultType == JSONObject.class ? this.callback instanceof JsonCallback : resultType == JSONArray.class ? this.callback instanceof JsonArrayCallback : resultType == InputStream.class ? this.callback instanceof StreamResponseListener : resultType == Bitmap.class ? this.callback instanceof BitmapResponseListener : resultType == HttpResponse.class ? this.callback instanceof HttpResponseListener : false;
    }

    private String readBodyOnce(HttpResponse httpResponse) {
        if (this.bodyRead) {
            return null;
        }
        this.bodyRead = true;
        return HttpHelper.readResponseBody(httpResponse);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Only the first request in the array is executed.
        return performRequest((HttpUriRequest[]) params);
    }

    @Override
    protected final void onCancelled(Object result) {
        // Called instead of onPostExecute after a cancel, so the callback still hears back.
        this.callback.onError(new Exception("Request was cancelled"));
    }

    @Override
    protected final void onPostExecute(Object object) {
        if (this.error != null) {
            this.callback.onError(this.error);
            return;
        }
        if (object != null) {
            // Response and stream results are tested with instanceof because their runtime classes
            // are implementations that the exact getClass match below would miss. String, JSON and
            // Bitmap results must match exactly.
            if ((object instanceof HttpResponse) && acceptsResultType(HttpResponse.class)) {
                this.callback.onSuccess(object);
                return;
            } else if ((object instanceof InputStream) && acceptsResultType(InputStream.class)) {
                this.callback.onSuccess(object);
                return;
            } else if (acceptsResultType(object.getClass())) {
                this.callback.onSuccess(object);
                return;
            }
        }
        // A null result also ends here, for example an unreadable JSONArray body or a bitmap that
        // failed to decode.
        this.callback.onError(new Exception("Listener doesn't match result format"));
    }
}
