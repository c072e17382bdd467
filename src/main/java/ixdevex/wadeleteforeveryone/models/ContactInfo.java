package ixdevex.wadeleteforeveryone.models;

/**
 * The Class ContactInfo.
 * <p>
 * Holds a title, a subtitle, a body and a footer.
 */

public class ContactInfo {

    /**
     * The title.
     */
    private String title;

    /**
     * The subtitle.
     */
    private String subtitle;

    /**
     * The body.
     */
    private String body;

    /**
     * The footer.
     */
    private String footer;


    /**
     * Instantiates a new empty ContactInfo.
     */
    public ContactInfo() {
    }

    /**
     * Instantiates a new ContactInfo.
     *
     * @param title    the title
     * @param subtitle the subtitle
     * @param body     the body
     * @param footer   the footer
     */
    public ContactInfo(String title, String subtitle, String body, String footer) {
        // All four strings are stored as given and may be null. The empty constructor leaves every
        // field null, so callers must not assume a non-null title or body.
        this.title = title;
        this.subtitle = subtitle;
        this.body = body;
        this.footer = footer;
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
     * Sets the title.
     *
     * @param title the title
     */
    public void setTitle(String title) {
        // Each setter replaces one field and leaves the other three untouched.
        this.title = title;
    }

    /**
     * Gets the sub title.
     *
     * @return the sub title
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Sets the sub title.
     *
     * @param subtitle the sub title
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Gets the body.
     *
     * @return the body
     */
    public String getBody() {
        return body;
    }

    /**
     * Sets the body.
     *
     * @param body the body
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Gets the footer.
     *
     * @return the footer
     */
    public String getFooter() {
        return footer;
    }

    /**
     * Sets the footer.
     *
     * @param footer the footer
     */
    public void setFooter(String footer) {
        this.footer = footer;
    }
}
