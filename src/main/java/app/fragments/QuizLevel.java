/*
 * Plain mutable holder for one quiz level's settings and its passed and available flags.
 */
package app.fragments;

// A quiz level: minYear..maxYear is its year range, nearRange and farRange the near and far ranges of the second event
public class QuizLevel {
    public int id;
    public String name;
    public int minYear, maxYear, nearRange, farRange;
    public boolean passed, available;
}
