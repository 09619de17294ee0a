package app.core;

import com.android.volley.VolleyError;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import app.config.ResourceIds;
import x1.a_2;
import x1.s_2;

/**
 * A process-wide request queue and image loader. The queue is built once and then reused.
 */
public class VolleyManager {
    private static VolleyManager instance;

    private x1.o_2 requestQueue;
    private y1.i_2 imageLoader;

    private VolleyManager(Context context) {
        // The queue is built first because the image loader needs it.
        requestQueue = this.getQueue(context);
        imageLoader = new y1.i_2(this.requestQueue, new y1.i_2.a_2() {
            // Bitmaps are kept in memory per URL and shared by all image requests.
            private final k0.e_2<String, Bitmap> cache = new k0.e_2<>(20);

            @Override
            public Bitmap b(String url) {
                return cache.l(url);
            }

            @Override
            public void c(String url, Bitmap bitmap) {
                cache.q(url, bitmap);
            }
        });
    }

    /**
     * Checks run in order and the first matching type wins. If one of these types extends another,
     * the subtype must stay above it. Null and unlisted types give errorUnknown.
     */
    public static int errorStringId(VolleyError error) {
        int idx = ResourceIds.errorUnknown;

        if (error == null) {
            idx = ResourceIds.errorUnknown;
        }
        else if (error instanceof x1.t_2) {
            idx = ResourceIds.errorTimeout;
        }
        else if (error instanceof x1.l_2) {
            idx = ResourceIds.errorNoConnection;
        }
        else if (error instanceof a_2) {
            idx = ResourceIds.errorAuthFailure;
        }
        else if (error instanceof s_2) {
            idx = ResourceIds.errorServer;
        }
        else if (error instanceof x1.j_2) {
            idx = ResourceIds.errorNetwork;
        }
        else if (error instanceof x1.m_2) {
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

    public static synchronized VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager(context);
        }

        return instance;
    }

    public <T> void addRequest(Context context, x1.n_2<T> request) {
        this.getQueue(context).a(request);
    }

    /**
     * Builds the queue on first use. If TlsSocketFactory cannot be created, the error is logged
     * and null is returned, and the next call tries again.
     */
    public x1.o_2 getQueue(Context context) {
        int type = stackType();

        if (requestQueue == null) {
            x1.o_2 queue;
            if (type == 1) {
                // Uses the application context, so the long-lived queue does not hold on to an
                // activity.
                queue = y1.m_2.c(context.getApplicationContext(), new y1.h_2(null, createSslSocketFactory()));
                requestQueue = queue;
            }
            else if (type == 2) {
                try {
                    queue = y1.m_2.c(context.getApplicationContext(), new y1.h_2(null, new TlsSocketFactory()));
                    requestQueue = queue;
                }
                catch (KeyManagementException | NoSuchAlgorithmException ex) {
                    Log.e("ExampleApp", null, ex);
                }
            }
            else {
                queue = y1.m_2.a(context.getApplicationContext());
                requestQueue = queue;
            }
        }

        return requestQueue;
    }

    /**
     * Selects the stack in getQueue: 1 uses createSslSocketFactory, 2 uses TlsSocketFactory, and
     * any other value uses the default queue.
     */
    private int stackType() {
        return 2;
    }

    /**
     * Returns null when the context cannot be created or initialised.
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
