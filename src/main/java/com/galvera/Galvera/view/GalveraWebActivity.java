/*
 * Hosts a WebView with JavaScript on, picks its first URL from the intent's target, path and
 * intent extras, and watches every navigation. A navigation to the open scheme or to the redirect
 * URI ends the screen; all others load normally. However the screen ends, finish hands the result
 * to GameLauncher once, keyed by the request extra.
 */
package com.galvera.Galvera.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvera.Galvera.account.Account;
import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.communication.http.HttpHelper;
import com.galvera.Galvera.config.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's web screen. It shows the page of its target (login, service connection) or path, and
 * ends with a result for the callback given to GameLauncher.startForResult: 2 when a login or
 * connect page reaches the redirect URI (for login with "data", the JSON of access_token and
 * scope), 1 when that answer is an error, 50001 with "path" when a page asks to open another path
 * (x-galvera://open?path=...), 0 when closed.
 */
public final class GalveraWebActivity extends Activity {
    /**
     * The default 0 is what the callback gets when the user just closes the screen.
     */
    private int resultCode = 0;
    private Intent resultData;
    /**
     * Guards against finish running twice, so the callback is called at most once.
     */
    private boolean delivered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrl(url);
            }
        });
        setContentView(webView);
        webView.loadUrl(pageUrl());
    }

    private String pageUrl() {
        Intent intent = getIntent();
        // The base URL comes from app config, and every page below is joined onto it.
        String web = AppConfig.getString("kGalveraWebURLKey");
        String target = intent.getStringExtra("target");
        String path = intent.getStringExtra("path");
        if (ViewTarget.LOGIN.name().equals(target)) {
            // Login asks for response_type=token, so the token comes back in the redirect's
            // fragment rather than its query.
            String url = HttpHelper.joinUrl(web, "oauth/authorize?response_type=token");
            url = HttpHelper.appendQueryParam(url, "client_id", intent.getStringExtra("client_id"));
            return HttpHelper.appendQueryParam(url, "redirect_uri", intent.getStringExtra("redirect_uri"));
        } else if (ViewTarget.CONNECT_SERVICE.name().equals(target)) {
            Account account = AccountManager.getAccount();
            String url = HttpHelper.joinUrl(web, "connect/" + Uri.encode(intent.getStringExtra("service")));
            url = HttpHelper.appendQueryParam(url, "redirect_uri", intent.getStringExtra("redirect_uri"));
            // The token is read only when an account exists.
            return HttpHelper.appendQueryParam(url, "access_token", account != null ? account.getAccessToken() : null);
        } else if (path == null && ActivityIntents.SHARE.name().equals(intent.getStringExtra("intent"))) {
            path = "/share";
        }
        // Order of choice: a path from the intent, then /share for the share intent, then the
        // configured default path.
        return HttpHelper.joinUrl(web, path != null ? path : AppConfig.getString("kGalveraDefaultPathKey"));
    }

    /**
     * True when the URL ends the screen instead of loading.
     */
    private boolean handleUrl(String url) {
        String redirectUri = getIntent().getStringExtra("redirect_uri");
        Uri uri = Uri.parse(url);
        // Checked before the redirect test, so an open link works on any page, even one started
        // without a redirect URI.
        if (url.startsWith("x-galvera://open")) {
            Intent data = new Intent();
            data.putExtra("path", uri.getQueryParameter("path"));
            finishWith(50001, data);
            return true;
        }
        if (redirectUri == null || !url.startsWith(redirectUri)) {
            return false;
        }
        // Implicit grants put the answer in the fragment; both parts are read.
        Uri answer = Uri.parse("x://answer?" + uri.getEncodedQuery() + "&" + uri.getEncodedFragment());
        if (answer.getQueryParameter("error") != null) {
            finishWith(1, null);
        } else if (ViewTarget.LOGIN.name().equals(getIntent().getStringExtra("target"))) {
            JSONObject auth = new JSONObject();
            try {
                auth.put("access_token", answer.getQueryParameter("access_token"));
                auth.put("scope", answer.getQueryParameter("scope"));
            } catch (JSONException e) {
            }
            Intent data = new Intent();
            data.putExtra("data", auth.toString());
            // JSONObject.put drops a null value, so a redirect with no access_token leaves the key
            // out and ends with code 1.
            finishWith(auth.has("access_token") ? 2 : 1, data);
        } else {
            finishWith(2, null);
        }
        return true;
    }

    private void finishWith(int code, Intent data) {
        resultCode = code;
        resultData = data;
        finish();
    }

    @Override
    public void finish() {
        if (!delivered) {
            delivered = true;
            // Request numbers start at 1, so the default 0 matches no waiting callback.
            GameLauncher.deliverResult(getIntent().getIntExtra("request", 0), resultCode, resultData);
        }
        super.finish();
    }
}
