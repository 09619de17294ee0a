/*
 * Stand-in server (not part of the app): the endpoints of the registration, forms, settings,
 * ringtone, change-password, debug and Zoompay screens, and their web pages. See StandInServer.
 *
 * State used:
 *   drivers[].password       checked and changed by /ChangePassword
 *   proRegions[]             the regions served (name, lat, lng, radiusKm): /pro_reg answers the
 *                            service server of the region around the device
 *   registrationCountry      the country of the service server (/GetCountryCode)
 *   registrations[]          the sign-ups (id, phone, region, address, code, step 0..5, profession,
 *                            form, documents{title: ext}); /RegisterUser opens one
 *   textMessages[]           the texts the server sent (the sign-up's validation code)
 *   professions[]            id, name, description (/GetProfessions)
 *   registrationDocuments[]  the documents a sign-up sends (title, label, description, required)
 *   forms[]                  the forms a driver fills (id, title, description, fields[],
 *                            attachments[] as registrationDocuments)
 *   formRequests[]           the filled forms (uid, driver, form, answers, attachments{title: ext})
 *   savedTables[]            the device tables a driver sent from the debug screen (driver, table, rows)
 *   drivers[].zoompay        the driver's Zoompay account (name, phone = user name, email = password),
 *                            opened by /ZPRegister once the driver accepted its terms
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelterix.common.types.CodeHolder;
import com.pelterix.common.types.CodeResponse;
import com.pelterix.common.types.Contact;
import com.pelterix.common.types.ContactInfo;
import com.pelterix.common.types.CountResponse;
import com.pelterix.common.types.DetailResponse;
import com.pelterix.common.types.EmptyRecord;
import com.pelterix.common.types.NameHolder;
import com.pelterix.common.types.OrderRecord;
import com.pelterix.common.types.PagedPayload;
import com.pelterix.common.types.PagedResponse;
import com.pelterix.common.types.PlanSummary;
import com.pelterix.common.types.ProductDraft;
import com.pelterix.common.types.RoomList;
import com.pelterix.common.types.RoomOption;
import com.pelterix.common.types.TicketDraft;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MiscEndpoints {

    /** Wrong validation codes after which a sign-up starts over. */
    static final int CODE_ATTEMPTS = 3;

    private static final Random RANDOM = new Random();

    private MiscEndpoints() {
    }

    static void register(StandInServer server) {
        server.handle("ChangePassword", MiscEndpoints::changePassword);
        server.handle("pro_reg", MiscEndpoints::proRegistration);
        server.handle("GetCountryCode", MiscEndpoints::countryCode);
        server.handle("RegisterUser", MiscEndpoints::registerUser);
        server.handle("ValidateCode", MiscEndpoints::validateCode);
        server.handle("GetCurrentStep", MiscEndpoints::currentStep);
        server.handle("GetProfessions", MiscEndpoints::professions);
        server.handle("SelectProfession", MiscEndpoints::selectProfession);
        server.handle("GetNextAttachment", MiscEndpoints::nextAttachment);
        server.handle("SetAttachment", MiscEndpoints::setAttachment);
        server.handle("GetForms", MiscEndpoints::forms);
        server.handle("GetNextFormAttachment", MiscEndpoints::nextFormAttachment);
        server.handle("SetFormAttachment", MiscEndpoints::setFormAttachment);
        server.handle("SaveToServer", MiscEndpoints::saveToServer);
        server.handle("ZPRegister", MiscEndpoints::zoompayRegister);
    }

    // ---------------------------------------------------------------- password

    /** a = session, b = old password, c = new one: true once the old one matched and the new one is stored. */
    private static Object changePassword(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null || !driver.get("password").getAsString().equals(request.get("b")) || request.get("c") == null) {
            return Boolean.FALSE;
        }
        driver.addProperty("password", request.get("c"));
        return Boolean.TRUE;
    }

    // ---------------------------------------------------------------- registration

    /** a = latitude, b = longitude: the service server of the region around them, and its name. */
    private static Object proRegistration(StandInServer.Request request, StandInServer server) {
        double lat = Double.parseDouble(request.get("a"));
        double lng = Double.parseDouble(request.get("b"));
        for (JsonElement element : server.state().getAsJsonArray("proRegions")) {
            JsonObject region = element.getAsJsonObject();
            if (distanceKm(lat, lng, region.get("lat").getAsDouble(), region.get("lng").getAsDouble()) <= region.get("radiusKm").getAsDouble()) {
                CodeResponse reply = LoginEndpoints.reply(new CodeResponse(), 1, null);
                reply.code = server.baseUrl(StandInServer.SERVICE);
                reply.detail = region.get("name").getAsString();
                return reply;
            }
        }
        return LoginEndpoints.reply(new CodeResponse(), -30, "We do not serve your area yet.");
    }

    private static Object countryCode(StandInServer.Request request, StandInServer server) {
        CodeHolder reply = LoginEndpoints.reply(new CodeHolder(), 1, null);
        reply.code = server.state().get("registrationCountry").getAsString();
        return reply;
    }

    /**
     * a = calling code, b = phone, c = region, d = address: opens a sign-up and texts its code to
     * the phone; 2 when a driver already has that phone, 0 for a phone that is not one.
     */
    private static Object registerUser(StandInServer.Request request, StandInServer server) {
        String phone = String.valueOf(request.get("b")).replaceAll("[ ()-]", "");
        if (!phone.matches("\\d{7,15}")) {
            return LoginEndpoints.reply(new NameHolder(), 0, "Enter a valid phone number.");
        }
        if (server.find("drivers", "phone", phone) != null) {
            return LoginEndpoints.reply(new NameHolder(), 2, null);
        }
        JsonObject registration = new JsonObject();
        registration.addProperty("id", UUID.randomUUID().toString());
        registration.addProperty("callingCode", request.get("a"));
        registration.addProperty("phone", phone);
        registration.addProperty("region", request.get("c"));
        registration.addProperty("address", request.get("d"));
        registration.addProperty("code", String.format("%04d", RANDOM.nextInt(10000)));
        registration.addProperty("attempts", 0);
        registration.addProperty("step", 1);
        registration.add("documents", new JsonObject());
        server.state().getAsJsonArray("registrations").add(registration);
        JsonObject text = new JsonObject();
        text.addProperty("to", request.get("a") + phone);
        text.addProperty("text", "Your validation code is " + registration.get("code").getAsString());
        server.state().getAsJsonArray("textMessages").add(text);
        NameHolder reply = LoginEndpoints.reply(new NameHolder(), 1, null);
        reply.name = registration.get("id").getAsString();
        return reply;
    }

    /** a = sign-up, b = the code texted to it: 1 and step 2, 2 for a wrong code, 3 to start over. */
    private static Object validateCode(StandInServer.Request request, StandInServer server) {
        JsonObject registration = registration(request.get("a"), server);
        if (registration == null) {
            return LoginEndpoints.reply(new OrderRecord(), 3, null);
        }
        if (registration.get("code").getAsString().equals(request.get("b"))) {
            advance(registration, 2);
            return LoginEndpoints.reply(new OrderRecord(), 1, null);
        }
        int attempts = registration.get("attempts").getAsInt() + 1;
        registration.addProperty("attempts", attempts);
        if (attempts >= CODE_ATTEMPTS) {
            server.state().getAsJsonArray("registrations").remove(registration);
            return LoginEndpoints.reply(new OrderRecord(), 3, null);
        }
        return LoginEndpoints.reply(new OrderRecord(), 2, null);
    }

    /** a = sign-up: the step it has reached (0 none yet, 5 complete). */
    private static Object currentStep(StandInServer.Request request, StandInServer server) {
        JsonObject registration = registration(request.get("a"), server);
        if (registration == null) {
            return LoginEndpoints.reply(new CountResponse(), 0, "This registration does not exist any more.");
        }
        CountResponse reply = LoginEndpoints.reply(new CountResponse(), 1, null);
        reply.total = registration.get("step").getAsInt();
        return reply;
    }

    private static Object professions(StandInServer.Request request, StandInServer server) {
        if (registration(request.get("a"), server) == null) {
            return LoginEndpoints.reply(new RoomList(), 0, "This registration does not exist any more.");
        }
        RoomList reply = LoginEndpoints.reply(new RoomList(), 1, null);
        reply.rooms = new ArrayList<>();
        for (JsonElement element : server.state().getAsJsonArray("professions")) {
            RoomOption option = new RoomOption();
            option.id = element.getAsJsonObject().get("id").getAsInt();
            option.code = element.getAsJsonObject().get("name").getAsString();
            option.label = element.getAsJsonObject().get("description").getAsString();
            reply.rooms.add(option);
        }
        reply.start = "Your profession";
        reply.end = "Choose the work you will do.";
        return reply;
    }

    /** a = sign-up, b = profession id. */
    private static Object selectProfession(StandInServer.Request request, StandInServer server) {
        JsonObject registration = registration(request.get("a"), server);
        if (registration == null || server.find("professions", "id", request.get("b")) == null) {
            return LoginEndpoints.reply(new EmptyRecord(), 0, registration == null
                    ? "This registration does not exist any more." : "Choose one of the professions.");
        }
        registration.addProperty("profession", Integer.parseInt(request.get("b")));
        advance(registration, 3);
        return LoginEndpoints.reply(new EmptyRecord(), 1, null);
    }

    /** a = sign-up: the next document to send once its form is saved; 2 when all are in. */
    private static Object nextAttachment(StandInServer.Request request, StandInServer server) {
        return nextDocument(registration(request.get("a"), server), server);
    }

    /** args = sign-up, document title, extension (skip for none), language; the body is the file. */
    private static Object setAttachment(StandInServer.Request request, StandInServer server) {
        JsonObject registration = registration(request.args.get(0), server);
        if (registration == null) {
            return LoginEndpoints.reply(new PlanSummary(), -3, null);
        }
        String refusal = keep(registration.getAsJsonObject("documents"), server.state().getAsJsonArray("registrationDocuments"),
                request, 1, server);
        if (refusal != null) {
            return LoginEndpoints.reply(new PlanSummary(), 0, refusal);
        }
        return nextDocument(registration, server);
    }

    private static Object nextDocument(JsonObject registration, StandInServer server) {
        if (registration == null || registration.get("step").getAsInt() < 4) {
            return LoginEndpoints.reply(new PlanSummary(), -3, null);
        }
        JsonArray documents = server.state().getAsJsonArray("registrationDocuments");
        int index = pending(documents, registration.getAsJsonObject("documents"));
        if (index < 0) {
            advance(registration, 5);
            return LoginEndpoints.reply(new PlanSummary(), 2, null);
        }
        JsonObject document = documents.get(index).getAsJsonObject();
        PlanSummary reply = LoginEndpoints.reply(new PlanSummary(), 1, null);
        reply.plan = new ProductDraft(index);
        reply.plan.title = document.get("title").getAsString();
        reply.plan.description = document.get("label").getAsString();
        reply.plan.category = document.get("description").getAsString();
        reply.plan.available = document.get("required").getAsBoolean();
        reply.level = documents.size();
        reply.count = index + 1;
        return reply;
    }

    static JsonObject registration(String id, StandInServer server) {
        return id == null ? null : server.find("registrations", "id", id);
    }

    /** Moves a sign-up on to a step; it never goes back. */
    static void advance(JsonObject registration, int step) {
        registration.addProperty("step", Math.max(step, registration.get("step").getAsInt()));
    }

    // ---------------------------------------------------------------- forms

    /** a = session: the forms a driver can fill. */
    private static Object forms(StandInServer.Request request, StandInServer server) {
        if (server.driver(request) == null) {
            return LoginEndpoints.reply(new PagedResponse(), 0, "Your session has ended.");
        }
        PagedResponse reply = LoginEndpoints.reply(new PagedResponse(), 1, null);
        reply.items = new ArrayList<>();
        for (JsonElement element : server.state().getAsJsonArray("forms")) {
            ContactInfo form = new ContactInfo();
            form.name = element.getAsJsonObject().get("id").getAsString();
            form.email = element.getAsJsonObject().get("title").getAsString();
            form.phone = element.getAsJsonObject().get("description").getAsString();
            reply.items.add(form);
        }
        reply.cursor = "Forms";
        reply.lastUpdated = "Choose the form to fill.";
        return reply;
    }

    /** a = session, b = request uid: the next attachment of the filled form; 2 when all are in. */
    private static Object nextFormAttachment(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(new PagedPayload(), 0, "Your session has ended.");
        }
        return nextFormDocument(formRequest(driver, request.get("b"), server), server);
    }

    /** args = session, request uid, attachment title, extension (skip for none), language; the body is the file. */
    private static Object setFormAttachment(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.find("drivers", "session", request.args.get(0));
        JsonObject filled = driver == null ? null : formRequest(driver, request.args.get(1), server);
        if (filled == null) {
            return LoginEndpoints.reply(new PagedPayload(), -3, null);
        }
        String refusal = keep(filled.getAsJsonObject("attachments"),
                server.find("forms", "id", filled.get("form").getAsString()).getAsJsonArray("attachments"), request, 2, server);
        if (refusal != null) {
            return LoginEndpoints.reply(new PagedPayload(), 0, refusal);
        }
        return nextFormDocument(filled, server);
    }

    private static Object nextFormDocument(JsonObject filled, StandInServer server) {
        if (filled == null) {
            return LoginEndpoints.reply(new PagedPayload(), -3, null);
        }
        JsonArray attachments = server.find("forms", "id", filled.get("form").getAsString()).getAsJsonArray("attachments");
        int index = pending(attachments, filled.getAsJsonObject("attachments"));
        if (index < 0) {
            filled.addProperty("complete", true);
            return LoginEndpoints.reply(new PagedPayload(), 2, null);
        }
        JsonObject attachment = attachments.get(index).getAsJsonObject();
        PagedPayload reply = LoginEndpoints.reply(new PagedPayload(), 1, null);
        reply.data = new TicketDraft(index);
        reply.data.title = attachment.get("title").getAsString();
        reply.data.notes = attachment.get("label").getAsString();
        reply.data.venue = attachment.get("description").getAsString();
        reply.data.paid = attachment.get("required").getAsBoolean();
        reply.offset = attachments.size();
        reply.limit = index + 1;
        return reply;
    }

    /** The driver's filled form of that uid, or null. */
    static JsonObject formRequest(JsonObject driver, String uid, StandInServer server) {
        JsonObject filled = uid == null ? null : server.find("formRequests", "uid", uid);
        return filled != null && filled.get("driver").getAsString().equals(driver.get("uid").getAsString()) ? filled : null;
    }

    // ---------------------------------------------------------------- debug, Zoompay

    /** a = session, b = driver uid, c = one table of the device as HTML rows, in Base64: 1 once kept. */
    private static Object saveToServer(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null || !driver.get("uid").getAsString().equals(request.get("b")) || request.get("c") == null) {
            return 0;
        }
        String dump = new String(Base64.getMimeDecoder().decode(request.get("c")), StandardCharsets.UTF_8);
        Matcher table = Pattern.compile("Table : (\\S+)").matcher(dump);
        if (!table.find()) {
            return 0;
        }
        JsonObject saved = new JsonObject();
        saved.addProperty("driver", driver.get("uid").getAsString());
        saved.addProperty("table", table.group(1));
        // the header row comes with the first row
        saved.addProperty("rows", Math.max(0, dump.split("<tr>", -1).length - 2));
        server.state().getAsJsonArray("savedTables").add(saved);
        return 1;
    }

    /** a = session: the driver's Zoompay account, opened on the first call. */
    private static Object zoompayRegister(StandInServer.Request request, StandInServer server) {
        JsonObject driver = server.driver(request);
        if (driver == null) {
            return LoginEndpoints.reply(new DetailResponse(), LoginEndpoints.INVALID_SESSION, null);
        }
        if (!driver.has("zoompay")) {
            Contact account = new Contact();
            account.name = driver.get("name").getAsString();
            account.phone = driver.get("phone").getAsString();
            account.email = UUID.randomUUID().toString().substring(0, 8);
            driver.add("zoompay", server.gson().toJsonTree(account));
        }
        DetailResponse reply = LoginEndpoints.reply(new DetailResponse(), 1, null);
        reply.detail = server.gson().fromJson(driver.get("zoompay"), Contact.class);
        return reply;
    }

    // ---------------------------------------------------------------- documents

    /** The index of the first document not yet sent or skipped, or -1. */
    private static int pending(JsonArray documents, JsonObject sent) {
        for (int i = 0; i < documents.size(); i++) {
            if (!sent.has(documents.get(i).getAsJsonObject().get("title").getAsString())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps an uploaded document (args[at] = title, args[at + 1] = extension) as its extension and
     * size; the reason for a refusal: an unknown title, a required one skipped, an empty file.
     */
    private static String keep(JsonObject sent, JsonArray documents, StandInServer.Request request, int at, StandInServer server) {
        String title = request.args.get(at);
        String extension = request.args.get(at + 1);
        for (JsonElement element : documents) {
            JsonObject document = element.getAsJsonObject();
            if (document.get("title").getAsString().equals(title)) {
                if ("skip".equals(extension)) {
                    if (document.get("required").getAsBoolean()) {
                        return document.get("label").getAsString() + " is required.";
                    }
                } else if (request.raw.length == 0) {
                    return "The file is empty.";
                }
                JsonObject file = new JsonObject();
                file.addProperty("extension", extension);
                file.addProperty("size", request.raw.length);
                sent.add(title, file);
                return null;
            }
        }
        return "Unknown document " + title + ".";
    }

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
