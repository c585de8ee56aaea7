/*
 * Sunrise and sunset in local clock hours from a simple solar model. sunLongitude gives the sun's
 * ecliptic longitude and is shared with SolarPosition. getSunRiseAndSet refines each event time by
 * recomputing the sun's position at the previous estimate.
 */
package app.fragments;

import java.util.Date;

/**
 * Sunrise and sunset (sun centre at -0.833 degrees).
 */
public class SunMoonCalculator {

    // The sun's ecliptic longitude in degrees, c in Julian centuries since J2000
    static double sunLongitude(double c) {
        double m = Math.toRadians(357.52911 + 35999.05029 * c);
        // Mean longitude plus the equation of centre, not reduced to 0..360; callers either wrap
        // the value or only use it inside trig functions.
        return 280.46646 + 36000.76983 * c + 1.914602 * Math.sin(m) + 0.019993 * Math.sin(2 * m);
    }

    /** {rise, set} in local hours for the local day starting at date; +Infinity polar day, -Infinity polar night. */
    public static double[] getSunRiseAndSet(Date date, long tzOffsetMs, double latitude, double longitude) {
        double m0 = date.getTime() / 86400000.0 - 10957.5; // local midnight, days since J2000
        double tz = tzOffsetMs / 3600000.0;
        double lat = Math.toRadians(latitude);
        double[] res = new double[2];
        // k 0 yields sunrise and k 1 sunset, each refined separately.
        for (int k = 0; k < 2; k++) {
            double h = 12;
            // Each event starts from a guess of noon, and four passes recompute the declination
            // and equation of time at the latest estimate.
            for (int i = 0; i < 4; i++) {
                double c = (m0 + h / 24) / 36525;
                double l = 280.46646 + 36000.76983 * c;
                double lam = Math.toRadians(sunLongitude(c));
                double eps = Math.toRadians(23.439 - 0.013 * c);
                double dec = Math.asin(Math.sin(eps) * Math.sin(lam));
                double ra = Math.toDegrees(Math.atan2(Math.cos(eps) * Math.sin(lam), Math.cos(lam)));
                // Wraps l - ra into [-180, 180): 359 gives -1, and -361 also gives -1.
                double eot = ((l - ra) % 360 + 540) % 360 - 180; // equation of time, degrees
                double cosH = (Math.sin(Math.toRadians(-0.833)) - Math.sin(lat) * Math.sin(dec))
                        / (Math.cos(lat) * Math.cos(dec));
                // Below -1 the sun never sinks to the rise altitude, and above 1 it never rises to
                // it; either check can end the method on any pass.
                if (cosH < -1) return new double[] {Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY};
                if (cosH > 1) return new double[] {Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY};
                double ha = Math.toDegrees(Math.acos(cosH));
                // Rise subtracts the hour angle. With longitude 37.6, tz 3, eot 0 and ha 90, this
                // gives 15 - 127.6/15, about 6.49 h.
                h = 12 + tz - (longitude + eot + (k == 0 ? ha : -ha)) / 15;
            }
            // Brings the hour into [0, 24), so -1.5 becomes 22.5.
            res[k] = (h % 24 + 24) % 24;
        }
        return res;
    }
}
