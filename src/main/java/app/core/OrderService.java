/*
 * Builds and queues HTTP requests to a remote service, with one static method per endpoint, each
 * appending a fixed endpoint name to a caller-supplied base URL. Most methods put their arguments
 * under single-letter keys of a JSONObject, often with the device language, log only the URL, and
 * pass a GsonRequest to enqueueRequest, which applies shared caching and timeout settings and adds
 * it to the VolleyManager queue. A few serialize a whole model object with Gson instead, and the
 * byte uploads build the URL path from their arguments and go through enqueueUpload. Every method
 * returns void, so results arrive only through the Volley listeners, and a JSONException while
 * building a body is logged with nothing sent.
 */
package app.core;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import com.google.gson.Gson;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import app.config.AppConfig;
import app.database.StatusDao;

import com.google.android.gms.maps.model.LatLng;
import com.pelterix.common.types.ServiceCatalog;
import com.pelterix.common.types.EmptyBundle;
import com.pelterix.common.types.WrappedList;
import com.pelterix.common.types.ServiceItem;
import com.pelterix.common.types.RangeRecord;
import com.pelterix.common.types.PagedResponse;
import com.pelterix.common.types.JobList;
import com.pelterix.common.types.GroupedResponse;
import com.pelterix.common.types.EntryListResponse;
import com.pelterix.common.types.CodeHolder;
import com.pelterix.common.types.AccountRecord;
import com.pelterix.common.types.ReportPage;
import com.pelterix.common.types.ServiceOrderResult;
import com.pelterix.common.types.AuthToken;
import com.pelterix.common.types.BlankResponse;
import com.pelterix.common.types.BookingDetails;
import com.pelterix.common.types.ChargeRecord;
import com.pelterix.common.types.CheckinDecision;
import com.pelterix.common.types.ClientSettings;
import com.pelterix.common.types.ServiceList3;
import com.pelterix.common.types.CodeResponse;
import com.pelterix.common.types.ConfigBundle;
import com.pelterix.common.types.ContactRecord;
import com.pelterix.common.types.ContentResponse;
import com.pelterix.common.types.CountResponse;
import com.pelterix.common.types.CounterRecord;
import com.pelterix.common.types.DefaultPayload;
import com.pelterix.common.types.DefaultRecord;
import com.pelterix.common.types.DefaultRequest;
import com.pelterix.common.types.DetailResponse;
import com.pelterix.common.types.EmptyFullSync;
import com.pelterix.common.types.EmptyListing;
import com.pelterix.common.types.EmptyRecord;
import com.pelterix.common.types.EmptyResponse;
import com.pelterix.common.types.EmptySyncBatch;
import com.pelterix.common.types.EntrySaver;
import com.pelterix.common.types.FareRecord;
import com.pelterix.common.types.FlagRecord;
import com.pelterix.common.types.FullSync;
import com.pelterix.common.types.EmptyRecordList;
import com.pelterix.common.types.CommandBatch;
import com.pelterix.common.types.ListBundle;
import com.pelterix.common.types.SyncRequest;
import com.pelterix.common.types.GeoTrack;
import com.pelterix.common.types.IntArrayResponse;
import com.pelterix.common.types.InvoiceRecord;
import com.pelterix.common.types.ItemList;
import com.pelterix.common.types.ItemListResponse;
import com.pelterix.common.types.ItemRecord;
import com.pelterix.common.types.ItemsList;
import com.pelterix.common.types.ItemsResponse;
import com.pelterix.common.types.KeyValuePair;
import com.pelterix.common.types.LabelPayload;
import com.pelterix.common.types.ListResponse;
import com.pelterix.common.types.ListResult;
import com.pelterix.common.types.ListScope;
import com.pelterix.common.types.LocalizedListing;
import com.pelterix.common.types.LocalizedRequest;
import com.pelterix.common.types.LocationFix;
import com.pelterix.common.types.LocationRequest;
import com.pelterix.common.types.MetaPayload;
import com.pelterix.common.types.NameHolder;
import com.pelterix.common.types.NamedGroup;
import com.pelterix.common.types.NoteHolder;
import com.pelterix.common.types.NoticeRecord;
import com.pelterix.common.types.OptionListResponse;
import com.pelterix.common.types.OrderRecord;
import com.pelterix.common.types.OrderSummary;
import com.pelterix.common.types.PageMeta;
import com.pelterix.common.types.PagedPayload;
import com.pelterix.common.types.PartyInfo;
import com.pelterix.common.types.PaymentRecord;
import com.pelterix.common.types.PayloadResponse;
import com.pelterix.common.types.PlaceListResponse;
import com.pelterix.common.types.PlanSummary;
import com.pelterix.common.types.PortInfo;
import com.pelterix.common.types.ProductCatalog;
import com.pelterix.common.types.ProfileRecord;
import com.pelterix.common.types.BatchList;
import com.pelterix.common.types.ReceiptSummary;
import com.pelterix.common.types.RecordResponse;
import com.pelterix.common.types.ReplyDecision;
import com.pelterix.common.types.ReportRecord;
import com.pelterix.common.types.ReportResponse;
import com.pelterix.common.types.RoomList;
import com.pelterix.common.types.RouteGroup;
import com.pelterix.common.types.SaveRequest;
import com.pelterix.common.types.SearchFilter;
import com.pelterix.common.types.ServiceDetail;
import com.pelterix.common.types.ServiceList;
import com.pelterix.common.types.ServiceList2;
import com.pelterix.common.types.ServiceListing;
import com.pelterix.common.types.ServiceStatusReport;
import com.pelterix.common.types.Session;
import com.pelterix.common.types.SettingEntry;
import com.pelterix.common.types.SimpleRecord;
import com.pelterix.common.types.SimpleResponse;
import com.pelterix.common.types.SortMode;
import com.pelterix.common.types.StatusHolder;
import com.pelterix.common.types.StatusMessage;
import com.pelterix.common.types.StopListResponse;
import com.pelterix.common.types.SyncBatch;
import com.pelterix.common.types.SyncPayload;
import com.pelterix.common.types.SyncPayload2;
import com.pelterix.common.types.TaskRecord;
import com.pelterix.common.types.TextPayload;
import com.pelterix.common.types.TextResponse;
import com.pelterix.common.types.TicketData;
import com.pelterix.common.types.TripListResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static and the class declares no fields; the only object shared between calls is
 * the VolleyManager singleton looked up when a request is queued. Each URL is baseUrl, a slash and
 * a fixed endpoint name, so baseUrl should not end in a slash: with baseUrl "B", fetchForms posts
 * to "B/GetForms", but "B/" would give "B//GetForms".
 */
public final class OrderService {
    /**
     * Sends the caller's string under "a" and the device language under "b". On an English device
     * with str "X" the body is {"a":"X","b":"en"}, and the listener is typed to PlanSummary.
     */
    public static void fetchNextAttachment(Context context, String str, String baseUrl, Response.Listener<PlanSummary> listener, Response.ErrorListener errorListener) {
        String str2 = baseUrl + "/" + "GetNextAttachment";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", Locale.getDefault().getLanguage());
            logRequest(str2, jSONObject);
            // Each request gets a fresh Gson, and the body text, reply class and both listeners
            // are bundled into one GsonRequest. enqueueRequest then applies the shared settings
            // before the request reaches the queue.
            enqueueRequest(context, new GsonRequest(str2, jSONObject.toString(), PlanSummary.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            // When a put throws, the request is never built or queued, so neither listener is ever
            // called and the caller gets no signal beyond this log entry. Log.e with a null
            // message records only the exception and its stack trace.
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * This body does not use single-letter keys. It is Gson's serialization of a LocalizedListing
     * built from str and the details list, so the field names on the wire come from that class.
     * The reply is typed to ProductCatalog.
     */
    public static void sendVad(Context context, String str, ArrayList<ServiceDetail> details, String baseUrl, Response.Listener<ProductCatalog> listener, Response.ErrorListener errorListener) {
        String str2 = baseUrl + "/" + "Vad";
        String s = new Gson().toJson(new LocalizedListing(str, details));
        recordPayload(str2, s);
        enqueueRequest(context, new GsonRequest(str2, s, ProductCatalog.class, new Gson(), listener, errorListener));
    }

    /**
     * Two caller strings go under "a" and "b", which pushes the language to "c", one key later
     * than in fetchNextAttachment. For ("X","Y") in English the body is
     * {"a":"X","b":"Y","c":"en"}.
     */
    public static void fetchNextFormAttachment(Context context, String str, String str2, String baseUrl, Response.Listener<PagedPayload> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "GetNextFormAttachment";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", Locale.getDefault().getLanguage());
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), PagedPayload.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Same two-key layout as fetchNextAttachment, with str under "a" and the language under "b".
     * Only the endpoint and the DetailResponse reply type differ.
     */
    public static void registerZonePro(Context context, String str, String baseUrl, Response.Listener<DetailResponse> listener, Response.ErrorListener errorListener) {
        String str2 = baseUrl + "/" + "ZPRegister";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", Locale.getDefault().getLanguage());
            logRequest(str2, jSONObject);
            enqueueRequest(context, new GsonRequest(str2, jSONObject.toString(), DetailResponse.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Only the two caller strings are sent, with no language key, so ("X","Y") becomes
     * {"a":"X","b":"Y"} on any device. The reply is typed to PayloadResponse.
     */
    public static void fetchNotification(Context context, String str, String str2, String baseUrl, Response.Listener<PayloadResponse> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "GetNotification";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), PayloadResponse.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Uploads raw bytes instead of a JSON body. The three strings and the language become path
     * segments, so baseUrl "B", ("p","q","r") and English give "B/SetAttachment/p/q/r/en". The
     * segments are joined without escaping, so no value may contain a slash or characters that are
     * not allowed in a URL path.
     */
    public static void uploadAttachment(Context context, String str, String str2, String str3, byte[] bArr, String baseUrl, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        String str4 = baseUrl + "/" + "SetAttachment" + "/" + str + "/" + str2 + "/" + str3 + "/" + Locale.getDefault().getLanguage();
        recordPayload(str4, "");
        // ByteRequest gets no parameter map and the byte array as its body. The listener receives
        // the raw NetworkResponse, not a parsed object, so the caller must read the status and
        // data itself.
        enqueueUpload(context, new ByteRequest(str4, null, null, bArr, listener, errorListener));
    }

    /**
     * Sends str under "a" and the language under "b". The listener is typed to RoomList.
     */
    public static void fetchProfessions(Context context, String str, String baseUrl, Response.Listener<RoomList> listener, Response.ErrorListener errorListener) {
        String str2 = baseUrl + "/" + "GetProfessions";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", Locale.getDefault().getLanguage());
            logRequest(str2, jSONObject);
            enqueueRequest(context, new GsonRequest(str2, jSONObject.toString(), RoomList.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * The boolean is put as a JSON true or false under "d". fetchResourceRequestStatus,
     * setDriverCondition and setService encode their flags as 1 or 0 instead, so keep the form
     * each endpoint expects. The language sits under "b", before str2 under "c".
     */
    public static void fetchScri(Context context, String str, String str2, boolean z, String baseUrl, Response.Listener<FlagRecord> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "scri";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", Locale.getDefault().getLanguage());
            jSONObject.put("c", str2);
            jSONObject.put("d", z);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), FlagRecord.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * JSONObject.put rejects NaN and infinite doubles with JSONException, so such an amount ends
     * in the catch below and nothing is queued. With ("a1","b1","c1",12.5) the body is
     * {"a":"a1","b":"b1","c":"c1","d":12.5}.
     */
    public static void fetchQuoteRequestFees(Context context, String str, String str2, String str3, double d, String baseUrl, Response.Listener<ChargeRecord> listener, Response.ErrorListener errorListener) {
        String str4 = baseUrl + "/" + "GetQuoteRequestFees";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", str3);
            jSONObject.put("d", d);
            logRequest(str4, jSONObject);
            enqueueRequest(context, new GsonRequest(str4, jSONObject.toString(), ChargeRecord.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Same path-segment scheme as uploadAttachment, with one more segment. ("p","q","r","s") on an
     * English device gives "B/SetFormAttachment/p/q/r/s/en" for baseUrl "B", and again no value
     * may contain a slash.
     */
    public static void uploadFormAttachment(Context context, String str, String str2, String str3, String str4, byte[] bArr, String baseUrl, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        String str5 = baseUrl + "/" + "SetFormAttachment" + "/" + str + "/" + str2 + "/" + str3 + "/" + str4 + "/" + Locale.getDefault().getLanguage();
        recordPayload(str5, "");
        enqueueUpload(context, new ByteRequest(str5, null, null, bArr, listener, errorListener));
    }

    /**
     * Keys do not follow the parameter order: the last string, str4, goes under "b", str2 under
     * "c" and the int under "d". Calling with ("x","y",3,"z") sends
     * {"a":"x","b":"z","c":"y","d":3}.
     */
    public static void fetchQuoteRequests(Context context, String str, String str2, int number, String str4, String baseUrl, Response.Listener<ServiceCatalog> listener, Response.ErrorListener errorListener) {
        String str5 = baseUrl + "/" + "GetQuoteRequests";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str4);
            jSONObject.put("c", str2);
            jSONObject.put("d", number);
            logRequest(str5, jSONObject);
            enqueueRequest(context, new GsonRequest(str5, jSONObject.toString(), ServiceCatalog.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * The OrderSummary is serialized against its declared class, so Gson writes the OrderSummary
     * fields even when a subclass instance is passed. No language or other key is added, and the
     * reply is typed to BlankResponse.
     */
    public static void sendInfoPerception(Context context, OrderSummary orderSummary, String baseUrl, Response.Listener<BlankResponse> listener, Response.ErrorListener errorListener) {
        String str = baseUrl + "/" + "SetInfoPerception";
        String t = new Gson().toJson(orderSummary, OrderSummary.class);
        recordPayload(str, t);
        enqueueRequest(context, new GsonRequest(str, t, BlankResponse.class, new Gson(), listener, errorListener));
    }

    /**
     * Two strings under "a" and "b", with no language. The listener is typed to CounterRecord.
     */
    public static void fetchQuoteRequestsCategory(Context context, String str, String str2, String baseUrl, Response.Listener<CounterRecord> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "GetQuoteRequestsCategory";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), CounterRecord.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Follows the same path as sendInfoPerception, with a FareRecord: Gson serializes it against
     * the declared class and the result is posted unchanged. The reply is typed to EmptyListing.
     */
    public static void sendReservationInfoPerception(Context context, FareRecord fareRecord, String baseUrl, Response.Listener<EmptyListing> listener, Response.ErrorListener errorListener) {
        String str = baseUrl + "/" + "SetReservationInfoPerception";
        String t = new Gson().toJson(fareRecord, FareRecord.class);
        recordPayload(str, t);
        enqueueRequest(context, new GsonRequest(str, t, EmptyListing.class, new Gson(), listener, errorListener));
    }

    /**
     * The flag is sent as the number 1 or 0 under "c", so true gives "c":1. The language comes
     * last under "d", after the two caller strings.
     */
    public static void fetchResourceRequestStatus(Context context, String str, String str2, boolean z, String baseUrl, Response.Listener<AccountRecord> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "GetResourceRequestStatus";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", z ? 1 : 0);
            jSONObject.put("d", Locale.getDefault().getLanguage());
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), AccountRecord.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Two doubles go under "d" and "e"; a NaN or infinite value raises JSONException and skips the
     * request. The language comes last under "f", and the reply is typed to SyncPayload.
     */
    public static void setTripAddress(Context context, String str, String str2, String str3, double d, double d2, String baseUrl, Response.Listener<SyncPayload> listener, Response.ErrorListener errorListener) {
        String str4 = baseUrl + "/" + "SetTrpAdr";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", str3);
            jSONObject.put("d", d);
            jSONObject.put("e", d2);
            jSONObject.put("f", Locale.getDefault().getLanguage());
            logRequest(str4, jSONObject);
            enqueueRequest(context, new GsonRequest(str4, jSONObject.toString(), SyncPayload.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * The ListScope is sent as its toString() text under "c". Renaming its constants or overriding
     * toString therefore changes what the server receives.
     */
    public static void fetchGs(Context context, String str, ListScope scope, String baseUrl, Response.Listener<StopListResponse> listener, Response.ErrorListener errorListener) {
        String str2 = baseUrl + "/" + "gs";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", Locale.getDefault().getLanguage());
            jSONObject.put("c", scope.toString());
            logRequest(str2, jSONObject);
            enqueueRequest(context, new GsonRequest(str2, jSONObject.toString(), StopListResponse.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * The int status goes under "c" as a JSON number and the language under "d". The listener is
     * typed to ServiceList2.
     */
    public static void setTripStatus(Context context, String str, String str2, int status, String baseUrl, Response.Listener<ServiceList2> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "SetTripStatus";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", status);
            jSONObject.put("d", Locale.getDefault().getLanguage());
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), ServiceList2.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * The language sits between the caller strings: str under "a", the language under "b" and str2
     * under "c". For ("X","Y") in English the body is {"a":"X","b":"en","c":"Y"}.
     */
    public static void fetchVad(Context context, String str, String str2, String baseUrl, Response.Listener<RecordResponse> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "GetVad";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", Locale.getDefault().getLanguage());
            jSONObject.put("c", str2);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), RecordResponse.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Three strings under "a" to "c" and the language under "d". The reply type, SyncPayload, is
     * shared with setTripAddress and fetchReservation.
     */
    public static void setTripZone(Context context, String str, String str2, String str3, String baseUrl, Response.Listener<SyncPayload> listener, Response.ErrorListener errorListener) {
        String str5 = baseUrl + "/" + "SetTrpZn";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", str3);
            jSONObject.put("d", Locale.getDefault().getLanguage());
            logRequest(str5, jSONObject);
            enqueueRequest(context, new GsonRequest(str5, jSONObject.toString(), SyncPayload.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * The ContactRecord fields are spread over keys that skip "h" and "j": line2 goes under "i",
     * postcode under "g" and region under "k". org.json removes a key whose value is put as null,
     * so a null field is left out of the body. contactRecord itself must be non-null, because a
     * NullPointerException is not caught here.
     */
    public static void insertAvailability(Context context, String str, String str2, ContactRecord contactRecord, String baseUrl, Response.Listener<KeyValuePair> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "InsertAvailability";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", contactRecord.name);
            jSONObject.put("d", contactRecord.phone);
            jSONObject.put("e", contactRecord.email);
            jSONObject.put("f", contactRecord.line1);
            jSONObject.put("i", contactRecord.line2);
            jSONObject.put("g", contactRecord.postcode);
            jSONObject.put("k", contactRecord.region);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), KeyValuePair.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * The four StatusDao flags become 1 or 0 under "b" to "e", in the order acceptCalls,
     * available, pickup, onBreak. If only available is true, the body has b 0, c 1, d 0 and e 0.
     * str2 goes under "f" and the language under "i".
     */
    public static void setVignette(Context context, String str, StatusDao status, String str2, String baseUrl, Response.Listener<ReportPage> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "SetVignette";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", status.acceptCalls ? 1 : 0);
            jSONObject.put("c", status.available ? 1 : 0);
            jSONObject.put("d", status.pickup ? 1 : 0);
            jSONObject.put("e", status.onBreak ? 1 : 0);
            jSONObject.put("f", str2);
            jSONObject.put("i", Locale.getDefault().getLanguage());
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), ReportPage.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    // Intentionally does nothing.
    private static void recordPayload(String str, String str2) {
    }

    /**
     * Three strings under "a" to "c", with no language. The reply is a bare Boolean.
     */
    public static void changePassword(Context context, String str, String str2, String str3, String baseUrl, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        String str4 = baseUrl + "/" + "ChangePassword";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", str3);
            logRequest(str4, jSONObject);
            enqueueRequest(context, new GsonRequest(str4, jSONObject.toString(), Boolean.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    // Logs only the target URL; request bodies may carry passwords or PINs.
    private static void logRequest(String str, JSONObject jSONObject) {
        Log.d("DispatchApp", String.format("Request : %s", new Object[]{str}));
    }

    /**
     * As in fetchQuoteRequests, the arguments are reordered: str3 goes under "b" and str2 under
     * "c". ("x","y","z") sends {"a":"x","b":"z","c":"y"}.
     */
    public static void fetchAvailableReservations(Context context, String str, String str2, String str3, String baseUrl, Response.Listener<TripListResponse> listener, Response.ErrorListener errorListener) {
        String str4 = baseUrl + "/" + "GetAvailableReservations";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str3);
            jSONObject.put("c", str2);
            logRequest(str4, jSONObject);
            enqueueRequest(context, new GsonRequest(str4, jSONObject.toString(), TripListResponse.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void login(Context context, LocationRequest locationRequest, String baseUrl, Response.Listener<Session> listener, Response.ErrorListener errorListener) {
        String str = baseUrl + "/" + "Login";
        try {
            // When the city equals "0", the stored status is reset through StatusDao.resetStatus
            // before the body is built. The reset stays done even if a later put throws. getCity()
            // must not return null, because equals is called on it.
            if (locationRequest.getCity().equals("0")) {
                StatusDao.resetStatus(context);
            }
            // The version information is read once and used twice: its message under "c" and its
            // code under "i".
            StatusMessage versionInfo = DeviceUtils.getAppVersion(context);
            // The body mixes fields of the LocationRequest (name, address, city, enabled flag)
            // with device values from DeviceUtils (model, platform, OS version, session id, serial
            // number) and the language under "h". "y" follows "k", and no key in between is set.
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", locationRequest.getName());
            jSONObject.put("b", locationRequest.getAddress());
            jSONObject.put("c", versionInfo.message);
            jSONObject.put("d", DeviceUtils.getModel());
            jSONObject.put("e", DeviceUtils.getPlatformName());
            jSONObject.put("f", DeviceUtils.getOsVersion());
            jSONObject.put("g", locationRequest.getCity());
            jSONObject.put("h", Locale.getDefault().getLanguage());
            jSONObject.put("i", versionInfo.code);
            // isEnabled is sent as a JSON boolean, not as 1 or 0.
            jSONObject.put("j", locationRequest.isEnabled());
            jSONObject.put("k", DeviceUtils.getSessionId(context));
            jSONObject.put("y", DeviceUtils.getSerialNumber());
            logRequest(str, jSONObject);
            enqueueRequest(context, new GsonRequest(str, jSONObject.toString(), Session.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Sends str and the language. The reply type, ItemListResponse, is the same one
     * setSpokenLanguages uses.
     */
    public static void fetchLanguages(Context context, String str, String baseUrl, Response.Listener<ItemListResponse> listener, Response.ErrorListener errorListener) {
        String str2 = baseUrl + "/" + "GetLanguages";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", Locale.getDefault().getLanguage());
            logRequest(str2, jSONObject);
            enqueueRequest(context, new GsonRequest(str2, jSONObject.toString(), ItemListResponse.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void logout(Context context, String str, String baseUrl, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        String str2 = baseUrl + "/" + "Logout";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            // "b" is read from the AppSettings singleton at call time, so it carries whatever
            // vignette value is stored when logout runs, not a value the caller passes.
            jSONObject.put("b", AppSettings.getInstance(context).getCurrentVignette(context));
            logRequest(str2, jSONObject);
            enqueueRequest(context, new GsonRequest(str2, jSONObject.toString(), Boolean.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Sends str and the language. The listener is typed to ItemsResponse.
     */
    public static void fetchEvals(Context context, String str, String baseUrl, Response.Listener<ItemsResponse> listener, Response.ErrorListener errorListener) {
        String str2 = baseUrl + "/" + "GetEvals";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", Locale.getDefault().getLanguage());
            logRequest(str2, jSONObject);
            enqueueRequest(context, new GsonRequest(str2, jSONObject.toString(), ItemsResponse.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Every JSON request passes through here, so they all share one configuration: setShouldCache(false) and
     * setRetryPolicy with 20000, -1 and 1.0f. Changing these values alters every endpoint except
     * deleteShareMyPositionState, which sets up its own request.
     */
    private static void enqueueRequest(Context context, GsonRequest request) {
        VolleyManager instance = VolleyManager.getInstance(context);
        request.setShouldCache(false);
        // DefaultRetryPolicy takes the initial timeout in milliseconds, the maximum retry count
        // and a backoff multiplier, so each attempt may take 20 seconds. With a maximum of -1,
        // Volley's check that the attempts so far do not exceed the maximum already fails on the
        // first timeout, so no retry is made and the error listener is called.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 1.0f));
        instance.addRequest(context, request);
    }

    /**
     * Three strings under "a" to "c", with no language. The listener is typed to SyncRequest.
     */
    public static void fetchPrn(Context context, String str, String str2, String str3, String baseUrl, Response.Listener<SyncRequest> listener, Response.ErrorListener errorListener) {
        String str4 = baseUrl + "/" + "GetPrn";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", str3);
            logRequest(str4, jSONObject);
            enqueueRequest(context, new GsonRequest(str4, jSONObject.toString(), SyncRequest.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Byte uploads repeat the cache and retry settings of enqueueRequest in their own code, so a
     * timeout change made in one method does not reach the other.
     */
    private static void enqueueUpload(Context context, ByteRequest request) {
        VolleyManager instance = VolleyManager.getInstance(context);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(20000, -1, 1.0f));
        instance.addRequest(context, request);
    }

    /**
     * Same three-string body as fetchPrn, sent to another endpoint. The reply is typed to
     * ServiceListing.
     */
    public static void fetchPrnParams(Context context, String str, String str2, String str3, String baseUrl, Response.Listener<ServiceListing> listener, Response.ErrorListener errorListener) {
        String str4 = baseUrl + "/" + "GetPrnParams";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", str3);
            logRequest(str4, jSONObject);
            enqueueRequest(context, new GsonRequest(str4, jSONObject.toString(), ServiceListing.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Key order differs from parameter order: str4 goes under "c", the doubles under "d" and "e",
     * and str3 under "f". ("x","y","z",1.5,2.5,"w") gives
     * {"a":"x","b":"y","c":"w","d":1.5,"e":2.5,"f":"z"}. A NaN or infinite double ends in the
     * catch and nothing is sent.
     */
    public static void registerQuoteRequestOffer(Context context, String str, String str2, String str3, double d, double d2, String str4, String baseUrl, Response.Listener<EmptyFullSync> listener, Response.ErrorListener errorListener) {
        String str5 = baseUrl + "/" + "RegisterQuoteRequestOffer";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", str4);
            jSONObject.put("d", d);
            jSONObject.put("e", d2);
            jSONObject.put("f", str3);
            logRequest(str5, jSONObject);
            enqueueRequest(context, new GsonRequest(str5, jSONObject.toString(), EmptyFullSync.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void fetchPrnTemplates(Context context, String str, String str2, ArrayList<String> arrayList, String baseUrl, Response.Listener<SaveRequest> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "GetPrnTmp";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            // The list becomes a JSON array under "c" in list order, and an empty list is sent as
            // [].
            jSONObject.put("c", new JSONArray(arrayList));
            // "d" is the constant 1 on every call; callers cannot change it.
            jSONObject.put("d", 1);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), SaveRequest.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Four strings under "a" to "d" and the language under "e". The listener is typed to
     * NameHolder.
     */
    public static void registerUser(Context context, String str, String str2, String str3, String str4, String baseUrl, Response.Listener<NameHolder> listener, Response.ErrorListener errorListener) {
        String str6 = baseUrl + "/" + "RegisterUser";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", str3);
            jSONObject.put("d", str4);
            jSONObject.put("e", Locale.getDefault().getLanguage());
            logRequest(str6, jSONObject);
            enqueueRequest(context, new GsonRequest(str6, jSONObject.toString(), NameHolder.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Two strings, no language. The reply is typed to GroupedResponse.
     */
    public static void fetchPrns(Context context, String str, String str2, String baseUrl, Response.Listener<GroupedResponse> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "GetPrns";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), GroupedResponse.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Two strings, no language. The reply is typed to EmptyRecordList.
     */
    public static void requestPassword(Context context, String str, String str2, String baseUrl, Response.Listener<EmptyRecordList> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "RequestPassword";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), EmptyRecordList.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Two strings, no language. The reply is typed to ListResponse.
     */
    public static void fetchProConditions(Context context, String str, String str2, String baseUrl, Response.Listener<ListResponse> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "GetProConditions";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), ListResponse.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Three strings with a bare Integer reply. sendDebug uses the same shape and reply type.
     */
    public static void saveToServer(Context context, String str, String str2, String str3, String baseUrl, Response.Listener<Integer> listener, Response.ErrorListener errorListener) {
        String str4 = baseUrl + "/" + "SaveToServer";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", str3);
            logRequest(str4, jSONObject);
            enqueueRequest(context, new GsonRequest(str4, jSONObject.toString(), Integer.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Two strings, no language. The reply is typed to ListResult.
     */
    public static void fetchServices(Context context, String str, String str2, String baseUrl, Response.Listener<ListResult> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "GetServices";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), ListResult.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * The profession id is sent as a JSON number under "b" and the language under "c".
     */
    public static void selectProfession(Context context, String str, int professionId, String baseUrl, Response.Listener<EmptyRecord> listener, Response.ErrorListener errorListener) {
        String str2 = baseUrl + "/" + "SelectProfession";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", professionId);
            jSONObject.put("c", Locale.getDefault().getLanguage());
            logRequest(str2, jSONObject);
            enqueueRequest(context, new GsonRequest(str2, jSONObject.toString(), EmptyRecord.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Two strings, no language. The reply is typed to OptionListResponse.
     */
    public static void fetchShareMyPositionWith(Context context, String str, String str2, String baseUrl, Response.Listener<OptionListResponse> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "GetShareMyPositionWith";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), OptionListResponse.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void performAction(Context context, String str, TaskRecord task, TaskRecord[] tasks, String baseUrl, Response.Listener<TextPayload> listener, Response.ErrorListener errorListener) {
        String str2 = baseUrl + "/" + "ActionV2";
        // The flag stays false unless a task is given, in which case it copies task.sent. A null
        // task is therefore accepted and produces a request with the flag false.
        boolean z = false;
        if (task != null) {
            z = task.sent;
        }
        // LocalizedRequest bundles str, the single task, the array and the flag. Gson serializes
        // it whole, so the JSON field names come from that class.
        LocalizedRequest localizedRequest = new LocalizedRequest(str, task, tasks, z);
        String s = new Gson().toJson(localizedRequest);
        recordPayload(str2, s);
        enqueueRequest(context, new GsonRequest(str2, s, TextPayload.class, new Gson(), listener, errorListener));
    }

    /**
     * Two strings, no language. The reply is typed to GeoTrack.
     */
    public static void fetchPositions(Context context, String str, String str2, String baseUrl, Response.Listener<GeoTrack> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "GetPositions";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), GeoTrack.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * The language goes under "b" and the second string under "c". The reply is typed to
     * LabelPayload.
     */
    public static void checkBarcode(Context context, String str, String str2, String baseUrl, Response.Listener<LabelPayload> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "ChkBarcode";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", Locale.getDefault().getLanguage());
            jSONObject.put("c", str2);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), LabelPayload.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Two strings, no language. The reply is typed to ReportResponse.
     */
    public static void fetchWaitingCalls(Context context, String str, String str2, String baseUrl, Response.Listener<ReportResponse> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "GetWaitingCalls";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), ReportResponse.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void createPickupReservation(Context context, String str, int number, String street, Location location, String extra, String baseUrl, Response.Listener<ServiceOrderResult> listener, Response.ErrorListener errorListener) {
        String str2 = baseUrl + "/" + "CreatePickupReservation";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", Locale.getDefault().getLanguage());
            jSONObject.put("c", number);
            jSONObject.put("d", street);
            // With a location, "e" and "f" hold latitude and longitude and "g" its time formatted
            // by DateUtils with the yyyyMMddHHmmss pattern. Without one, the placeholders -1, -1
            // and "" are sent, so all three keys are present either way.
            if (location != null) {
                jSONObject.put("e", location.getLatitude());
                jSONObject.put("f", location.getLongitude());
                jSONObject.put("g", DateUtils.formatLocationTime(location, "yyyyMMddHHmmss"));
            } else {
                jSONObject.put("e", -1);
                jSONObject.put("f", -1);
                jSONObject.put("g", "");
            }
            // str is reused to hold the extra text; its first value has already been stored under
            // "a". A null extra becomes "", so "i" is present in every body.
            if (extra != null) {
                str = extra;
            } else {
                str = "";
            }
            jSONObject.put("i", str);
            logRequest(str2, jSONObject);
            enqueueRequest(context, new GsonRequest(str2, jSONObject.toString(), ServiceOrderResult.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * The zone is a JSON number under "b" and str2 goes under "c". The reply is typed to
     * PlaceListResponse.
     */
    public static void fetchWaitingCallsForZone(Context context, String str, int zone, String str2, String baseUrl, Response.Listener<PlaceListResponse> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "GetWaitingCallsForZone";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", zone);
            jSONObject.put("c", str2);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), PlaceListResponse.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Three strings to the "dbg" endpoint, with no language. The reply is a bare Integer.
     */
    public static void sendDebug(Context context, String str, String str2, String str3, String baseUrl, Response.Listener<Integer> listener, Response.ErrorListener errorListener) {
        String str4 = baseUrl + "/" + "dbg";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", str3);
            logRequest(str4, jSONObject);
            enqueueRequest(context, new GsonRequest(str4, jSONObject.toString(), Integer.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Two strings; the reply type is EntryListResponse.
     */
    public static void fetchWaitingCallsList(Context context, String str, String str2, String baseUrl, Response.Listener<EntryListResponse> listener, Response.ErrorListener errorListener) {
        // Unlike many of the methods around it, no language key is added here.
        String str3 = baseUrl + "/" + "GetWaitingCallsList";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), EntryListResponse.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void acceptQuoteRequestsTerms(Context context, String str, String str2, String baseUrl, Response.Listener<SimpleRecord> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "AcceptQuoteRequestsTerms";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), SimpleRecord.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Takes no listeners at all, so callers cannot observe the result of this call.
     */
    public static void dismissNote(Context context, String str, String baseUrl) {
        String str2 = baseUrl + "/" + "DismissNote";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", Locale.getDefault().getLanguage());
            logRequest(str2, jSONObject);
            // Both listeners are null and the reply class is Void. The request is queued with the
            // shared settings and its outcome is not reported anywhere in this class.
            enqueueRequest(context, new GsonRequest(str2, jSONObject.toString(), Void.class, new Gson(), null, null));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * The zone is sent as a JSON number under "c", after the two strings. The reply is typed to
     * ServiceList.
     */
    public static void fetchZoneVehiclesDetails(Context context, String str, String str2, int zone, String baseUrl, Response.Listener<ServiceList> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "GetZoneVehiclesDetailsInfo";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", zone);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), ServiceList.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Two strings and the language under "c". The reply is typed to SearchFilter.
     */
    public static void askVehicle(Context context, String str, String str2, String baseUrl, Response.Listener<SearchFilter> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "AskVehicle";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", Locale.getDefault().getLanguage());
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), SearchFilter.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Two strings, no language. The reply is typed to CommandBatch.
     */
    public static void fetchAvailability(Context context, String str, String str2, String baseUrl, Response.Listener<CommandBatch> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "GetAvailability";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), CommandBatch.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Two strings, no language. The reply is typed to ItemsList.
     */
    public static void fetchZonesVehicleInfo(Context context, String str, String str2, String baseUrl, Response.Listener<ItemsList> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "GetZonesVehicleInfo";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), ItemsList.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void sendCallResponse(Context context, String str, CheckinDecision decision, String baseUrl, Response.Listener<PartyInfo> listener, Response.ErrorListener errorListener) {
        String str2 = baseUrl + "/" + "CallRsp";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            // The decision is sent as its toString() text in lower case, so a value printing as
            // "ABC" goes out as "abc". Renaming the enum's constants therefore changes the wire
            // value.
            jSONObject.put("b", decision.toString().toLowerCase());
            jSONObject.put("c", Locale.getDefault().getLanguage());
            logRequest(str2, jSONObject);
            enqueueRequest(context, new GsonRequest(str2, jSONObject.toString(), PartyInfo.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * The language goes under "b" before str2 under "c". sendOrderContractByEmail and fetchPayment
     * use the same layout.
     */
    public static void fetchOrderContract(Context context, String str, String str2, String baseUrl, Response.Listener<TicketData> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "GetOrderContract";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", Locale.getDefault().getLanguage());
            jSONObject.put("c", str2);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), TicketData.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Two strings, no language. The reply is typed to DefaultRecord.
     */
    public static void acceptAvailableReservationsTerms(Context context, String str, String str2, String baseUrl, Response.Listener<DefaultRecord> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "AcceptAvailableReservationsTerms";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), DefaultRecord.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Three strings, no language. The reply is typed to ProfileRecord.
     */
    public static void cancelQuoteRequestOffer(Context context, String str, String str2, String str3, String baseUrl, Response.Listener<ProfileRecord> listener, Response.ErrorListener errorListener) {
        String str5 = baseUrl + "/" + "CancelQuoteRequestOffer";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", str3);
            logRequest(str5, jSONObject);
            enqueueRequest(context, new GsonRequest(str5, jSONObject.toString(), ProfileRecord.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Same layout as fetchOrderContract: str, then the language, then str2. The reply is typed to
     * PaymentRecord.
     */
    public static void fetchPayment(Context context, String str, String str2, String baseUrl, Response.Listener<PaymentRecord> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "GetPayment";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", Locale.getDefault().getLanguage());
            jSONObject.put("c", str2);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), PaymentRecord.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Four strings under "a" to "d", with no language. The reply is typed to ItemList.
     */
    public static void shareMyPositionWith(Context context, String str, String str2, String str3, String str4, String baseUrl, Response.Listener<ItemList> listener, Response.ErrorListener errorListener) {
        String str5 = baseUrl + "/" + "ShareMyPositionWith";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", str3);
            jSONObject.put("d", str4);
            logRequest(str5, jSONObject);
            enqueueRequest(context, new GsonRequest(str5, jSONObject.toString(), ItemList.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Uses the same four flags under "b" to "e" and str2 under "f" as setVignette, and adds the
     * app version message under "g". That message is read from DeviceUtils on every call.
     */
    public static void changeCabStatus(Context context, String str, StatusDao status, String str2, String baseUrl, Response.Listener<PageMeta> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "ChangeCabStatus";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", status.acceptCalls ? 1 : 0);
            jSONObject.put("c", status.available ? 1 : 0);
            jSONObject.put("d", status.pickup ? 1 : 0);
            jSONObject.put("e", status.onBreak ? 1 : 0);
            jSONObject.put("f", str2);
            jSONObject.put("i", Locale.getDefault().getLanguage());
            jSONObject.put("g", DeviceUtils.getAppVersion(context).message);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), PageMeta.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Sends str and the language. The listener is typed to JobList.
     */
    public static void fetchPayments(Context context, String str, String baseUrl, Response.Listener<JobList> listener, Response.ErrorListener errorListener) {
        String str2 = baseUrl + "/" + "GetPayments";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", Locale.getDefault().getLanguage());
            logRequest(str2, jSONObject);
            enqueueRequest(context, new GsonRequest(str2, jSONObject.toString(), JobList.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Three strings under "a" to "c" and no language. Only the reply's status and message are read.
     */
    public static void takeReservation(Context context, String str, String str2, String str3, String baseUrl, Response.Listener<ContentResponse> listener, Response.ErrorListener errorListener) {
        String str4 = baseUrl + "/" + "TakeReservation";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", str3);
            logRequest(str4, jSONObject);
            enqueueRequest(context, new GsonRequest(str4, jSONObject.toString(), ContentResponse.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void sendCds(Context context, String str, SettingEntry settings, PortInfo portInfo, String baseUrl, Response.Listener<DefaultRequest> listener, Response.ErrorListener errorListener) {
        String str2 = baseUrl + "/" + "cds";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            // Each optional part is added only when non-null, so the server may receive "a" alone.
            // Gson's text is parsed back into a JSONObject so the part nests as an object; putting
            // the raw string would send one quoted string instead. Text that does not parse as a
            // JSON object makes the constructor throw JSONException, and then nothing is sent.
            if (settings != null) {
                jSONObject.put("b", new JSONObject(new Gson().toJson(settings)));
            }
            if (portInfo != null) {
                jSONObject.put("c", new JSONObject(new Gson().toJson(portInfo)));
            }
            logRequest(str2, jSONObject);
            enqueueRequest(context, new GsonRequest(str2, jSONObject.toString(), DefaultRequest.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void fetchReservation(Context context, String str, String str2, String baseUrl, Response.Listener<SyncPayload> listener, Response.ErrorListener errorListener) {
        // Three keys with the language last. The reply type, SyncPayload, is shared with
        // setTripAddress and setTripZone.
        String str4 = baseUrl + "/" + "GetRsv";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", Locale.getDefault().getLanguage());
            logRequest(str4, jSONObject);
            enqueueRequest(context, new GsonRequest(str4, jSONObject.toString(), SyncPayload.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void updateAvailability(Context context, String str, ContactRecord contactRecord, String baseUrl, Response.Listener<KeyValuePair> listener, Response.ErrorListener errorListener) {
        String str2 = baseUrl + "/" + "UpdateAvailability";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            // The same ContactRecord fields as insertAvailability, shifted one key earlier because
            // there is no second string: name "b", phone "c", email "d", line1 "e", line2 "f".
            // Postcode lands under "i" and region under "g", which are not the letters
            // insertAvailability uses for them.
            jSONObject.put("b", contactRecord.name);
            jSONObject.put("c", contactRecord.phone);
            jSONObject.put("d", contactRecord.email);
            jSONObject.put("e", contactRecord.line1);
            jSONObject.put("f", contactRecord.line2);
            jSONObject.put("i", contactRecord.postcode);
            jSONObject.put("g", contactRecord.region);
            logRequest(str2, jSONObject);
            enqueueRequest(context, new GsonRequest(str2, jSONObject.toString(), KeyValuePair.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void changeUserStatus(Context context, String str, StatusDao status, String str2, String baseUrl, Response.Listener<ServiceStatusReport> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "ChangeUserStatus";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            // Only acceptCalls and available are sent as 1 or 0, under "b" and "e". getMode()
            // fills "c" and str2 fills "d", so this layout differs from setVignette even though it
            // takes the same StatusDao.
            jSONObject.put("b", status.acceptCalls ? 1 : 0);
            jSONObject.put("c", status.getMode());
            jSONObject.put("d", str2);
            jSONObject.put("e", status.available ? 1 : 0);
            jSONObject.put("f", Locale.getDefault().getLanguage());
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), ServiceStatusReport.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void fetchRdmap(Context context, String str, SortMode sortMode, String str2, String baseUrl, Response.Listener<SyncBatch> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "GetRdmap";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            // The SortMode's toString() text goes under "b", str2 under "c" and the language under
            // "d".
            jSONObject.put("b", sortMode.toString());
            jSONObject.put("c", str2);
            jSONObject.put("d", Locale.getDefault().getLanguage());
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), SyncBatch.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * The int state is sent as a JSON number under "c", between the strings under "b" and "d". The
     * reply is typed to ServiceItem.
     */
    public static void updateShareMyPositionState(Context context, String str, String str2, int state, String str3, String baseUrl, Response.Listener<ServiceItem> listener, Response.ErrorListener errorListener) {
        String str4 = baseUrl + "/" + "UpdateShareMyPositionState";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", state);
            jSONObject.put("d", str3);
            logRequest(str4, jSONObject);
            enqueueRequest(context, new GsonRequest(str4, jSONObject.toString(), ServiceItem.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * The body holds only str under "a"; nothing else is added.
     */
    public static void sendCc(Context context, String str, String baseUrl, Response.Listener<MetaPayload> listener, Response.ErrorListener errorListener) {
        String str2 = baseUrl + "/" + "cc";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            logRequest(str2, jSONObject);
            enqueueRequest(context, new GsonRequest(str2, jSONObject.toString(), MetaPayload.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Same three-key layout as fetchReservation, with the language last. The reply is typed to
     * BatchList.
     */
    public static void fetchRdmapTodayAndTomorrow(Context context, String str, String str2, String baseUrl, Response.Listener<BatchList> listener, Response.ErrorListener errorListener) {
        String str4 = baseUrl + "/" + "GetRdmapTodayAndTomorrow";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", Locale.getDefault().getLanguage());
            logRequest(str4, jSONObject);
            enqueueRequest(context, new GsonRequest(str4, jSONObject.toString(), BatchList.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Two strings and the language under "c". The reply is typed to OrderRecord.
     */
    public static void validateCode(Context context, String str, String str2, String baseUrl, Response.Listener<OrderRecord> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "ValidateCode";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", Locale.getDefault().getLanguage());
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), OrderRecord.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Three strings and the language under "d". The reply is typed to ReceiptSummary.
     */
    public static void checkCustomerPaymentPin(Context context, String str, String str2, String str3, String baseUrl, Response.Listener<ReceiptSummary> listener, Response.ErrorListener errorListener) {
        String str5 = baseUrl + "/" + "CheckCustomerPaymentPin";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", str3);
            jSONObject.put("d", Locale.getDefault().getLanguage());
            logRequest(str5, jSONObject);
            enqueueRequest(context, new GsonRequest(str5, jSONObject.toString(), ReceiptSummary.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void fetchRdmaps(Context context, String str, String[] arr, String baseUrl, Response.Listener<ListBundle> listener, Response.ErrorListener errorListener) {
        String str2 = baseUrl + "/" + "GetRdmaps";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            // The array becomes a JSON array under "b" in element order, and the language follows
            // under "c". setPayments reverses that order, with the language before the array.
            jSONObject.put("b", new JSONArray(arr));
            jSONObject.put("c", Locale.getDefault().getLanguage());
            logRequest(str2, jSONObject);
            enqueueRequest(context, new GsonRequest(str2, jSONObject.toString(), ListBundle.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Two strings and the language under "c". The reply is typed to InvoiceRecord.
     */
    public static void checkVoucher(Context context, String str, String str2, String baseUrl, Response.Listener<InvoiceRecord> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "CheckVoucher";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", Locale.getDefault().getLanguage());
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), InvoiceRecord.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Posts str and the language to the "SerNewOrder" endpoint. The reply is typed to
     * ServiceList3.
     */
    public static void sendNewOrder(Context context, String str, String baseUrl, Response.Listener<ServiceList3> listener, Response.ErrorListener errorListener) {
        String str2 = baseUrl + "/" + "SerNewOrder";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", Locale.getDefault().getLanguage());
            logRequest(str2, jSONObject);
            enqueueRequest(context, new GsonRequest(str2, jSONObject.toString(), ServiceList3.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Three strings, no language. The reply is typed to AuthToken.
     */
    public static void confirmCommandExecution(Context context, String str, String str2, String str3, String baseUrl, Response.Listener<AuthToken> listener, Response.ErrorListener errorListener) {
        String str5 = baseUrl + "/" + "ConfirmCommandExecution";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", str3);
            logRequest(str5, jSONObject);
            enqueueRequest(context, new GsonRequest(str5, jSONObject.toString(), AuthToken.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void sendHb(Context context, BookingDetails heartbeat, String baseUrl, Response.Listener<ConfigBundle> listener, Response.ErrorListener errorListener) {
        String str = baseUrl + "/" + "hb";
        // toJson is called without a type here, so Gson serializes the BookingDetails by its
        // runtime class, unlike sendInfoPerception, which passes the declared class. The reply is
        // typed to ConfigBundle.
        String s = new Gson().toJson(heartbeat);
        recordPayload(str, s);
        enqueueRequest(context, new GsonRequest(str, s, ConfigBundle.class, new Gson(), listener, errorListener));
    }

    /**
     * Three strings with a bare Boolean reply, the same shape as confirmCommandView's sibling
     * confirmRoadmapView, minus one string.
     */
    public static void confirmCommandView(Context context, String str, String str2, String str3, String baseUrl, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        String str5 = baseUrl + "/" + "ConfirmCommandView";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", str3);
            logRequest(str5, jSONObject);
            enqueueRequest(context, new GsonRequest(str5, jSONObject.toString(), Boolean.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void sendIncident(Context context, String str, String str2, Date date, int index, boolean z, String str3, byte[] bArr, String baseUrl, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        // The position comes from the static LocationState.lastLocation at call time rather than
        // from an argument. When it is null, no Lat, Lon, LocTimeUTC, Speed or Acc entries are
        // sent at all.
        Location location = LocationState.lastLocation;
        // These values travel as a string map handed to ByteRequest, not as JSON. Numbers are
        // turned into text with "" + value, so index 3 becomes "3".
        HashMap hashMap = new HashMap();
        hashMap.put("suid", str);
        hashMap.put("Lan", Locale.getDefault().getLanguage());
        if (location != null) {
            LocationFix fix = new LocationFix(location);
            hashMap.put("Lat", "" + fix.latitude);
            hashMap.put("Lon", "" + fix.longitude);
            hashMap.put("LocTimeUTC", fix.timestamp);
            hashMap.put("Speed", "" + fix.speed);
            hashMap.put("Acc", "" + fix.accuracy);
        }
        // "Inc" is added only for a non-null, non-empty str2; otherwise the key is left out.
        if (!(str2 == null || str2.isEmpty())) {
            hashMap.put("Inc", str2);
        }
        hashMap.put("Index", "" + index);
        hashMap.put("EvidenceDate", DateUtils.formatCompactSecond(date));
        // When z is false there is no IsLast key at all rather than another value. msg is sent
        // only together with IsLast and only when it is non-empty.
        if (z) {
            hashMap.put("IsLast", "yes");
            if (str3 != null && !str3.isEmpty()) {
                hashMap.put("msg", str3);
            }
        }
        String str4 = baseUrl + "/" + "SendIncident";
        recordPayload(str4, "...");
        // The map goes in as ByteRequest's second argument and the bytes as its body, and the
        // request takes the upload path with the shared timeout settings.
        enqueueUpload(context, new ByteRequest(str4, hashMap, null, bArr, listener, errorListener));
    }

    /**
     * Two strings with a bare Boolean reply, and no language.
     */
    public static void confirmRoadmapView(Context context, String str, String str2, String baseUrl, Response.Listener<Boolean> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "ConfirmRoadmapView";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), Boolean.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * The language goes under "b", ahead of str2 under "c" and str3 under "d". The reply is typed
     * to EmptySyncBatch.
     */
    public static void messageRequestAction(Context context, String str, String str2, String str3, String baseUrl, Response.Listener<EmptySyncBatch> listener, Response.ErrorListener errorListener) {
        String str5 = baseUrl + "/" + "MessageRequestAction";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", Locale.getDefault().getLanguage());
            jSONObject.put("c", str2);
            jSONObject.put("d", str3);
            logRequest(str5, jSONObject);
            enqueueRequest(context, new GsonRequest(str5, jSONObject.toString(), EmptySyncBatch.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void createReservationVoucher(Context context, String str, String str2, String str3, LatLng cluster, String str4, LatLng cluster2, Location location, String baseUrl, Response.Listener<EntrySaver> listener, Response.ErrorListener errorListener) {
        String str5 = baseUrl + "/" + "CreateRsvVoucher";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", str3);
            // cluster, cluster2 and location are dereferenced without checks. A null one throws
            // NullPointerException, which the JSONException catch does not handle, so it reaches
            // the caller.
            jSONObject.put("d", cluster.latitude);
            jSONObject.put("e", cluster.longitude);
            jSONObject.put("f", str4);
            jSONObject.put("g", cluster2.latitude);
            jSONObject.put("h", cluster2.longitude);
            jSONObject.put("i", location.getLatitude());
            jSONObject.put("j", location.getLongitude());
            // The fix time in epoch milliseconds is formatted in AppConfig.gmtTimeZone with
            // Locale.US, so the 14-character yyyyMMddHHmmss text does not depend on the device's
            // zone or locale. A new formatter is created per call, so no SimpleDateFormat instance
            // is shared.
            Date date = new Date(location.getTime());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
            simpleDateFormat.setTimeZone(AppConfig.gmtTimeZone);
            jSONObject.put("k", simpleDateFormat.format(date));
            // The language is last, under "l", after the twelve other keys.
            jSONObject.put("l", Locale.getDefault().getLanguage());
            logRequest(str5, jSONObject);
            enqueueRequest(context, new GsonRequest(str5, jSONObject.toString(), EntrySaver.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void messageToDispatch(Context context, String str, ItemRecord message, String baseUrl, Response.Listener<EmptyBundle> listener, Response.ErrorListener errorListener) {
        String str2 = baseUrl + "/" + "MessageToDispatch";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            // The message's code, label, note and payload go under "b" to "e" and the language
            // under "f". A null field is dropped from the body by org.json, and message itself
            // must be non-null.
            jSONObject.put("b", message.code);
            jSONObject.put("c", message.label);
            jSONObject.put("d", message.note);
            jSONObject.put("e", message.payload);
            jSONObject.put("f", Locale.getDefault().getLanguage());
            logRequest(str2, jSONObject);
            enqueueRequest(context, new GsonRequest(str2, jSONObject.toString(), EmptyBundle.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Two strings, no language. The reply is KeyValuePair, like insertAvailability and
     * updateAvailability.
     */
    public static void deleteAvailability(Context context, String str, String str2, String baseUrl, Response.Listener<KeyValuePair> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "DeleteAvailability";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), KeyValuePair.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void messageToDispatchAudio(Context context, String str, byte[] bArr, String baseUrl, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        // str is the only path segment and no language is appended, so baseUrl "B" and "x" give
        // "B/MessageToDispatchAudio/x". The audio bytes form the body.
        String str2 = baseUrl + "/" + "MessageToDispatchAudio" + "/" + str;
        recordPayload(str2, "");
        enqueueUpload(context, new ByteRequest(str2, null, null, bArr, listener, errorListener));
    }

    /**
     * This endpoint does not go through enqueueRequest. It calls setShouldCache(false) but never setRetryPolicy, so it
     * runs without the 20000, -1, 1.0f setting that every other JSON request in this class
     * receives. Keep that in mind before merging it into the shared path.
     */
    public static void deleteShareMyPositionState(Context context, String str, String str2, String str3, String baseUrl, Response.Listener<NoteHolder> listener, Response.ErrorListener errorListener) {
        VolleyManager instance = VolleyManager.getInstance(context);
        String str4 = baseUrl + "/" + "DeleteShareMyPositionState";
        try {
            JSONObject jSONObject = new JSONObject();
            // Three strings, no language. The reply is typed to NoteHolder.
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", str3);
            logRequest(str4, jSONObject);
            Request request = new GsonRequest(str4, jSONObject.toString(), NoteHolder.class, new Gson(), listener, errorListener);
            request.setShouldCache(false);
            instance.addRequest(context, request);
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * The language goes under "b" and str2 under "c", the same layout as fetchOrderContract. The
     * reply is typed to DefaultPayload.
     */
    public static void sendOrderContractByEmail(Context context, String str, String str2, String baseUrl, Response.Listener<DefaultPayload> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "SendOrderContractByEmail";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", Locale.getDefault().getLanguage());
            jSONObject.put("c", str2);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), DefaultPayload.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void fetchPro(Context context, String str, Location location, String baseUrl, Response.Listener<TextResponse> listener, Response.ErrorListener errorListener) {
        String str2 = baseUrl + "/" + "pro";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            // A missing location is sent as -1 and -1, as in createPickupReservation, but no time
            // key is added. The app version message, platform name and OS version follow under "d"
            // to "f", and there is no language key.
            if (location != null) {
                jSONObject.put("b", location.getLatitude());
                jSONObject.put("c", location.getLongitude());
            } else {
                jSONObject.put("b", -1);
                jSONObject.put("c", -1);
            }
            jSONObject.put("d", DeviceUtils.getAppVersion(context).message);
            jSONObject.put("e", DeviceUtils.getPlatformName());
            jSONObject.put("f", DeviceUtils.getOsVersion());
            logRequest(str2, jSONObject);
            enqueueRequest(context, new GsonRequest(str2, jSONObject.toString(), TextResponse.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void sendEmail(Context context, String str, String str2, String str3, String baseUrl, Response.Listener<ReportRecord> listener, Response.ErrorListener errorListener) {
        String str4 = baseUrl + "/" + "SendEmail";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", Locale.getDefault().getLanguage());
            // "c" is always the literal "rcpt". The caller's str2 and str3 go under "d" and "e",
            // after the language under "b".
            jSONObject.put("c", "rcpt");
            jSONObject.put("d", str2);
            jSONObject.put("e", str3);
            logRequest(str4, jSONObject);
            enqueueRequest(context, new GsonRequest(str4, jSONObject.toString(), ReportRecord.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void registerPro(Context context, Location location, String baseUrl, Response.Listener<CodeResponse> listener, Response.ErrorListener errorListener) {
        String str = baseUrl + "/" + "pro_reg";
        try {
            JSONObject jSONObject = new JSONObject();
            // Takes no caller string; latitude and longitude go under "a" and "b" and the language
            // under "c". location must be non-null, because a NullPointerException is not caught
            // here.
            jSONObject.put("a", location.getLatitude());
            jSONObject.put("b", location.getLongitude());
            jSONObject.put("c", Locale.getDefault().getLanguage());
            logRequest(str, jSONObject);
            enqueueRequest(context, new GsonRequest(str, jSONObject.toString(), CodeResponse.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void setDriverCondition(Context context, String str, int conditionId, boolean z, String str2, String baseUrl, Response.Listener<Integer> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "SetDriverCondition";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            // The condition id goes as a JSON number under "b" and the flag as 1 or 0 under "c".
            // The reply is a bare Integer, and setService builds the same shape.
            jSONObject.put("b", conditionId);
            jSONObject.put("c", z ? 1 : 0);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), Integer.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void freeVehicle(Context context, String str, String str2, ReplyDecision decision, String baseUrl, Response.Listener<NoticeRecord> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "FreeVehicle";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            // The decision is lowercased as in sendCallResponse and placed under "c", between str2
            // and the language under "d".
            jSONObject.put("c", decision.toString().toLowerCase());
            jSONObject.put("d", Locale.getDefault().getLanguage());
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), NoticeRecord.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void setPayments(Context context, String str, String[] arr, String baseUrl, Response.Listener<WrappedList> listener, Response.ErrorListener errorListener) {
        String str2 = baseUrl + "/" + "SetPayments";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", Locale.getDefault().getLanguage());
            // The array goes under "c" after the language under "b", the reverse of fetchRdmaps.
            // An empty array is sent as [].
            jSONObject.put("c", new JSONArray(arr));
            logRequest(str2, jSONObject);
            enqueueRequest(context, new GsonRequest(str2, jSONObject.toString(), WrappedList.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Two strings and the language under "c". The reply is typed to FullSync.
     */
    public static void fetchApplicationData(Context context, String str, String str2, String baseUrl, Response.Listener<FullSync> listener, Response.ErrorListener errorListener) {
        String str4 = baseUrl + "/" + "GetApplicationData";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", Locale.getDefault().getLanguage());
            logRequest(str4, jSONObject);
            enqueueRequest(context, new GsonRequest(str4, jSONObject.toString(), FullSync.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void setProParameter(Context context, String str, String str2, String str3, String str4, String baseUrl, Response.Listener<RangeRecord> listener, Response.ErrorListener errorListener) {
        String str6 = baseUrl + "/" + "SetProParameter";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            // Keys are reordered: str4 under "b", str2 under "c" and str3 under "d".
            // ("x","y","z","w") sends {"a":"x","b":"w","c":"y","d":"z"}.
            jSONObject.put("b", str4);
            jSONObject.put("c", str2);
            jSONObject.put("d", str3);
            logRequest(str6, jSONObject);
            enqueueRequest(context, new GsonRequest(str6, jSONObject.toString(), RangeRecord.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * The language goes under "b" and str2 under "c". The reply is typed to StatusHolder.
     */
    public static void fetchGcs(Context context, String str, String str2, String baseUrl, Response.Listener<StatusHolder> listener, Response.ErrorListener errorListener) {
        String str4 = baseUrl + "/" + "gcs";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", Locale.getDefault().getLanguage());
            jSONObject.put("c", str2);
            logRequest(str4, jSONObject);
            enqueueRequest(context, new GsonRequest(str4, jSONObject.toString(), StatusHolder.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * The language goes under "b", then str2 to str5 under "c" to "f" in parameter order.
     */
    public static void fetchRsigna(Context context, String str, String str2, String str3, String str4, String str5, String baseUrl, Response.Listener<ClientSettings> listener, Response.ErrorListener errorListener) {
        String str6 = baseUrl + "/" + "RSigna";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", Locale.getDefault().getLanguage());
            jSONObject.put("c", str2);
            jSONObject.put("d", str3);
            jSONObject.put("e", str4);
            jSONObject.put("f", str5);
            logRequest(str6, jSONObject);
            enqueueRequest(context, new GsonRequest(str6, jSONObject.toString(), ClientSettings.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    public static void fetchCountryCode(Context context, String baseUrl, Response.Listener<CodeHolder> listener, Response.ErrorListener errorListener) {
        String str = baseUrl + "/" + "GetCountryCode";
        try {
            JSONObject jSONObject = new JSONObject();
            // The body holds only the language under "a" and no value from the caller. On an
            // English device it is {"a":"en"}.
            jSONObject.put("a", Locale.getDefault().getLanguage());
            logRequest(str, jSONObject);
            enqueueRequest(context, new GsonRequest(str, jSONObject.toString(), CodeHolder.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Same shape as setDriverCondition: the int id under "b" and the flag as 1 or 0 under "c",
     * with a bare Integer reply.
     */
    public static void setService(Context context, String str, int serviceId, boolean z, String str2, String baseUrl, Response.Listener<Integer> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "SetService";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", serviceId);
            jSONObject.put("c", z ? 1 : 0);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), Integer.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Sends str and the language. The reply is typed to CountResponse.
     */
    public static void fetchCurrentStep(Context context, String str, String baseUrl, Response.Listener<CountResponse> listener, Response.ErrorListener errorListener) {
        String str2 = baseUrl + "/" + "GetCurrentStep";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", Locale.getDefault().getLanguage());
            logRequest(str2, jSONObject);
            enqueueRequest(context, new GsonRequest(str2, jSONObject.toString(), CountResponse.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Two strings, no language. The reply type is the same ItemListResponse that fetchLanguages
     * uses.
     */
    public static void setSpokenLanguages(Context context, String str, String str2, String baseUrl, Response.Listener<ItemListResponse> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "SetSpokenLanguages";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), ItemListResponse.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Sends str and the language. The reply is FlagRecord, the same type fetchScri uses.
     */
    public static void fetchGcri(Context context, String str, String baseUrl, Response.Listener<FlagRecord> listener, Response.ErrorListener errorListener) {
        String str2 = baseUrl + "/" + "gcri";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", Locale.getDefault().getLanguage());
            logRequest(str2, jSONObject);
            enqueueRequest(context, new GsonRequest(str2, jSONObject.toString(), FlagRecord.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * The whole RouteGroup becomes the body as is. Nothing here adds a language or session value.
     */
    public static void syncCs(Context context, RouteGroup request, String baseUrl, Response.Listener<SimpleResponse> listener, Response.ErrorListener errorListener) {
        String str = baseUrl + "/" + "SyncCS";
        // toJson without a type uses the runtime class of the RouteGroup.
        String s = new Gson().toJson(request);
        recordPayload(str, s);
        enqueueRequest(context, new GsonRequest(str, s, SimpleResponse.class, new Gson(), listener, errorListener));
    }

    public static void fetchDriverData(Context context, String str, String baseUrl, Response.Listener<SyncPayload2> listener, Response.ErrorListener errorListener) {
        String str2 = baseUrl + "/" + "GetDriverData";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            // org.json removes a key whose value is put as null, so "d" never appears. The body
            // carries only "a" and "e", since "b" and "c" are never set.
            jSONObject.put("d", null);
            jSONObject.put("e", Locale.getDefault().getLanguage());
            logRequest(str2, jSONObject);
            enqueueRequest(context, new GsonRequest(str2, jSONObject.toString(), SyncPayload2.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * The NamedGroup is sent whole. The reply is an integer array, delivered only through the
     * listener.
     */
    public static void syncData(Context context, NamedGroup batch, String baseUrl, Response.Listener<IntArrayResponse> listener, Response.ErrorListener errorListener) {
        String str = baseUrl + "/" + "SyncData";
        // Serialized by the runtime class, as in syncCs.
        String s = new Gson().toJson(batch);
        recordPayload(str, s);
        enqueueRequest(context, new GsonRequest(str, s, IntArrayResponse.class, new Gson(), listener, errorListener));
    }

    /**
     * Sends str and the language. The reply is typed to PagedResponse.
     */
    public static void fetchForms(Context context, String str, String baseUrl, Response.Listener<PagedResponse> listener, Response.ErrorListener errorListener) {
        String str2 = baseUrl + "/" + "GetForms";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", Locale.getDefault().getLanguage());
            logRequest(str2, jSONObject);
            enqueueRequest(context, new GsonRequest(str2, jSONObject.toString(), PagedResponse.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }

    /**
     * Two strings and the language under "c". The reply is typed to EmptyResponse.
     */
    public static void tryGetReservation(Context context, String str, String str2, String baseUrl, Response.Listener<EmptyResponse> listener, Response.ErrorListener errorListener) {
        String str3 = baseUrl + "/" + "TryGetReservation";
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("a", str);
            jSONObject.put("b", str2);
            jSONObject.put("c", Locale.getDefault().getLanguage());
            logRequest(str3, jSONObject);
            enqueueRequest(context, new GsonRequest(str3, jSONObject.toString(), EmptyResponse.class, new Gson(), listener, errorListener));
        } catch (JSONException e) {
            Log.e("DispatchApp", null, e);
        }
    }
}
