package app.core;

import com.android.volley.Response;

import com.google.gson.JsonSyntaxException;

import com.google.gson.Gson;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

public class GsonRequest<T> extends y1.j_2<T> {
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
    protected x1.p_2<T> Z(final x1.k response) {
        try {
            final String json = new String(response.b, y1.e_2.f(response.c));
            return x1.p_2.c(this.gson.i(json, this.type), y1.e_2.e(response));
        } catch (final UnsupportedEncodingException e) {
            Log.e("FleetApp", null, e);
            return x1.p_2.a(new x1.m_2(e));
        } catch (final JsonSyntaxException e2) {
            Log.e("FleetApp", null, e2);
            return x1.p_2.a(new x1.m_2(e2));
        }
    }
    
    @Override
    protected void w(final T response) {
        if (this.listener != null)
            this.listener.a(response);
    }
}
