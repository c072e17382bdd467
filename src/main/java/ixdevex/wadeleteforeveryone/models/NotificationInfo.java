package ixdevex.wadeleteforeveryone.models;

/**
 * The class NotificationInfo.
 * <p>
 * Holds the details of a single saved notification.
 */

public class NotificationInfo {

    /**
     * The package name.
     */
    private String packageName;

    /**
     * The small icon.
     */
    private String smallIcon;

    /**
     * The title.
     */
    private String title;

    /**
     * The row id.
     */
    private int rowId;

    /**
     * The text.
     */
    private String text;

    /**
     * The post time.
     */
    private String postTime;

    /**
     * The notification id.
     */
    private String notificationId;

    /**
     * The status.
     */
    private String status;

    /**
     * The same-sender flag: the row before is from the same sender.
     */
    private boolean sameSenderAsPrevious;

    /**
     * Instantiates a new empty NotificationInfo.
     */
    public NotificationInfo() {
    }

    /**
     * @param rowId rowId
     * @param packageName packageName
     * @param smallIcon smallIcon
     * @param title title
     * @param text text
     * @param postTime postTime
     * @param notificationId notificationId
     * @param status status
     * @param sameSenderAsPrevious sameSenderAsPrevious
     */
    public NotificationInfo(int rowId, String packageName, String smallIcon, String title, String text, String postTime, String notificationId, String status, boolean sameSenderAsPrevious) {
        // This constructor sets all nine fields, including the row id and same-sender flag, for an
        // object built from an existing stored row.
        this.rowId = rowId;
        this.packageName = packageName;
        this.smallIcon = smallIcon;
        this.title = title;
        this.text = text;
        this.postTime = postTime;
        this.notificationId = notificationId;
        this.status = status;
        this.sameSenderAsPrevious = sameSenderAsPrevious;
    }

    /**
     * @param packageName packageName
     * @param smallIcon smallIcon
     * @param title title
     * @param text text
     * @param postTime postTime
     * @param notificationId notificationId
     * @param status status
     */
    public NotificationInfo(String packageName, String smallIcon, String title, String text, String postTime, String notificationId, String status) {
        // This constructor leaves the row id at 0 and the same-sender flag at false. It suits a
        // notification that has no row yet; setRowId can supply the id later.
        this.packageName = packageName;
        this.smallIcon = smallIcon;
        this.title = title;
        this.text = text;
        this.postTime = postTime;
        this.notificationId = notificationId;
        this.status = status;
    }

    /**
     * Gets the row id.
     *
     * @return the row id
     */
    public int getRowId() {
        // Returns 0 when the seven-argument or empty constructor was used and setRowId was never
        // called.
        return rowId;
    }

    /**
     * Sets the row id.
     *
     * @param rowId rowId
     */
    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    /**
     * Sets the package name.
     *
     * @param packageName packageName
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Sets the same-sender flag: the row before is from the same sender.
     *
     * @param sameSenderAsPrevious sameSenderAsPrevious
     */
    public void setSameSenderAsPrevious(boolean sameSenderAsPrevious) {
        this.sameSenderAsPrevious = sameSenderAsPrevious;
    }

    /**
     * Gets the package name.
     *
     * @return the package name
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Sets the small icon.
     *
     * @param smallIcon smallIcon
     */
    public void setSmallIcon(String smallIcon) {
        this.smallIcon = smallIcon;
    }

    /**
     * Gets the small icon.
     *
     * @return the small icon
     */
    public String getSmallIcon() {
        return smallIcon;
    }

    /**
     * Sets the title.
     *
     * @param title title
     */
    public void setTitle(String title) {
        this.title = title;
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
     * Sets the text.
     *
     * @param text text
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Gets the text.
     *
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the post time.
     *
     * @param postTime postTime
     */
    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    /**
     * Gets the post time.
     *
     * @return the post time
     */
    public String getPostTime() {
        return postTime;
    }

    /**
     * Sets the notification id.
     *
     * @param notificationId notificationId
     */
    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * Gets the notification id.
     *
     * @return the notification id
     */
    public String getNotificationId() {
        return notificationId;
    }

    /**
     * Sets the status.
     *
     * @param status status
     */
    public void setStatus(String status) {
        // "deleted" or "not_deleted".
        this.status = status;
    }

    /**
     * Gets the status.
     *
     * @return the status
     */
    public String getStatus() {
        return status;
    }

    /**
     * Gets the same-sender flag: the row before is from the same sender.
     *
     * @return the boolean
     */
    public boolean isSameSenderAsPrevious() {
        // Defaults to false unless set through the nine-argument constructor or
        // setSameSenderAsPrevious.
        return sameSenderAsPrevious;
    }
}
