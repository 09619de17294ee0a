/*
 * Keeps one app-wide Volley RequestQueue and an ImageLoader with an in-memory bitmap cache, and
 * maps Volley errors to string resources. getQueue builds the queue on first use, picking the HTTP
 * stack from stackType. Value 1 uses a socket factory from an SSL context, 2 uses
 * TlsSocketFactory, and any other value uses Volley's default stack. stackType returns 2, so HTTPS
 * goes through TlsSocketFactory. addRequest also goes through getQueue, so every request lands in
 * the same queue.
 */
package app.core;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import androidx.collection.LruCache;

import app.config.ResourceIds;

public class VolleyManager {
    private static VolleyManager instance;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private VolleyManager(Context context) {
        requestQueue = this.getQueue(context);
        imageLoader = new ImageLoader(this.requestQueue, new ImageLoader.ImageCache() {
            // With no sizeOf override, LruCache counts entries, so up to 20 bitmaps are kept by
            // URL and the least recently used is evicted first.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Checks run in order and the first match wins. In Volley, NoConnectionError extends
     * NetworkError, so it is tested first; otherwise a lost connection would map to errorNetwork.
     */
    public static int errorStringId(VolleyError error) {
        int idx = ResourceIds.errorUnknown;

        if (error == null) {
            idx = ResourceIds.errorUnknown;
        }
        else if (error instanceof TimeoutError) {
            idx = ResourceIds.errorTimeout;
        }
        else if (error instanceof NoConnectionError) {
            idx = ResourceIds.errorNoConnection;
        }
        else if (error instanceof AuthFailureError) {
            idx = ResourceIds.errorAuthFailure;
        }
        else if (error instanceof ServerError) {
            idx = ResourceIds.errorServer;
        }
        else if (error instanceof NetworkError) {
            idx = ResourceIds.errorNetwork;
        }
        else if (error instanceof ParseError) {
            idx = ResourceIds.errorParse;
        }
        else {
            idx = ResourceIds.errorUnknown;
        }

        return idx;
    }

    public static String errorMessage(VolleyError error, Context context) {
        return context.getResources().getString(VolleyManager.errorStringId(error));
    }

    /**
     * The context of the first call builds the queue; later contexts are ignored.
     */
    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager(context);
        }

        return instance;
    }

    /**
     * The context matters only if the queue has not been built yet.
     */
    public <T> void addRequest(Context context, Request<T> request) {
        this.getQueue(context).add(request);
    }

    public RequestQueue getQueue(Context context) {
        int type = stackType();

        // Built once and then reused. Every branch passes the application context, so the queue
        // does not hold an activity.
        if (requestQueue == null) {
            RequestQueue queue;
            if (type == 1) {
                queue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(null, createSslSocketFactory()));
                requestQueue = queue;
            }
            else if (type == 2) {
                try {
                    queue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(null, new TlsSocketFactory()));
                    requestQueue = queue;
                }
                catch (KeyManagementException | NoSuchAlgorithmException ex) {
                    Log.e("ExampleApp", null, ex);
                }
            }
            else {
                queue = Volley.newRequestQueue(context.getApplicationContext());
                requestQueue = queue;
            }
        }

        return requestQueue;
    }

    private int stackType() {
        return 2;
    }

    /**
     * Returns null, after logging the error, when the SSL context cannot be created or
     * initialised.
     */
    private SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory factory = null;
        try {
            SSLContext context = SSLContext.getInstance("SSL");
            context.init(null, null, null);
            factory = context.getSocketFactory();
        }
        catch (NoSuchAlgorithmException | KeyManagementException ex) {
            Log.e("ExampleApp", null, ex);
        }

        return factory;
    }
}
