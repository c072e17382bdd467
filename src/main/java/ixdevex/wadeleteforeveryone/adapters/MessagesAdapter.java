/*
 * Lists NotificationInfo messages as chat bubbles followed by exactly one footer row, so the item
 * count is always the list size plus one. Message rows show a coloured initial, the name, and the
 * text with a time-ago stamp. A tap opens a dialog whose Open button launches the message's app,
 * and it also shows an interstitial outside single-contact mode. The footer's visibility, text and
 * tap target all come from the Record set through setFooter. Binding the footer writes a summary
 * onto that Record, and its click handler reads the summary back later.
 */
package ixdevex.wadeleteforeveryone.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ixdevex.wadeleteforeveryone.R;

import ixdevex.wadeleteforeveryone.activities.InAppBillingActivity;
import ixdevex.wadeleteforeveryone.activities.SettingsActivity;
import ixdevex.wadeleteforeveryone.b.FancyAlertDialog;
import ixdevex.wadeleteforeveryone.models.NotificationInfo;
import ixdevex.wadeleteforeveryone.models.Record;
import ixdevex.wadeleteforeveryone.utils.AppUtils;

import java.util.List;

import me.himanshusoni.chatmessageview.ChatMessageView;

import static ixdevex.wadeleteforeveryone.utils.AppUtils.formatDate;
import static ixdevex.wadeleteforeveryone.utils.AppUtils.formatTimeAgo;
import static ixdevex.wadeleteforeveryone.utils.AppUtils.fromHtml;
import static ixdevex.wadeleteforeveryone.utils.AppUtils.logEvent;

public class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<NotificationInfo> messages;
    private Activity activity;
    private boolean singleContact;
    private Resources resources;
    private Record footer;
    /**
     * Where a tap on the footer goes, unless the footer asks for the pro-version screen.
     */
    private Class<?> settingsScreen = SettingsActivity.class;

    /** For a messages screen whose footer opens another settings screen. */
    public MessagesAdapter(Activity activity, Context context, List<NotificationInfo> messages, boolean singleContact, Class<?> settingsScreen) {
        this(activity, context, messages, singleContact);
        this.settingsScreen = settingsScreen;
    }

    /**
     * singleContact also decides whether message taps show an interstitial.
     */
    public MessagesAdapter(Activity activity, Context context, List<NotificationInfo> messages, boolean singleContact) {
        this.activity = activity;
        this.context = context;
        this.messages = messages;
        this.singleContact = singleContact;
        this.resources = context.getResources();
        // Footer used until setFooter supplies another. bindFooterHolder reads its title,
        // priority, active flag and extra, and writes its summary.
        this.footer = new Record(singleContact, "SPECIAL", "", 0, "");
    }

    /**
     * Looks up the letter_color array by name at runtime. If it is absent (id 0) the result is
     * black; otherwise it is the entry at getLetterIndex, or black when that entry is not a
     * colour. The TypedArray is recycled before returning.
     */
    private int getLetterColor(String letter) {
        int resource_id = resources.getIdentifier("letter_color", "array", context.getPackageName());
        if (resource_id != 0) {
            final TypedArray ta = resources.obtainTypedArray(resource_id);
            int letterColor = ta.getColor(getLetterIndex(letter), Color.BLACK);
            ta.recycle();
            return letterColor;
        } else {
            return Color.BLACK;
        }
    }

    // Index into the letter_color array for a contact's initial
    private int getLetterIndex(String letter) {
        // A to O map to 1 to 15, and P to U wrap back to 1 to 6. V and W both give 7, and X, Y and
        // Z give 9, 10 and 11. Anything else, including "NA", digits and non-Latin initials, gives
        // 12. Index 0 is never returned, so with an array of 16 colours, "C" and "R" both pick
        // index 3.
        switch (letter) {
            case "A":
                return 1;
            case "B":
                return 2;
            case "C":
                return 3;
            case "D":
                return 4;
            case "E":
                return 5;
            case "F":
                return 6;
            case "G":
                return 7;
            case "H":
                return 8;
            case "I":
                return 9;
            case "J":
                return 10;
            case "K":
                return 11;
            case "L":
                return 12;
            case "M":
                return 13;
            case "N":
                return 14;
            case "O":
                return 15;
            case "P":
                return 1;
            case "Q":
                return 2;
            case "R":
                return 3;
            case "S":
                return 4;
            case "T":
                return 5;
            case "U":
                return 6;
            case "V":
            case "W":
                return 7;
            case "X":
                return 9;
            case "Y":
                return 10;
            case "Z":
                return 11;
            default:
                return 12;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The position one past the last message is the footer (type 3) and all others are
        // messages (type 2). With an empty list, position 0 is the footer.
        return position != messages.size() ? 2 : 3;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates an ad row; unknown types fall back to a message row.
        switch (viewType) {
            case 1:
                return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advanced_history_ad, parent, false));
            case 3:
                return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_footer, parent, false));
            case 2:
                return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wa_message, parent, false));
            default:
                return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wa_message, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class. Anything that is neither a footer nor an ad holder is bound
        // as a message.
        if (!(holder instanceof MessageViewHolder)) {
            if (holder instanceof FooterViewHolder) {
                bindFooterHolder(holder, position);
                return;
            } else if (holder instanceof AdViewHolder) {
                bindAdHolder(holder, position);
                return;
            }
        }
        bindMessageHolder(holder, position);
    }

    private void bindFooterHolder(RecyclerView.ViewHolder holder, int position) {
        final FooterViewHolder footerHolder = (FooterViewHolder) holder;
        try {
            // The footer shows only if its title is neither "SPECIAL" (any case) nor
            // "footer_helper_search" and there are fewer messages than its priority. Any exception
            // is logged, and the row then keeps the visibility it had before.
            if (footer.getTitle().equalsIgnoreCase("SPECIAL"))
                footerHolder.rootLayout.setVisibility(View.GONE);
            else if (footer.getTitle().equals("footer_helper_search"))
                footerHolder.rootLayout.setVisibility(View.GONE);
            else if (messages.size() < footer.getPriority()) {
                // maxSize was fixed when this holder was built, using the footer current at that
                // moment. With maxSize 50 and 10 messages, priority 30 shows the log-size hint,
                // priority 50 hides the row, and priority 100 leads to the upgrade branch.
                if (footer.getPriority() == footerHolder.maxSize) {
                    footerHolder.rootLayout.setVisibility(View.GONE);
                } else if (footer.getPriority() < footerHolder.maxSize) {
                    // Used only in the analytics label.
                    String appMode = footer.isActive() ? "Pro" : "Free";
                    if (footer.getTitle().equals("footer_helper_single_contact")) {
                        footerHolder.messageText.setText(resources.getString(R.string.increase_message_log_size) + " " + footer.getExtra());
                    } else {
                        footerHolder.messageText.setText(resources.getString(R.string.increase_message_log_size_only));
                    }
                    // The summary set here is what the click handler below checks.
                    footer.setSummary("footer_helper_settings_click");
                    footerHolder.rootLayout.setVisibility(View.VISIBLE);
                    logEvent("MessagesAdapter", "Single Contact - " + appMode, "Increase Log Size");
                } else {
                    // Reached when priority exceeds maxSize. Only an inactive footer shows the
                    // upgrade prompt.
                    if (!footer.isActive()) {
                        footerHolder.rootLayout.setVisibility(View.VISIBLE);
                        footer.setSummary("footer_helper_pro_version_click");
                        footerHolder.messageText.setText(resources.getString(R.string.upgrade_to_pro_only_footer));
                        logEvent("MessagesAdapter", "All Contacts - Free", "Get Pro Version");
                    } else {
                        Log.e("MessagesAdapter: ", "IF YOU ARE SEEING THIS, YOUR FLOW CHAT IS WRONG. TO BE ON SAFER SIDE, HIDING GET PRO VERSION FOOTER FOR PRO USERS");
                        footerHolder.rootLayout.setVisibility(View.GONE);
                    }
                }

            } else {
                footerHolder.rootLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            logEvent("MessagesAdapter", "Error", "ViewTypeFooter " + e.getMessage());
        }

        // Summary "footer_helper_pro_version_click" opens billing, tagged with the buy-pro source
        // extra; any other summary opens settingsScreen.
        footerHolder.chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (footer.getSummary().equals("footer_helper_pro_version_click")) {
                    activity.startActivity(
                            new Intent(activity,
                                    InAppBillingActivity.class).
                                    putExtra("incoming_source",
                                            "incoming_source_buy_pro_version"));
                    logEvent("MessagesAdapter", "Clicked", "Get Pro Version");
                } else {
                    activity.startActivity(new Intent(activity, settingsScreen));
                    logEvent("MessagesAdapter", "Single Contact", "Settings");
                }
            }

        });
    }

    /**
     * Builds a new interstitial on each call, requests an ad, and shows it from onAdLoaded once it
     * is ready. Nothing is shown if loading fails.
     */
    private void showInterstitialAd() {
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(resources.getString(R.string.ad_interitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }

            }
        });
    }

    private void bindMessageHolder(final RecyclerView.ViewHolder holder, int position) {
        NotificationInfo message = messages.get(position);
        MessageViewHolder messageHolder = (MessageViewHolder) holder;
        // getPostTime() must hold a decimal long. Long.valueOf throws otherwise, and this parse
        // is outside the try.
        String time = formatTimeAgo(Long.valueOf(message.getPostTime()), resources);
        try {
            // Non-breaking spaces keep a stamp such as "5 min ago" on one line: it becomes
            // "5&#160;min&#160;ago" inside the HTML below.
            time = time.replace(" ", "&#160;");
        } catch (Exception e) {
            logEvent("MessagesAdapter", "Error", "Timestamp: " + e.getMessage());
        }
        RelativeLayout.LayoutParams params;
        // Messages from the same sender as the row above hide the initial and the name, drop the
        // bubble arrow and have no top margin. Other messages show all of these with a 10 px top
        // margin.
        if (message.isSameSenderAsPrevious()) {
            messageHolder.startingLetter.setVisibility(View.INVISIBLE);
            messageHolder.nameText.setVisibility(View.GONE);
            messageHolder.chatView.setShowArrow(false);
            // The message text is placed into the HTML string as is, so fromHtml also interprets
            // any markup in it. The time follows eight non-breaking spaces in small grey italics.
            messageHolder.messageText.setText(fromHtml(message.getText() + "&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;<small><i><font color='#757575'>" + time + "</font></i></small>"));
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 0);
        } else {
            // The initial comes from getTitle(). It is "NA" when that is empty, "W" when the
            // trimmed text is empty, and otherwise the first character in upper case, so " zed"
            // gives "Z".
            String letter = "NA";
            if (!message.getTitle().isEmpty()) {
                letter = "W";
                try {
                    letter = message.getTitle().trim().substring(0, 1).toUpperCase();
                } catch (Exception ignored) {
                }
            }
            // Visibility and colour are set on every bind because holders are recycled between
            // same-sender and other rows.
            messageHolder.startingLetter.setVisibility(View.VISIBLE);
            ((GradientDrawable) messageHolder.startingLetter.getBackground().getCurrent().mutate()).setColor(getLetterColor(letter));
            messageHolder.nameText.setVisibility(View.VISIBLE);
            messageHolder.startingLetter.setText(letter);
            messageHolder.chatView.setShowArrow(true);
            messageHolder.nameText.setText(message.getTitle());
            // Same layout as above, with one extra ordinary space before the padding.
            messageHolder.messageText.setText(fromHtml(message.getText() + " &#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;<small><i><font color='#757575'>" + time + "</font></i></small>"));
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 10, 0, 0);
        }
        // New params are set on every bind, so a recycled row never keeps the other branch's
        // margin.
        messageHolder.rootLayout.setLayoutParams(params);

        // Only status "not_deleted" gets white bubble colours; every other status gets the deleted
        // colours.
        if (message.getStatus().equals("not_deleted"))
            messageHolder.chatView.setBackgroundColors(this.resources.getColor(R.color.colorWhite),
                    this.resources.getColor(R.color.colorMessagesBackgroundPressed));
        else {
            messageHolder.chatView.setBackgroundColors(this.resources.getColor(R.color.colorMessagesBackgroundDeleted),
                    this.resources.getColor(R.color.colorAccent));
        }
        // The handler reads the row through holder.getAdapterPosition() when tapped, so it follows
        // moves. A row no longer in the adapter gives -1, which makes messages.get throw; the
        // outer catch logs that.
        messageHolder.chatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    try {
                        context.getPackageManager().getApplicationIcon(message.getPackageName());
                    } catch (PackageManager.NameNotFoundException n) {
                        AppCompatResources.getDrawable(context, R.drawable.ic_wa_delete_for_everyone);
                    }
                    // The dialog body is HTML holding the message text and its time, formatted
                    // with the pattern "dd MMM yyyy hh:mm a".
                    String bodyMessage = "<strong>" + resources.getString(R.string.message) + ": </strong>" + messages.get(holder.getAdapterPosition()).getText() +
                            "<br><br><strong>" + resources.getString(R.string.time) + ": </strong>" + formatDate(Long.valueOf(messages.get(holder.getAdapterPosition()).getPostTime()), "dd MMM yyyy hh:mm a");
                    FancyAlertDialog.Builder builder = new FancyAlertDialog.Builder(activity)
                            .setBody(bodyMessage)
                            .setBodyGravity(FancyAlertDialog.TextGravity.LEFT)
                            .setTitleGravity(FancyAlertDialog.TextGravity.CENTER)
                            .setCancelable(true)
                            .setLayoutGravity(FancyAlertDialog.LayoutGravity.CENTER)
                            .setBodyColor(R.color.colorMaterialBlack)
                            .setTitle(messages.get(holder.getAdapterPosition()).getTitle())
                            .setTitleColor(R.color.colorMaterialBlack);
                    builder.setNeutralText(resources.getString(R.string.btn_popup_open));
                    builder.setNeutralTextColor(R.color.colorPrimaryDark);
                    // The Open button launches the package named by getPackageName() through
                    // AppUtils.openApp. Failures are logged, not shown.
                    builder.setNeutralListener(new FancyAlertDialog.NeutralListener() {
                        @Override
                        public void onClick(View v, Dialog dialog) {
                            try {
                                String packageName = messages.get(holder.getAdapterPosition()).getPackageName();
                                AppUtils.openApp(context, packageName);
                                logEvent("MessagesAdapter", "Clicked", "Open Button");

                            } catch (Exception e) {
                                logEvent("MessagesAdapter", "Error", "Open Button");
                            }

                        }
                    });
                    builder.show();
                    // Only the all-contacts list shows an interstitial after opening the dialog.
                    if (!singleContact)
                        showInterstitialAd();
                    logEvent("MessagesAdapter", "Clicked", "Notification Clicked");
                } catch (Exception e) {
                    logEvent("MessagesAdapter", "Error", "OnClick: " + e.getMessage());
                }
            }
        });
    }

    private void bindAdHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // The extra row is the footer, so even an empty list has one item.
        return messages.size() + 1;
    }

    /**
     * No refresh is triggered; the new footer takes effect the next time the footer row is bound.
     */
    public void setFooter(Record footer) {
        this.footer = footer;
    }

    /**
     * Replaces the list reference and rebinds every row, footer included.
     */
    public void setMessages(List<NotificationInfo> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * Views of one message row, looked up once per inflated row and reused across binds.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {

        TextView startingLetter, messageText, nameText;
        ChatMessageView chatView;
        RelativeLayout rootLayout, letterLayout;

        private MessageViewHolder(View view) {
            super(view);
            startingLetter = view.findViewById(R.id.starting_letter);
            messageText = view.findViewById(R.id.message);
            nameText = view.findViewById(R.id.name);
            chatView = view.findViewById(R.id.chat_view);
            rootLayout = view.findViewById(R.id.rootlayout);
            letterLayout = view.findViewById(R.id.letter);

        }
    }

    /**
     * The ad request is made once when the holder is built, not on each bind.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        private AdView adView;

        private AdViewHolder(View view) {
            super(view);
            adView = view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView messageText;
        RelativeLayout rootLayout;
        ChatMessageView chatView;
        /**
         * The log limit compared with the footer's priority: 99999999 for an active footer, 50
         * otherwise, and also 50 if reading the footer throws.
         */
        int maxSize;

        private FooterViewHolder(View view) {
            super(view);
            messageText = view.findViewById(R.id.message);
            rootLayout = view.findViewById(R.id.rootlayout);
            chatView = view.findViewById(R.id.chat_view);
            try {
                // Pro users get an effectively unlimited message log
                maxSize = footer.isActive() ? 99999999 : 50;
            } catch (Exception e) {
                maxSize = 50;
                logEvent("MessagesAdapter", "Error", "MaxSize: FooterItemViewHolder " + e.getMessage());

            }
        }
    }

}
