/*
 * Sends JSON POST bodies to methods under the configured sev base URL, with each method name added
 * after "/". The methods that build a JSONObject all put the device id under "a" and the default
 * locale language under "b", then add fields of their own. Each GsonRequest parses the reply into
 * the given class and reports to the listener or the errorListener. Every request goes through an
 * enqueue overload, which turns off caching and sets a retry policy before handing it to
 * VolleyManager. The PIN and transaction calls log through logTrxRequest, which writes nothing,
 * while the others write the full body to the debug log.
 */
package app.billing.sales;

import android.content.Context;
import android.util.Log;

import app.core.AppSettings;
import app.core.GsonRequest;
import app.core.VolleyManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.pelterix.common.sev.types.ActionRecord;
import com.pelterix.common.sev.types.BatchSubmitter;
import com.pelterix.common.sev.types.CompanyInfo;
import com.pelterix.common.sev.types.CustomerInfo;
import com.pelterix.common.sev.types.Invoice;
import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.common.sev.types.InvoiceSubmitter;
import com.pelterix.common.sev.types.ItemGroup;
import com.pelterix.common.sev.types.PingRequest;
import com.pelterix.common.sev.types.PingResponse;
import com.pelterix.common.sev.types.ProductSummary;
import com.pelterix.common.sev.types.SyncPayload;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SevRequests {

    /** variables */
    private static final int TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(20);

    /** get sev data */
    public static void getSevData(Context ctx, String deviceId, String version,
                                  Response.Listener<SyncPayload> listener,
                                  Response.ErrorListener errorListener) {
        /** method name */
        String methodName = "GetSevData";
        String url = AppSettings.getInstance(ctx).getSevUrl() + "/" + methodName;

        /** request body */
        JSONObject requestBody = null;
        try {
            requestBody = new JSONObject();
            requestBody.put("a", deviceId);
            /** language */
            requestBody.put("b", Locale.getDefault().getLanguage());
            // The version goes under "c" only when it is non-empty. getDefaultEmail puts it
            // without this check.
            if(version != null && !version.isEmpty())
                requestBody.put("c", version);

            /** log request */
            logRequest(url, requestBody);
            /** enqueue  */
            enqueue(ctx, new GsonRequest<>(url, requestBody.toString(), SyncPayload.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("HypraPro", e.getMessage());
        }
    }

    /**
     * transaction payloads are not written to the log
     * @param url the target url
     * @param body the request body
     */
    private static void logTrxRequest(String url, String body) {
    }

    /**
     * log outgoing request
     * @param url the target url
     * @param body the request body
     */
    private static void logRequest(String url, JSONObject body) {
        // Writes the URL and the whole body at debug level under the shared log tag.
        Log.d("HypraPro", String.format("Request : %s %s", url, body.toString()));
    }

    /**
     * enqueue the data request and disable caching
     * @param ctx the activity's context
     * @param request the request to enqueue
     */
    private static void enqueue(Context ctx, GsonRequest request) {
        VolleyManager instance = VolleyManager.getInstance(ctx);

        // With caching off, Volley always sends a fresh request instead of answering from its
        // cache.
        request.setShouldCache(false);
        // With a negative retry count, Volley's DefaultRetryPolicy does not retry, so a timeout or
        // failure goes straight to the errorListener.
        request.setRetryPolicy(new DefaultRetryPolicy(
                TIMEOUT_MS,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        instance.addRequest(ctx, request);
    }

    /**
     * Same as the overload above, except that a retry policy from the caller takes the place of
     * the default when it is non-null.
     */
    private static void enqueue(Context ctx, GsonRequest request, DefaultRetryPolicy policy) {
        VolleyManager instance = VolleyManager.getInstance(ctx);

        request.setShouldCache(false);
        DefaultRetryPolicy retryPolicy = policy != null ? policy
                : new DefaultRetryPolicy(TIMEOUT_MS, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        request.setRetryPolicy(retryPolicy);
        instance.addRequest(ctx, request);
    }

    /**
     * Sends the PIN under "c" and the password under "d". It logs through logTrxRequest, so
     * neither value is written to the log.
     */
    public static void changePin(Context ctx, String deviceId, String pin, String password,
                                 Response.Listener<PingRequest> listener, Response.ErrorListener errorListener){
        /** method name */
        String methodName = "ChangePin";
        String url = AppSettings.getInstance(ctx).getSevUrl() + "/" + methodName;

        /** request body */
        JSONObject requestBody;
        try {
            requestBody = new JSONObject();
            requestBody.put("a", deviceId);
            /** language */
            requestBody.put("b", Locale.getDefault().getLanguage());
            requestBody.put("c", pin);
            requestBody.put("d", password);

            /** log request */
            logTrxRequest(url, requestBody.toString());
            /** enqueue  */
            enqueue(ctx, new GsonRequest<>(url, requestBody.toString(), PingRequest.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("HypraPro", e.getMessage());
        }
    }

    /**
     * The version is always put under "c". org.json drops the key when the value is null.
     */
    public static void getDefaultEmail(Context ctx, String deviceId, String version,
                                       Response.Listener<PingResponse> listener, Response.ErrorListener errorListener) {
        /** method name */
        String methodName = "DefaultEmail";
        String url = AppSettings.getInstance(ctx).getSevUrl() + "/" + methodName;

        /** request body */
        JSONObject requestBody = null;
        try {
            requestBody = new JSONObject();
            requestBody.put("a", deviceId);
            /** language */
            requestBody.put("b", Locale.getDefault().getLanguage());
            requestBody.put("c", version);

            /** log request */
            logRequest(url, requestBody);
            /** enqueue  */
            enqueue(ctx, new GsonRequest<>(url, requestBody.toString(), PingResponse.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("HypraPro", e.getMessage());
        }
    }

    /**
     * The start and end strings are sent as given under "c" and "d". The result, selfGen and
     * selfSell arrays become JSON arrays under "f", "g" and "h" only when non-null and non-empty,
     * and sevId follows under "i".
     */
    public static void emailUserReport(Context ctx, String deviceId, String start, String end, String email, String sevId,
                                       String[] result, String[] selfGen, String[] selfSell, Response.Listener<CompanyInfo> listener,
                                       Response.ErrorListener errorListener) {
        /** method name */
        String methodName = "EmailUserRpt";
        String url = AppSettings.getInstance(ctx).getSevUrl() + "/" + methodName;

        /** request body */
        JSONObject requestBody = null;
        try {
            requestBody = new JSONObject();
            requestBody.put("a", deviceId);
            /** language */
            requestBody.put("b", Locale.getDefault().getLanguage());
            requestBody = requestBody.put("c", start);
            requestBody.put("d", end);
            requestBody.put("e", email);
            if(result != null && result.length > 0)
                requestBody.put("f", new JSONArray(result));
            if(selfGen != null && selfGen.length > 0)
                requestBody.put("g", new JSONArray(selfGen));
            if(selfSell != null && selfSell.length > 0)
                requestBody.put("h", new JSONArray(selfSell));
            requestBody.put("i", sevId);

            /** log request */
            logRequest(url, requestBody);
            /** enqueue  */
            enqueue(ctx, new GsonRequest<>(url, requestBody.toString(), CompanyInfo.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("HypraPro", e.getMessage());
        }
    }

    /** get trx */
    public static void getTrx(Context ctx, String deviceId, String sevId,
                              Response.Listener<InvoiceSubmitter> listener, Response.ErrorListener errorListener) {
        /** method name */
        String methodName = "GetTrx";
        String url = AppSettings.getInstance(ctx).getSevUrl() + "/" + methodName;

        /** request body */
        JSONObject requestBody = null;
        try {
            requestBody = new JSONObject();
            requestBody.put("a", deviceId);
            /** language */
            requestBody.put("b", Locale.getDefault().getLanguage());
            requestBody.put("c", sevId);

            /** log request */
            logRequest(url, requestBody);
            /** enqueue  */
            enqueue(ctx, new GsonRequest<>(url, requestBody.toString(), InvoiceSubmitter.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("HypraPro", e.getMessage());
        }
    }

    /** get trxs */
    public static void getTrxs(Context ctx, String deviceId, Response.Listener<BatchSubmitter> listener,
                             Response.ErrorListener errorListener) {
        /** method name */
        String methodName = "GetTrxs";
        String url = AppSettings.getInstance(ctx).getSevUrl() + "/" + methodName;

        /** request body */
        JSONObject requestBody = null;
        try {
            requestBody = new JSONObject();
            requestBody.put("a", deviceId);
            /** language */
            requestBody.put("b", Locale.getDefault().getLanguage());

            /** log request */
            logRequest(url, requestBody);
            /** enqueue  */
            enqueue(ctx, new GsonRequest<>(url, requestBody.toString(), BatchSubmitter.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("HypraPro", e.getMessage());
        }
    }

    /** send trx */
    public static void sendTrx(Context ctx, DefaultRetryPolicy retryPolicy, ActionRecord request, Response.Listener<CustomerInfo> listener,
                               Response.ErrorListener errorListener) {
        /** level 99 is sent as 1, anything else as 0 */
        Invoice invoice = request.invoice;
        // The level is rewritten on the caller's object in place, so calling twice on the same
        // record turns 99 into 1 and then 1 into 0. A null invoice is left as it is.
        if (invoice != null) {
            InvoiceRecord header = invoice.getHeader();
            header.level = header.level == 99 ? (short)1 : (short)0;
        }

        /** method name */
        String methodName = "SendTrx";
        String url = AppSettings.getInstance(ctx).getSevUrl() + "/" + methodName;
        /** request body */
        String reqBody = new Gson().toJson(request);

        /** log request */
        logTrxRequest(url, reqBody);
        /** enqueue  */
        enqueue(ctx, new GsonRequest<>(url, reqBody, CustomerInfo.class, new Gson(), listener, errorListener), retryPolicy);
    }

    /** send trx batch */
    public static void sendTrxBatch(Context ctx, DefaultRetryPolicy retryPolicy, ItemGroup request, Response.Listener<ProductSummary> listener,
                                    Response.ErrorListener errorListener) {
        /** level 99 is sent as 1, anything else as 0 */
        if (request.items != null && request.items.length > 0) {
            // Every item's header is rewritten in place just as in sendTrx. A null or empty items
            // array is sent unchanged.
            for (int i = 0; i < request.items.length; i++) {
                InvoiceRecord header = request.items[i].getHeader();
                header.level = header.level == 99 ? (short)1 : (short)0;
            }
        }
        String methodName = "SendtrxBatch";
        String url = AppSettings.getInstance(ctx).getSevUrl() + "/" + methodName;
        /** request body */
        String reqBody = new Gson().toJson(request);

        /** log request */
        logTrxRequest(url, reqBody);
        /** enqueue  */
        enqueue(ctx, new GsonRequest<>(url, reqBody, ProductSummary.class, new Gson(), listener, errorListener), retryPolicy);
    }

}
