package app.core;

import com.android.volley.VolleyError;

import com.android.volley.Response;

import java.util.Map;

/**
 * A request that sends a fixed byte body with a content type given by the caller.
 */
public class ByteRequest extends x1.n_2<x1.k> {
    private final String contentType;
    private final byte[] body;
    private final Map<String, String> headers;
    private final Response.ErrorListener errorListener;
    private final Response.Listener<x1.k> successListener;

    public ByteRequest(String url, Map<String, String> headers, String contentType, byte[] body,
                       Response.Listener<x1.k> listener, Response.ErrorListener errListener) {
        super(1, url, errListener);

        successListener = listener;
        errorListener = errListener;
        this.headers = headers;
        this.contentType = contentType;
        this.body = body;
    }

    @Override
    public byte[] D() {
        return this.body;
    }

    @Override
    public String E() {
        return this.contentType;
    }

    @Override
    public Map<String, String> H() {
        // Null headers fall back to the base class headers.
        return this.headers == null ? super.H() : this.headers;
    }

    @Override
    protected x1.p_2<x1.k> Z(x1.k result) {
        try {
            return x1.p_2.c(result, y1.e_2.e(result));
        }
        catch (Exception ex) {
            // Any parse failure becomes x1.m_2, which VolleyManager.errorStringId maps to
            // errorParse.
            return x1.p_2.a(new x1.m_2(ex));
        }
    }

    @Override
    protected void w(x1.k response) {
        successListener.a(response);
    }

    /**
     * Errors go straight to the stored listener.
     */
    @Override
    public void s(VolleyError error) {
        errorListener.a(error);
    }
}
