/*
 * Entry point that fills the SDK's static configuration and then loads the saved account and
 * sessions.
 */
package com.galvera.Galvera;

import android.content.Context;

import com.galvera.Galvera.account.AccountManager;
import com.galvera.Galvera.communication.ContextProvider;
import com.galvera.Galvera.config.AppConfig;
import com.galvera.Galvera.config.ClientConfig;
import com.galvera.Galvera.model.session.SessionManager;

/**
 * The SDK's start: the host game calls start once with its context, the server's address and its
 * client settings.
 */
public final class Galvera {
    public static void start(Context context, String serverUrl, String clientId, String clientSecret, String redirectUri) {
        // Only the application context is kept, so the static reference doesn't hold on to the
        // calling activity.
        ContextProvider.setContext(context.getApplicationContext());
        AppConfig.setServerUrl(serverUrl);
        ClientConfig.CLIENT_ID = clientId;
        ClientConfig.CLIENT_SECRET = clientSecret;
        ClientConfig.REDIRECT_URI = redirectUri;
        // Context and client settings are stored first, so these loads can already use them.
        AccountManager.loadAccount();
        SessionManager.loadSessionsFromDisk();
    }

    /**
     * Sharing needs the SDK to have been started with a client.
     */
    public static boolean canShowSharing() {
        // True only after start has run with a non-null clientId, since start is what sets both
        // values.
        return ContextProvider.getContext() != null && ClientConfig.CLIENT_ID != null;
    }
}
