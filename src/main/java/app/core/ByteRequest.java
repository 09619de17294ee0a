/*
 * Sends a caller-supplied byte array as the body of a Volley request, with a caller-chosen content
 * type and optional headers. It hands back the raw NetworkResponse without decoding it. Cache
 * metadata is taken from the response headers, and both outcomes go straight to the listeners
 * given to the constructor.
 */
package app.core;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class ByteRequest extends Request<NetworkResponse> {
    private final String contentType;
    private final byte[] body;
    private final Map<String, String> headers;
    private final Response.ErrorListener errorListener;
    private final Response.Listener<NetworkResponse> successListener;

    public ByteRequest(String url, Map<String, String> headers, String contentType, byte[] body,
                       Response.Listener<NetworkResponse> listener, Response.ErrorListener errListener) {
        // Method code 1 is Volley's Request.Method.POST.
        super(1, url, errListener);

        successListener = listener;
        errorListener = errListener;
        this.headers = headers;
        this.contentType = contentType;
        this.body = body;
    }

    @Override
    public byte[] getBody() {
        return this.body;
    }

    @Override
    public String getBodyContentType() {
        return this.contentType;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A null header map falls back to Volley's default headers.
        return this.headers == null ? super.getHeaders() : this.headers;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse result) {
        try {
            // The whole response passes through unchanged; only a cache entry is derived from its
            // headers.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(result));
        }
        catch (Exception ex) {
            // Any parse failure becomes ParseError, which VolleyManager.errorStringId maps to
            // errorParse.
            return Response.error(new ParseError(ex));
        }
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        successListener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        errorListener.onErrorResponse(error);
    }
}
