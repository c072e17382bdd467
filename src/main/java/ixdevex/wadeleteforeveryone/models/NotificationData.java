/*
 * Immutable bundle of the twelve values needed to build and post one notification: the constructor
 * stores them unchanged and the getters hand them back, with no checks, defaults or conversions.
 * Nothing validates the fields, so null strings or a zero icon id pass through to whatever reads
 * them. Reading a getter never changes state, so one instance may be read any number of times.
 */
package ixdevex.wadeleteforeveryone.models;

import android.content.Context;
import android.content.Intent;

/**
 * The Class NotificationData.
 * <p>
 * Holds everything NotificationHelper needs to build and post one notification.
 */

public class NotificationData {

    /**
     * The source, used as the log tag.
     */
    private String source;

    /**
     * The context.
     */
    private Context context;

    /**
     * The intent opened on tap.
     */
    private Intent intent;

    /**
     * The channel id.
     */
    private String channelId;

    /**
     * The channel description.
     */
    private String channelDescription;

    /**
     * The ticker.
     */
    private String ticker;

    /**
     * The title.
     */
    private String title;

    /**
     * The message.
     */
    private String message;

    /**
     * The small icon resource id.
     */
    private int smallIcon;

    /**
     * The auto cancel flag.
     */
    private boolean autoCancel;

    /**
     * The timestamp.
     */
    private long when;

    /**
     * The notification id.
     */
    private int notificationId;

    /**
     * Instantiates a new NotificationData.
     *
     * @param source             the source
     * @param context            the context
     * @param intent             the intent
     * @param channelId          the channel id
     * @param channelDescription the channel description
     * @param ticker             the ticker
     * @param title              the title
     * @param message            the message
     * @param smallIcon          the small icon
     * @param autoCancel         the auto cancel flag
     * @param when               the timestamp
     * @param notificationId     the notification id
     */
    public NotificationData(String source, Context context, Intent intent, String channelId,
                            String channelDescription, String ticker, String title, String message,
                            int smallIcon, boolean autoCancel, long when, int notificationId) {
        // Stored as given; the same notification id replaces an earlier notification.
        this.source = source;
        // The context is held for this object's lifetime, so an Activity passed here stays
        // reachable as long as the data does.
        this.context = context;
        // The reference is stored as given, so later changes the caller makes to that Intent are
        // visible to whoever reads it here.
        this.intent = intent;
        // Channel id and description are stored without checks; an empty or null id is passed on
        // as is.
        this.channelId = channelId;
        this.channelDescription = channelDescription;
        this.ticker = ticker;
        this.title = title;
        this.message = message;
        // A resource id; 0 is stored like any other value.
        this.smallIcon = smallIcon;
        this.autoCancel = autoCancel;
        // Taken as given, with no default to the current time.
        this.when = when;
        // No range check; negative ids are stored too.
        this.notificationId = notificationId;
    }

    /**
     * Gets the source.
     *
     * @return the source
     */
    public String getSource() {
        return source;
    }

    /**
     * Gets the context.
     *
     * @return the context
     */
    public Context getContext() {
        // Returns the stored reference itself, the same object passed to the constructor.
        return context;
    }

    /**
     * Gets the intent.
     *
     * @return the intent
     */
    public Intent getIntent() {
        // The same Intent object passed to the constructor, not a copy.
        return intent;
    }

    /**
     * Gets the channel id.
     *
     * @return the channel id
     */
    public String getChannelId() {
        return channelId;
    }

    /**
     * Gets the channel description.
     *
     * @return the channel description
     */
    public String getChannelDescription() {
        return channelDescription;
    }

    /**
     * Gets the ticker.
     *
     * @return the ticker
     */
    public String getTicker() {
        return ticker;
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
     * Gets the message.
     *
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Gets the small icon.
     *
     * @return the small icon
     */
    public int getSmallIcon() {
        return smallIcon;
    }

    /**
     * Is auto cancel.
     *
     * @return the boolean
     */
    public boolean isAutoCancel() {
        return autoCancel;
    }

    /**
     * Gets the timestamp.
     *
     * @return the timestamp
     */
    public long getWhen() {
        return when;
    }

    /**
     * Gets the notification id.
     *
     * @return the notification id
     */
    public int getNotificationId() {
        return notificationId;
    }
}
