/*
 * Stand-in server (not part of the app): the endpoints of the home area (roadmap, action bar,
 * drawer). See StandInServer.
 *
 * State used (per driver, found by the session id "a" that /Login gave it):
 *   reservations[]        the seeded reservations (uid, driver, day offset, time, passenger, from, to,
 *                         and "confirmed" for a trip the driver has already confirmed; optional:
 *                         phone, fromAt/toAt [lat, lng], fromEditable/toEditable (the driver may
 *                         set that place), signature (the client signs the fare information),
 *                         infoPerceptionType and fareKind of its legs, fare (the expected fare), kind
 *                         "service"/"break" for a one-leg trip, and flags {infoPerception,
 *                         voyageInfoPerceptionShown, asyncActions, mustSetLastDropOffAddress,
 *                         denyCancel, denyNoLoad, allowReorder, allowAddPassenger, allowAddStop,
 *                         deviationPercent, paymentKinds} that switch on what the screens offer)
 *   deviationPercent      the fare's tolerance (percent over the expected fare) of a trip whose
 *                         flags set none
 *   drivers[].vehicle     the vehicle the driver holds; vehicles[] the fleet (id, label, plate, seats):
 *                         the app knows a vehicle by its vignette, which is its label
 *   drivers[].status      {acceptCalls, available, mode} as the app last set it (shared with /gcs)
 *   drivers[].roadmapViews  the roadmaps whose day the driver confirmed
 *   drivers[].loginNote   whether the login note is still to be shown; /DismissNote clears it
 *   vehicleRequests[]     requests for a vehicle that another driver holds (/AskVehicle), granted
 *                         once that driver no longer accepts calls
 *   evaluations[], services[], barcodes[]   seeded lists for /GetEvals, /SerNewOrder, /ChkBarcode
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelterix.common.types.AccountRecord;
import com.pelterix.common.types.BatchList;
import com.pelterix.common.types.ContactDetails;
import com.pelterix.common.types.CountBlock;
import com.pelterix.common.types.DateRecord;
import com.pelterix.common.types.DeviceProfile;
import com.pelterix.common.types.GeoPoint;
import com.pelterix.common.types.ItemsResponse;
import com.pelterix.common.types.LabelPayload;
import com.pelterix.common.types.Leg;
import com.pelterix.common.types.LocalizedName;
import com.pelterix.common.types.PageMeta;
import com.pelterix.common.types.PlaceAddress;
import com.pelterix.common.types.ReportPage;
import com.pelterix.common.types.RoomDetail;
import com.pelterix.common.types.SearchFilter;
import com.pelterix.common.types.ServiceInfo;
import com.pelterix.common.types.ServiceList3;
import com.pelterix.common.types.StockItem;
import com.pelterix.common.types.SyncBatch;
import com.pelterix.common.types.SyncPayload;
import com.pelterix.common.types.Voyage;
import com.pelterix.common.types.VoyageDetails;

import java.util.ArrayList;
import java.util.UUID;

final class HomeEndpoints {

    /** Seconds the app waits for a requested vehicle, and how often it asks meanwhile. */
    static final int VEHICLE_WAIT_SECONDS = 20, VEHICLE_POLL_SECONDS = 5;

    private HomeEndpoints() {
    }

    static void register(StandInServer server) {
        server.handle("GetRdmapTodayAndTomorrow", HomeEndpoints::roadmapTodayAndTomorrow);
        server.handle("GetRdmap", HomeEndpoints::roadmap);
        server.handle("ConfirmRoadmapView", HomeEndpoints::confirmRoadmapView);
        server.handle("GetRsv", HomeEndpoints::reservation);
        server.handle("DismissNote", HomeEndpoints::dismissNote);
        server.handle("ChangeCabStatus", HomeEndpoints::changeCabStatus);
        server.handle("AskVehicle", HomeEndpoints::askVehicle);
        server.handle("GetResourceRequestStatus", HomeEndpoints::resourceRequestStatus);
        server.handle("SetVignette", HomeEndpoints::setVignette);
        server.handle("ChkBarcode", HomeEndpoints::checkBarcode);
        server.handle("GetEvals", HomeEndpoints::evaluations);
        server.handle("SerNewOrder", HomeEndpoints::newOrderServices);
        server.handle("Logout", HomeEndpoints::logout);
    }

    // ---------------------------------------------------------------- roadmap

    /** b = today (yyyyMMdd): one batch for today and one for tomorrow. */
    private static Object roadmapTodayAndTomorrow(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(new BatchList(), LoginEndpoints.INVALID_SESSION, null);
        }
        BatchList reply = LoginEndpoints.reply(new BatchList(), 1, null);
        reply.batches = new ArrayList<>();
        reply.batches.add(dayBatch(driver, 0, server));
        reply.batches.add(dayBatch(driver, 1, server));
        return reply;
    }

    /**
     * b = sort mode, c = a reservation uid (ByUID, ByReservationUID) or a day (ByDate): the
     * roadmap of the day that holds it; 15 without a header when the driver has no such trip.
     */
    private static Object roadmap(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(new SyncBatch(), LoginEndpoints.INVALID_SESSION, null);
        }
        String key = String.valueOf(request.get("c"));
        for (int offset = -1; offset <= 1; offset++) {
            if ("ByDate".equals(request.get("b")) ? StandInServer.day(offset).equals(key)
                    : !trips(driver, offset, server, key).isEmpty()) {
                return dayBatch(driver, offset, server);
            }
        }
        return LoginEndpoints.reply(new SyncBatch(), 15, "No trip " + key + " on your roadmap.");
    }

    /** b = roadmap uid: the driver has seen and accepted that day. */
    private static Object confirmRoadmapView(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        String uid = request.get("b");
        if (driver == null || uid == null || !uid.startsWith(roadmapUid(driver, ""))) {
            return Boolean.FALSE;
        }
        list(driver, "roadmapViews").add(uid);
        return Boolean.TRUE;
    }

    /** b = reservation uid or order number: that reservation and its legs, 2 when the driver has none such. */
    private static Object reservation(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(new SyncPayload(), LoginEndpoints.INVALID_SESSION, null);
        }
        for (int offset = -1; offset <= 1; offset++) {
            for (JsonObject trip : trips(driver, offset, server, String.valueOf(request.get("b")))) {
                return reservationPayload(trip, driver, server);
            }
        }
        return LoginEndpoints.reply(new SyncPayload(), 2, "Order " + request.get("b") + " not found.");
    }

    /** A reservation of the driver and its legs, as /GetRsv and the trip edits send it back. */
    static SyncPayload reservationPayload(JsonObject trip, JsonObject driver, StandInServer server) {
        int offset = trip.get("day").getAsInt();
        SyncPayload reply = LoginEndpoints.reply(new SyncPayload(), 1, null);
        reply.session = voyage(trip, driver, offset, server);
        reply.services = legs(trip, offset);
        reply.schedules = new ArrayList<>();
        return reply;
    }

    /** The day's roadmap (its header, reservations and legs); no GPS windows or fare information. */
    static SyncBatch dayBatch(JsonObject driver, int offset, StandInServer server) {
        String day = StandInServer.day(offset);
        SyncBatch batch = LoginEndpoints.reply(LoginEndpoints.emptyLists(new SyncBatch()), 1, null);
        batch.header = new DateRecord();
        batch.header.uid = roadmapUid(driver, day);
        batch.header.dateCode = day;
        batch.header.confirmed = contains(list(driver, "roadmapViews"), roadmapUid(driver, day)) ? 1 : 0;
        batch.header.label = day;
        for (JsonObject trip : trips(driver, offset, server, null)) {
            batch.reservations.add(voyage(trip, driver, offset, server));
            batch.voyages.addAll(legs(trip, offset));
            // the fare information of a reservation with info perception; signature 1 asks the client to sign
            if (trip.has("flags") && flag(trip.getAsJsonObject("flags"), "infoPerception") == 1) {
                StockItem fare = new StockItem();
                fare.sku = trip.get("uid").getAsString();
                fare.quantity = 1;
                fare.priority = (short) (trip.has("signature") ? 1 : 0);
                fare.price = fare(trip);
                batch.stockReservations.add(fare);
            }
            // the fare information of the legs that have an info-perception type
            for (Leg leg : legs(trip, offset)) {
                if (leg.contact.seq != 0) {
                    RoomDetail fare = new RoomDetail();
                    fare.code = leg.id;
                    // how the trip is charged: 1 a fixed fare (no meter), 2 a meter counter, 3 by the hour
                    fare.capacity = trip.has("fareKind") ? trip.get("fareKind").getAsInt() : 1;
                    // the expected fare, that the driver's amount is compared with
                    fare.latitude = fare(trip);
                    batch.stockVoyages.add(fare);
                }
            }
        }
        return batch;
    }

    private static double fare(JsonObject trip) {
        return trip.has("fare") ? trip.get("fare").getAsDouble() : 0;
    }

    private static String roadmapUid(JsonObject driver, String day) {
        return "RM-" + driver.get("uid").getAsString() + "-" + day;
    }

    /** The driver's reservations of that day, all of them or the one whose uid or number is key. */
    private static ArrayList<JsonObject> trips(JsonObject driver, int offset, StandInServer server, String key) {
        ArrayList<JsonObject> found = new ArrayList<>();
        for (JsonElement element : server.state().getAsJsonArray("reservations")) {
            JsonObject trip = element.getAsJsonObject();
            if (trip.get("driver").getAsString().equals(driver.get("uid").getAsString())
                    && trip.get("day").getAsInt() == offset
                    && (key == null || key.equalsIgnoreCase(trip.get("uid").getAsString()) || key.equals(number(trip)))) {
                found.add(trip);
            }
        }
        return found;
    }

    /** The order number the driver sees: the digits of the uid. */
    private static String number(JsonObject trip) {
        return trip.get("uid").getAsString().replaceAll("\\D", "");
    }

    /** A reservation of the driver's roadmap: start and end as yyyyMMddHHmm, the trip as its service. */
    private static Voyage voyage(JsonObject trip, JsonObject driver, int offset, StandInServer server) {
        String start = StandInServer.day(offset) + trip.get("time").getAsString();
        Voyage voyage = new Voyage();
        voyage.voyageUid = number(trip);
        voyage.reservationUid = trip.get("uid").getAsString();
        voyage.routeCode = roadmapUid(driver, StandInServer.day(offset));
        voyage.portCode = vignetteOf(driver, server);
        voyage.departureTime = start;
        voyage.arrivalTime = plusMinutes(start, 30);
        voyage.carrierCode = trip.get("passenger").getAsString();
        voyage.notes = "";
        voyage.address = trip.get("from").getAsString() + " > " + trip.get("to").getAsString();
        voyage.sequence = 1;
        voyage.transportMode = "taxi";
        voyage.details = new VoyageDetails();
        voyage.details.confirmedFlag = trip.has("confirmed") ? 1 : 0;
        JsonObject flags = trip.has("flags") ? trip.getAsJsonObject("flags") : new JsonObject();
        voyage.details.gate = flag(flags, "infoPerception");
        voyage.details.loyaltyPoints = flag(flags, "voyageInfoPerceptionShown");
        voyage.details.terminal = flag(flags, "asyncActions");
        voyage.details.cabin = flag(flags, "mustSetLastDropOffAddress");
        voyage.details.childCount = flag(flags, "denyCancel");
        voyage.details.adultCount = flag(flags, "denyNoLoad");
        voyage.details.infantCount = flag(flags, "allowReorder");
        voyage.details.classCode = flag(flags, "allowAddPassenger");
        voyage.details.fareCode = flag(flags, "allowAddStop");
        voyage.details.meal = flags.has("deviationPercent") ? flag(flags, "deviationPercent") : server.state().get("deviationPercent").getAsInt();
        voyage.details.stopText = flags.has("paymentKinds") ? flags.get("paymentKinds").getAsString() : null;
        return voyage;
    }

    private static int flag(JsonObject flags, String name) {
        return flags.has(name) ? flags.get(name).getAsInt() : 0;
    }

    /**
     * The pick-up ("E") and drop-off ("D") legs of a reservation; a "service" or "break" trip is
     * one leg at its place ("from"); legs added by the driver (action 17) as they were sent.
     */
    private static ArrayList<Leg> legs(JsonObject trip, int offset) {
        String start = StandInServer.day(offset) + trip.get("time").getAsString();
        ArrayList<Leg> legs = new ArrayList<>();
        if (trip.has("kind")) {
            Leg leg = leg(trip, "E", "from", start);
            leg.id = trip.get("uid").getAsString() + "-S";
            leg.departText = plusMinutes(start, 30) + "00";
            if ("service".equals(trip.get("kind").getAsString())) {
                leg.isPrimary = 1;
            } else {
                leg.sequence = 28;
            }
            legs.add(leg);
            return legs;
        }
        legs.add(leg(trip, "E", "from", start));
        legs.add(leg(trip, "D", "to", plusMinutes(start, 30)));
        if (trip.has("addedLegs")) {
            for (JsonElement added : trip.getAsJsonArray("addedLegs")) {
                legs.add(new Gson().fromJson(added, Leg.class));
            }
        }
        return legs;
    }

    /** A leg: its place (with its coordinates when the seed has them), the passenger and the leg's kind (E/D), arrival and departure times. */
    private static Leg leg(JsonObject trip, String kind, String place, String time) {
        Leg leg = new Leg();
        leg.id = trip.get("uid").getAsString() + "-" + kind;
        leg.label = trip.get("uid").getAsString();
        leg.location = new PlaceAddress();
        leg.location.name = trip.get(place).getAsString();
        leg.jobNumber = trip.get(place).getAsString();
        leg.status = new CountBlock();
        leg.contact = new ContactDetails();
        leg.contact.name = trip.get("passenger").getAsString();
        leg.contact.kind = kind;
        leg.contact.phone = trip.has("phone") && "E".equals(kind) ? trip.get("phone").getAsString() : null;
        leg.contact.state = trip.has(place + "Editable") ? 1 : 0;
        leg.contact.seq = trip.has("infoPerceptionType") ? trip.get("infoPerceptionType").getAsInt() : 0;
        if (trip.has(place + "At")) {
            JsonArray at = trip.getAsJsonArray(place + "At");
            leg.location.coordinates = new GeoPoint(at.get(0).getAsDouble(), at.get(1).getAsDouble());
        }
        leg.arriveText = time + "00";
        leg.departText = time + "00";
        return leg;
    }

    /** yyyyMMddHHmm plus some minutes, within the day. */
    private static String plusMinutes(String start, int minutes) {
        int total = Integer.parseInt(start.substring(8, 10)) * 60 + Integer.parseInt(start.substring(10, 12)) + minutes;
        total = Math.min(total, 23 * 60 + 59);
        return start.substring(0, 8) + String.format("%02d%02d", total / 60, total % 60);
    }

    /** The login note was read: it is not shown again. */
    private static Object dismissNote(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver != null) {
            driver.addProperty("loginNote", false);
        }
        return null;
    }

    // ---------------------------------------------------------------- status and vehicle

    /**
     * b accept calls, c available, d pickup, e break (1/0), f the vehicle: the driver's status
     * as now stored (offset available, total accept calls, limit pickup, page break).
     */
    private static Object changeCabStatus(StandInServer.Request request, StandInServer server) {
        PageMeta reply = new PageMeta();
        JsonObject driver = server.driver(request);
        if (driver == null) {
            reply.status = LoginEndpoints.INVALID_SESSION;
            return reply;
        }
        if (!String.valueOf(request.get("f")).equals(vignetteOf(driver, server))) {
            reply.status = 0;
            reply.message = "Vehicle " + request.get("f") + " is not assigned to you.";
            return reply;
        }
        JsonObject status = storeStatus(driver, request);
        reply.status = 1;
        reply.offset = status.get("available").getAsInt();
        reply.total = status.get("acceptCalls").getAsInt();
        reply.limit = status.get("mode").getAsInt() == 1 ? 1 : 0;
        reply.page = status.get("mode").getAsInt() == 2 ? 1 : 0;
        return reply;
    }

    /**
     * b = vehicle: free or already the driver's, no wait (limit 0); held by another driver, a
     * request (query) that the app polls every offset seconds for limit seconds.
     */
    private static Object askVehicle(StandInServer.Request request, StandInServer server) {
        SearchFilter reply = new SearchFilter();
        JsonObject driver = server.driver(request);
        if (driver == null) {
            reply.status = LoginEndpoints.INVALID_SESSION;
            return reply;
        }
        String vignette = String.valueOf(request.get("b"));
        JsonObject car = server.find("vehicles", "label", vignette);
        if (car == null) {
            reply.status = 0;
            reply.message = "Unknown vehicle " + vignette + ".";
            return reply;
        }
        String vehicle = car.get("id").getAsString();
        JsonObject holder = holder(vehicle, driver, server);
        reply.status = 1;
        reply.message = "";
        if (holder != null) {
            JsonObject ask = new JsonObject();
            ask.addProperty("uid", UUID.randomUUID().toString());
            ask.addProperty("driver", driver.get("uid").getAsString());
            ask.addProperty("holder", holder.get("uid").getAsString());
            ask.addProperty("vehicle", vehicle);
            list(server.state(), "vehicleRequests").add(ask);
            reply.limit = VEHICLE_WAIT_SECONDS;
            reply.offset = VEHICLE_POLL_SECONDS;
            reply.query = ask.get("uid").getAsString();
            reply.message = "Asking " + holder.get("name").getAsString() + " to release " + vignette + "...";
            // the holder's device is told with a "Vehicle" command (uid of the request, text, expiration)
            JsonObject command = new JsonObject();
            command.addProperty("a", "CMD-" + reply.query);
            command.addProperty("b", driver.get("name").getAsString() + " asks for <b>" + vignette + "</b>.");
            command.addProperty("c", reply.query);
            command.addProperty("d", "Vehicle");
            command.addProperty("e", new java.text.SimpleDateFormat("yyyyMMddHHmm").format(new java.util.Date(System.currentTimeMillis() + VEHICLE_WAIT_SECONDS * 1000L)));
            command.addProperty("f", "0");
            list(holder, "commands").add(command);
        }
        return reply;
    }

    /**
     * b = request, c = 1 for the last check: 1 when the holder has let the vehicle go (no longer
     * accepting calls); else 0, or 2 (refused) at the last check.
     */
    private static Object resourceRequestStatus(StandInServer.Request request, StandInServer server) {
        AccountRecord reply = new AccountRecord();
        JsonObject driver = server.driver(request);
        if (driver == null) {
            reply.status = LoginEndpoints.INVALID_SESSION;
            return reply;
        }
        list(server.state(), "vehicleRequests");
        JsonObject ask = server.find("vehicleRequests", "uid", String.valueOf(request.get("b")));
        if (ask == null || !ask.get("driver").getAsString().equals(driver.get("uid").getAsString())) {
            reply.status = 0;
            reply.message = "Unknown request.";
            return reply;
        }
        JsonObject holder = server.find("drivers", "uid", ask.get("holder").getAsString());
        if (ask.has("refused")) {
            reply.status = 2;
            reply.message = holder.get("name").getAsString() + " keeps " + ask.get("vehicle").getAsString() + ".";
        } else if (holder == null || ask.has("granted") || !acceptsCalls(holder)) {
            ask.addProperty("granted", true);
            reply.status = 1;
        } else if ("1".equals(request.get("c"))) {
            reply.status = 2;
            reply.message = holder.get("name").getAsString() + " still uses " + ask.get("vehicle").getAsString() + ".";
        } else {
            reply.status = 0;
            reply.message = "";
        }
        return reply;
    }

    /**
     * b..e the status flags, f the vehicle: the driver takes the vehicle when it is free, or when
     * a request for it was granted; 2 when another driver holds it.
     */
    private static Object setVignette(StandInServer.Request request, StandInServer server) {
        ReportPage reply = new ReportPage();
        JsonObject driver = server.driver(request);
        if (driver == null) {
            reply.status = LoginEndpoints.INVALID_SESSION;
            return reply;
        }
        String vignette = String.valueOf(request.get("f"));
        JsonObject car = server.find("vehicles", "label", vignette);
        if (car == null) {
            reply.status = 0;
            reply.message = "Unknown vehicle " + vignette + ".";
            return reply;
        }
        String vehicle = car.get("id").getAsString();
        JsonObject holder = holder(vehicle, driver, server);
        if (holder != null && !granted(driver, vehicle, server)) {
            reply.status = 2;
            reply.message = "Vehicle <b>" + vignette + "</b> is used by " + holder.get("name").getAsString() + ".";
            return reply;
        }
        if (holder != null) {
            holder.remove("vehicle");
        }
        driver.addProperty("vehicle", vehicle);
        JsonObject status = storeStatus(driver, request);
        reply.status = 1;
        reply.title = vignette;
        reply.pageSize = status.get("available").getAsInt();
        reply.pageNumber = status.get("acceptCalls").getAsInt();
        reply.totalPages = status.get("mode").getAsInt() == 1 ? 1 : 0;
        reply.totalItems = status.get("mode").getAsInt() == 2 ? 1 : 0;
        reply.items = new ArrayList<>();
        if (car.has("chairs")) {
            for (JsonElement chair : car.getAsJsonArray("chairs")) {
                reply.items.add(server.gson().fromJson(chair, LocalizedName.class));
            }
        }
        return reply;
    }

    static String vehicleOf(JsonObject driver) {
        return driver.has("vehicle") ? driver.get("vehicle").getAsString() : "";
    }

    /** The vignette (the vehicle's label, as the allowed cars of the login give it) the driver holds. */
    private static String vignetteOf(JsonObject driver, StandInServer server) {
        JsonObject car = server.find("vehicles", "id", vehicleOf(driver));
        return car == null ? "" : car.get("label").getAsString();
    }

    /** The other driver who holds the vehicle, or null. */
    private static JsonObject holder(String vehicle, JsonObject driver, StandInServer server) {
        for (JsonElement element : server.state().getAsJsonArray("drivers")) {
            JsonObject other = element.getAsJsonObject();
            if (other != driver && vehicle.equals(vehicleOf(other))) {
                return other;
            }
        }
        return null;
    }

    private static boolean granted(JsonObject driver, String vehicle, StandInServer server) {
        for (JsonElement element : list(server.state(), "vehicleRequests")) {
            JsonObject ask = element.getAsJsonObject();
            if (ask.has("granted") && ask.get("vehicle").getAsString().equals(vehicle)
                    && ask.get("driver").getAsString().equals(driver.get("uid").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static boolean acceptsCalls(JsonObject driver) {
        return driver.has("session") && driver.has("status") && driver.getAsJsonObject("status").get("acceptCalls").getAsInt() == 1;
    }

    /** Stores b..e (accept calls, available, pickup, break) as {acceptCalls, available, mode}. */
    private static JsonObject storeStatus(JsonObject driver, StandInServer.Request request) {
        JsonObject status = new JsonObject();
        status.addProperty("acceptCalls", "1".equals(request.get("b")) ? 1 : 0);
        status.addProperty("available", "1".equals(request.get("c")) ? 1 : 0);
        status.addProperty("mode", "1".equals(request.get("d")) ? 1 : "1".equals(request.get("e")) ? 2 : 0);
        driver.add("status", status);
        return status;
    }

    // ---------------------------------------------------------------- drawer

    /** c = the scanned code: the page (title) and reservation (subtitle) it stands for. */
    private static Object checkBarcode(StandInServer.Request request, StandInServer server) {
        LabelPayload reply = new LabelPayload();
        if (server.driver(request) == null) {
            reply.status = LoginEndpoints.INVALID_SESSION;
            return reply;
        }
        JsonObject code = server.find("barcodes", "code", String.valueOf(request.get("c")));
        if (code == null) {
            reply.status = 0;
            reply.message = "Unknown code " + request.get("c") + ".";
            return reply;
        }
        reply.status = 1;
        reply.title = code.get("page").getAsString();
        reply.subtitle = code.get("reservation").getAsString();
        return reply;
    }

    /** The driver's evaluations, and their average as the rating. */
    private static Object evaluations(StandInServer.Request request, StandInServer server) {
        ItemsResponse reply = new ItemsResponse();
        JsonObject driver = server.driver(request);
        if (driver == null) {
            reply.status = LoginEndpoints.INVALID_SESSION;
            return reply;
        }
        reply.items = new ArrayList<>();
        int sum = 0;
        for (JsonElement element : list(server.state(), "evaluations")) {
            JsonObject evaluation = element.getAsJsonObject();
            if (evaluation.get("driver").getAsString().equals(driver.get("uid").getAsString())) {
                ItemsResponse.Item item = reply.new Item();
                item.name = evaluation.get("label").getAsString();
                item.quantity = evaluation.get("score").getAsInt();
                sum += item.quantity;
                reply.items.add(item);
            }
        }
        reply.status = 1;
        reply.total = reply.items.isEmpty() ? 0 : Math.round((float) sum / reply.items.size());
        reply.message = reply.items.isEmpty() ? "No evaluation yet." : "";
        return reply;
    }

    /** The services a new order can be placed for. */
    private static Object newOrderServices(StandInServer.Request request, StandInServer server) {
        ServiceList3 reply = new ServiceList3();
        if (server.driver(request) == null) {
            reply.status = LoginEndpoints.INVALID_SESSION;
            return reply;
        }
        reply.status = 1;
        reply.services = new ArrayList<>();
        for (JsonElement service : list(server.state(), "services")) {
            JsonObject info = new JsonObject();
            info.add("a", service.getAsJsonObject().get("id"));
            info.add("b", service.getAsJsonObject().get("name"));
            reply.services.add(server.gson().fromJson(info, ServiceInfo.class));
        }
        return reply;
    }

    /** Closes the session; the driver no longer accepts calls. */
    private static Object logout(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return Boolean.FALSE;
        }
        driver.remove("session");
        driver.remove("status");
        return Boolean.TRUE;
    }

    /**
     * The driver as the login reply describes them (drawer header): name, pocket number (model),
     * company (osVersion), currency symbol (vendor), rating (height, the average of the evaluations) and the SEV options.
     */
    static DeviceProfile profile(JsonObject driver, StandInServer server) {
        DeviceProfile profile = new DeviceProfile();
        profile.name = driver.get("name").getAsString();
        profile.model = driver.get("pocket").getAsString();
        profile.osVersion = driver.has("company") ? driver.get("company").getAsString() : null;
        profile.vendor = server.state().has("currency") ? server.state().get("currency").getAsString() : null;
        int count = 0, sum = 0;
        for (JsonElement element : list(server.state(), "evaluations")) {
            JsonObject evaluation = element.getAsJsonObject();
            if (evaluation.get("driver").getAsString().equals(driver.get("uid").getAsString())) {
                sum += evaluation.get("score").getAsInt();
                count++;
            }
        }
        profile.height = count == 0 ? 0 : Math.round((float) sum / count);
        // 1 shows the drawer's Share my position (drivers[].sharePosition)
        profile.width = driver.has("sharePosition") && driver.get("sharePosition").getAsBoolean() ? 1 : 0;
        SevEndpoints.options(driver, profile);
        profile.zoompay = driver.has("zoompay") ? MiscEndpoints.zoompay(driver) : null;
        return profile;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonArray list(JsonObject owner, String name) {
        if (!owner.has(name)) {
            owner.add(name, new JsonArray());
        }
        return owner.getAsJsonArray(name);
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }
}
