/*
 * Holds one help topic as fixed values, with each text in an Indonesian and an English form kept
 * side by side.
 */
package app.ui;

/**
 * One HelpGuideActivity topic: its title, tag and steps in Indonesian and in English.
 */
public final class HelpTopic {
    public final String[] stepsIndonesian;
    public final String tagEnglish;
    public final String titleEnglish;
    public final String[] stepsEnglish;
    public final String tagIndonesian;
    public final String titleIndonesian;

    /**
     * Arguments come in title, tag, steps order, Indonesian before English in each pair, which
     * differs from the field order above.
     */
    public HelpTopic(String titleIndonesian, String titleEnglish, String tagIndonesian,
                     String tagEnglish, String[] stepsIndonesian, String[] stepsEnglish) {
        this.titleIndonesian = titleIndonesian;
        this.titleEnglish = titleEnglish;
        this.tagIndonesian = tagIndonesian;
        this.tagEnglish = tagEnglish;
        this.stepsIndonesian = stepsIndonesian;
        this.stepsEnglish = stepsEnglish;
    }
}
