/*
 * Stand-in server (not part of the app): the endpoints of the registration, forms, settings,
 * ringtone, change-password, debug and Zoompay screens, and their web pages. See StandInServer.
 *
 * State used:
 *   drivers[].password    checked and changed by /ChangePassword
 */
package standin;

import com.google.gson.JsonObject;

final class MiscEndpoints {

    private MiscEndpoints() {
    }

    static void register(StandInServer server) {
        server.handle("ChangePassword", MiscEndpoints::changePassword);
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
}
