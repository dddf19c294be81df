/*
 * An ImageButton that fetches its image over HTTP and shows it once the bytes arrive; a failed
 * fetch only logs a warning and leaves the current image.
 */
package com.galvera.Galvera.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.galvera.Galvera.communication.http.ApiEndpoint;
import com.galvera.Galvera.communication.http.HttpHelper;
import com.galvera.Galvera.communication.http.StreamResponseListener;
import com.galvera.Galvera.debug.DebugLog;

import java.io.InputStream;

/**
 * An image button whose image is loaded from a URL.
 */
public class GalveraImageButton extends ImageButton {
    public GalveraImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void setNormalStateUrl(String url) {
        HttpHelper.sendRequest(ApiEndpoint.GET, url, null, new StreamResponseListener() {
            @Override
            public void onProgress(long currentBytes) {
            }

            @Override
            public void onError(Exception exception) {
                DebugLog.warning("Couldn't load image " + url + ": " + exception.getMessage());
            }

            @Override
            public void onSuccess(Object result) {
                // The result is cast to InputStream and decoded in one go; decodeStream returns
                // null for bytes it can't read as an image.
                setImageBitmap(BitmapFactory.decodeStream((InputStream) result));
            }
        });
    }
}
