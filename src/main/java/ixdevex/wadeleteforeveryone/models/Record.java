package ixdevex.wadeleteforeveryone.models;

/**
 * The Class Record.
 * <p>
 * Holds an active flag, a title, a summary, a priority and an extra value.
 */

public class Record {

    /**
     * The active flag.
     */
    private boolean active;

    /**
     * The title.
     */
    private String title;
    /**
     * The summary.
     */
    private String summary;

    /**
     * The priority.
     */
    private int priority;
    /**
     * This is the only field with no matching setter, so it is fixed once the five-argument
     * constructor has run. The empty constructor leaves it null.
     */
    private String extra;

    /**
     * Instantiates a new empty Record.
     */
    public Record() {
    }

    /**
     * Instantiates a new Record.
     *
     * @param active active
     * @param title title
     * @param summary summary
     * @param priority priority
     * @param extra extra
     */
    public Record(
            boolean active, String title, String summary, int priority, String extra) {
        // Values are stored as given, with no null or range checks. Priority is an int, so it is 0
        // when the empty constructor is used.
        this.active = active;
        this.title = title;
        this.summary = summary;
        this.priority = priority;
        this.extra = extra;
    }

    /**
     * Sets the summary.
     *
     * @param summary the summary
     */
    public void setSummary(String summary) {
        // Summary is the only field that can change after construction.
        this.summary = summary;
    }

    /**
     * Gets the active flag.
     *
     * @return the active flag
     */
    public boolean isActive() {
        return active;
    }

    /**
     * Gets the title.
     *
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Gets the summary.
     *
     * @return the summary
     */
    public String getSummary() {
        return summary;
    }

    /**
     * Gets the priority.
     *
     * @return the priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Gets the extra.
     *
     * @return the extra
     */
    public String getExtra() {
        return extra;
    }
}
