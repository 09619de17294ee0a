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
 *                           meter, 3 hourly), price, distance (km), payment, fromAt/toAt [lat, lng];
 *                           a taken one becomes a reservation of the driver, with those places
 *   supplierForms[]         supplier forms that a "Form" command (its code is the form's uid) asks
 *                           the driver to fill: uid, title, question, speech (read aloud, in lang)
 *   quoteRequests[]         customers' requests for a price: uid, number, service, from, to, day
 *                           (offset), time and arrival (HHmm), expires (hours after the seed's
 *                           start), distance, estimatedPrice, customerPrice, driverCancelFee,
 *                           customerCancelFee, message, closed; offers[] {driver, vehicle, amount,
 *                           fee, date}; accepted (the driver whose offer the customer took)
 *   quoteServiceFeeRate     the share of an offer that the service keeps
 *   drivers[].termsAccepted the terms the driver accepted ("reservations", "quotes")
 *   subscriptions[]         id, name, description, page, rid and the uids of the member drivers
 *   messageRequests[]       dispatch requests shown by the request screen: uid, a (the HTML), b (its
 *                           actions: a label, b code); answer, once the driver has chosen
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
import com.pelterix.common.types.ChargeRecord;
import com.pelterix.common.types.ContactRecord;
import com.pelterix.common.types.ContentResponse;
import com.pelterix.common.types.CounterRecord;
import com.pelterix.common.types.Credentials;
import com.pelterix.common.types.DailyTrip;
import com.pelterix.common.types.DefaultRecord;
import com.pelterix.common.types.EmptyFullSync;
import com.pelterix.common.types.EmptySyncBatch;
import com.pelterix.common.types.EventSession;
import com.pelterix.common.types.GeoTrack;
import com.pelterix.common.types.ItemList;
import com.pelterix.common.types.ItemsList;
import com.pelterix.common.types.KeyValuePair;
import com.pelterix.common.types.NoteHolder;
import com.pelterix.common.types.OptionListResponse;
import com.pelterix.common.types.PassengerCounts;
import com.pelterix.common.types.ProfileRecord;
import com.pelterix.common.types.ReportResponse;
import com.pelterix.common.types.ReservationEntry;
import com.pelterix.common.types.ScheduleEntry;
import com.pelterix.common.types.ScheduleSlot;
import com.pelterix.common.types.ServiceCatalog;
import com.pelterix.common.types.ServiceItem;
import com.pelterix.common.types.ServiceList;
import com.pelterix.common.types.SimpleRecord;
import com.pelterix.common.types.StopListResponse;
import com.pelterix.common.types.TripListResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
        server.handle("Subscriptions.aspx", DispatchEndpoints::subscriptionsPage);
        server.handle("MessageRequestAction", DispatchEndpoints::messageRequestAction);
        server.handle("GetShareMyPositionWith", DispatchEndpoints::shares);
        server.handle("ShareMyPositionWith", DispatchEndpoints::share);
        server.handle("UpdateShareMyPositionState", DispatchEndpoints::updateShare);
        server.handle("DeleteShareMyPositionState", DispatchEndpoints::deleteShare);
        server.handle("availablereservationsterms.aspx", DispatchEndpoints::reservationsTermsPage);
        server.handle("AcceptAvailableReservationsTerms", DispatchEndpoints::acceptReservationsTerms);
        server.handle("GetAvailableReservations", DispatchEndpoints::availableReservations);
        server.handle("availablereservation.aspx", DispatchEndpoints::availableReservationPage);
        server.handle("TakeReservation", DispatchEndpoints::takeReservation);
        server.handle("quoterequeststerms.aspx", DispatchEndpoints::quoteTermsPage);
        server.handle("AcceptQuoteRequestsTerms", DispatchEndpoints::acceptQuoteTerms);
        server.handle("GetQuoteRequestsCategory", DispatchEndpoints::quoteCategories);
        server.handle("GetQuoteRequests", DispatchEndpoints::quoteRequests);
        server.handle("GetQuoteRequestFees", DispatchEndpoints::quoteFees);
        server.handle("RegisterQuoteRequestOffer", DispatchEndpoints::registerOffer);
        server.handle("CancelQuoteRequestOffer", DispatchEndpoints::cancelOffer);
        server.handle("ProFormTemplate.aspx", DispatchEndpoints::formPage);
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
        trip.add("fromAt", offered.get("fromAt"));
        trip.add("toAt", offered.get("toAt"));
        server.state().getAsJsonArray("reservations").add(trip);
        ServiceEndpoints.queueReservation(driver, trip);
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

    /**
     * ProFormTemplate.aspx?suid&muid: the supplier form that the command names, with a button
     * that reads it aloud (Speak) and one that tells the screen the form is done (closeActivity).
     */
    private static Object formPage(StandInServer.Request request, StandInServer server) {
        if (PageEndpoints.driver(request, server) == null) {
            return PageEndpoints.sessionClosed();
        }
        JsonObject form = server.find("supplierForms", "uid", String.valueOf(PageEndpoints.query(request, "muid")));
        if (form == null) {
            return PageEndpoints.page("Form", "<p>This form is no longer asked.</p>", PageEndpoints.button("Close", "closeActivity"));
        }
        return PageEndpoints.page(form.get("title").getAsString(),
                "<p>" + PageEndpoints.escape(form.get("question").getAsString()) + "</p>",
                PageEndpoints.button("Read aloud", "Speak", form.get("question").getAsString(), form.get("speech").getAsString()),
                PageEndpoints.button("Done", "closeActivity"));
    }

    /** The terms of the quote requests. */
    private static Object quoteTermsPage(StandInServer.Request request, StandInServer server) {
        return PageEndpoints.page("Quote requests", "<p>An offer binds you once the customer accepts it. "
                + "Cancelling an accepted offer costs the driver's cancellation fee.</p>");
    }

    /** a session: the driver has accepted the terms of the quote requests. */
    private static Object acceptQuoteTerms(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(new SimpleRecord(), LoginEndpoints.INVALID_SESSION, null);
        }
        if (!list(driver, "termsAccepted").contains(new JsonPrimitive("quotes"))) {
            list(driver, "termsAccepted").add("quotes");
        }
        return LoginEndpoints.reply(new SimpleRecord(), 1, null);
    }

    /**
     * The category of a quote request for the driver: 1 the driver's pending offer, 2 the
     * driver's offer the customer accepted, 3 open for offers, 4 closed (expired, or taken by
     * another driver's offer) with an offer of the driver; 0 closed without one.
     */
    private static int category(JsonObject quote, JsonObject driver) {
        String uid = driver.get("uid").getAsString();
        if (quote.has("accepted") && quote.get("accepted").getAsString().equals(uid)) {
            return 2;
        }
        if (quote.has("accepted") || quote.get("closed").getAsBoolean()) {
            return offerOf(quote, driver) != null ? 4 : 0;
        }
        return offerOf(quote, driver) != null ? 1 : 3;
    }

    private static JsonObject offerOf(JsonObject quote, JsonObject driver) {
        for (JsonElement element : list(quote, "offers")) {
            if (element.getAsJsonObject().get("driver").equals(driver.get("uid"))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** a session: how many quote requests are in each of the driver's four categories. */
    private static Object quoteCategories(StandInServer.Request request, StandInServer server) {
        CounterRecord reply = LoginEndpoints.reply(new CounterRecord(), 1, null);
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(reply, LoginEndpoints.INVALID_SESSION, null);
        }
        int[] counts = new int[5];
        for (JsonElement element : list(server.state(), "quoteRequests")) {
            counts[category(element.getAsJsonObject(), driver)]++;
        }
        reply.first = counts[1];
        reply.second = counts[2];
        reply.third = counts[3];
        reply.fourth = counts[4];
        return reply;
    }

    /** a session, d category: the driver's quote requests of that category, as its rows read them. */
    private static Object quoteRequests(StandInServer.Request request, StandInServer server) {
        ServiceCatalog reply = LoginEndpoints.emptyLists(LoginEndpoints.reply(new ServiceCatalog(), 1, null));
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(reply, LoginEndpoints.INVALID_SESSION, null);
        }
        int category = Integer.parseInt(request.get("d"));
        for (JsonElement element : list(server.state(), "quoteRequests")) {
            JsonObject quote = element.getAsJsonObject();
            if (category(quote, driver) != category) {
                continue;
            }
            JsonObject offer = offerOf(quote, driver);
            String day = StandInServer.day(quote.get("day").getAsInt());
            switch (category) {
                case 1:
                    ScheduleSlot mine = new ScheduleSlot();
                    mine.id = quote.get("uid").getAsString();
                    mine.reference = quote.get("number").getAsString();
                    mine.service = quote.get("service").getAsString();
                    mine.src = quote.get("from").getAsString();
                    mine.dst = quote.get("to").getAsString();
                    mine.date = day + quote.get("time").getAsString();
                    mine.time = day + quote.get("arrival").getAsString();
                    mine.expiresAt = expiry(quote);
                    mine.estimatedDistance = quote.get("distance").getAsDouble();
                    mine.estimatedPrice = quote.get("estimatedPrice").getAsDouble();
                    mine.customerPrice = quote.get("customerPrice").getAsDouble();
                    mine.driverCancelFees = quote.get("driverCancelFee").getAsDouble();
                    mine.customerCancelFees = quote.get("customerCancelFee").getAsDouble();
                    mine.clientMessage = quote.get("message").getAsString();
                    mine.driverPrice = offer.get("amount").getAsDouble();
                    mine.serviceFees = offer.get("fee").getAsDouble();
                    mine.status = 1;
                    reply.schedules.add(mine);
                    break;
                case 2:
                    ReservationEntry accepted = new ReservationEntry();
                    accepted.id = quote.get("uid").getAsString();
                    accepted.reference = quote.get("number").getAsString();
                    accepted.service = quote.get("service").getAsString();
                    accepted.src = quote.get("from").getAsString();
                    accepted.dst = quote.get("to").getAsString();
                    accepted.dateTime = day + quote.get("time").getAsString();
                    accepted.time = day + quote.get("arrival").getAsString();
                    accepted.estimatedDistance = quote.get("distance").getAsDouble();
                    accepted.driverCancelFees = quote.get("driverCancelFee").getAsDouble();
                    accepted.customerCancelFees = quote.get("customerCancelFee").getAsDouble();
                    accepted.clientMessage = quote.get("message").getAsString();
                    accepted.driverPrice = offer.get("amount").getAsDouble();
                    accepted.serviceFees = offer.get("fee").getAsDouble();
                    accepted.status = 1;
                    reply.reservations.add(accepted);
                    break;
                case 3:
                    EventSession open = new EventSession();
                    open.id = quote.get("uid").getAsString();
                    open.reference = quote.get("number").getAsString();
                    open.service = quote.get("service").getAsString();
                    open.src = quote.get("from").getAsString();
                    open.dst = quote.get("to").getAsString();
                    open.date = day + quote.get("time").getAsString();
                    open.time = day + quote.get("arrival").getAsString();
                    open.expiresAt = expiry(quote);
                    open.estimatedDistance = quote.get("distance").getAsDouble();
                    open.estimatedPrice = quote.get("estimatedPrice").getAsDouble();
                    open.customerPrice = quote.get("customerPrice").getAsDouble();
                    open.driverCancelFees = quote.get("driverCancelFee").getAsDouble();
                    open.customerCancelFees = quote.get("customerCancelFee").getAsDouble();
                    open.clientMessage = quote.get("message").getAsString();
                    reply.servicesList.add(open);
                    break;
                default:
                    ScheduleEntry closed = new ScheduleEntry();
                    closed.reference = quote.get("number").getAsString();
                    closed.service = quote.get("service").getAsString();
                    closed.startDate = day + quote.get("time").getAsString();
                    closed.estimatedDistance = quote.get("distance").getAsDouble();
                    closed.estimatedPrice = quote.get("estimatedPrice").getAsDouble();
                    closed.customerPrice = quote.get("customerPrice").getAsDouble();
                    closed.expired = !quote.has("accepted");
                    closed.driverPrice = offer.get("amount").getAsDouble();
                    closed.offerDate = StandInServer.shown(offer.get("date").getAsString());
                    reply.entries.add(closed);
                    break;
            }
        }
        return reply;
    }

    /** When the request stops taking offers: its day at 00:00 plus its hours of validity (yyyyMMddHHmm). */
    private static String expiry(JsonObject quote) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 0);
        at.set(Calendar.MINUTE, 0);
        at.add(Calendar.HOUR_OF_DAY, quote.get("expires").getAsInt());
        return new SimpleDateFormat("yyyyMMddHHmm").format(at.getTime());
    }

    /** a session, b request, d amount: the service's fee on that offer; 0 when the request is not open. */
    private static Object quoteFees(StandInServer.Request request, StandInServer server) {
        ChargeRecord reply = LoginEndpoints.reply(new ChargeRecord(), 1, null);
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(reply, LoginEndpoints.INVALID_SESSION, null);
        }
        JsonObject quote = server.find("quoteRequests", "uid", String.valueOf(request.get("b")));
        if (quote == null || category(quote, driver) != 3) {
            return LoginEndpoints.reply(reply, 0, null);
        }
        reply.amount = fee(Double.parseDouble(request.get("d")), server);
        return reply;
    }

    private static double fee(double amount, StandInServer server) {
        return Math.round(amount * server.state().get("quoteServiceFeeRate").getAsDouble() * 100) / 100.0;
    }

    /**
     * a session, b request, d amount, e fee, f vehicle uid: the driver's offer; 6 when the
     * request no longer takes offers, 3 when the fee is not the service's.
     */
    private static Object registerOffer(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(new EmptyFullSync(), LoginEndpoints.INVALID_SESSION, null);
        }
        JsonObject quote = server.find("quoteRequests", "uid", String.valueOf(request.get("b")));
        if (quote == null || category(quote, driver) != 3) {
            return LoginEndpoints.reply(new EmptyFullSync(), 6, "This request no longer takes offers.");
        }
        double amount = Double.parseDouble(request.get("d"));
        if (amount <= 0 || fee(amount, server) != Double.parseDouble(request.get("e"))) {
            return LoginEndpoints.reply(new EmptyFullSync(), 3, "The service fee has changed: check your offer again.");
        }
        JsonObject offer = new JsonObject();
        offer.add("driver", driver.get("uid"));
        offer.addProperty("vehicle", request.get("f"));
        offer.addProperty("amount", amount);
        offer.addProperty("fee", fee(amount, server));
        offer.addProperty("date", new SimpleDateFormat("yyyyMMddHHmm").format(new Date()));
        list(quote, "offers").add(offer);
        return LoginEndpoints.reply(new EmptyFullSync(), 1, "Your offer for request " + quote.get("number").getAsString() + " is sent.");
    }

    /** a session, b request: the driver's pending or accepted offer withdrawn. */
    private static Object cancelOffer(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(new ProfileRecord(), LoginEndpoints.INVALID_SESSION, null);
        }
        JsonObject quote = server.find("quoteRequests", "uid", String.valueOf(request.get("b")));
        int category = quote == null ? 0 : category(quote, driver);
        if (category != 1 && category != 2) {
            return LoginEndpoints.reply(new ProfileRecord(), -2, "You have no offer on this request.");
        }
        list(quote, "offers").remove(offerOf(quote, driver));
        quote.remove("accepted");
        return LoginEndpoints.reply(new ProfileRecord(), 1, "Your offer for request " + quote.get("number").getAsString() + " is cancelled.");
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

    /**
     * Subscriptions.aspx?suid: the driver's subscriptions, each with a button that signs in to its
     * partner, then those the driver may join.
     */
    private static Object subscriptionsPage(StandInServer.Request request, StandInServer server) {
        JsonObject driver = PageEndpoints.driver(request, server);
        if (driver == null) {
            return PageEndpoints.sessionClosed();
        }
        StringBuilder mine = new StringBuilder("<h2>My subscriptions</h2>");
        StringBuilder others = new StringBuilder("<h2>Available</h2>");
        for (JsonElement element : server.state().getAsJsonArray("subscriptions")) {
            JsonObject subscription = element.getAsJsonObject();
            boolean member = subscription.getAsJsonArray("members").contains(driver.get("uid"));
            (member ? mine : others).append(PageEndpoints.row(subscription.get("name").getAsString(), subscription.get("description").getAsString()))
                    .append(PageEndpoints.button((member ? "Open " : "Join ") + subscription.get("name").getAsString(), "processPartner",
                            subscription.get("id").getAsString(), member ? "login" : "join"));
        }
        return PageEndpoints.page("Subscriptions", mine.toString(), others.toString());
    }

    /** a session, c request uid, d action code: the driver's answer to a dispatch request, once. */
    private static Object messageRequestAction(StandInServer.Request request, StandInServer server) {
        if (server.driver(request) == null) {
            return LoginEndpoints.reply(new EmptySyncBatch(), LoginEndpoints.INVALID_SESSION, null);
        }
        JsonObject asked = server.find("messageRequests", "uid", String.valueOf(request.get("c")));
        if (asked == null || asked.has("answer")) {
            return LoginEndpoints.reply(new EmptySyncBatch(), 0, "This request has already been answered.");
        }
        for (JsonElement action : asked.getAsJsonArray("b")) {
            if (action.getAsJsonObject().get("b").getAsString().equals(request.get("d"))) {
                asked.addProperty("answer", request.get("d"));
                return LoginEndpoints.reply(new EmptySyncBatch(), 1, null);
            }
        }
        return LoginEndpoints.reply(new EmptySyncBatch(), 0, "Unknown action " + request.get("d") + ".");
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
