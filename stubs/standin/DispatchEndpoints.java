/*
 * Stand-in server (not part of the app): the endpoints of the dispatch screens (map, zone
 * vehicles, voice messages to dispatch, subscriptions, share my position, availability,
 * available reservations, quote requests, dispatch requests) and their pages. See StandInServer.
 *
 * State used:
 *   zones[]                 the zones (id, name; lat/lng/radius for a circle, else a polygon)
 *   fleet[]                 vehicles in the zones: vehicle, type (the app's vehicle-type code),
 *                           zone, state (0 available, 1 busy, 2 on break), lat, lng
 *   waitingCalls[]          as TripEndpoints keeps them
 *   availableReservations[] reservations offered to the drivers: uid, day (offset from today), time
 *                           and arrival (HHmm), service, from, to, number, billing (1 fixed, 2
 *                           meter, 3 hourly), price, distance (km), payment; a taken one becomes a
 *                           reservation of the driver
 *   drivers[].termsAccepted the terms the driver accepted ("reservations", "quotes")
 *   subscriptions[]         id, name, description, page, rid and the uids of the member drivers
 *   positionShares[]        id, driver (who shares), with (the driver who sees), enabled 1/0
 *   drivers[].voiceMessages the voice messages that the driver sent, as their sizes in bytes
 *   drivers[].availabilities the driver's availability slots: uid, day (yyyyMMdd), from and to
 *                           (yyyyMMddHHmm), note, type (availabilityTypes[].uid), vehicle, post;
 *                           the seed gives day as an offset from today and from/to as HHmm
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pelterix.common.types.AddressRecord;
import com.pelterix.common.types.Attendee;
import com.pelterix.common.types.ContactRecord;
import com.pelterix.common.types.ContentResponse;
import com.pelterix.common.types.Credentials;
import com.pelterix.common.types.DailyTrip;
import com.pelterix.common.types.DefaultRecord;
import com.pelterix.common.types.GeoTrack;
import com.pelterix.common.types.ItemList;
import com.pelterix.common.types.ItemsList;
import com.pelterix.common.types.KeyValuePair;
import com.pelterix.common.types.NoteHolder;
import com.pelterix.common.types.OptionListResponse;
import com.pelterix.common.types.PassengerCounts;
import com.pelterix.common.types.ReportResponse;
import com.pelterix.common.types.ServiceItem;
import com.pelterix.common.types.ServiceList;
import com.pelterix.common.types.StopListResponse;
import com.pelterix.common.types.TripListResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

final class DispatchEndpoints {

    private DispatchEndpoints() {
    }

    static void register(StandInServer server) {
        server.handle("GetPositions", DispatchEndpoints::positions);
        server.handle("GetWaitingCalls", DispatchEndpoints::waitingCalls);
        server.handle("GetZonesVehicleInfo", DispatchEndpoints::zonesVehicleInfo);
        server.handle("GetZoneVehiclesDetailsInfo", DispatchEndpoints::zoneVehicles);
        server.handle("MessageToDispatchAudio", DispatchEndpoints::voiceMessage);
        server.handle("gs", DispatchEndpoints::subscriptions);
        server.handle("Subscription.aspx", DispatchEndpoints::subscriptionPage);
        server.handle("GetShareMyPositionWith", DispatchEndpoints::shares);
        server.handle("ShareMyPositionWith", DispatchEndpoints::share);
        server.handle("UpdateShareMyPositionState", DispatchEndpoints::updateShare);
        server.handle("DeleteShareMyPositionState", DispatchEndpoints::deleteShare);
        server.handle("availablereservationsterms.aspx", DispatchEndpoints::reservationsTermsPage);
        server.handle("AcceptAvailableReservationsTerms", DispatchEndpoints::acceptReservationsTerms);
        server.handle("GetAvailableReservations", DispatchEndpoints::availableReservations);
        server.handle("availablereservation.aspx", DispatchEndpoints::availableReservationPage);
        server.handle("TakeReservation", DispatchEndpoints::takeReservation);
        server.handle("InsertAvailability", DispatchEndpoints::insertAvailability);
        server.handle("UpdateAvailability", DispatchEndpoints::updateAvailability);
        server.handle("DeleteAvailability", DispatchEndpoints::deleteAvailability);
    }

    /**
     * a session, b day, c uid, d from, e to, f note, i type, g vehicle, k post: a new slot of the
     * driver; its uid back, or no uid and the reason.
     */
    private static Object insertAvailability(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return keyValue(null, "Your session has expired.");
        }
        JsonObject slot = new JsonObject();
        slot.addProperty("uid", request.get("c"));
        slot.addProperty("day", request.get("b"));
        return saveAvailability(driver, slot, request.get("d"), request.get("e"), request.get("f"),
                request.get("i"), request.get("g"), request.get("k"), server);
    }

    /** a session, b uid, c from, d to, e note, f type, i vehicle, g post: the slot changed. */
    private static Object updateAvailability(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return keyValue(null, "Your session has expired.");
        }
        JsonObject slot = availabilityOf(driver, request.get("b"));
        if (slot == null) {
            return keyValue(null, "This availability no longer exists.");
        }
        return saveAvailability(driver, slot, request.get("c"), request.get("d"), request.get("e"),
                request.get("f"), request.get("i"), request.get("g"), server);
    }

    /** a session, b uid: the slot removed. */
    private static Object deleteAvailability(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        JsonObject slot = driver == null ? null : availabilityOf(driver, request.get("b"));
        if (slot == null) {
            return keyValue(null, "This availability no longer exists.");
        }
        slots(driver).remove(slot);
        return keyValue(slot.get("uid").getAsString(), null);
    }

    /**
     * Checks a slot and keeps it: its type must exist, it must end after it starts and overlap no
     * other slot of the driver; a type that needs a vehicle needs a vehicle and a post.
     */
    private static KeyValuePair saveAvailability(JsonObject driver, JsonObject slot, String from, String to, String note,
                                                 String type, String vehicle, String post, StandInServer server) {
        JsonObject kind = type == null ? null : server.find("availabilityTypes", "uid", type);
        if (kind == null) {
            return keyValue(null, "Choose a type of availability.");
        }
        if (from == null || to == null || from.compareTo(to) >= 0) {
            return keyValue(null, "The availability must end after it starts.");
        }
        if (kind.get("vehicleNeeded").getAsBoolean()
                && (server.find("vehicles", "id", String.valueOf(vehicle)) == null || server.find("posts", "code", String.valueOf(post)) == null)) {
            return keyValue(null, kind.get("name").getAsString() + " needs a vehicle and a post.");
        }
        for (JsonElement element : slots(driver)) {
            JsonObject other = element.getAsJsonObject();
            if (other != slot && other.get("from").getAsString().compareTo(to) < 0 && from.compareTo(other.get("to").getAsString()) < 0) {
                return keyValue(null, "It overlaps your availability from " + time(other.get("from").getAsString())
                        + " to " + time(other.get("to").getAsString()) + ".");
            }
        }
        slot.addProperty("from", from);
        slot.addProperty("to", to);
        slot.addProperty("note", note == null ? "" : note);
        slot.addProperty("type", type);
        slot.addProperty("vehicle", vehicle == null ? "" : vehicle);
        slot.addProperty("post", post == null ? "" : post);
        if (!slots(driver).contains(slot)) {
            slots(driver).add(slot);
        }
        return keyValue(slot.get("uid").getAsString(), null);
    }

    /** The driver's slots of one day (yyyyMMdd), as /GetAvailability sends them. */
    static ArrayList<ContactRecord> availabilities(JsonObject driver, String day) {
        ArrayList<ContactRecord> records = new ArrayList<>();
        for (JsonElement element : slots(driver)) {
            JsonObject slot = element.getAsJsonObject();
            if (slot.get("day").getAsString().equals(day)) {
                ContactRecord record = new ContactRecord();
                record.name = slot.get("uid").getAsString();
                record.phone = slot.get("from").getAsString();
                record.email = slot.get("to").getAsString();
                record.line1 = slot.get("note").getAsString();
                record.line2 = slot.get("type").getAsString();
                record.postcode = slot.get("vehicle").getAsString();
                record.region = slot.get("post").getAsString();
                records.add(record);
            }
        }
        return records;
    }

    /** The driver's slots; a seeded one (day as an offset from today, times as HHmm) dated first. */
    private static JsonArray slots(JsonObject driver) {
        for (JsonElement element : list(driver, "availabilities")) {
            JsonObject slot = element.getAsJsonObject();
            if (slot.get("day").getAsString().length() < 8) {
                String day = StandInServer.day(slot.get("day").getAsInt());
                slot.addProperty("day", day);
                slot.addProperty("from", day + slot.get("from").getAsString());
                slot.addProperty("to", day + slot.get("to").getAsString());
            }
        }
        return list(driver, "availabilities");
    }

    private static JsonObject availabilityOf(JsonObject driver, String uid) {
        for (JsonElement element : slots(driver)) {
            if (element.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** yyyyMMddHHmm as HH:mm. */
    private static String time(String minute) {
        return minute.substring(8, 10) + ":" + minute.substring(10);
    }

    private static KeyValuePair keyValue(String key, String value) {
        KeyValuePair reply = new KeyValuePair();
        reply.key = key;
        reply.value = value;
        return reply;
    }

    /** The terms of the available reservations, in the asked language. */
    private static Object reservationsTermsPage(StandInServer.Request request, StandInServer server) {
        return PageEndpoints.page("Available reservations", "<p>A reservation that you take is yours: "
                + "you drive it as booked or give it back to dispatch at least two hours before it starts.</p>");
    }

    /** a session: the driver has accepted the terms of the available reservations. */
    private static Object acceptReservationsTerms(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(new DefaultRecord(), LoginEndpoints.INVALID_SESSION, null);
        }
        if (!list(driver, "termsAccepted").contains(new JsonPrimitive("reservations"))) {
            list(driver, "termsAccepted").add("reservations");
        }
        return LoginEndpoints.reply(new DefaultRecord(), 1, null);
    }

    /** a session, c vignette: the reservations that nobody has taken yet; -2 before the terms are accepted. */
    private static Object availableReservations(StandInServer.Request request, StandInServer server) {
        TripListResponse reply = LoginEndpoints.reply(new TripListResponse(), 1, null);
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(reply, LoginEndpoints.INVALID_SESSION, null);
        }
        if (!list(driver, "termsAccepted").contains(new JsonPrimitive("reservations"))) {
            return LoginEndpoints.reply(reply, -2, "Accept the terms of the available reservations first.");
        }
        reply.trips = new ArrayList<>();
        for (JsonElement element : list(server.state(), "availableReservations")) {
            JsonObject offered = element.getAsJsonObject();
            String day = StandInServer.day(offered.get("day").getAsInt());
            DailyTrip trip = new DailyTrip();
            trip.code = offered.get("uid").getAsString();
            trip.origin = offered.get("service").getAsString();
            trip.name = offered.get("from").getAsString();
            trip.destination = offered.get("to").getAsString();
            trip.dateTime = day + offered.get("time").getAsString();
            trip.time = day + offered.get("arrival").getAsString();
            trip.note = offered.get("number").getAsString();
            trip.seats = offered.get("billing").getAsInt();
            trip.price = offered.get("price").getAsDouble();
            trip.fare = offered.get("distance").getAsDouble();
            trip.vehicle = offered.get("payment").getAsString();
            reply.trips.add(trip);
        }
        return reply;
    }

    /** The page of one available reservation (ruid, lower-cased by the app). */
    private static Object availableReservationPage(StandInServer.Request request, StandInServer server) {
        if (PageEndpoints.driver(request, server) == null) {
            return PageEndpoints.sessionClosed();
        }
        JsonObject offered = offered(PageEndpoints.query(request, "ruid"), server);
        if (offered == null) {
            return PageEndpoints.page("Reservation", "<p>This reservation is no longer available.</p>");
        }
        return PageEndpoints.page(offered.get("service").getAsString() + " #" + offered.get("number").getAsString(),
                PageEndpoints.row("From", offered.get("from").getAsString()), PageEndpoints.row("To", offered.get("to").getAsString()),
                PageEndpoints.row("Payment", offered.get("payment").getAsString()));
    }

    /**
     * a session, b reservation uid: the first driver to ask gets it, as a reservation of its day;
     * 6 when it is no longer offered.
     */
    private static Object takeReservation(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(new ContentResponse(), LoginEndpoints.INVALID_SESSION, null);
        }
        JsonObject offered = offered(request.get("b"), server);
        if (offered == null) {
            return LoginEndpoints.reply(new ContentResponse(), 6, "Another driver took this reservation.");
        }
        list(server.state(), "availableReservations").remove(offered);
        JsonObject trip = new JsonObject();
        trip.addProperty("uid", "R-" + offered.get("number").getAsString());
        trip.addProperty("driver", driver.get("uid").getAsString());
        trip.add("day", offered.get("day"));
        trip.add("time", offered.get("time"));
        trip.addProperty("passenger", offered.get("passenger").getAsString());
        trip.add("from", offered.get("from"));
        trip.add("to", offered.get("to"));
        server.state().getAsJsonArray("reservations").add(trip);
        return LoginEndpoints.reply(new ContentResponse(), 1, "Reservation " + offered.get("number").getAsString() + " is yours.");
    }

    private static JsonObject offered(String uid, StandInServer server) {
        for (JsonElement element : list(server.state(), "availableReservations")) {
            if (element.getAsJsonObject().get("uid").getAsString().equalsIgnoreCase(String.valueOf(uid))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** a session: the vehicles of the fleet where they are, with their type and state. */
    private static Object positions(StandInServer.Request request, StandInServer server) {
        GeoTrack reply = LoginEndpoints.reply(new GeoTrack(), 1, null);
        if (server.driver(request) == null) {
            return LoginEndpoints.reply(reply, LoginEndpoints.INVALID_SESSION, null);
        }
        reply.points = new ArrayList<>();
        for (JsonElement element : server.state().getAsJsonArray("fleet")) {
            reply.points.add(point(reply, element.getAsJsonObject(), server));
        }
        return reply;
    }

    private static GeoTrack.GeoPoint point(GeoTrack track, JsonObject vehicle, StandInServer server) {
        GeoTrack.GeoPoint point = track.new GeoPoint();
        point.latitude = vehicle.get("lat").getAsDouble();
        point.longitude = vehicle.get("lng").getAsDouble();
        // the map's vehicle states: 1 has a client, 3 on break, else free
        int state = vehicle.get("state").getAsInt();
        point.rank = state == 1 ? 1 : state == 2 ? 3 : 0;
        point.label = vehicle.get("vehicle").getAsString();
        JsonObject zone = server.find("zones", "id", vehicle.get("zone").getAsString());
        point.street = zone == null ? "" : zone.get("name").getAsString();
        point.city = vehicle.get("type").getAsString();
        return point;
    }

    /**
     * a session: one circle per zone that has waiting calls (at the calls' centre, wide enough for
     * them, with their count), and the free vehicles of the fleet.
     */
    private static Object waitingCalls(StandInServer.Request request, StandInServer server) {
        ReportResponse reply = LoginEndpoints.reply(new ReportResponse(), 1, null);
        if (server.driver(request) == null) {
            return LoginEndpoints.reply(reply, LoginEndpoints.INVALID_SESSION, null);
        }
        Map<Integer, ArrayList<JsonObject>> perZone = new LinkedHashMap<>();
        JsonArray calls = server.state().has("waitingCalls") ? server.state().getAsJsonArray("waitingCalls") : new JsonArray();
        for (JsonElement element : calls) {
            JsonObject call = element.getAsJsonObject();
            perZone.computeIfAbsent(call.get("zone").getAsInt(), zone -> new ArrayList<>()).add(call);
        }
        reply.reportLines = new ArrayList<>();
        for (ArrayList<JsonObject> zoneCalls : perZone.values()) {
            ReportResponse.ReportLine line = reply.new ReportLine();
            int radius = 0;
            for (JsonObject call : zoneCalls) {
                line.amount += call.get("lat").getAsDouble() / zoneCalls.size();
                line.tax += call.get("lng").getAsDouble() / zoneCalls.size();
                radius = Math.max(radius, call.get("radius").getAsInt());
            }
            line.title = zoneCalls.get(0).get("zoneName").getAsString();
            line.quantity = radius * 2;
            line.rank = zoneCalls.size();
            reply.reportLines.add(line);
        }
        GeoTrack track = new GeoTrack();
        reply.otherLines = new ArrayList<>();
        for (JsonElement element : server.state().getAsJsonArray("fleet")) {
            if (element.getAsJsonObject().get("state").getAsInt() == 0) {
                reply.otherLines.add(point(track, element.getAsJsonObject(), server));
            }
        }
        return reply;
    }

    /** a session: per zone, its vehicles available, busy and on break; vehicles in no zone last. */
    private static Object zonesVehicleInfo(StandInServer.Request request, StandInServer server) {
        ItemsList reply = LoginEndpoints.reply(new ItemsList(), 1, null);
        if (server.driver(request) == null) {
            return LoginEndpoints.reply(reply, LoginEndpoints.INVALID_SESSION, null);
        }
        Map<Integer, PassengerCounts> counts = new LinkedHashMap<>();
        for (JsonElement element : server.state().getAsJsonArray("zones")) {
            JsonObject zone = element.getAsJsonObject();
            PassengerCounts count = new PassengerCounts();
            count.id = zone.get("id").getAsInt();
            count.name = zone.get("name").getAsString();
            count.code = String.valueOf(count.id);
            counts.put(count.id, count);
        }
        for (JsonElement element : server.state().getAsJsonArray("fleet")) {
            JsonObject vehicle = element.getAsJsonObject();
            PassengerCounts count = counts.computeIfAbsent(
                    counts.containsKey(vehicle.get("zone").getAsInt()) ? vehicle.get("zone").getAsInt() : -1, id -> {
                        PassengerCounts outside = new PassengerCounts();
                        outside.id = -1;
                        outside.code = "";
                        return outside;
                    });
            switch (vehicle.get("state").getAsInt()) {
                case 0:
                    count.adults++;
                    break;
                case 1:
                    count.children++;
                    break;
                default:
                    count.infants++;
                    break;
            }
        }
        reply.items = new ArrayList<>(counts.values());
        return reply;
    }

    /** a session, c zone id: the vehicles of that zone, with their state. */
    private static Object zoneVehicles(StandInServer.Request request, StandInServer server) {
        ServiceList reply = LoginEndpoints.reply(new ServiceList(), 1, null);
        if (server.driver(request) == null) {
            return LoginEndpoints.reply(reply, LoginEndpoints.INVALID_SESSION, null);
        }
        String[] states = {"Available", "Busy", "On break"};
        reply.items = new ArrayList<>();
        for (JsonElement element : server.state().getAsJsonArray("fleet")) {
            JsonObject vehicle = element.getAsJsonObject();
            if (vehicle.get("zone").getAsString().equals(request.get("c"))) {
                Credentials item = new Credentials();
                item.username = vehicle.get("vehicle").getAsString();
                item.attempts = vehicle.get("state").getAsInt();
                item.token = states[item.attempts];
                reply.items.add(item);
            }
        }
        return reply;
    }

    /** /MessageToDispatchAudio/{session}: the recorded bytes, kept for dispatch; echoes their size. */
    private static Object voiceMessage(StandInServer.Request request, StandInServer server) {
        JsonObject driver = request.args.isEmpty() ? null : server.find("drivers", "session", request.args.get(0));
        if (driver == null || request.raw.length == 0) {
            throw new IllegalArgumentException(driver == null ? "no open session" : "no audio");
        }
        list(driver, "voiceMessages").add(request.raw.length);
        return String.valueOf(request.raw.length).getBytes();
    }

    /**
     * a session, c My/Available: the subscriptions the driver is a member of, or those the driver
     * may join; each with its page (d) and the id the page takes (e).
     */
    private static Object subscriptions(StandInServer.Request request, StandInServer server) {
        StopListResponse reply = LoginEndpoints.reply(new StopListResponse(), 1, null);
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(reply, LoginEndpoints.INVALID_SESSION, null);
        }
        boolean mine = "My".equals(request.get("c"));
        reply.stops = new ArrayList<>();
        for (JsonElement element : server.state().getAsJsonArray("subscriptions")) {
            JsonObject subscription = element.getAsJsonObject();
            if (subscription.getAsJsonArray("members").contains(driver.get("uid")) == mine) {
                AddressRecord record = new AddressRecord();
                record.street = subscription.get("name").getAsString();
                record.city = subscription.get("description").getAsString();
                record.state = subscription.get("id").getAsString();
                record.zip = server.baseUrl(StandInServer.WEB) + subscription.get("page").getAsString();
                record.country = subscription.get("rid").getAsString();
                reply.stops.add(record);
            }
        }
        return reply;
    }

    /** /Subscription.aspx/{id}?suid=...: the subscription, and whether the driver is a member. */
    private static Object subscriptionPage(StandInServer.Request request, StandInServer server) {
        JsonObject driver = PageEndpoints.driver(request, server);
        JsonObject subscription = request.args.isEmpty() ? null : server.find("subscriptions", "id", request.args.get(0));
        if (driver == null || subscription == null) {
            return PageEndpoints.sessionClosed();
        }
        return PageEndpoints.page(subscription.get("name").getAsString(),
                "<p>" + PageEndpoints.escape(subscription.get("description").getAsString()) + "</p>",
                "<p>" + (subscription.getAsJsonArray("members").contains(driver.get("uid")) ? "You are a member." : "You may join.") + "</p>");
    }

    /** a session: whom the driver shares the position with. */
    private static Object shares(StandInServer.Request request, StandInServer server) {
        OptionListResponse reply = LoginEndpoints.reply(new OptionListResponse(), 1, null);
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(reply, LoginEndpoints.INVALID_SESSION, null);
        }
        reply.options = sharesOf(driver, server);
        return reply;
    }

    /**
     * a session, b vignette, c pocket number: the driver of that pocket number, in the vehicle of
     * that vignette, sees the driver's position from now on. 2 when there is no such driver, 3 when
     * the position is already shared with that driver.
     */
    private static Object share(StandInServer.Request request, StandInServer server) {
        ItemList reply = LoginEndpoints.reply(new ItemList(), 1, null);
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(reply, LoginEndpoints.INVALID_SESSION, null);
        }
        JsonObject other = server.find("drivers", "pocket", String.valueOf(request.get("c")));
        JsonObject vehicle = server.find("vehicles", "label", String.valueOf(request.get("b")));
        if (other == null || vehicle == null || other == driver
                || !vehicle.get("id").getAsString().equals(HomeEndpoints.vehicleOf(other))) {
            return LoginEndpoints.reply(reply, 2, "No driver " + request.get("c") + " drives " + request.get("b") + ".");
        }
        for (JsonElement element : server.state().getAsJsonArray("positionShares")) {
            JsonObject share = element.getAsJsonObject();
            if (share.get("driver").equals(driver.get("uid")) && share.get("with").equals(other.get("uid"))) {
                return LoginEndpoints.reply(reply, 3, "Your position is already shared with " + request.get("c") + ".");
            }
        }
        JsonObject share = new JsonObject();
        share.addProperty("id", "S-" + (server.state().getAsJsonArray("positionShares").size() + 1) + "-" + other.get("pocket").getAsString());
        share.addProperty("driver", driver.get("uid").getAsString());
        share.addProperty("with", other.get("uid").getAsString());
        share.addProperty("enabled", 1);
        server.state().getAsJsonArray("positionShares").add(share);
        reply.items = sharesOf(driver, server);
        return reply;
    }

    /** a session, b share id, c 1/0: sharing switched on or off; the share and its state back. */
    private static Object updateShare(StandInServer.Request request, StandInServer server) {
        ServiceItem reply = LoginEndpoints.reply(new ServiceItem(), 1, null);
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(reply, LoginEndpoints.INVALID_SESSION, null);
        }
        JsonObject share = shareOf(driver, request.get("b"), server);
        if (share == null) {
            return LoginEndpoints.reply(reply, 3, "This share no longer exists.");
        }
        share.addProperty("enabled", "1".equals(request.get("c")) ? 1 : 0);
        reply.label = share.get("id").getAsString();
        reply.quantity = share.get("enabled").getAsInt();
        return reply;
    }

    /** a session, b share id: the share ends; its id back. */
    private static Object deleteShare(StandInServer.Request request, StandInServer server) {
        NoteHolder reply = LoginEndpoints.reply(new NoteHolder(), 1, null);
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(reply, LoginEndpoints.INVALID_SESSION, null);
        }
        JsonObject share = shareOf(driver, request.get("b"), server);
        if (share == null) {
            return LoginEndpoints.reply(reply, 0, null);
        }
        server.state().getAsJsonArray("positionShares").remove(share);
        reply.note = share.get("id").getAsString();
        return reply;
    }

    private static ArrayList<Attendee> sharesOf(JsonObject driver, StandInServer server) {
        ArrayList<Attendee> shares = new ArrayList<>();
        for (JsonElement element : server.state().getAsJsonArray("positionShares")) {
            JsonObject share = element.getAsJsonObject();
            if (share.get("driver").equals(driver.get("uid"))) {
                JsonObject other = server.find("drivers", "uid", share.get("with").getAsString());
                Attendee attendee = new Attendee();
                attendee.name = share.get("id").getAsString();
                attendee.email = other.get("pocket").getAsString() + " - " + other.get("name").getAsString();
                attendee.rank = share.get("enabled").getAsInt();
                shares.add(attendee);
            }
        }
        return shares;
    }

    private static JsonObject shareOf(JsonObject driver, String id, StandInServer server) {
        for (JsonElement element : server.state().getAsJsonArray("positionShares")) {
            JsonObject share = element.getAsJsonObject();
            if (share.get("driver").equals(driver.get("uid")) && share.get("id").getAsString().equals(id)) {
                return share;
            }
        }
        return null;
    }

    static JsonArray list(JsonObject owner, String name) {
        if (!owner.has(name)) {
            owner.add(name, new JsonArray());
        }
        return owner.getAsJsonArray(name);
    }
}
