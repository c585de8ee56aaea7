package c.b.b.a.e.a;

import java.util.Date;

/** The app's own date and angle helpers. */
public class a02 {
    // Modified Julian Date of the date's local clock time
    public static double p(Date date, long tzOffsetMs) {
        return (date.getTime() + tzOffsetMs) / 86400000.0 + 40587;
    }

    public static double q(double deg) {
        return Math.sin(Math.toRadians(deg));
    }

    public static double k(double deg) {
        return Math.cos(Math.toRadians(deg));
    }

    public static boolean o(double v) {
        return !Double.isNaN(v) && !Double.isInfinite(v);
    }
}
