/*
 * Static date and angle helpers: converting a millisecond instant to Modified Julian Date,
 * degree-based sine and cosine, and a test that a double is a real finite number.
 */
package app.fragments;

import java.util.Date;

/** The app's own date and angle helpers. */
public class AstroMath {
    // Modified Julian Date of the date's local clock time
    public static double modifiedJulianDate(Date date, long tzOffsetMs) {
        // 40587 is the MJD of the Unix epoch, so time 0 with offset 0 gives 40587.0; an offset of
        // +3 h adds 0.125 days.
        return (date.getTime() + tzOffsetMs) / 86400000.0 + 40587;
    }

    public static double sinDeg(double deg) {
        return Math.sin(Math.toRadians(deg));
    }

    public static double cosDeg(double deg) {
        return Math.cos(Math.toRadians(deg));
    }

    public static boolean isFinite(double v) {
        return !Double.isNaN(v) && !Double.isInfinite(v);
    }
}
