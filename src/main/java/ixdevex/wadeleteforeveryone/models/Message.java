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
     * @param title the row id
     * @param summary the status
     * @param priority the body
     * @param extra the sender
     */
    public Message(int title, int summary, String priority, String extra) {
        // The arguments are positional: the first is stored as the row id, the second as the
        // status, the third as the body and the fourth as the sender, whatever the parameter names
        // say.
        this.rowId = title;
        this.status = summary;
        this.body = priority;
        this.sender = extra;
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
