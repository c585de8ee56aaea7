package app.fragments;

// A quiz level: order..content is its year range, size and extra the near and far ranges of the second event
public class QuizLevel {
    public int id;
    public String name;
    public int order, content, size, extra;
    public boolean passed, available;
}
