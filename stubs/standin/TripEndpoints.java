/*
 * Stand-in server (not part of the app): the endpoints of the trip and dispatch screens. See
 * StandInServer.
 *
 * State used:
 *   reservations[]        as HomeEndpoints seeds them; each trip action of the driver is noted on
 *                         the reservation ("started", "arrived" and "done" lists of leg uids,
 *                         "completed" once its drop-off is done, "noLoad"), and a cancelled
 *                         reservation leaves the list
 *   waitingCalls[]        orders waiting for a driver (uid, zone, zoneName, lat, lng (the pickup),
 *                         radius, passenger, from, to, toAt [lat, lng]); a taken one becomes a
 *                         reservation of the driver, with those places
 *   drivers[].dispatchMessages   what the driver sent to dispatch
 *   drivers[].servicesOn  the services (services[] ids) the driver offers; spokenLanguages
 *                         (languages[] codes), payments (paymentKinds[] codes), conditionsOn
 *                         (conditions[] ids), relationship {name, showPhone}: the settings dialogs
 *   actions[], actionCategories[], pastilles[]   sent with the driver's data (login), as the
 *                         app's Reservation, ItemSummary and NamedPlace models name their fields
 *   drivers[].calls[]     call offers (ServiceEndpoints): "answer" set by /CallRsp
 *   vehicleRequests[]     requests for a vehicle (HomeEndpoints): "granted" or "refused" by /FreeVehicle
 *   incidents[]           the drivers' incident reports (token, driver, photos [date, bytes], message)
 *   vads[]                the drivers' vehicle checks (see PrintEndpoints), listed by the search page
 *                         SearchResult.aspx
 *   orders[]              the orders placed from the order pages (DriverOrder.aspx, for a
 *                         cancelReasons[] entry with "orderPage", and DriverPostOrder.aspx, a
 *                         new order): each a reservation of the driver, today, in the service
 *                         chosen, for the client, pickup, destination (and time) typed in its
 *                         form, whose contract /GetOrderContract gives; "contractSent" by
 *                         /SendOrderContractByEmail
 *   destinationZones[]    the zones a drop-off can be sent to (label = code, latitude, longitude,
 *                         timeText = description), as the app's PointRecord names them
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.pelterix.common.types.BlankResponse;
import com.pelterix.common.types.DefaultPayload;
import com.pelterix.common.types.EmptyBundle;
import com.pelterix.common.types.EmptyListing;
import com.pelterix.common.types.WrappedList;
import com.pelterix.common.types.ProductRef;
import com.pelterix.common.types.OptionItem;
import com.pelterix.common.types.NamedItem;
import com.pelterix.common.types.NoticeRecord;
import com.pelterix.common.types.PartyInfo;
import com.pelterix.common.types.ListResponse;
import com.pelterix.common.types.JobList;
import com.pelterix.common.types.ItemListResponse;
import com.pelterix.common.types.LabelRecord;
import com.pelterix.common.types.FlagRecord;
import com.pelterix.common.types.EmptyResponse;
import com.pelterix.common.types.EntryListResponse;
import com.pelterix.common.types.ListResult;
import com.pelterix.common.types.PlaceListResponse;
import com.google.gson.annotations.SerializedName;
import com.pelterix.common.sev.types.ShapeOption;
import com.pelterix.common.types.ServiceInfo;
import com.pelterix.common.types.ServiceList2;
import com.pelterix.common.types.SyncPayload;
import com.pelterix.common.types.TextPayload;
import com.pelterix.common.types.TicketData;
import com.pelterix.common.types.TicketRef;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class TripEndpoints {

    /** Minutes the driver waits for a client who is not found before a no-load may be declared. */
    static final int CLIENT_WAIT_MINUTES = 5;

    private TripEndpoints() {
    }

    static void register(StandInServer server) {
        server.handle("SetTripStatus", TripEndpoints::setTripStatus);
        server.handle("GetWaitingCallsList", TripEndpoints::waitingCallsList);
        server.handle("GetWaitingCallsForZone", TripEndpoints::waitingCallsForZone);
        server.handle("TryGetReservation", TripEndpoints::tryGetReservation);
        server.handle("MessageToDispatch", TripEndpoints::messageToDispatch);
        server.handle("SetTrpAdr", TripEndpoints::setTripAddress);
        server.handle("SetTrpZn", TripEndpoints::setTripZone);
        server.handle("GetServices", TripEndpoints::services);
        server.handle("SetService", TripEndpoints::setService);
        server.handle("GetLanguages", TripEndpoints::languages);
        server.handle("SetSpokenLanguages", TripEndpoints::setSpokenLanguages);
        server.handle("GetPayments", TripEndpoints::payments);
        server.handle("SetPayments", TripEndpoints::setPayments);
        server.handle("GetProConditions", TripEndpoints::proConditions);
        server.handle("SetDriverCondition", TripEndpoints::setDriverCondition);
        server.handle("gcri", TripEndpoints::customerRelationship);
        server.handle("scri", TripEndpoints::setCustomerRelationship);
        server.handle("SendIncident", TripEndpoints::sendIncident);
        server.handle("CallRsp", TripEndpoints::callResponse);
        server.handle("FreeVehicle", TripEndpoints::freeVehicle);
        server.handle("SetInfoPerception", TripEndpoints::setInfoPerception);
        server.handle("SetReservationInfoPerception", TripEndpoints::setReservationInfoPerception);
        server.handle("SearchResult.aspx", TripEndpoints::vadSearchResult);
        server.handle("DriverOrder.aspx", TripEndpoints::orderPage);
        server.handle("DriverPostOrder.aspx", TripEndpoints::postOrderPage);
        server.handle("SendOrderContractByEmail", TripEndpoints::sendOrderContract);
        server.handle("GetOrderContract", TripEndpoints::orderContract);
    }

    /**
     * The page of the driver's vehicle checks (vads[]) that the search asks for, newest first:
     * from start to end (yyyyMMddHHmm), of a vehicle (vuid), with (inc=1) or without (inc=0)
     * defects; each with a button that prints it.
     */
    private static Object vadSearchResult(StandInServer.Request request, StandInServer server) {
        JsonObject driver = PageEndpoints.driver(request, server);
        if (driver == null) {
            return PageEndpoints.sessionClosed();
        }
        String start = PageEndpoints.query(request, "start"), end = PageEndpoints.query(request, "end");
        String vehicle = PageEndpoints.query(request, "vuid"), defects = PageEndpoints.query(request, "inc");
        List<JsonObject> checks = new ArrayList<>();
        for (JsonElement element : server.state().getAsJsonArray("vads")) {
            JsonObject check = element.getAsJsonObject();
            String minute = check.get("a").getAsString().substring(0, 12);
            if (check.get("b").getAsString().equals(driver.get("uid").getAsString())
                    && (start == null || minute.compareTo(start) >= 0) && (end == null || minute.compareTo(end) <= 0)
                    && (vehicle == null || vehicle.equals(check.get("c").getAsString()))
                    && (defects == null || defects.equals(check.get("d").getAsInt() > 0 ? "1" : "0"))) {
                checks.add(check);
            }
        }
        checks.sort((a, b) -> b.get("a").getAsString().compareTo(a.get("a").getAsString()));
        StringBuilder body = new StringBuilder(checks.isEmpty() ? "<p>No vehicle check.</p>" : "");
        for (JsonObject check : checks) {
            String date = check.get("a").getAsString();
            body.append(PageEndpoints.row(date, check.get("j").getAsString() + ", " + check.get("d").getAsInt() + " defect(s)"))
                    .append(PageEndpoints.button("Print " + date, "print", "vad", date));
        }
        return PageEndpoints.page("Vehicle checks", body.toString(), PageEndpoints.button("Close", "closeActivity"));
    }

    /**
     * The seeded list as the app's model objects: each item names the model's fields by their
     * Java names, and is read under the keys (@SerializedName) that the app parses.
     */
    static <T> ArrayList<T> models(StandInServer server, String list, Class<T> type) {
        ArrayList<T> models = new ArrayList<>();
        if (!server.state().has(list)) {
            return models;
        }
        for (JsonElement element : server.state().getAsJsonArray(list)) {
            models.add(model(server, element.getAsJsonObject(), type));
        }
        return models;
    }

    static <T> T model(StandInServer server, JsonObject named, Class<T> type) {
        JsonObject keyed = new JsonObject();
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                SerializedName key = field.getAnnotation(SerializedName.class);
                if (key != null && named.has(field.getName())) {
                    keyed.add(key.value(), named.get(field.getName()));
                }
            }
        }
        return server.gson().fromJson(keyed, type);
    }

    /**
     * The reply to one /ActionV2 task (a code, b trip, d scope R/E/D/S) of the driver: 0 when the
     * trip is not one of the driver's reservations, else 1, with what the code needs back.
     */
    static TextPayload actionReply(JsonObject driver, JsonObject task, StandInServer server) {
        TextPayload reply = new TextPayload();
        if (task == null || !task.has("a") || !task.has("b")) {
            reply.status = 1;
            return reply;
        }
        int code = task.get("a").getAsInt();
        String trip = task.get("b").getAsString();
        JsonObject reservation = reservationOf(driver, trip, server);
        if (reservation == null) {
            reply.status = 0;
            reply.message = "Unknown trip " + trip;
            return reply;
        }
        reply.status = 1;
        switch (code) {
            case 1: // arrived at a pick-up, drop-off or service
                note(reservation, "arrived", trip);
                break;
            case 2: // client on board
            case 4: // service started
                note(reservation, "started", trip);
                break;
            case 3: // client dropped off: the reservation ends with its last leg
            case 5: // service ended
                note(reservation, "done", trip);
                reservation.addProperty("completed", true);
                reply.primary = now();
                break;
            case 11: // reservation started by the driver
                reservation.addProperty("startedByDriver", true);
                break;
            case 17: // legs added by the driver (a stop, a passenger): kept with the reservation
                for (JsonElement leg : JsonParser.parseString(task.get("f").getAsString()).getAsJsonArray()) {
                    note(reservation, "addedLegs", leg);
                }
                break;
            case 15: // client not found: wait before a no-load
                reply.primary = String.valueOf(CLIENT_WAIT_MINUTES);
                reply.message = "Client not found. Waiting time left: %1$d:%2$02d";
                break;
            case 16: // no load ("0") or cancelled by the client ("1"): the reservation ends
                reservation.addProperty("noLoad", task.has("f") && !task.get("f").isJsonNull() ? task.get("f").getAsString() : "0");
                reservation.addProperty("completed", true);
                reply.primary = now() + "#;" + ("1".equals(reservation.get("noLoad").getAsString()) ? "Cancelled by the client." : "No load.");
                break;
            default: // one of the actions the driver may take (actions[]), with its free text
                note(reservation, "actions", code + (task.has("f") && !task.get("f").isJsonNull() ? ": " + task.get("f").getAsString() : ""));
                break;
        }
        return reply;
    }

    /**
     * a session, b reservation uid, c cancel reason (cancelReasons[]): the driver's reservation is
     * cancelled; 4 with the services to order instead when the reason offers a new order.
     */
    private static Object setTripStatus(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(new ServiceList2(), LoginEndpoints.INVALID_SESSION, null);
        }
        JsonObject reservation = reservationOf(driver, request.get("b"), server);
        if (reservation == null) {
            return LoginEndpoints.reply(new ServiceList2(), 2, "This reservation is not yours.");
        }
        if (reservation.has("started") || reservation.has("arrived")) {
            return LoginEndpoints.reply(new ServiceList2(), 2, "This reservation is already under way.");
        }
        JsonObject reason = server.find("cancelReasons", "code", String.valueOf(request.get("c")));
        if (reason == null) {
            return LoginEndpoints.reply(new ServiceList2(), 2, "Unknown cancel reason.");
        }
        server.state().getAsJsonArray("reservations").remove(reservation);
        if (!reason.has("newOrder")) {
            return LoginEndpoints.reply(new ServiceList2(), 1, null);
        }
        // the driver may order another service for the client: the services to choose from
        ServiceList2 reply = LoginEndpoints.reply(new ServiceList2(), 4, null);
        reply.services = new ArrayList<>();
        for (JsonElement service : server.state().getAsJsonArray("services")) {
            JsonObject info = new JsonObject();
            info.add("a", service.getAsJsonObject().get("id"));
            info.add("b", service.getAsJsonObject().get("name"));
            reply.services.add(server.gson().fromJson(info, ServiceInfo.class));
        }
        reply.total = 1;
        reply.complete = reason.has("orderPage");
        return reply;
    }

    /** a session: the zones that have waiting calls, with their counts. */
    private static Object waitingCallsList(StandInServer.Request request, StandInServer server) {
        EntryListResponse reply = LoginEndpoints.reply(new EntryListResponse(), 1, null);
        if (server.driver(request) == null) {
            return LoginEndpoints.reply(reply, LoginEndpoints.INVALID_SESSION, null);
        }
        Map<Integer, EntryListResponse.Entry> zones = new LinkedHashMap<>();
        for (JsonElement element : calls(server)) {
            JsonObject call = element.getAsJsonObject();
            EntryListResponse.Entry entry = zones.computeIfAbsent(call.get("zone").getAsInt(), zone -> reply.new Entry());
            entry.id = call.get("zone").getAsInt();
            entry.label = call.get("zoneName").getAsString();
            entry.count++;
        }
        reply.entries = new ArrayList<>(zones.values());
        return reply;
    }

    /** a session, b zone: the waiting calls of that zone, each with its uid as name. */
    private static Object waitingCallsForZone(StandInServer.Request request, StandInServer server) {
        PlaceListResponse reply = LoginEndpoints.reply(new PlaceListResponse(), 1, null);
        if (server.driver(request) == null) {
            return LoginEndpoints.reply(reply, LoginEndpoints.INVALID_SESSION, null);
        }
        reply.places = new ArrayList<>();
        for (JsonElement element : calls(server)) {
            JsonObject call = element.getAsJsonObject();
            if (call.get("zone").getAsString().equals(request.get("b"))) {
                PlaceListResponse.Place place = reply.new Place();
                place.name = call.get("uid").getAsString();
                place.latitude = call.get("lat").getAsDouble();
                place.longitude = call.get("lng").getAsDouble();
                place.order = call.get("radius").getAsInt();
                place.count = 1;
                reply.places.add(place);
            }
        }
        reply.distance = 14f;
        return reply;
    }

    /**
     * a session, b leg, c address (Base64), d/e its coordinates: the leg's place becomes that
     * address; the reservation comes back with its legs.
     */
    private static Object setTripAddress(StandInServer.Request request, StandInServer server) {
        String address = request.get("c") == null ? "" : new String(Base64.getMimeDecoder().decode(request.get("c")), StandardCharsets.UTF_8);
        JsonArray at = new JsonArray();
        at.add(Double.parseDouble(request.get("d")));
        at.add(Double.parseDouble(request.get("e")));
        return setPlace(request, server, address, at);
    }

    /** a session, b leg, c destination zone code: the leg goes to that zone (destinationZones[]). */
    private static Object setTripZone(StandInServer.Request request, StandInServer server) {
        JsonObject zone = server.state().has("destinationZones") ? server.find("destinationZones", "label", String.valueOf(request.get("c"))) : null;
        if (zone == null) {
            return LoginEndpoints.reply(new SyncPayload(), -2, "Unknown zone " + request.get("c") + ".");
        }
        JsonArray at = new JsonArray();
        at.add(zone.get("latitude"));
        at.add(zone.get("longitude"));
        return setPlace(request, server, zone.get("timeText").getAsString(), at);
    }

    private static Object setPlace(StandInServer.Request request, StandInServer server, String place, JsonArray at) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(new SyncPayload(), LoginEndpoints.INVALID_SESSION, null);
        }
        String leg = String.valueOf(request.get("b"));
        JsonObject reservation = reservationOf(driver, leg, server);
        if (reservation == null || place.trim().isEmpty()) {
            return LoginEndpoints.reply(new SyncPayload(), -2, reservation == null ? "Unknown trip " + leg + "." : "No address.");
        }
        String end = leg.toUpperCase().endsWith("-E") ? "from" : "to";
        reservation.addProperty(end, place);
        reservation.add(end + "At", at);
        return HomeEndpoints.reservationPayload(reservation, driver, server);
    }

    /** a session: the services (services[]), each on or off for the driver (drivers[].servicesOn). */
    private static Object services(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(new ListResult(), LoginEndpoints.INVALID_SESSION, null);
        }
        ListResult reply = LoginEndpoints.reply(new ListResult(), 1, null);
        reply.entries = new ArrayList<>();
        for (JsonElement element : server.state().getAsJsonArray("services")) {
            TicketRef service = new TicketRef();
            service.seat = element.getAsJsonObject().get("id").getAsInt();
            service.label = element.getAsJsonObject().get("name").getAsString();
            service.price = servicesOn(driver).contains(new JsonPrimitive(service.seat)) ? 1 : 0;
            reply.entries.add(service);
        }
        reply.count = 1;
        return reply;
    }

    /** a session, b service, c 1 on / 0 off: the driver's choice is kept; 0 for an unknown service. */
    private static Object setService(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.INVALID_SESSION;
        }
        JsonPrimitive service = new JsonPrimitive(Integer.parseInt(request.get("b")));
        if (server.find("services", "id", service.getAsString()) == null) {
            return 0;
        }
        servicesOn(driver).remove(service);
        if ("1".equals(request.get("c"))) {
            servicesOn(driver).add(service);
        }
        return 1;
    }

    private static JsonArray servicesOn(JsonObject driver) {
        return chosen(driver, "servicesOn");
    }

    private static JsonArray list(StandInServer server, String name) {
        return list(server.state(), name);
    }

    private static JsonArray list(JsonObject owner, String name) {
        if (!owner.has(name)) {
            owner.add(name, new JsonArray());
        }
        return owner.getAsJsonArray(name);
    }

    /**
     * One photo of an incident report (the body), its fields as headers: suid session, Inc the
     * report's token (none for the first photo), Index, EvidenceDate, IsLast and msg with the
     * last one. The report is kept (incidents[]); the reply's label is its token.
     */
    private static Object sendIncident(StandInServer.Request request, StandInServer server) {
        LabelRecord reply = new LabelRecord();
        JsonObject driver = server.find("drivers", "session", String.valueOf(header(request, "suid")));
        if (driver == null) {
            return LoginEndpoints.reply(reply, LoginEndpoints.INVALID_SESSION, null);
        }
        JsonObject incident = header(request, "Inc") == null ? null : server.find("incidents", "token", header(request, "Inc"));
        if (header(request, "Inc") == null) {
            incident = new JsonObject();
            incident.addProperty("token", UUID.randomUUID().toString());
            incident.addProperty("driver", driver.get("uid").getAsString());
            incident.add("photos", new JsonArray());
            list(server, "incidents").add(incident);
        } else if (incident == null || incident.has("message")) {
            return LoginEndpoints.reply(reply, 0, "This report is closed.");
        }
        if (request.raw.length == 0 || !String.valueOf(incident.getAsJsonArray("photos").size() + 1).equals(header(request, "Index"))) {
            return LoginEndpoints.reply(reply, 0, "Photo " + header(request, "Index") + " is missing or out of order.");
        }
        JsonObject photo = new JsonObject();
        photo.addProperty("date", header(request, "EvidenceDate"));
        photo.addProperty("bytes", request.raw.length);
        incident.getAsJsonArray("photos").add(photo);
        if ("yes".equals(header(request, "IsLast"))) {
            incident.addProperty("message", header(request, "msg") == null ? "" : header(request, "msg"));
        }
        reply.label = incident.get("token").getAsString();
        return LoginEndpoints.reply(reply, 1, null);
    }

    private static String header(StandInServer.Request request, String name) {
        List<String> values = request.headers.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /**
     * a session, b accept / reject / timeout: the driver's pending call offer (drivers[].calls[])
     * is answered; an accepted one puts the driver in pickup (count 2), else the driver stays
     * available (1); 5 when no offer is pending any more (another driver took it).
     */
    private static Object callResponse(StandInServer.Request request, StandInServer server) {
        PartyInfo reply = new PartyInfo();
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(reply, LoginEndpoints.INVALID_SESSION, null);
        }
        for (JsonElement element : list(driver, "calls")) {
            JsonObject call = element.getAsJsonObject();
            if (!call.has("answer")) {
                call.addProperty("answer", String.valueOf(request.get("b")));
                reply.callDetails = call.get("a").getAsString();
                reply.count = "accept".equals(request.get("b")) ? 2 : 1;
                return LoginEndpoints.reply(reply, 1, null);
            }
        }
        return LoginEndpoints.reply(reply, 5, null);
    }

    /**
     * a session, b vehicle request (vehicleRequests[]), c accept / reject / timeout: the driver who
     * holds the vehicle lets it go to the one who asked, or keeps it (the request is refused).
     */
    private static Object freeVehicle(StandInServer.Request request, StandInServer server) {
        NoticeRecord reply = new NoticeRecord();
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(reply, LoginEndpoints.INVALID_SESSION, null);
        }
        JsonObject ask = findIn(list(server, "vehicleRequests"), "uid", request.get("b"));
        if (ask == null || !driver.get("uid").getAsString().equals(ask.get("holder").getAsString())) {
            return LoginEndpoints.reply(reply, 0, "Unknown request.");
        }
        if ("accept".equals(request.get("c"))) {
            ask.addProperty("granted", true);
            driver.remove("vehicle");
        } else {
            ask.addProperty("refused", true);
        }
        return LoginEndpoints.reply(reply, 1, null);
    }

    /**
     * The order page of a service (suid, service_id, lang): the driver's order form (client,
     * pickup, destination), which the screen's Submit sends in the query; with them, the order
     * placed for that client in that service (a reservation of today, now), whose buttons hand it
     * to the app (getOrder: "O" mode, looked up by its number), to open it or first to show its
     * contract options.
     */
    private static Object orderPage(StandInServer.Request request, StandInServer server) {
        JsonObject driver = PageEndpoints.driver(request, server);
        if (driver == null) {
            return PageEndpoints.sessionClosed();
        }
        JsonObject service = server.find("services", "id", String.valueOf(PageEndpoints.query(request, "service_id")));
        if (service == null) {
            return PageEndpoints.page("Order", "<p>No service " + PageEndpoints.escape(PageEndpoints.query(request, "service_id")) + ".</p>",
                    PageEndpoints.button("Close", "closeActivity"));
        }
        if (PageEndpoints.query(request, "client") == null) {
            return PageEndpoints.page("Order",
                    PageEndpoints.row("Service", service.get("name").getAsString()),
                    orderForm(request, "DriverOrder.aspx", ""),
                    PageEndpoints.button("Close", "closeActivity"));
        }
        String uid = placeOrder(request, server, driver, service, new SimpleDateFormat("HHmm").format(new Date()));
        return PageEndpoints.page("Order " + uid,
                PageEndpoints.row("Service", service.get("name").getAsString()),
                PageEndpoints.button("Open the order", "getOrder", "R", uid, uid, "true", "false", "false"),
                PageEndpoints.button("Contract options", "getOrder", "O", "", uid, "true", "true", "true"),
                PageEndpoints.button("Close", "closeActivity"));
    }

    /**
     * An order page's form (client, pickup, destination, then more fields), with the page's query
     * carried on, and the submit() that the screen's Submit calls: it sends the form to action.
     */
    private static String orderForm(StandInServer.Request request, String action, String more) {
        return "<form action=\"" + action + "\">" + hidden(request, "suid") + hidden(request, "service_id") + hidden(request, "lang")
                + "<p><label>Client <input name=\"client\"></label></p><p><label>Pickup <input name=\"from\"></label></p>"
                + "<p><label>Destination <input name=\"to\"></label></p>" + more + "</form>"
                + "<script>function submit() { document.forms[0].submit(); }</script>";
    }

    /** Keeps the order of the form's fields for the driver, in that service, today at time (HHmm); its uid. */
    private static String placeOrder(StandInServer.Request request, StandInServer server, JsonObject driver, JsonObject service, String time) {
        JsonArray orders = list(server, "orders");
        JsonObject order = new JsonObject();
        order.addProperty("uid", "O-" + (orders.size() + 1));
        order.addProperty("driver", driver.get("uid").getAsString());
        order.addProperty("day", 0);
        order.addProperty("time", time);
        order.addProperty("passenger", PageEndpoints.query(request, "client"));
        order.addProperty("from", PageEndpoints.query(request, "from"));
        order.addProperty("to", PageEndpoints.query(request, "to"));
        order.addProperty("service", service.get("name").getAsString());
        orders.add(order);
        server.state().getAsJsonArray("reservations").add(order);
        return order.get("uid").getAsString();
    }

    /** A hidden field of a form that carries that parameter of the page's query on. */
    private static String hidden(StandInServer.Request request, String key) {
        return "<input type=\"hidden\" name=\"" + key + "\" value=\"" + PageEndpoints.escape(PageEndpoints.query(request, key)) + "\">";
    }

    /**
     * The page for an order placed later (suid, service_id, lang): the service, the order form with
     * its time (HH:mm), and a Ready that enables the screen's Submit; once submitted, the order kept,
     * which the page tells through the bridge.
     */
    private static Object postOrderPage(StandInServer.Request request, StandInServer server) {
        JsonObject driver = PageEndpoints.driver(request, server);
        if (driver == null) {
            return PageEndpoints.sessionClosed();
        }
        JsonObject service = server.find("services", "id", String.valueOf(PageEndpoints.query(request, "service_id")));
        if (service != null && PageEndpoints.query(request, "client") != null) {
            String time = String.valueOf(PageEndpoints.query(request, "time"));
            String uid = placeOrder(request, server, driver, service, time.replace(":", ""));
            return PageEndpoints.page("Order " + uid,
                    PageEndpoints.row("Service", service.get("name").getAsString()),
                    PageEndpoints.script("showSuccess", "Order " + uid + " is placed for " + time + "."),
                    PageEndpoints.button("Close", "closeActivity"));
        }
        return PageEndpoints.page("New order",
                PageEndpoints.row("Service", service == null ? "none" : service.get("name").getAsString()),
                PageEndpoints.row("Driver", driver.get("name").getAsString()),
                service == null ? "" : orderForm(request, "DriverPostOrder.aspx", "<p><label>Time (HH:mm) <input name=\"time\"></label></p>"),
                service == null ? "" : PageEndpoints.button("Ready", "enableButton", "true"),
                PageEndpoints.button("Close", "closeActivity"));
    }

    /** a session, b language, c order: the order's contract, for its pickup control; 2 for an order not the driver's. */
    private static Object orderContract(StandInServer.Request request, StandInServer server) {
        TicketData reply = new TicketData();
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(reply, LoginEndpoints.INVALID_SESSION, null);
        }
        JsonObject order = reservationOf(driver, request.get("c"), server);
        if (order == null || !order.has("service")) {
            return LoginEndpoints.reply(reply, 2, null);
        }
        reply.contract = order.get("uid").getAsString();
        reply.service = order.get("service").getAsString();
        reply.name = order.get("passenger").getAsString();
        reply.date = StandInServer.day(order.get("day").getAsInt()) + " " + order.get("time").getAsString();
        reply.from = order.get("from").getAsString();
        reply.to = order.get("to").getAsString();
        reply.header = driver.get("company").getAsString();
        reply.proPhone = driver.get("phone").getAsString();
        return LoginEndpoints.reply(reply, 1, null);
    }

    /** a session, b language, c order: its contract is sent to the client (noted on the order). */
    private static Object sendOrderContract(StandInServer.Request request, StandInServer server) {
        DefaultPayload reply = new DefaultPayload();
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(reply, LoginEndpoints.INVALID_SESSION, null);
        }
        JsonObject order = reservationOf(driver, request.get("c"), server);
        if (order == null) {
            return LoginEndpoints.reply(reply, 0, null);
        }
        order.addProperty("contractSent", String.valueOf(request.get("b")));
        return LoginEndpoints.reply(reply, 1, "fr".equals(request.get("b")) ? "Contrat de " + order.get("uid").getAsString() + " envoyé."
                : "Contract of " + order.get("uid").getAsString() + " sent.");
    }

    private static JsonObject findIn(JsonArray items, String key, String value) {
        for (JsonElement element : items) {
            if (element.getAsJsonObject().has(key) && element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** a session, b the leg, c its lines, d its totals: the leg's fare information is kept on its reservation. */
    private static Object setInfoPerception(StandInServer.Request request, StandInServer server) {
        BlankResponse reply = new BlankResponse();
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(reply, LoginEndpoints.INVALID_SESSION, null);
        }
        JsonObject reservation = reservationOf(driver, request.get("b"), server);
        if (reservation == null) {
            return LoginEndpoints.reply(reply, 0, "Unknown trip " + request.get("b") + ".");
        }
        JsonObject perception = request.body.deepCopy();
        perception.remove("a");
        list(reservation, "infoPerceptions").add(perception);
        return LoginEndpoints.reply(reply, 1, null);
    }

    /** a session, b the reservation, c amount, d name, e count, f from, flags: its fare information kept. */
    private static Object setReservationInfoPerception(StandInServer.Request request, StandInServer server) {
        EmptyListing reply = new EmptyListing();
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(reply, LoginEndpoints.INVALID_SESSION, null);
        }
        JsonObject reservation = reservationOf(driver, request.get("b"), server);
        if (reservation == null) {
            return LoginEndpoints.reply(reply, 0, "Unknown reservation " + request.get("b") + ".");
        }
        JsonObject perception = request.body.deepCopy();
        perception.remove("a");
        reservation.add("infoPerception", perception);
        return LoginEndpoints.reply(reply, 1, null);
    }

    // ---------------------------------------------------------------- settings

    /** a session: the languages (languages[]), position 1 for those the driver speaks (drivers[].spokenLanguages). */
    private static Object languages(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(new ItemListResponse(), LoginEndpoints.INVALID_SESSION, null);
        }
        ItemListResponse reply = LoginEndpoints.reply(new ItemListResponse(), 1, null);
        reply.items = new ArrayList<>();
        for (JsonElement element : list(server, "languages")) {
            NamedItem language = new NamedItem();
            language.code = element.getAsJsonObject().get("code").getAsString();
            language.label = element.getAsJsonObject().get("label").getAsString();
            language.position = chosen(driver, "spokenLanguages").contains(new JsonPrimitive(language.code)) ? 1 : 0;
            reply.items.add(language);
        }
        return reply;
    }

    /** a session, b the codes of the languages the driver speaks, comma separated. */
    private static Object setSpokenLanguages(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(new ItemListResponse(), LoginEndpoints.INVALID_SESSION, null);
        }
        JsonArray spoken = new JsonArray();
        for (String code : String.valueOf(request.get("b")).split(",")) {
            if (server.find("languages", "code", code) != null) {
                spoken.add(code);
            }
        }
        driver.add("spokenLanguages", spoken);
        return languages(request, server);
    }

    /** a session: the kinds of payment (paymentKinds[]), rank 1 for those the driver takes (drivers[].payments). */
    private static Object payments(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(new JobList(), LoginEndpoints.INVALID_SESSION, null);
        }
        JobList reply = LoginEndpoints.reply(new JobList(), 1, null);
        reply.jobs = new ArrayList<>();
        for (JsonElement element : list(server, "paymentKinds")) {
            ProductRef kind = new ProductRef();
            kind.code = element.getAsJsonObject().get("code").getAsString();
            kind.name = element.getAsJsonObject().get("name").getAsString();
            kind.rank = (short) (chosen(driver, "payments").contains(new JsonPrimitive(kind.code)) ? 1 : 0);
            reply.jobs.add(kind);
        }
        return reply;
    }

    /** a session, c the codes the driver takes: kept; the kinds taken come back. */
    private static Object setPayments(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(new WrappedList(), LoginEndpoints.INVALID_SESSION, null);
        }
        WrappedList reply = LoginEndpoints.reply(new WrappedList(), 1, null);
        reply.items = new ArrayList<>();
        JsonArray taken = new JsonArray();
        for (JsonElement code : request.body.getAsJsonArray("c")) {
            JsonObject kind = server.find("paymentKinds", "code", code.getAsString());
            if (kind != null) {
                taken.add(code);
                ShapeOption option = new ShapeOption();
                option.code = code.getAsString();
                option.name = kind.get("name").getAsString();
                option.order = reply.items.size();
                reply.items.add(option);
            }
        }
        driver.add("payments", taken);
        return reply;
    }

    /** a session: the driver's conditions (conditions[]), rank 1 for those on (drivers[].conditionsOn); no call radius. */
    private static Object proConditions(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(new ListResponse(), LoginEndpoints.INVALID_SESSION, null);
        }
        ListResponse reply = LoginEndpoints.reply(new ListResponse(), 1, null);
        reply.items = new ArrayList<>();
        for (JsonElement element : list(server, "conditions")) {
            OptionItem condition = new OptionItem();
            condition.id = element.getAsJsonObject().get("id").getAsInt();
            condition.name = element.getAsJsonObject().get("name").getAsString();
            condition.rank = chosen(driver, "conditionsOn").contains(new JsonPrimitive(condition.id)) ? 1 : 0;
            reply.items.add(condition);
        }
        reply.totalCount = reply.items.size();
        return reply;
    }

    /** a session, b condition, c 1 on / 0 off: 1 once kept, 0 for an unknown condition. */
    private static Object setDriverCondition(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.INVALID_SESSION;
        }
        JsonPrimitive condition = new JsonPrimitive(Integer.parseInt(request.get("b")));
        if (server.find("conditions", "id", condition.getAsString()) == null) {
            return 0;
        }
        chosen(driver, "conditionsOn").remove(condition);
        if ("1".equals(request.get("c"))) {
            chosen(driver, "conditionsOn").add(condition);
        }
        return 1;
    }

    /** a session: the name the driver gives clients and whether the phone is shown (drivers[].relationship). */
    private static Object customerRelationship(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(new FlagRecord(), LoginEndpoints.INVALID_SESSION, null);
        }
        FlagRecord reply = LoginEndpoints.reply(new FlagRecord(), 1, "");
        JsonObject relationship = driver.has("relationship") ? driver.getAsJsonObject("relationship") : new JsonObject();
        reply.name = relationship.has("name") ? relationship.get("name").getAsString() : driver.get("name").getAsString();
        reply.enabled = relationship.has("showPhone") && relationship.get("showPhone").getAsBoolean();
        return reply;
    }

    /** a session, c name, d show the phone: kept; 0 with what is kept for an empty name. */
    private static Object setCustomerRelationship(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(new FlagRecord(), LoginEndpoints.INVALID_SESSION, null);
        }
        String name = request.get("c");
        if (name == null || name.trim().isEmpty()) {
            FlagRecord reply = (FlagRecord) customerRelationship(request, server);
            return LoginEndpoints.reply(reply, 0, "A name is needed.");
        }
        JsonObject relationship = new JsonObject();
        relationship.addProperty("name", name.trim());
        relationship.addProperty("showPhone", Boolean.parseBoolean(request.get("d")));
        driver.add("relationship", relationship);
        return customerRelationship(request, server);
    }

    private static JsonArray chosen(JsonObject driver, String name) {
        if (!driver.has(name)) {
            driver.add(name, new JsonArray());
        }
        return driver.getAsJsonArray(name);
    }

    /** a session, b waiting call uid: the first driver to ask gets it as a reservation of today. */
    private static Object tryGetReservation(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(new EmptyResponse(), LoginEndpoints.INVALID_SESSION, null);
        }
        for (Iterator<JsonElement> it = calls(server).iterator(); it.hasNext(); ) {
            JsonObject call = it.next().getAsJsonObject();
            if (call.get("uid").getAsString().equals(request.get("b"))) {
                it.remove();
                JsonObject trip = new JsonObject();
                trip.addProperty("uid", "R-" + call.get("uid").getAsString().replaceAll("\\D", ""));
                trip.addProperty("driver", driver.get("uid").getAsString());
                trip.addProperty("day", 0);
                trip.addProperty("time", new SimpleDateFormat("HHmm").format(new Date()));
                trip.addProperty("passenger", call.get("passenger").getAsString());
                trip.addProperty("from", call.get("from").getAsString());
                trip.addProperty("to", call.get("to").getAsString());
                trip.add("fromAt", JsonParser.parseString("[" + call.get("lat") + ", " + call.get("lng") + "]"));
                trip.add("toAt", call.get("toAt"));
                server.state().getAsJsonArray("reservations").add(trip);
                ServiceEndpoints.queueReservation(driver, trip);
                return LoginEndpoints.reply(new EmptyResponse(), 1, "The order " + call.get("uid").getAsString() + " is yours.");
            }
        }
        return LoginEndpoints.reply(new EmptyResponse(), 2, "Another driver took this order.");
    }

    /** a session, b message code, c label, d text: kept for dispatch. */
    private static Object messageToDispatch(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(new EmptyBundle(), LoginEndpoints.INVALID_SESSION, null);
        }
        if (!driver.has("dispatchMessages")) {
            driver.add("dispatchMessages", new JsonArray());
        }
        driver.getAsJsonArray("dispatchMessages").add(request.body);
        return LoginEndpoints.reply(new EmptyBundle(), 1, null);
    }

    /** The driver's reservation that is the trip itself or one of its legs ("R-5001-E"), or null. */
    private static JsonObject reservationOf(JsonObject driver, String trip, StandInServer server) {
        if (trip == null) {
            return null;
        }
        for (JsonElement element : server.state().getAsJsonArray("reservations")) {
            JsonObject reservation = element.getAsJsonObject();
            String uid = reservation.get("uid").getAsString();
            if (reservation.get("driver").getAsString().equals(driver.get("uid").getAsString())
                    && (trip.equalsIgnoreCase(uid) || trip.toUpperCase().startsWith(uid.toUpperCase() + "-"))) {
                return reservation;
            }
        }
        return null;
    }

    private static void note(JsonObject reservation, String list, String leg) {
        note(reservation, list, new JsonPrimitive(leg));
    }

    private static void note(JsonObject reservation, String list, JsonElement item) {
        if (!reservation.has(list)) {
            reservation.add(list, new JsonArray());
        }
        reservation.getAsJsonArray(list).add(item);
    }

    private static JsonArray calls(StandInServer server) {
        if (!server.state().has("waitingCalls")) {
            server.state().add("waitingCalls", new JsonArray());
        }
        return server.state().getAsJsonArray("waitingCalls");
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
    }
}
