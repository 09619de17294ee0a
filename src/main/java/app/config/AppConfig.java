package app.config;

import android.content.Context;

import java.util.TimeZone;

/**
 * Settings of the build the app runs in. The server addresses are not written here: they are
 * read from system properties that the start (or a test) sets before the app runs, e.g.
 * -Dhyprapro.dispatchUrl=http://127.0.0.1:8080/dispatch.
 */
public final class AppConfig {
    public static final String DISPATCH_URL = "hyprapro.dispatchUrl";
    public static final String SERVICE_URL = "hyprapro.serviceUrl";
    public static final String WEB_URL = "hyprapro.webUrl";
    public static final String REGISTRATION_URL = "hyprapro.registrationUrl";
    public static final String SQUARE_APP_ID = "hyprapro.squareAppId";
    public static final String SQUARE_LOCATION_ID = "hyprapro.squareLocationId";

    /** Period of the checker alarm and window of a reservation that started but is unconfirmed. */
    public static final long timeoutMillis = 60 * 1000L;

    public static final TimeZone gmtTimeZone = TimeZone.getTimeZone("GMT");

    /** An absent value where the server expects a text: sent as no value at all. */
    public static final String nullString = null;

    private AppConfig() {
    }

    /** Base of the "pro" and "pro_reg" requests; seeds Settings DispatchUrl. */
    public static String getMobileDispatchUrl() {
        return System.getProperty(DISPATCH_URL, "");
    }

    /**
     * ServiceUrl seeded by the database and written on a database upgrade: the service server of
     * the requests made before any login (forgot password); empty makes the next login ask "pro".
     */
    public static String getServiceUrl() {
        return System.getProperty(SERVICE_URL, "");
    }

    /** WebUrl seeded by the database: the web server of the pages shown before any login (privacy). */
    public static String getWebUrl() {
        return System.getProperty(WEB_URL, "");
    }

    /** Page opened in the browser by the login screen's register link. */
    public static String getRegistrationUrl() {
        return System.getProperty(REGISTRATION_URL, getMobileDispatchUrl() + "/SignUp.aspx");
    }

    /** Path (on the service host) of the registration form of one registration id. */
    public static String getRegistrationPath(String registrationId) {
        return "/Registration/" + registrationId + "/ProForm.aspx";
    }

    /** Path (on the service host) of the page that explains the registration form. */
    public static String getExplanationPath(String registrationId) {
        return "/Registration/" + registrationId + "/ProExplanation.aspx";
    }

    public static String getSquareAppId() {
        return System.getProperty(SQUARE_APP_ID, "");
    }

    public static String getLocationId() {
        return System.getProperty(SQUARE_LOCATION_ID, "");
    }

    public static int getShortAnimTime(Context context) {
        return context.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }
}
