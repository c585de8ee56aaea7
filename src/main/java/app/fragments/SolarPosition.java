/*
 * Moon phase data for one instant, held as days since J2000 in t. elongation combines
 * SunMoonCalculator.sunLongitude with MoonPosition.ecliptic. getAge searches back for the last
 * zero of the elongation, and getIllumination turns the elongation into a lit fraction.
 */
package app.fragments;

import java.util.Date;

/**
 * Moon age and illumination at an instant, from the sun and moon ecliptic longitudes.
 */
public class SolarPosition {
    static final double synodic = 29.530589;
    public final double t;

    public static class Age {
        public int days;
    }

    public SolarPosition(Date date, long timeZoneOffsetMs) {
        t = date.getTime() / 86400000.0 - 10957.5; // days since J2000
    }

    // Moon longitude minus sun longitude {degrees 0..360, moon latitude in radians} at day d
    static double[] elongation(double d) {
        double c = d / 36525;
        double sun = SunMoonCalculator.sunLongitude(c);
        double[] moon = MoonPosition.ecliptic(c);
        double e = (Math.toDegrees(moon[0]) - sun) % 360;
        // Java's % keeps the sign of the dividend, so moon 10° minus sun 350° gives -340, which is
        // then shifted to 20.
        return new double[] {e < 0 ? e + 360 : e, moon[1]};
    }

    public Age getAge() {
        // Step back to the last new moon, where the elongation is zero
        double n = t - elongation(t)[0] / 360 * synodic;
        for (int i = 0; i < 4; i++) {
            double e = elongation(n)[0];
            // Each pass moves n by the remaining elongation taken as a share of a synodic month.
            // Values over 180 count as negative, so a step that overshot moves forward again; an
            // elongation of 90° means 7.38 days back.
            n -= (e > 180 ? e - 360 : e) / 360 * synodic;
        }
        Age age = new Age();
        age.days = (int) Math.floor(t - n);
        return age;
    }

    /** Illuminated fraction in per cent. */
    public double getIllumination() {
        double[] e = elongation(t);
        // With latitude 0, an elongation of 0 gives 0 %, 90° gives 50 % and 180° gives 100 %.
        return (1 - Math.cos(e[1]) * Math.cos(Math.toRadians(e[0]))) * 50;
    }
}
