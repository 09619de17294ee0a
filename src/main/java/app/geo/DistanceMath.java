package app.geo;

/**
 * Haversine helpers for distance calculation. Angles are expressed in radians.
 */
class DistanceMath {

    // Returns sin^2(x / 2).
    static double haversine(double x) {
        // Example: x = pi gives sin(pi/2)^2 = 1, the largest possible value.
        double sinHalf = Math.sin(x * 0.5);
        return sinHalf * sinHalf;
    }

    // Given h==haversine(x), returns x.
    static double archHaversine(double h) {
        // Math.asin returns NaN for arguments above 1, so h must stay within 0..1.
        return 2.0 * Math.asin(Math.sqrt(h));
    }

    // Returns the haversine of the central angle between two points, given
    // their latitudes and the difference of their longitudes.
    static double haversineSum(double lat1, double lat2, double dlng) {

        double rval = haversine(lat1 - lat2) +
                Math.cos(lat1) * Math.cos(lat2) *
                        haversine(dlng);
        return rval;
    }

}
