/*
 * Stand-in server (not part of the app): the endpoints of the service area. See StandInServer.
 */
package standin;

final class ServiceEndpoints {

    private ServiceEndpoints() {
    }

    static void register(StandInServer server) {
    }
}
