/*
 * Sends payment requests as JSON bodies to three endpoints under the pay URL held by AppSettings:
 * BeforePayment, CancelPayment and ConfirmPayment. Each method builds a JSONObject, logs it, wraps
 * it in a GsonRequest and hands it to the VolleyManager queue through enqueueRequest, which turns
 * off caching and sets the timeout policy. Only sendBeforePayment passes a response type and
 * listeners; the other two send with nulls. A JSONException is logged and no request is sent.
 */
package app.core;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

import com.google.gson.Gson;

import android.content.Context;
import android.util.Log;

import com.pelterix.common.sev.types.ItemRef;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated(forRemoval = true, since = "1.8+")
public class PaymentApi {

    /**
     * Twenty seconds expressed in milliseconds, giving 20000 for the Volley timeout.
     */
    private static final int requestTimeoutMillis = (int) TimeUnit.SECONDS.toMillis(20);

    private static void logRequest(String url, JSONObject jsonObject) {

        // Logs the full request body at debug level.
        Log.d("FleetApp", String.format("Request : %s %s", url, jsonObject.toString()));
    }

    private static void enqueueRequest(Context context, GsonRequest request) {

        VolleyManager requestQueue = VolleyManager.getInstance(context);
        request.setShouldCache(false);

        // With -1 as the retry count, Volley makes no retry after the first timeout, and a backoff
        // multiplier of 1.0 leaves the timeout unchanged.
        request.setRetryPolicy(new DefaultRetryPolicy(requestTimeoutMillis, -1, 1.0f));
        requestQueue.addRequest(context, request);
    }

    public static void sendBeforePayment(Context context, String posUid, String exchangeUid, String voyageUid, String userUid, double ticketPrice, Double minimumPrice, String currency, Response.Listener<ItemRef> listener, Response.ErrorListener errorListener) {

        String url = AppSettings.getInstance(context).getPayUrl() + "/BeforePayment";

        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("a", posUid);
            // Every request carries the default locale's language code under key b.
            jsonObject.put("b", Locale.getDefault().getLanguage());
            jsonObject.put("c", exchangeUid);
            // d and e are left out when null or empty. g is left out when minimumPrice is null,
            // which is why that parameter is a boxed Double.
            if (voyageUid != null && !voyageUid.isEmpty()) {
                jsonObject.put("d", voyageUid);
            }
            if (userUid != null && !userUid.isEmpty()) {
                jsonObject.put("e", userUid);
            }
            jsonObject.put("f", ticketPrice);
            if (minimumPrice != null) {
                jsonObject.put("g", minimumPrice);
            }
            jsonObject.put("h", currency);

            logRequest(url, jsonObject);

            GsonRequest<ItemRef> request
                    = new GsonRequest<>(url, jsonObject.toString(), ItemRef.class, new Gson(), listener, errorListener);

            enqueueRequest(context, request);

        } catch (JSONException ex) {
            Log.e("FleetApp", ex.getMessage());
        }
    }

    public static void sendCancelPayment(Context context, String posUid, String exchangeUid) {

        String url = AppSettings.getInstance(context).getPayUrl() + "/CancelPayment";

        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("a", posUid);
            jsonObject.put("b", Locale.getDefault().getLanguage());
            jsonObject.put("c", exchangeUid);

            logRequest(url, jsonObject);

            // No response type or listeners are given, so the outcome of the call is not reported
            // back to the caller.
            GsonRequest<String> request
                    = new GsonRequest<>(url, jsonObject.toString(), null, new Gson(), null, null);

            enqueueRequest(context, request);

        } catch (JSONException ex) {
            Log.e("FleetApp", ex.getMessage());
        }
    }

    public static void sendConfirmPayment(Context context, String posUid, String paymentUid, String exchangeUid, String voucherUid, String tip) {

        String url = AppSettings.getInstance(context).getPayUrl() + "/ConfirmPayment";

        try {

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("a", posUid);
            jsonObject.put("b", Locale.getDefault().getLanguage());
            jsonObject.put("c", exchangeUid);
            jsonObject.put("d", voucherUid);
            // e is sent only for a non-empty tip, while voucherUid goes into d without a check.
            if (tip != null && !tip.isEmpty()) {
                jsonObject.put("e", tip);
            }
            jsonObject.put("f", paymentUid);

            logRequest(url, jsonObject);

            GsonRequest<String> request
                    = new GsonRequest<>(url, jsonObject.toString(), null, new Gson(), null, null);

            enqueueRequest(context, request);

        } catch (JSONException ex) {
            Log.e("FleetApp", ex.getMessage());
        }
    }
}
