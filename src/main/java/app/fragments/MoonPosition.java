/*
 * Computes where the moon is in the sky from a truncated periodic series. ecliptic turns Julian
 * centuries since J2000 into ecliptic longitude and latitude. sinAltitude rotates that into
 * equatorial coordinates and then into the sine of the altitude for a given observer and hour.
 * SolarPosition also calls ecliptic to get the moon's elongation.
 */
package app.fragments;

/**
 * Low-precision lunar position (Montenbruck and Pfleger's mini-moon series).
 */
public class MoonPosition {
    // Moon's standard rise altitude, +8 arcminutes
    public static final double sinRiseAltitude = Math.sin(Math.toRadians(8.0 / 60));

    /**
     * Fractional part in [0, 1), also for negative input because it uses floor: frac(2.3) is 0.3
     * and frac(-0.25) is 0.75.
     */
    static double frac(double x) {
        return x - Math.floor(x);
    }

    // Ecliptic {longitude, latitude} in radians, t in Julian centuries since J2000
    static double[] ecliptic(double t) {
        // arc is the number of arcseconds per radian; the series sums dl and n are in arcseconds
        // and are divided by arc to give radians.
        double p2 = 2 * Math.PI, arc = 206264.8062;
        double l0 = frac(0.606433 + 1336.855225 * t);
        double l = p2 * frac(0.374897 + 1325.552410 * t);
        double ls = p2 * frac(0.993133 + 99.997361 * t);
        double d = p2 * frac(0.827361 + 1236.853086 * t);
        double f = p2 * frac(0.259086 + 1342.227825 * t);
        double dl = 22640 * Math.sin(l) - 4586 * Math.sin(l - 2 * d) + 2370 * Math.sin(2 * d)
                + 769 * Math.sin(2 * l) - 668 * Math.sin(ls) - 412 * Math.sin(2 * f)
                - 212 * Math.sin(2 * l - 2 * d) - 206 * Math.sin(l + ls - 2 * d)
                + 192 * Math.sin(l + 2 * d) - 165 * Math.sin(ls - 2 * d) - 125 * Math.sin(d)
                - 110 * Math.sin(l + ls) + 148 * Math.sin(l - ls) - 55 * Math.sin(2 * f - 2 * d);
        double s = f + (dl + 412 * Math.sin(2 * f) + 541 * Math.sin(ls)) / arc;
        double h = f - 2 * d;
        double n = -526 * Math.sin(h) + 44 * Math.sin(l + h) - 31 * Math.sin(h - l)
                - 23 * Math.sin(ls + h) + 11 * Math.sin(h - ls) - 25 * Math.sin(f - 2 * l)
                + 21 * Math.sin(f - l);
        // dl / 1296000 turns arcseconds into revolutions (1296000 per circle) before frac, so the
        // longitude lands in [0, 2π).
        return new double[] {p2 * frac(l0 + dl / 1296000), (18520 * Math.sin(s) + n) / arc};
    }

    /** Sine of the moon's altitude at MJD (UT) mjd0 + hour/24; longitude east in degrees. */
    public static double sinAltitude(double mjd0, double hour, double longitude, double cosLatitude, double sinLatitude) {
        // 51544.5 is the MJD of J2000, so d counts days since J2000, and d / 36525 gives the
        // centuries that ecliptic expects.
        double d = mjd0 + hour / 24 - 51544.5;
        double[] ecl = ecliptic(d / 36525);
        double eps = Math.toRadians(23.43929111);
        double cb = Math.cos(ecl[1]);
        double x = cb * Math.cos(ecl[0]);
        double y = cb * Math.sin(ecl[0]) * Math.cos(eps) - Math.sin(ecl[1]) * Math.sin(eps);
        double z = cb * Math.sin(ecl[0]) * Math.sin(eps) + Math.sin(ecl[1]) * Math.cos(eps);
        // Hour angle = local sidereal time - right ascension
        double tau = Math.toRadians(280.46061837 + 360.98564736629 * d + longitude) - Math.atan2(y, x);
        // The vector has unit length, so z is the sine of the declination and sqrt(x² + y²) is its
        // cosine; this gives sin φ sin δ + cos φ cos δ cos τ.
        return sinLatitude * z + cosLatitude * Math.sqrt(x * x + y * y) * Math.cos(tau);
    }
}
