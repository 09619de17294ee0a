/*
 * Volley request that posts a JSON string body (method 1 is POST in Volley) and turns the response
 * into an object of the given Type with the supplied Gson. Volley calls parseNetworkResponse
 * first, then passes a success to deliverResponse and an error to the error listener.
 */
package app.core;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import com.google.gson.JsonSyntaxException;

import com.google.gson.Gson;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class GsonRequest<T> extends JsonRequest<T> {
    private final Type type;
    private final Gson gson;
    private final Response.Listener<T> listener;
    private final String url;
    
    public GsonRequest(final String url, final String body, final Type type, final Gson jCodec, final Response.Listener<T> listener, final Response.ErrorListener pWindows) {
        super(1, url, body, listener, pWindows);
        this.gson = jCodec;
        this.type = type;
        this.listener = listener;
        this.url = url;
    }
    
    @Override
    protected Response<T> parseNetworkResponse(final NetworkResponse response) {
        try {
            // The body is decoded with the charset named in the response headers, and the
            // response's cache headers are kept with the result.
            final String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            return Response.success(this.gson.fromJson(json, this.type), HttpHeaderParser.parseCacheHeaders(response));
        } catch (final UnsupportedEncodingException e) {
            Log.e("FleetApp", null, e);
            return Response.error(new ParseError(e));
        } catch (final JsonSyntaxException e2) {
            Log.e("FleetApp", null, e2);
            return Response.error(new ParseError(e2));
        }
    }
    
    @Override
    protected void deliverResponse(final T response) {
        if (this.listener != null)
            this.listener.onResponse(response);
    }
}
