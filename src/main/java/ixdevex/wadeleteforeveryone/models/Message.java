package ixdevex.wadeleteforeveryone.models;

/**
 * The Class Message.
 * <p/>
 * Holds a row id, a status, a body and a sender.
 */

public class Message {

    /**
     * The status.
     */
    private int status;

    /**
     * The body.
     */
    private String body;

    /**
     * The sender.
     */
    private String sender;

    /**
     * The row id.
     */
    private int rowId;

    /**
     * Instantiates a new empty Message.
     */
    public Message() {
    }

    /**
     * Instantiates a new Message.
     *
     * @param rowId the row id
     * @param status the status
     * @param body the body
     * @param sender the sender
     */
    public Message(int rowId, int status, String body, String sender) {
        this.rowId = rowId;
        this.status = status;
        this.body = body;
        this.sender = sender;
    }

    /**
     * Gets the status.
     *
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * Sets the status.
     *
     * @param status the status
     */
    public void setStatus(int status) {
        // Status is a plain int with no range check, so any value is kept as given.
        this.status = status;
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
     * Gets the body.
     *
     * @return the body
     */
    public String getBody() {
        return body;
    }

    /**
     * Sets the sender.
     *
     * @param sender the sender
     */
    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * Gets the sender.
     *
     * @return the sender
     */
    public String getSender() {
        return sender;
    }
}
