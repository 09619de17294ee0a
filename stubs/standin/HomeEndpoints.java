/*
 * Stand-in server (not part of the app): the endpoints of the home area. See StandInServer.
 */
package standin;

final class HomeEndpoints {

    private HomeEndpoints() {
    }

    static void register(StandInServer server) {
    }
}
