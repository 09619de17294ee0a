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
 *   drivers[].zoompay        the driver's Zoompay account (user, password), opened by /ZPRegister
 *                            once the driver accepted its terms
 *   ringtones[]              the sounds offered for each ringtone type (file, title, types[], hz):
 *                            /GetRingtone gives one as a short WAV tone of that pitch
 *   zoompayTerms             the text of the Zoompay terms
 *
 * Pages (PageEndpoints): SignUp.aspx (the login's register link), ProExplanation.aspx and
 * ProForm.aspx (registration step 4 and its status once completed), explanation.aspx, form.aspx
 * and status.aspx (forms), RingtoneList.aspx, terms.aspx (Zoompay). The registration and form
 * pages have the save() that the screens run; it posts the fields to the page, then reports
 * through JSInterface.gotResult(stay, message).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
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

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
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
        server.handle("GetRingtone", MiscEndpoints::ringtone);
        server.handle("SignUp.aspx", MiscEndpoints::signUpPage);
        server.handle("ProExplanation.aspx", MiscEndpoints::registrationExplanationPage);
        server.handle("ProForm.aspx", MiscEndpoints::registrationFormPage);
        server.handle("explanation.aspx", MiscEndpoints::formExplanationPage);
        server.handle("form.aspx", MiscEndpoints::formPage);
        server.handle("status.aspx", MiscEndpoints::formStatusPage);
        server.handle("RingtoneList.aspx", MiscEndpoints::ringtoneListPage);
        server.handle("terms.aspx", MiscEndpoints::zoompayTermsPage);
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
            JsonObject account = new JsonObject();
            account.addProperty("user", driver.get("phone").getAsString());
            account.addProperty("password", UUID.randomUUID().toString().substring(0, 8));
            driver.add("zoompay", account);
        }
        DetailResponse reply = LoginEndpoints.reply(new DetailResponse(), 1, null);
        reply.detail = zoompay(driver);
        return reply;
    }

    /** The driver's Zoompay account as the app takes it: phone = user name, email = password. */
    static Contact zoompay(JsonObject driver) {
        Contact account = new Contact();
        account.name = driver.get("name").getAsString();
        account.phone = driver.getAsJsonObject("zoompay").get("user").getAsString();
        account.email = driver.getAsJsonObject("zoompay").get("password").getAsString();
        return account;
    }

    // ---------------------------------------------------------------- pages

    /** The page of the login's register link: the regions served and the professions taken on. */
    private static Object signUpPage(StandInServer.Request request, StandInServer server) {
        StringBuilder body = new StringBuilder("<p>Drive with us: install the app and register from it. We serve:</p><ul>");
        for (JsonElement region : server.state().getAsJsonArray("proRegions")) {
            body.append("<li>").append(PageEndpoints.escape(region.getAsJsonObject().get("name").getAsString())).append("</li>");
        }
        body.append("</ul><p>We take on:</p><ul>");
        for (JsonElement profession : server.state().getAsJsonArray("professions")) {
            body.append("<li>").append(PageEndpoints.escape(profession.getAsJsonObject().get("name").getAsString())).append("</li>");
        }
        return PageEndpoints.page("Sign up", body + "</ul>");
    }

    /** args = sign-up: what its form asks, for the profession chosen. */
    private static Object registrationExplanationPage(StandInServer.Request request, StandInServer server) {
        JsonObject registration = registration(request.args.isEmpty() ? null : request.args.get(0), server);
        if (registration == null || !registration.has("profession")) {
            return PageEndpoints.page("Registration", "<p>This registration does not exist any more.</p>");
        }
        JsonObject profession = server.find("professions", "id", registration.get("profession").getAsString());
        return PageEndpoints.page("Registration as " + profession.get("name").getAsString(),
                "<p>Next, give your name, your e-mail and the number of your permit, then send your documents.</p>");
    }

    /**
     * args = sign-up: its form while step 3 (posted by save(), which moves it to step 4), then its
     * status: the documents received and whether it is complete.
     */
    private static Object registrationFormPage(StandInServer.Request request, StandInServer server) {
        JsonObject registration = registration(request.args.isEmpty() ? null : request.args.get(0), server);
        if (registration == null) {
            return PageEndpoints.page("Registration", "<p>This registration does not exist any more.</p>");
        }
        String[] fields = {"First name", "Last name", "E-mail", "Permit number"};
        if (registration.get("step").getAsInt() == 3 && request.raw.length > 0) {
            JsonObject answers = answers(request, fields);
            if (answers == null) {
                return "Fill in every field.";
            }
            registration.add("form", answers);
            advance(registration, 4);
            return "";
        }
        if (registration.get("step").getAsInt() <= 3) {
            return PageEndpoints.page("Registration", form(fields));
        }
        StringBuilder body = new StringBuilder(registration.get("step").getAsInt() == 5
                ? "<p>Your registration is complete: we will call you at " + PageEndpoints.escape(registration.get("phone").getAsString()) + ".</p>"
                : "<p>Your registration waits for your documents.</p>");
        for (String title : registration.getAsJsonObject("documents").keySet()) {
            String extension = registration.getAsJsonObject("documents").getAsJsonObject(title).get("extension").getAsString();
            body.append(PageEndpoints.row(title, "skip".equals(extension) ? "not sent" : "received"));
        }
        return PageEndpoints.page("Registration", body.toString());
    }

    /** suid, fuid: what the form is for. */
    private static Object formExplanationPage(StandInServer.Request request, StandInServer server) {
        JsonObject form = server.find("forms", "id", String.valueOf(PageEndpoints.query(request, "fuid")));
        if (PageEndpoints.driver(request, server) == null) {
            return PageEndpoints.sessionClosed();
        }
        if (form == null) {
            return PageEndpoints.page("Forms", "<p>No such form.</p>");
        }
        return PageEndpoints.page(form.get("title").getAsString(), "<p>" + PageEndpoints.escape(form.get("explanation").getAsString()) + "</p>");
    }

    /** suid, fuid: the form's fields; posted by save(), a filled form whose uid the reply is. */
    private static Object formPage(StandInServer.Request request, StandInServer server) {
        JsonObject driver = PageEndpoints.driver(request, server);
        JsonObject form = server.find("forms", "id", String.valueOf(PageEndpoints.query(request, "fuid")));
        if (driver == null) {
            return PageEndpoints.sessionClosed();
        }
        if (form == null) {
            return PageEndpoints.page("Forms", "<p>No such form.</p>");
        }
        String[] fields = server.gson().fromJson(form.get("fields"), String[].class);
        if (request.raw.length == 0) {
            return PageEndpoints.page(form.get("title").getAsString(), form(fields));
        }
        JsonObject answers = answers(request, fields);
        if (answers == null) {
            return "Fill in every field.";
        }
        JsonObject filled = new JsonObject();
        filled.addProperty("uid", UUID.randomUUID().toString());
        filled.addProperty("driver", driver.get("uid").getAsString());
        filled.addProperty("form", form.get("id").getAsString());
        filled.add("answers", answers);
        filled.add("attachments", new JsonObject());
        server.state().getAsJsonArray("formRequests").add(filled);
        return filled.get("uid").getAsString();
    }

    /** suid: the driver's filled forms and whether each is complete. */
    private static Object formStatusPage(StandInServer.Request request, StandInServer server) {
        JsonObject driver = PageEndpoints.driver(request, server);
        if (driver == null) {
            return PageEndpoints.sessionClosed();
        }
        StringBuilder body = new StringBuilder();
        for (JsonElement element : server.state().getAsJsonArray("formRequests")) {
            JsonObject filled = element.getAsJsonObject();
            if (filled.get("driver").getAsString().equals(driver.get("uid").getAsString())) {
                body.append(PageEndpoints.row(server.find("forms", "id", filled.get("form").getAsString()).get("title").getAsString(),
                        filled.has("complete") ? "sent" : "waiting for its attachments"));
            }
        }
        return PageEndpoints.page("Your forms", body.length() == 0 ? "<p>No form sent.</p>" : body.toString());
    }

    /**
     * type, name: the sounds offered for that ringtone type, the current one (name) checked; a
     * tap tells the app the file (JSInterface.selectedFile), reset() unchecks them all.
     */
    private static Object ringtoneListPage(StandInServer.Request request, StandInServer server) {
        String type = String.valueOf(PageEndpoints.query(request, "type"));
        String current = PageEndpoints.query(request, "name");
        StringBuilder body = new StringBuilder();
        for (JsonElement element : server.state().getAsJsonArray("ringtones")) {
            JsonObject ringtone = element.getAsJsonObject();
            if (ringtone.getAsJsonArray("types").contains(new JsonPrimitive(Integer.valueOf(type)))) {
                String file = ringtone.get("file").getAsString();
                body.append("<p><label><input type=\"radio\" name=\"file\"").append(file.equals(current) ? " checked" : "")
                        .append(" onclick=\"JSInterface.selectedFile('").append(PageEndpoints.escape(file)).append("')\">")
                        .append(PageEndpoints.escape(ringtone.get("title").getAsString())).append("</label></p>");
            }
        }
        return PageEndpoints.page("Ringtones", body.length() == 0 ? "<p>No ringtone for this type.</p>" : body.toString(),
                "<script>function reset() { document.querySelectorAll('input').forEach(function (i) { i.checked = false; }); }</script>");
    }

    /** suid: the Zoompay terms, whose acceptance the app sends (ZPRegister). */
    private static Object zoompayTermsPage(StandInServer.Request request, StandInServer server) {
        JsonObject driver = PageEndpoints.driver(request, server);
        if (driver == null) {
            return PageEndpoints.sessionClosed();
        }
        if (driver.has("zoompay")) {
            return PageEndpoints.page("Zoompay", "<p>You already have a Zoompay account.</p>", PageEndpoints.button("Close", "closeActivity"));
        }
        return PageEndpoints.page("Zoompay", "<p>" + PageEndpoints.escape(server.state().get("zoompayTerms").getAsString()) + "</p>",
                PageEndpoints.button("I accept", "actionWithJsonData", "zoompay_accept_terms", "{}"),
                PageEndpoints.button("Close", "closeActivity"));
    }

    /** A form of text fields, and the save() that the screen runs: it posts them to the page. */
    private static String form(String[] fields) {
        StringBuilder html = new StringBuilder("<form id=\"form\">");
        for (String field : fields) {
            html.append("<p><label>").append(PageEndpoints.escape(field)).append(" <input name=\"")
                    .append(PageEndpoints.escape(field)).append("\"></label></p>");
        }
        return html + "</form><script>function save() {"
                + " var request = new XMLHttpRequest(); request.open('POST', location.href, false);"
                + " request.send(new URLSearchParams(new FormData(document.getElementById('form'))).toString());"
                + " JSInterface.gotResult(request.responseText.indexOf('Fill in') == 0, request.responseText); }</script>";
    }

    /** The posted fields (a URL-encoded body), or null when one is missing or blank. */
    private static JsonObject answers(StandInServer.Request request, String[] fields) {
        JsonObject answers = new JsonObject();
        for (String pair : new String(request.raw, StandardCharsets.UTF_8).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                answers.addProperty(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8).trim());
            }
        }
        for (String field : fields) {
            if (!answers.has(field) || answers.get(field).getAsString().isEmpty()) {
                return null;
            }
        }
        return answers;
    }

    // ---------------------------------------------------------------- ringtones

    /** args = session, file: the sound, as a WAV tone of its pitch (ringtones[].hz), half a second long. */
    private static Object ringtone(StandInServer.Request request, StandInServer server) {
        if (request.args.size() < 2 || server.find("drivers", "session", request.args.get(0)) == null) {
            return new byte[0];
        }
        JsonObject ringtone = server.find("ringtones", "file", request.args.get(1));
        if (ringtone == null) {
            return new byte[0];
        }
        int rate = 8000, samples = rate / 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        double hz = ringtone.get("hz").getAsDouble();
        for (int i = 0; i < samples; i++) {
            wav.put((byte) (128 + 100 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return wav.array();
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
