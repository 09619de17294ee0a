package app.geo;

import com.google.android.gms.maps.model.LatLng;

/**
 * Some geographic calculations.
 */
public class GeoUtils {

    // Central angle in radians between two points.
    static double angularDistance(LatLng latLng1, LatLng latLng2) {
        double lat1 = Math.toRadians(latLng1.latitude);
        double lng1 = Math.toRadians(latLng1.longitude);
        double lat2 = Math.toRadians(latLng2.latitude);
        double lng2 = Math.toRadians(latLng2.longitude);
        // The sign of the longitude difference does not matter, because haversine is even.
        return haversineRadians(lat1, lat2, lng1 - lng2);
    }

    /**
     * Returns the distance (Meters) between two points on the earth.
     * Uses spherical trigonometry.
     */
    public static double distanceMeters(LatLng latLng1, LatLng latLng2) {
        // 6371009 is the Earth radius in meters, so the result is arc length; for example, an
        // angle of 0.001 rad gives about 6371 m.
        return angularDistance(latLng1, latLng2) * 6371009;
    }

    /**
     * Returns the point reached by moving the given distance (meters) from origin
     * along the given heading (degrees).
     */
    public static LatLng destination(LatLng origin, double distance, double azimuth) {
        // Converts meters to a central angle in radians on the same sphere that distanceMeters
        // uses.
        double angularDistance = distance / 6371009;
        double trueCourse = Math.toRadians(azimuth);

        double lat1 = Math.toRadians(origin.latitude);
        double lng1 = Math.toRadians(origin.longitude);

        // An azimuth of 0 moves north and 90 moves east, since cos(trueCourse) scales the
        // northward part.
        double lat2 = Math.asin(
                Math.sin(lat1) * Math.cos(angularDistance) +
                        Math.cos(lat1) * Math.sin(angularDistance) * Math.cos(trueCourse));

        double dlng =
                Math.atan2(
                        Math.sin(trueCourse) * Math.sin(angularDistance) * Math.cos(lat1),
                        Math.cos(angularDistance) - Math.sin(lat1) * Math.sin(lat2));

        double lng2 = lng1 + dlng;

        return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lng2));
    }

    private static double haversineRadians(
            double lat1, double lat2, double dlng) {
        double h = DistanceMath.haversineSum(lat1, lat2, dlng);
        return DistanceMath.archHaversine(h);
    }

}
