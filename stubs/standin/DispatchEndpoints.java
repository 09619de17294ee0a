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
 *   subscriptions[]         id, name, description, page, rid and the uids of the member drivers
 *   positionShares[]        id, driver (who shares), with (the driver who sees), enabled 1/0
 *   drivers[].voiceMessages the voice messages that the driver sent, as their sizes in bytes
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelterix.common.types.AddressRecord;
import com.pelterix.common.types.Attendee;
import com.pelterix.common.types.Credentials;
import com.pelterix.common.types.GeoTrack;
import com.pelterix.common.types.ItemList;
import com.pelterix.common.types.ItemsList;
import com.pelterix.common.types.NoteHolder;
import com.pelterix.common.types.OptionListResponse;
import com.pelterix.common.types.PassengerCounts;
import com.pelterix.common.types.ReportResponse;
import com.pelterix.common.types.ServiceItem;
import com.pelterix.common.types.ServiceList;
import com.pelterix.common.types.StopListResponse;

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
        JsonObject driver = server.find("drivers", "session", query(request, "suid"));
        JsonObject subscription = request.args.isEmpty() ? null : server.find("subscriptions", "id", request.args.get(0));
        if (driver == null || subscription == null) {
            return "<html><body><p>This page has expired.</p></body></html>";
        }
        return "<html><body><h1>" + subscription.get("name").getAsString() + "</h1><p>"
                + subscription.get("description").getAsString() + "</p><p>"
                + (subscription.getAsJsonArray("members").contains(driver.get("uid")) ? "You are a member." : "You may join.")
                + "</p></body></html>";
    }

    /** A parameter of the page's query, or null. */
    static String query(StandInServer.Request request, String name) {
        if (request.query != null) {
            for (String pair : request.query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return pair.substring(name.length() + 1);
                }
            }
        }
        return null;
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
