/*
 * Shows stored notification messages in a RecyclerView, either for one chat (chatUsername) or for
 * all chats, with search, chat clearing, ads for non-pro users and one-time prompt popups.
 * onCreate reads the launching Intent to set chatUsername and totalMessages, builds the adapter
 * around the shared messages list, and wires search and ads. onResume then checks notification
 * access and calls loadMessages, which rebuilds messages from NotificationDatabaseHelper.
 * Searching never queries the database: filterMessages copies matching entries of messages into
 * filteredMessages and hands that list to the adapter, and a later loadMessages points the adapter
 * back at messages.
 */
package ixdevex.wadeleteforeveryone.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.ixdevex.moreappslib.views.activities.MoreAppsLibraryActivity;
import com.ixdevex.wadeleteforeveryone.R;

import ixdevex.wadeleteforeveryone.b.FancyAlertDialog;
import ixdevex.wadeleteforeveryone.c.NotificationDatabaseHelper;
import ixdevex.wadeleteforeveryone.models.Record;
import ixdevex.wadeleteforeveryone.models.NotificationInfo;
import ixdevex.wadeleteforeveryone.utils.AppUtils;
import ixdevex.wadeleteforeveryone.notification.DeletedMessageDetector;
import ixdevex.wadeleteforeveryone.adapters.MessagesAdapter;
import ixdevex.wadeleteforeveryone.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.List;

import static ixdevex.wadeleteforeveryone.utils.AppUtils.applyCustomFont;
import static ixdevex.wadeleteforeveryone.utils.AppUtils.isAppInstalled;
import static ixdevex.wadeleteforeveryone.utils.AppUtils.isFacebookPopupShown;
import static ixdevex.wadeleteforeveryone.utils.AppUtils.isLatestNotificationEnabled;
import static ixdevex.wadeleteforeveryone.utils.AppUtils.isNotificationAccessEnabled;
import static ixdevex.wadeleteforeveryone.utils.AppUtils.isPlayStoreReviewShown;
import static ixdevex.wadeleteforeveryone.utils.AppUtils.isStopSavingNotifications;
import static ixdevex.wadeleteforeveryone.utils.AppUtils.logEvent;
import static ixdevex.wadeleteforeveryone.utils.AppUtils.openPlayStore;
import static ixdevex.wadeleteforeveryone.utils.AppUtils.setFacebookPopupLaterLabel;
import static ixdevex.wadeleteforeveryone.utils.AppUtils.setFacebookPopupLikeLabel;
import static ixdevex.wadeleteforeveryone.utils.AppUtils.setFacebookPopupShown;
import static ixdevex.wadeleteforeveryone.utils.AppUtils.setPlayStoreReviewLaterLabel;
import static ixdevex.wadeleteforeveryone.utils.AppUtils.setPlayStoreReviewOpenLabel;
import static ixdevex.wadeleteforeveryone.utils.AppUtils.setPlayStoreReviewShown;

/**
 * Implements RewardedVideoAdListener itself, so initRewardAd can register this activity and
 * onRewarded can call clearChat directly once a free user has watched the video.
 */
public class WAMessagesActivity extends AppCompatActivity implements
        RewardedVideoAdListener {

    /**
     * Set in onCreate to the application context and used for toasts, resources, database helpers
     * and intents. Dialogs are built with the activity itself (WAMessagesActivity.this or this)
     * instead, because a dialog needs an activity window.
     */
    Context context;
    Resources resources;

    String logTag = this.getClass().getSimpleName();
    Toolbar toolbar;

    RelativeLayout emptyLayout;
    RelativeLayout rootLayout;
    RecyclerView messagesList;

    /**
     * The one list object the adapter is constructed with in setupRecyclerView. loadMessages
     * clears and refills it in place rather than replacing it, and filterMessages reads from it as
     * the source for every query.
     */
    List<NotificationInfo> messages;
    /**
     * Reused buffer for search results. filterMessages clears and refills it and passes it to the
     * adapter, so while a search result is displayed the adapter holds this list, not messages.
     */
    List<NotificationInfo> filteredMessages;
    LinearLayoutManager layoutManager;
    public MessagesAdapter messagesAdapter;

    AppCompatImageView errorImage;
    TextView errorText;
    LinearLayout logDisabledLayout;

    TextView enableLogText;
    private AdView adView;
    private RewardedVideoAd rewardAd;
    /**
     * Becomes true once showPermissionDialog has run and is never reset in this class.
     * showPromptPopups shows neither popup while it is true.
     */
    private boolean permissionRequested = false;

    /**
     * Read once in onCreate from isLatestNotificationEnabled, before setupRecyclerView passes it
     * to the adapter. It decides whether ads are set up, so onPause, onResume and onDestroy touch
     * adView and rewardAd only when it is false, matching the only place initRewardAd is called.
     */
    boolean isProUser = false;
    private boolean includeDeleted = false;

    /**
     * This sentinel value is compared throughout. While chatUsername equals it, the screen shows
     * all chats, the delete action is hidden, and search also matches titles.
     */
    String chatUsername = "com.ixdevex.wadeleteforeveryone.all";

    /**
     * Taken from the launching Intent's incoming_source extra. loadMessages and onSearchViewShown
     * branch on it, and only the two values they compare against load rows or set a footer.
     */
    String incomingSource;
    /**
     * The count is kept as a String and parsed with Integer.valueOf for each footer Record. It
     * comes from the contact_total_messages extra for a single chat, or from countNotifications
     * for all messages.
     */
    String totalMessages;
    boolean initialized;

    //search view
    MaterialSearchView searchView;
    /**
     * Lowercased query stored on submit and reset to an empty string when the box is cleared or
     * search is closed.
     */
    String searchQuery;

    /**
     * Called from onSearchViewShown with rootLayout. It ORs the light status bar flag into the
     * view's existing flags so the others stay set, and restoreStatusBar undoes it when search
     * closes.
     */
    private void applyLightStatusBar(View view) {
        // Light status bar is available from Marshmallow on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Change Status Bar Background to White
            view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
        }
    }

    /**
     * Rebuilds the visible list. A non-empty search text skips the database and only filters the
     * rows already in messages. Otherwise rows are reloaded for the chat chosen by incomingSource,
     * converted, appended one at a time, and then either the list or the empty state is shown.
     */
    private void loadMessages(boolean includeDeleted, boolean isSearchText, String searchText) {
        // An empty text with isSearchText true still falls through to a full reload; that is how
        // clearing the search box restores the list. A query of only spaces is not empty, so
        // filterMessages gets the trimmed empty string, which every text contains, and all loaded
        // rows match.
        if (isSearchText && !searchText.equals("")) {
            //if user is searching, don't execute the below code
            filterMessages(searchText.trim());
            return;
        }
        if (!messages.isEmpty()) {
            messages.clear();
        }
        // After a search the adapter may still hold filteredMessages, so it is pointed back at
        // messages, even an empty one, before the list is rebuilt. messages is the same list
        // object the adapter was built with.
        messagesAdapter.setMessages(messages);
        messagesAdapter.notifyDataSetChanged();
        String previousTitle = "";
        // A new helper is opened for each load and closed once the loop has copied its rows into
        // messages.
        NotificationDatabaseHelper helper = new NotificationDatabaseHelper(context);
        List<NotificationInfo> notifications = new ArrayList<>();

        // If incomingSource matches neither value, notifications stays the empty list, no footer
        // is set, and the empty state follows.
        if (incomingSource.equals("incoming_source_wa_contacts_adapter")) {
            //show individual chat messages
            notifications = helper.loadNotifications(context, chatUsername);

            //Footer
            Record footer = new Record(isProUser, "footer_helper_single_contact",
                    "", Integer.valueOf(totalMessages), chatUsername);
            messagesAdapter.setFooter(footer);
        } else if (incomingSource.equals("incoming_source_splash_screen")) {
            //show me all messages
            notifications = helper.loadNotifications(context, "com.ixdevex.wadeleteforeveryone.all");

            //Footer
            Record footer = new Record(isProUser, "footer_helper_all_contacts",
                    "", Integer.valueOf(totalMessages), "com.ixdevex.wadeleteforeveryone.all");
            messagesAdapter.setFooter(footer);
        }

        for (NotificationInfo notificationInfo : notifications) {
            // Detection runs on the stored text. A deleted row keeps its title, time and ids, but
            // its text is swapped for a resource string and its status is set to deleted.
            boolean isDeleted = DeletedMessageDetector.isDeletedMessage(notificationInfo.getText());

            //update message for insert
            String text = isDeleted ? resources.getString(R.string.this_message_was_deleted_red_background) : notificationInfo.getText();
            String status = isDeleted ? "deleted" : "not_deleted";
            // The last argument flags a row whose title equals the previous row's title. The
            // first row is compared with "", so titles A, A, B give false, true, false.
            NotificationInfo message = new NotificationInfo(notificationInfo.getRowId(), notificationInfo.getPackageName(),
                    notificationInfo.getSmallIcon(), notificationInfo.getTitle(),
                    text, notificationInfo.getPostTime(), notificationInfo.getNotificationId(),
                    status, previousTitle.equals(notificationInfo.getTitle()));

            messages.add(message);
            // Each row is reported with notifyItemInserted at its new last index, so three rows
            // report positions 0, 1 and 2 in turn, after the earlier notifyDataSetChanged on the
            // emptied list.
            messagesAdapter.notifyItemInserted(messages.size() - 1);

            // This tracks the previous database row, so the same-sender comparison follows the
            // unfiltered order.
            previousTitle = notificationInfo.getTitle();
        }

        helper.close();

        // isSearchText is passed through, so an empty result after the search box is cleared shows
        // the no-results image and message, while a normal load shows the no-notifications one.
        if (messages.isEmpty()) {
            showEmptyState(isSearchText, searchText);
        } else {
            messagesList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the title with applyCustomFont. Any exception, such as a null action bar, is only
     * logged with its message, and the title stays as it was.
     */
    private void setActionBarTitle(String title) {
        try {
            //set title
            getSupportActionBar().setTitle(applyCustomFont(title, context));
        } catch (Exception e) {
            Log.d(logTag, e.getMessage());
        }
    }

    /**
     * The argument picks the path. Pro users get a confirmation dialog that calls clearChat.
     * Others get a bottom sheet offering the pro version or a rewarded video, and the reward
     * reaches clearChat through onRewarded. The subtitle formats chatUsername into the string
     * resource.
     */
    private void showClearChatDialog(boolean isProUser) {
        if (isProUser) {
            //show dialog
            new FancyAlertDialog.Builder(WAMessagesActivity.this)
                    .setIconDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_trash))
                    .setTitle(resources.getString(R.string.are_you_sure))
                    .setSubTitle(resources.getString(R.string.clear_chat_description, chatUsername))
                    .setBody("")
                    .setPositiveText(resources.getString(R.string.delete))
                    .setPositiveTextColor(R.color.colorPrimaryDark)
                    .setPositiveListener(new FancyAlertDialog.PositiveListener() {
                        @Override
                        public void onClick(View view, Dialog dialog) {
                            clearChat();
                            dialog.dismiss();

                            logEvent("WAMessagesActivity", "Message", "Chat Cleared (Pro User)");
                        }
                    })
                    .setNegativeText(resources.getString(R.string.cancel))
                    .setNegativeTextColor(R.color.colorMaterialBlack)
                    .setNegativeListener(new FancyAlertDialog.NegativeListener() {
                        @Override
                        public void onClick(View view, Dialog dialog) {
                            logEvent("WAMessagesActivity", "Message", "Clear Chat Cancelled");

                            dialog.dismiss();
                        }
                    })
                    .setTitleGravity(FancyAlertDialog.TextGravity.CENTER)
                    .setSubTitleGravity(FancyAlertDialog.TextGravity.CENTER)
                    .setCancelable(true)
                    .setLayoutGravity(FancyAlertDialog.LayoutGravity.CENTER)
                    .show();
        } else {
            //show google ads popup
            View view = getLayoutInflater().inflate(R.layout.delete_chat_bottom_sheet, null);
            // Built with the activity rather than the stored application context, since a dialog
            // needs an activity window to attach to.
            final BottomSheetDialog dialog = new BottomSheetDialog(this);

            dialog.setContentView(view);

            Button video = (Button) view.findViewById(R.id.reward_video);
            Button pro = (Button) view.findViewById(R.id.pro_version);

            // Dismisses the sheet first, then starts the purchase screen with the Intent tagged
            // incoming_source_buy_pro_version.
            pro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    startActivity(new Intent(context, InAppBillingActivity.class)
                            .putExtra("incoming_source", "incoming_source_buy_pro_version"));
                }
            });

            video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The video is shown only if it has already loaded. rewardAd exists here
                    // because this branch runs only when isProUser is false, the same condition
                    // under which onCreate called initRewardAd.
                    if (rewardAd.isLoaded()) {
                        rewardAd.show();
                    } else {
                        Toast.makeText(context, context.getResources()
                                .getString(R.string.something_is_wrong), Toast.LENGTH_SHORT).show();

                        // A tap that finds no loaded video starts a new load, so a later tap can
                        // succeed. The sheet is dismissed in both cases.
                        loadRewardAd();

                        //log event
                        logEvent("WAMessagesActivity", "Error", "Video Not Loaded");
                    }

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Takes the rewarded video instance for this activity and registers the activity as listener
     * before the first load, so the callbacks of that load already reach it.
     */
    private void initRewardAd() {
        rewardAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardAd.setRewardedVideoAdListener(this);
        loadRewardAd();
    }

    /**
     * The ad unit id comes from a string resource. Each call sends a new request: after creation,
     * after a tap that found no video, and after each closed video.
     */
    private void loadRewardAd() {
        rewardAd.loadAd(context.getResources().getString(R.string.admob_reward_video), new AdRequest.Builder().build());
    }

    /**
     * At most one popup is considered per call: the page popup while isFacebookPopupShown is
     * false, otherwise the review popup. Both need notification access and no earlier permission
     * dialog, and each needs enough stored rows. The shown flag is set only when a popup is
     * actually shown, so with too few rows the check repeats on the next onCreate.
     */
    private void showPromptPopups() {
        if (!isFacebookPopupShown(context)) {
            //not shown, show now
            if (!permissionRequested && isNotificationAccessEnabled(context)) {
                //get total number of notifications stored in database
                NotificationDatabaseHelper helper = new NotificationDatabaseHelper(context);
                // Counts every stored row, not only those of the chat on screen.
                long total = helper.countNotifications();

                // The check is strictly greater: 20 stored rows show nothing, 21 show the popup.
                if (total > 20L) {
                    //more than 20 notifications are stored, show popup
                    new FancyAlertDialog.Builder(WAMessagesActivity.this)
                            .setIconDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_facebook))
                            .setBody(resources.getString(R.string.facebook_popup_body))
                            .setSubTitle(resources.getString(R.string.facebook_popup_subtitle))
                            .setPositiveText(resources.getString(R.string.facebook_popup_positive_button))
                            .setPositiveTextColor(R.color.colorPrimaryDark)
                            .setPositiveListener(new FancyAlertDialog.PositiveListener() {
                                @Override
                                public void onClick(View view, Dialog dialog) {
                                    //open up the facebook page of the app
                                    if (isAppInstalled(context, "com.facebook.katana")) {
                                        // If the app link cannot be started, the same page is
                                        // opened by its web address instead.
                                        try {
                                            //open facebook page
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("fb://page/100000000000000")));
                                        } catch (Exception e) {
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("https://www.facebook.com/ExamplePage-100000000000000/")));
                                        }
                                    } else {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://www.facebook.com/ExamplePage-100000000000000/")));
                                    }

                                    //like clicked, store current time
                                    setFacebookPopupLikeLabel(context, String.valueOf(System.currentTimeMillis()));

                                    //log event
                                    logEvent("WAMessagesActivity", "Facebook Popup", "Like");
                                }
                            })
                            .setNegativeText(resources.getString(R.string.facebook_popup_negative_button))
                            .setNegativeTextColor(R.color.colorAccent)
                            .setNegativeListener(new FancyAlertDialog.NegativeListener() {
                                @Override
                                public void onClick(View view, Dialog dialog) {
                                    Toast.makeText(context, resources.getString(R.string.facebook_popup_negative_button_clicked),
                                            Toast.LENGTH_LONG).show();

                                    //later clicked, store current time
                                    setFacebookPopupLaterLabel(context, String.valueOf(System.currentTimeMillis()));

                                    //log event
                                    logEvent("WAMessagesActivity", "Facebook Popup", "Later");
                                }
                            })
                            .setBodyGravity(FancyAlertDialog.TextGravity.CENTER)
                            .setSubTitleGravity(FancyAlertDialog.TextGravity.CENTER)
                            .setBodyColor(R.color.colorMaterialBlack)
                            .setCancelable(false)
                            .setLayoutGravity(FancyAlertDialog.LayoutGravity.CENTER)
                            .show();

                    //update db so that we won't show facebook popup again
                    setFacebookPopupShown(context, true);
                }

                // Closed in both outcomes of the count check.
                helper.close();
            }
        } else {
            //facebook popup already shown
            //check if play store review popup is shown
            if (!isPlayStoreReviewShown(context) && !permissionRequested
                    && isNotificationAccessEnabled(context)) {
                //not shown, show now
                //get total number of notifications stored in database
                NotificationDatabaseHelper helper = new NotificationDatabaseHelper(context);
                long total = helper.countNotifications();

                // The check is inclusive: 99 stored rows show nothing, 100 show the review popup.
                if (total >= 100L) {
                    //at least 100 notifications are stored, show popup
                    new FancyAlertDialog.Builder(WAMessagesActivity.this)
                            .setIconDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_stars))
                            .setBody(resources.getString(R.string.playstore_review_popup_body))
                            .setSubTitle(resources.getString(R.string.playstore_review_popup_subtitle))
                            .setPositiveText(resources.getString(R.string.playstore_review_popup_positive_button))
                            .setPositiveTextColor(R.color.colorPrimaryDark)
                            .setPositiveListener(new FancyAlertDialog.PositiveListener() {
                                @Override
                                public void onClick(View view, Dialog dialog) {
                                    //open up the playstore page of the app
                                    openPlayStore(context, "com.ixdevex.wadeleteforeveryone", resources);
                                    //review clicked, store current time
                                    setPlayStoreReviewOpenLabel(context, String.valueOf(System.currentTimeMillis()));

                                    //log event
                                    logEvent("WAMessagesActivity", "Playstore Popup", "Review");
                                }
                            })
                            .setNegativeText(resources.getString(R.string.playstore_review_popup_negative_button))
                            .setNegativeTextColor(R.color.colorAccent)
                            .setNegativeListener(new FancyAlertDialog.NegativeListener() {
                                @Override
                                public void onClick(View view, Dialog dialog) {
                                    Toast.makeText(context, resources.getString(R.string.playstore_review_popup_negative_button_clicked),
                                            Toast.LENGTH_LONG).show();

                                    //later clicked, store current time
                                    setPlayStoreReviewLaterLabel(context, String.valueOf(System.currentTimeMillis()));

                                    //log event
                                    logEvent("WAMessagesActivity", "Playstore Popup", "Later");
                                }
                            })
                            .setBodyGravity(FancyAlertDialog.TextGravity.CENTER)
                            .setSubTitleGravity(FancyAlertDialog.TextGravity.CENTER)
                            .setBodyColor(R.color.colorMaterialBlack)
                            .setCancelable(false)
                            .setLayoutGravity(FancyAlertDialog.LayoutGravity.CENTER)
                            .show();

                    //update db so that we won't show play store popup again
                    setPlayStoreReviewShown(context, true);
                }

                helper.close();
            }
        }
    }

    /**
     * Typing alone does not filter. Only a submit runs a search, and a change to empty text
     * reloads everything. Opening search swaps the footer to the search variant and lightens the
     * status bar; closing reloads the full list and restores the colors.
     */
    private void setupSearch() {
        //search
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            // Both the stored query and the text passed on are lowercased, and loadMessages trims
            // it, so a submitted " Hi " is matched as "hi".
            @Override
            public boolean onQueryTextSubmit(String query) {
                //search view
                searchQuery = query.toLowerCase();

                //load messages
                loadMessages(includeDeleted, true, query.toLowerCase());

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Non-empty changes are ignored, so the list keeps showing the last submitted
                // result until the next submit or until the box is cleared.
                if (newText.isEmpty()) {
                    //search view
                    searchQuery = newText;

                    //load notifications
                    loadMessages(includeDeleted, true, newText.toLowerCase());
                }

                return false;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.OnSearchViewListener() {
            // The footer keeps the same user and count but takes the search key, and
            // notifyDataSetChanged redraws it. An incomingSource matching neither value leaves the
            // footer unchanged.
            @Override
            public void onSearchViewShown() {
                //Search opened
                rootLayout.setBackgroundColor(resources.getColor(R.color.colorGrayBackground));

                //apply light status bar
                applyLightStatusBar(rootLayout);

                //search opened, update footer
                if (incomingSource.equals("incoming_source_wa_contacts_adapter")) {
                    //show individual chat messages
                    Record footer = new Record(isProUser, "footer_helper_search",
                            "", Integer.valueOf(totalMessages), chatUsername);
                    messagesAdapter.setFooter(footer);

                    messagesAdapter.notifyDataSetChanged();
                } else if (incomingSource.equals("incoming_source_splash_screen")) {
                    //Footer
                    Record footer = new Record(isProUser, "footer_helper_search",
                            "", Integer.valueOf(totalMessages), "com.ixdevex.wadeleteforeveryone.all");
                    messagesAdapter.setFooter(footer);

                    messagesAdapter.notifyDataSetChanged();
                }

                logEvent("WAMessagesActivity", "Clicked", "Search Icon");
            }

            // Closing always reloads without a search, so any filtered view and its no-results
            // state are replaced by the full list or the no-notifications state.
            @Override
            public void onSearchViewClosed() {
                //Search closed
                searchQuery = "";

                //load messages
                loadMessages(false, false, "");

                rootLayout.setBackgroundColor(resources.getColor(R.color.messages_background));

                //restore status bar color
                restoreStatusBar();
            }
        });
    }

    /**
     * Setting visibility to 0 clears every system UI flag on rootLayout, not only the light status
     * bar flag set by applyLightStatusBar.
     */
    private void restoreStatusBar() {
        // Light status bar is available from Marshmallow on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Clear the light status bar flag and restore the primary dark color
            rootLayout.setSystemUiVisibility(0);
            getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }
    }

    /**
     * Only shows the layout. onResume hides it again when saving is on, and a tap on it or on
     * enableLogText opens SettingsActivity.
     */
    private void showLogDisabled() {
        logDisabledLayout.setVisibility(View.VISIBLE);

        //log event
        logEvent("WAMessagesActivity", "Viewing", "Message Log is Disabled");
    }

    /**
     * Must run before any loadMessages call, since it creates messages, filteredMessages and the
     * adapter that loadMessages uses. messages is handed to the adapter here, which is why
     * loadMessages only clears and refills it.
     */
    private void setupRecyclerView() {
        messages = new ArrayList<>();
        filteredMessages = new ArrayList<>();
        messagesAdapter = new MessagesAdapter(this, context, messages, isProUser);
        // A grid with a span count of 1 lays the rows out as a single vertical column.
        layoutManager = new GridLayoutManager(context, 1);
        messagesList.setLayoutManager(layoutManager);
        messagesList.setItemAnimator(new DefaultItemAnimator());
        messagesList.setAdapter(messagesAdapter);
    }

    /**
     * Called from every onResume, so the list is reloaded each time the activity returns to the
     * front, including after a visit to settings.
     */
    private void checkNotificationAccess() {
        if (isNotificationAccessEnabled(context)) {
            //permission enabled
            boolean isSearchText = false;
            loadMessages(includeDeleted, isSearchText, "");
        } else {
            //permission disabled
            //show dialog to enable service
            showPermissionDialog();
        }
    }

    /**
     * Offers only a positive button, which opens the system notification listener settings. The
     * dialog is built with setCancelable(false), and onResume calls checkNotificationAccess on
     * each return, so the dialog is shown again while access stays off.
     */
    private void showPermissionDialog() {
        new FancyAlertDialog.Builder(WAMessagesActivity.this)
                .setIconDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_permission))
                .setBody(resources.getString(R.string.permission_title))
                .setSubTitle(resources.getString(R.string.we_need_your_permission))
                .setPositiveText(resources.getString(R.string.enable_permission))
                .setPositiveTextColor(R.color.colorPrimaryDark)
                .setPositiveListener(new FancyAlertDialog.PositiveListener() {
                    @Override
                    public void onClick(View view, Dialog dialog) {
                        // Request code 101 is the value onActivityResult checks for.
                        startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 101);
                    }
                })
                .setBodyGravity(FancyAlertDialog.TextGravity.CENTER)
                .setTitleGravity(FancyAlertDialog.TextGravity.CENTER)
                .setSubTitleGravity(FancyAlertDialog.TextGravity.CENTER)
                .setBodyColor(R.color.colorMaterialBlack)
                .setCancelable(false)
                .setLayoutGravity(FancyAlertDialog.LayoutGravity.CENTER)
                .show();

        // Set as soon as the dialog is shown, before the user acts on it.
        permissionRequested = true;
    }

    private void onPermissionDenied() {
        Toast.makeText(context, resources.getString(R.string.permission_disabled), Toast.LENGTH_SHORT).show();
    }

    /**
     * Removes the rows whose title equals chatUsername, confirms with a toast and closes the
     * screen. It is reached only through action_delete, which onCreateOptionsMenu hides when
     * chatUsername is the all-chats value.
     */
    private void clearChat() {
        //delete chat
        NotificationDatabaseHelper helper = new NotificationDatabaseHelper(context);
        helper.deleteNotificationsByTitle(chatUsername);

        //close database
        helper.close();

        //show delete success description
        Toast.makeText(context, resources.getString(R.string.clear_chat_success_description, chatUsername),
                Toast.LENGTH_SHORT).show();

        //close the activity
        finish();
    }

    /**
     * Reached after a free user watches the rewarded video started from the bottom sheet. The chat
     * is cleared and the activity finished with no further confirmation.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        clearChat();

        //log event
        logEvent("WAMessagesActivity", "Message", "Chat Cleared - Free User");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int error) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    /**
     * Preloads the next video so a further clear request can show one without waiting.
     */
    @Override
    public void onRewardedVideoAdClosed() {
        //load another one
        loadRewardAd();
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    /**
     * Works only on messages as last loaded, so each query filters the full list, not the previous
     * result. searchText must already be lowercased, because only the row text and title are
     * lowercased here. The adapter gets filteredMessages, and when nothing matches the empty state
     * is shown with the query.
     */
    void filterMessages(String searchText) {
        //clear out previous filtered list
        if (!filteredMessages.isEmpty()) {
            filteredMessages.clear();
        }

        // Reset for each search, so the first match is never flagged as a repeat of an earlier
        // sender.
        String previousTitle = "";

        //filter out messages based on their type
        for (NotificationInfo notification : messages) {
            String text = notification.getText();
            String title = notification.getTitle();

            // The all-messages view matches on the text or the title. A single chat matches on
            // the text only.
            if (chatUsername.equals("com.ixdevex.wadeleteforeveryone.all")) {
                if (text.toLowerCase().contains(searchText)
                        || title.toLowerCase().contains(searchText)) {
                    // matching search query in all chat messages activity,
                    //add to filtered list
                    notification.setSameSenderAsPrevious(previousTitle.equals(notification.getTitle()));
                    // setSameSenderAsPrevious changes the shared NotificationInfo objects, so the
                    // flags in messages change too. The comparison is with the previous matching
                    // row, not the previous row in messages. For example, titles A, B, A where only
                    // the two A rows match give false, true.
                    filteredMessages.add(notification);
                    previousTitle = notification.getTitle();
                }
            } else {
                // A single chat ignores titles, so a query that equals the chat name matches only
                // rows whose text contains it.
                if (text.toLowerCase().contains(searchText)) {
                    //matching search query in individual chat messages activity,
                    //add to filtered list
                    notification.setSameSenderAsPrevious(previousTitle.equals(notification.getTitle()));
                    filteredMessages.add(notification);
                    previousTitle = notification.getTitle();
                }
            }
        }

        //update adapter
        messagesAdapter.setMessages(filteredMessages);

        // isSearchText is passed as true here, so an empty result always shows the no-results
        // variant with the query.
        if (filteredMessages.isEmpty()) {
            showEmptyState(true, searchText);
        } else {
            messagesList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the list and shows emptyLayout. With isSearchText set, the no-results image is used,
     * and a non-empty searchText is appended in bold. Otherwise the clock image and the
     * no-notifications message are used.
     */
    public void showEmptyState(boolean isSearchText, String searchText) {
        messagesList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        CharSequence message = "";

        // The query is HTML-encoded before it goes inside the strong tags, so a query such as a<b
        // is displayed as typed rather than read as markup by fromHtml.
        if (isSearchText) {
            Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.ic_no_results);
            errorImage.setImageDrawable(drawable);

            //add search query message
            String no_results = searchText.equals("")
                    ? resources.getString(R.string.no_results_found)
                    : resources.getString(R.string.no_results_found) + " for '<strong>" + TextUtils.htmlEncode(searchText) + "</strong>'";
            message = AppUtils.fromHtml(no_results);
        } else {
            //set no storage error message
            Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.ic_time);
            errorImage.setImageDrawable(drawable);

            message = getResources().getString(R.string.no_notifications_saved);
        }

        //set message
        errorText.setText(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code used by showPermissionDialog. Access is read again from the
        // system instead of from resultCode, and the outcome is logged as Granted or Denied.
        if (requestCode == 101) {
            String permission = "Granted";
            if (isNotificationAccessEnabled(context)) {
                boolean isSearchText = false;

                loadMessages(includeDeleted, isSearchText, "");

                Toast.makeText(context, resources.getString(R.string.permission_enabled), Toast.LENGTH_SHORT).show();
            } else {
                onPermissionDenied();

                permission = "Denied";
            }

            //log event
            logEvent("WAMessagesActivity", "Permission", permission);
        }
    }

    @Override
    public void onBackPressed() {
        // An open search is closed first, so back leaves the activity only when no search is
        // showing.
        if (searchView.isSearchOpen()) {
            //close search view if opened
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The order of steps matters. Views are found before setupRecyclerView uses messagesList,
     * isProUser is read before the adapter is built with it, and incomingSource, chatUsername and
     * totalMessages are set here before onResume's loadMessages needs them. Ads are created only
     * for non-pro users, and the prompt popups are checked once per creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wa_messages);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The application context is kept in a field for resources, toasts and helpers, so later
        // calls do not depend on this activity's own context.
        context = this.getApplicationContext();
        resources = context.getResources();

        //get intent
        Intent intent = getIntent();
        incomingSource = intent.getStringExtra("incoming_source");

        //populating views
        if (incomingSource.equals("incoming_source_wa_contacts_adapter")) {
            // For a single chat, both values come from extras set by the caller, and the count
            // arrives as a String.
            chatUsername = intent.getStringExtra("incoming_source_wa_contacts_adapter_username");
            totalMessages = intent.getStringExtra("contact_total_messages");
        } else {
            //coming from splash screen
            chatUsername = "com.ixdevex.wadeleteforeveryone.all";

            NotificationDatabaseHelper helper = new NotificationDatabaseHelper(context);
            // For all messages, the count is read from the database and cast to int, so
            // totalMessages parses the same way in both paths.
            totalMessages = String.valueOf((int) helper.countNotifications());
            helper.close();
        }

        //set action bar title
        if (chatUsername.equals("com.ixdevex.wadeleteforeveryone.all")) {
            // The all-chats view gets no up arrow; a single chat shows one, which
            // onOptionsItemSelected handles as back.
            setActionBarTitle(resources.getString(R.string.all_messages));

            //update actionbar buttons
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            setActionBarTitle(chatUsername);

            //update actionbar buttons
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //find views
        errorImage = (AppCompatImageView) findViewById(R.id.imageError);
        errorText = (TextView) findViewById(R.id.connection_erorr_message);
        messagesList = (RecyclerView) findViewById(R.id.notificationHistory);
        emptyLayout = (RelativeLayout) findViewById(R.id.rl_no_notifications);
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        logDisabledLayout = (LinearLayout) findViewById(R.id.log_disabled);
        enableLogText = (TextView) findViewById(R.id.enable_log);

        //check pro user status
        isProUser = isLatestNotificationEnabled(context);

        //setup recycler view
        setupRecyclerView();

        initialized = true;

        adView = (AdView) findViewById(R.id.adView);

        // Initialize search view
        searchView = (MaterialSearchView) findViewById(R.id.search_view);

        //set hint for search view
        searchView.setHint(resources.getString(R.string.search_messages));

        //setup search
        setupSearch();

        // Banner ads are requested only for non-pro users. The listener shows the banner after an
        // ad loads and hides it if loading fails.
        if (!isProUser) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    //Ad Loaded
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    //Ad Failed to Load
                    adView.setVisibility(View.GONE);
                }
            });

            adView.loadAd(adRequest);

            messagesList.setClipToPadding(false);
            // 160 pixels of bottom padding, with clipping turned off, let the last rows scroll
            // clear of the banner area while the list still draws under it.
            messagesList.setPadding(0, 0, 0, 160);

            //load reward video ad
            initRewardAd();
        } else {
            adView.setVisibility(View.GONE);
        }

        // Both the enable-log text and the whole disabled layout open SettingsActivity.
        enableLogText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //open settings activity
                startActivity(new Intent(context, SettingsActivity.class));
            }
        });

        logDisabledLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //open settings activity
                startActivity(new Intent(context, SettingsActivity.class));
            }
        });

        //show facebook page like prompt based on notification count stored
        //or show play store review prompt based on notification count stored
        showPromptPopups();

        //log event
        logEvent("WAMessagesActivity", "Viewing", "WA Messages Activity");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_wa_messages_activity, menu);

        // Get the search menu item.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Links the search view to the toolbar item; searchView must already have been assigned in
        // onCreate.
        searchView.setMenuItem(searchItem);

        // The delete action is hidden in the all-chats view, since clearChat deletes by the title
        // held in chatUsername.
        if (chatUsername.equals("com.ixdevex.wadeleteforeveryone.all")) {
            MenuItem deleteChat = menu.findItem(R.id.action_delete);
            deleteChat.setVisible(false);
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Guarded by the same flag as initRewardAd, since rewardAd is created only for non-pro
        // users.
        if (!isProUser) {
            if (adView != null) adView.destroy();

            //reward video
            rewardAd.destroy(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_delete:
                //clear chat
                showClearChatDialog(isProUser);
                break;
            case R.id.more_apps:
                //promote other apps
                Intent intent = new Intent(this, MoreAppsLibraryActivity.class);
                startActivity(intent);

                //log event
                logEvent("WAMessagesActivity", "Clicked", "More Apps");

                break;
            case R.id.action_settings:
                //open settings activity
                startActivity(new Intent(this, SettingsActivity.class));

                break;
            // The up arrow is routed through onBackPressed, so it also closes an open search
            // before it leaves the screen.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        // Returns true for every item, including ids not handled in the switch.
        return true;
    }

    @Override
    public void onPause() {
        if (!isProUser) {
            //pause adView
            if (adView != null) adView.pause();

            //reward video
            rewardAd.pause(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the list on each resume; while access is off it shows the permission dialog
        // again instead.
        checkNotificationAccess();

        // Ad objects resume only for non-pro users. After that, the log-disabled layout is
        // recomputed, so turning saving back on in settings hides it on return.
        if (!isProUser) {
            //resume adView
            if (adView != null) adView.resume();

            //reward video
            rewardAd.resume(this);
        }

        //check if notification logging is enabled
        if (isStopSavingNotifications(context)) {
            //show log disabled popup
            showLogDisabled();
        } else {
            //make sure the layout is hidden
            logDisabledLayout.setVisibility(View.GONE);
        }
    }

}
