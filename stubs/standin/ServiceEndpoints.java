/*
 * Stand-in server (not part of the app): the endpoints of the service area, i.e. what HTService,
 * OfflineActionsService and the network callbacks send. See StandInServer.
 *
 * State used, per driver (the one whose open session the request carries under "a"):
 *   commands[]   the commands the server holds for the driver, AgentRecord-shaped (a uid, b type,
 *                c code, d device, e expiration, f notify token); "executed"/"viewed" are set when
 *                the app confirms them, and an executed command is no longer sent
 *   calls[]      call offers (ReceiptInfo-shaped), sent by /cc until "answer" is set
 *   messages[]   dispatch messages (AccountInfo-shaped, a = uid), fetched by /GetNotification
 *   status       {acceptCalls, available, mode} as the app last set it, read back by /gcs
 *   zone         the zone the driver waits in, for the heartbeat's zone labels
 *   positions[], synced[], connections[], printers[], signatures[], actions[], networks[],
 *   debug[]      what the app sent up
 * and the seeded sevTransactionErrors, from which a dismissal sent up with /SyncData drops its rows.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelterix.common.types.AgentRecord;
import com.pelterix.common.types.AuthToken;
import com.pelterix.common.types.BaseResponse;
import com.pelterix.common.types.BookingDetails;
import com.pelterix.common.types.ClientSettings;
import com.pelterix.common.types.ConfigBundle;
import com.pelterix.common.types.DefaultRequest;
import com.pelterix.common.types.EventDetail;
import com.pelterix.common.types.IntArrayResponse;
import com.pelterix.common.types.MetaPayload;
import com.pelterix.common.types.PayloadResponse;
import com.pelterix.common.types.AccountInfo;
import com.pelterix.common.types.RangeBounds;
import com.pelterix.common.types.ReceiptInfo;
import com.pelterix.common.types.ServiceFlags;
import com.pelterix.common.types.ServiceStatusReport;
import com.pelterix.common.types.SimpleResponse;
import com.pelterix.common.types.StatusHolder;
import com.pelterix.common.types.TextPayload;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

final class ServiceEndpoints {

    private ServiceEndpoints() {
    }

    static void register(StandInServer server) {
        server.handle("hb", ServiceEndpoints::heartbeat);
        server.handle("cc", ServiceEndpoints::callCheck);
        server.handle("ChangeUserStatus", ServiceEndpoints::changeUserStatus);
        server.handle("gcs", ServiceEndpoints::getCurrentStatus);
        server.handle("ConfirmCommandExecution", ServiceEndpoints::confirmExecution);
        server.handle("ConfirmCommandView", ServiceEndpoints::confirmView);
        server.handle("SyncData", ServiceEndpoints::syncData);
        server.handle("SyncCS", ServiceEndpoints::syncConnectionStatus);
        server.handle("RSigna", ServiceEndpoints::signature);
        server.handle("GetNotification", ServiceEndpoints::notification);
        server.handle("ActionV2", ServiceEndpoints::action);
        server.handle("cds", ServiceEndpoints::connectionChanged);
        server.handle("dbg", ServiceEndpoints::debug);
    }

    private static JsonArray list(JsonObject owner, String name) {
        if (!owner.has(name)) {
            owner.add(name, new JsonArray());
        }
        return owner.getAsJsonArray(name);
    }

    /**
     * Tells the driver's device of a trip it now has: the "Reservation" command (Add, c the trip)
     * that the next heartbeat carries; the app then fetches the trip with /GetRsv.
     */
    static void queueReservation(JsonObject driver, JsonObject trip) {
        JsonObject command = new JsonObject();
        command.addProperty("a", "CMD-" + trip.get("uid").getAsString());
        command.addProperty("b", "Add");
        command.addProperty("c", trip.get("uid").getAsString());
        command.addProperty("d", "Reservation");
        command.addProperty("e", StandInServer.day(trip.get("day").getAsInt()) + "2359");
        command.addProperty("f", "0");
        list(driver, "commands").add(command);
    }

    private static <T extends BaseResponse> T invalidSession(T reply) {
        reply.status = -20;
        return reply;
    }

    private static int flag(JsonObject status, String name) {
        return status != null && status.has(name) ? status.get(name).getAsInt() : 0;
    }

    private static JsonObject status(JsonObject driver) {
        if (!driver.has("status")) {
            JsonObject status = new JsonObject();
            status.addProperty("acceptCalls", 0);
            status.addProperty("available", 0);
            status.addProperty("mode", 0);
            driver.add("status", status);
        }
        return driver.getAsJsonObject("status");
    }

    private static boolean waiting(JsonObject driver) {
        JsonObject status = status(driver);
        return flag(status, "acceptCalls") == 1 && flag(status, "available") == 1 && driver.has("zone");
    }

    /**
     * /hb: keeps the positions sent, and answers with the commands not yet executed, the driver's
     * rank in its zone, the drivers waiting per zone, whether calls wait for a driver and the first
     * call offer.
     */
    private static Object heartbeat(StandInServer.Request request, StandInServer server) {
        BookingDetails beat = server.gson().fromJson(request.body, BookingDetails.class);
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return invalidSession(new ConfigBundle());
        }
        if (beat.lines != null) {
            JsonArray positions = list(driver, "positions");
            for (EventDetail line : beat.lines) {
                positions.add(server.gson().toJsonTree(line));
            }
        }
        ConfigBundle reply = new ConfigBundle();
        reply.status = 1;
        reply.entries = new ArrayList<>();
        for (JsonElement element : list(driver, "commands")) {
            if (!element.getAsJsonObject().has("executed")) {
                reply.entries.add(server.gson().fromJson(element, AgentRecord.class));
            }
        }
        // Zone labels: "zone - rank" among the drivers waiting in the same zone, and a count per zone.
        Map<String, Integer> perZone = new LinkedHashMap<>();
        reply.label = "";
        for (JsonElement element : server.state().getAsJsonArray("drivers")) {
            JsonObject other = element.getAsJsonObject();
            if (!waiting(other)) {
                continue;
            }
            String zone = other.get("zone").getAsString();
            perZone.merge(zone, 1, Integer::sum);
            if (other == driver) {
                reply.label = zone + " - " + perZone.get(zone);
            }
        }
        StringBuilder overview = new StringBuilder();
        for (Map.Entry<String, Integer> entry : perZone.entrySet()) {
            if (overview.length() > 0) {
                overview.append(", ");
            }
            overview.append(entry.getKey()).append(": ").append(entry.getValue());
        }
        reply.tag = overview.toString();
        JsonArray waitingCalls = server.state().has("waitingCalls") ? server.state().getAsJsonArray("waitingCalls") : new JsonArray();
        reply.state = waitingCalls.size() > 0 ? 1 : 0;
        ServiceFlags actions = new ServiceFlags();
        actions.enabled = server.state().has("availableReservations") && server.state().getAsJsonArray("availableReservations").size() > 0;
        actions.visible = server.state().has("quoteRequests") && server.state().getAsJsonArray("quoteRequests").size() > 0;
        reply.settings = actions;
        reply.meta = pendingCall(driver, server);
        return reply;
    }

    private static ReceiptInfo pendingCall(JsonObject driver, StandInServer server) {
        for (JsonElement element : list(driver, "calls")) {
            if (!element.getAsJsonObject().has("answer")) {
                return server.gson().fromJson(element, ReceiptInfo.class);
            }
        }
        return null;
    }

    /** /cc: the first call offer the driver has not answered, if any. */
    private static Object callCheck(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return invalidSession(new MetaPayload());
        }
        MetaPayload reply = new MetaPayload();
        reply.status = 1;
        reply.meta = pendingCall(driver, server);
        return reply;
    }

    /** /ChangeUserStatus: b accept calls, c mode, d the vehicle's label, e available; the stored status comes back. */
    private static Object changeUserStatus(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return invalidSession(new ServiceStatusReport());
        }
        JsonObject status = status(driver);
        status.addProperty("acceptCalls", Integer.parseInt(request.get("b")));
        status.addProperty("mode", Integer.parseInt(request.get("c")));
        status.addProperty("available", Integer.parseInt(request.get("e")));
        JsonObject car = request.get("d") == null ? null : server.find("vehicles", "label", request.get("d"));
        if (car != null) {
            driver.addProperty("vehicle", car.get("id").getAsString());
        }
        ServiceStatusReport reply = new ServiceStatusReport();
        reply.status = 1;
        reply.enabled = flag(status, "acceptCalls");
        reply.available = flag(status, "available");
        reply.state = flag(status, "mode");
        return reply;
    }

    /** /gcs: the status the server holds: accept calls, available, pickup (mode 1), break (mode 2). */
    private static Object getCurrentStatus(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return invalidSession(new StatusHolder());
        }
        JsonObject status = status(driver);
        StatusHolder reply = new StatusHolder();
        reply.status = 1;
        reply.status4 = new RangeBounds();
        reply.status4.minValue = flag(status, "acceptCalls");
        reply.status4.maxValue = flag(status, "available");
        reply.status4.startValue = flag(status, "mode") == 1 ? 1 : 0;
        reply.status4.endValue = flag(status, "mode") == 2 ? 1 : 0;
        return reply;
    }

    private static JsonObject command(JsonObject driver, String uid) {
        for (JsonElement element : list(driver, "commands")) {
            JsonObject command = element.getAsJsonObject();
            if (command.has("a") && command.get("a").getAsString().equalsIgnoreCase(uid)) {
                return command;
            }
        }
        return null;
    }

    /** /ConfirmCommandExecution: b command uid, c date. The reply's token is the uid confirmed. */
    private static Object confirmExecution(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return invalidSession(new AuthToken());
        }
        AuthToken reply = new AuthToken();
        JsonObject command = command(driver, request.get("b"));
        if (command == null) {
            reply.status = 0;
            return reply;
        }
        command.addProperty("executed", request.get("c"));
        reply.status = 1;
        reply.token = command.get("a").getAsString();
        return reply;
    }

    /** /ConfirmCommandView: b command uid, c date; true when the command is known. */
    private static Object confirmView(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        JsonObject command = driver == null ? null : command(driver, request.get("b"));
        if (command == null) {
            return Boolean.FALSE;
        }
        command.addProperty("viewed", request.get("c"));
        return Boolean.TRUE;
    }

    /**
     * /SyncData: keeps the rows and answers with the ids it kept, which the app then deletes; a
     * dismissal of SEV transaction errors (SevTrxErrDismiss, c the uids joined with ';') drops them.
     */
    private static Object syncData(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return invalidSession(new IntArrayResponse());
        }
        JsonArray rows = request.body.has("c") ? request.body.getAsJsonArray("c") : new JsonArray();
        IntArrayResponse reply = new IntArrayResponse();
        reply.status = 1;
        reply.values = new int[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            list(driver, "synced").add(rows.get(i));
            reply.values[i] = rows.get(i).getAsJsonObject().get("a").getAsInt();
            JsonObject row = rows.get(i).getAsJsonObject();
            if (row.has("c") && "SevTrxErrDismiss".equals(row.get("b").getAsString())) {
                dismissSevErrors(driver, row.get("c").getAsString().split(";"), server);
            }
        }
        return reply;
    }

    /** The SEV transaction errors (uids) that the driver dismissed are no longer sent to the driver. */
    private static void dismissSevErrors(JsonObject driver, String[] uids, StandInServer server) {
        JsonArray errors = server.state().getAsJsonArray("sevTransactionErrors");
        java.util.List<String> dismissed = java.util.Arrays.asList(uids);
        for (int i = errors.size() - 1; i >= 0; i--) {
            JsonObject error = errors.get(i).getAsJsonObject();
            if (error.get("driver").getAsString().equals(driver.get("uid").getAsString())
                    && dismissed.contains(error.get("uid").getAsString())) {
                errors.remove(i);
            }
        }
    }

    /** /SyncCS: connection history (c) and printer status history (d). */
    private static Object syncConnectionStatus(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return invalidSession(new SimpleResponse());
        }
        if (request.body.has("c")) {
            list(driver, "connections").addAll(request.body.getAsJsonArray("c"));
        }
        if (request.body.has("d")) {
            list(driver, "printers").addAll(request.body.getAsJsonArray("d"));
        }
        SimpleResponse reply = new SimpleResponse();
        reply.status = 1;
        return reply;
    }

    /** /RSigna: a signature (c code, d detail, e time, f reference). */
    private static Object signature(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return invalidSession(new ClientSettings());
        }
        list(driver, "signatures").add(request.body);
        ClientSettings reply = new ClientSettings();
        reply.status = 1;
        return reply;
    }

    /** /GetNotification: b message uid; its date as the messages list shows it. */
    private static Object notification(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return invalidSession(new PayloadResponse());
        }
        PayloadResponse reply = new PayloadResponse();
        for (JsonElement element : list(driver, "messages")) {
            JsonObject message = element.getAsJsonObject();
            if (message.get("a").getAsString().equalsIgnoreCase(request.get("b"))) {
                reply.status = 1;
                reply.payload = server.gson().fromJson(message, AccountInfo.class);
                reply.payload.country = StandInServer.shown(reply.payload.country);
                return reply;
            }
        }
        reply.status = 0;
        return reply;
    }

    /** /ActionV2: a session, c the action, e the queued actions sent with it, each applied as c is. */
    private static Object action(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return invalidSession(new TextPayload());
        }
        if (request.body.has("c") && request.body.get("c").isJsonObject()) {
            list(driver, "actions").add(request.body.get("c"));
        }
        if (request.body.has("e") && request.body.get("e").isJsonArray()) {
            for (JsonElement queued : request.body.getAsJsonArray("e")) {
                list(driver, "actions").add(queued);
                TripEndpoints.actionReply(driver, queued.getAsJsonObject(), server);
            }
        }
        return TripEndpoints.actionReply(driver, request.body.has("c") && request.body.get("c").isJsonObject()
                ? request.body.getAsJsonObject("c") : null, server);
    }

    /** /cds: c the network (a type, b time, c generation, d operator). */
    private static Object connectionChanged(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return invalidSession(new DefaultRequest());
        }
        list(driver, "networks").add(request.get("c"));
        DefaultRequest reply = new DefaultRequest();
        reply.status = 1;
        return reply;
    }

    /** /dbg: b the command uid, c the device's diagnostics report. */
    private static Object debug(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return -20;
        }
        list(driver, "debug").add(request.body);
        return 1;
    }
}
