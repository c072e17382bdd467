package ixdevex.wadeleteforeveryone.models;

/**
 * The class NotificationInfo.
 * <p>
 * Holds the details of a single saved notification.
 */

public class NotificationInfo {

    /**
     * The contact name.
     */
    private String contactName;

    /**
     * The group name.
     */
    private String groupName;

    /**
     * The media path.
     */
    private String mediaPath;

    /**
     * The row id.
     */
    private int rowId;

    /**
     * The mime type.
     */
    private String mimeType;

    /**
     * The thumbnail.
     */
    private String thumbnail;

    /**
     * The preview.
     */
    private String preview;

    /**
     * The timestamp.
     */
    private String timestamp;

    /**
     * The starred flag.
     */
    private boolean starred;

    /**
     * Instantiates a new empty NotificationInfo.
     */
    public NotificationInfo() {
    }

    /**
     * @param rowId rowId
     * @param contactName contactName
     * @param groupName groupName
     * @param mediaPath mediaPath
     * @param mimeType mimeType
     * @param thumbnail thumbnail
     * @param preview preview
     * @param timestamp timestamp
     * @param starred starred
     */
    public NotificationInfo(int rowId, String contactName, String groupName, String mediaPath, String mimeType, String thumbnail, String preview, String timestamp, boolean starred) {
        // This constructor sets all nine fields, including the row id and starred flag, for an
        // object built from an existing stored row.
        this.rowId = rowId;
        this.contactName = contactName;
        this.groupName = groupName;
        this.mediaPath = mediaPath;
        this.mimeType = mimeType;
        this.thumbnail = thumbnail;
        this.preview = preview;
        this.timestamp = timestamp;
        this.starred = starred;
    }

    /**
     * @param contactName contactName
     * @param groupName groupName
     * @param mediaPath mediaPath
     * @param mimeType mimeType
     * @param thumbnail thumbnail
     * @param preview preview
     * @param timestamp timestamp
     */
    public NotificationInfo(String contactName, String groupName, String mediaPath, String mimeType, String thumbnail, String preview, String timestamp) {
        // This constructor leaves the row id at 0 and starred at false. It suits a notification
        // that has no row yet; setRowId can supply the id later.
        this.contactName = contactName;
        this.groupName = groupName;
        this.mediaPath = mediaPath;
        this.mimeType = mimeType;
        this.thumbnail = thumbnail;
        this.preview = preview;
        this.timestamp = timestamp;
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
     * Sets the contact name.
     *
     * @param contactName contactName
     */
    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    /**
     * Sets the starred flag.
     *
     * @param starred starred
     */
    public void setStarred(boolean starred) {
        this.starred = starred;
    }

    /**
     * Gets the contact name.
     *
     * @return the contact name
     */
    public String getContactName() {
        return contactName;
    }

    /**
     * Sets the group name.
     *
     * @param groupName groupName
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    /**
     * Gets the group name.
     *
     * @return the group name
     */
    public String getGroupName() {
        return groupName;
    }

    /**
     * Sets the media path.
     *
     * @param mediaPath mediaPath
     */
    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    /**
     * Gets the media path.
     *
     * @return the media path
     */
    public String getMediaPath() {
        return mediaPath;
    }

    /**
     * Sets the mime type.
     *
     * @param mimeType mimeType
     */
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * Gets the mime type.
     *
     * @return the mime type
     */
    public String getMimeType() {
        return mimeType;
    }

    /**
     * Sets the thumbnail.
     *
     * @param thumbnail thumbnail
     */
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Gets the thumbnail.
     *
     * @return the thumbnail
     */
    public String getThumbnail() {
        return thumbnail;
    }

    /**
     * Sets the preview.
     *
     * @param preview preview
     */
    public void setPreview(String preview) {
        this.preview = preview;
    }

    /**
     * Gets the preview.
     *
     * @return the preview
     */
    public String getPreview() {
        return preview;
    }

    /**
     * Sets the timestamp.
     *
     * @param timestamp timestamp
     */
    public void setTimestamp(String timestamp) {
        // The timestamp is held as a String, not a number. Any parsing or ordering is up to the
        // caller.
        this.timestamp = timestamp;
    }

    /**
     * Gets the timestamp.
     *
     * @return the timestamp
     */
    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Gets the starred flag.
     *
     * @return the boolean
     */
    public boolean isStarred() {
        // Defaults to false unless set through the nine-argument constructor or setStarred.
        return starred;
    }
}
