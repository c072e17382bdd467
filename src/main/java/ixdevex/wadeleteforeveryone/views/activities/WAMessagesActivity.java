/*
 * Shows the saved notification messages for one contact or for all contacts, reads them from the
 * local notification database, and lets the user search them, clear one contact's history and open
 * settings or media. onCreate works out which contact and count to show from the launching intent,
 * and builds the list, the ads and, when enabled, a file monitoring service. onResume then checks
 * notification access and reloads the whole list through loadMessages. Search runs over the
 * in-memory messages list and swaps a filtered list into the adapter; closing the search reloads
 * from the database. Free users clear a history by watching a rewarded video and paid users
 * confirm in a dialog, and both paths end in clearChatHistory, which closes the screen.
 */
package ixdevex.wadeleteforeveryone.views.activities;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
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
import com.ixdevex.wadeleteforeveryone.R;

import ixdevex.wadeleteforeveryone.adapters.MessagesAdapter;
import ixdevex.wadeleteforeveryone.b.FancyAlertDialog;
import ixdevex.wadeleteforeveryone.c.NotificationDatabaseHelper;
import ixdevex.wadeleteforeveryone.models.Record;
import ixdevex.wadeleteforeveryone.models.NotificationInfo;
import ixdevex.wadeleteforeveryone.materialsearchview.MaterialSearchView;
import ixdevex.wadeleteforeveryone.notification.DeletedMessageDetector;
import ixdevex.wadeleteforeveryone.service.FileMonitoringService;
import ixdevex.wadeleteforeveryone.utils.AppUtils;
import ixdevex.wadeleteforeveryone.activities.InAppBillingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the rewarded video listener in initRewardAd, so the reward callbacks below fire
 * only for users who were not premium when the screen was created.
 */
public class WAMessagesActivity extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * Tag used for debug logging and as the screen name in every analytics event sent from here.
     */
    String className = getClass().getSimpleName();
    /**
     * isPremium is assigned only in onCreate and never re-read, so a purchase made while this
     * screen is open takes effect at its next creation.
     */
    boolean isPremium = false, loaded;
    /**
     * Set in startMonitoringService and passed to stopService in onDestroy.
     */
    Intent monitorIntent;
    Toolbar toolbar;
    Context context;
    Resources resources;
    private AdView adView;
    /**
     * Created only in onCreate when isPremium is false. Since isPremium does not change
     * afterwards, every use of it sits behind a not-premium check or on the free-user delete path.
     */
    private RewardedVideoAd rewardVideoAd;
    private FileMonitoringService monitoringService;


    // Views
    RecyclerView messagesList;

    AppCompatImageView errorImage;
    TextView errorMessageText;

    RelativeLayout noNotificationsLayout;

    public MessagesAdapter messagesAdapter;

    /**
     * messages holds the last database load and is the list the adapter starts with.
     * filteredMessages holds search hits taken from messages, so searching never reads the
     * database.
     */
    List<NotificationInfo> messages, filteredMessages;

    MaterialSearchView searchView;
    String searchQuery;
    private boolean searchActive = false;

    LinearLayoutManager layoutManager;

    RelativeLayout rootLayout;
    LinearLayout logDisabledLayout;
    TextView enableLogText;

    /**
     * The sentinel value means all contacts. It is passed unchanged to loadNotifications and
     * compared to pick the title, the searchable fields and whether delete is offered. Otherwise
     * it holds a contact title taken from the intent.
     */
    String selectedContact = "com.ixdevex.wadeleteforeveryone.all";
    /**
     * Read from the intent. Its two known values choose the database query and the footer in
     * loadMessages and onSearchViewShown; any other value loads no rows.
     */
    String incomingSource;
    /**
     * Kept as text and parsed with Integer.valueOf each time a footer Record is built.
     */
    String totalMessages;

    /**
     * Becomes true once the permission dialog has been shown; showPromoPopups returns early while
     * it is true.
     */
    private boolean permissionRequested = false;


    /**
     * On API 23 and above, adds the dark-icons flag to the view's existing flags and paints the
     * bar white; restoreStatusBar undoes both. Older versions keep their status bar unchanged.
     */
    private void setLightStatusBar(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = view.getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(flags);
            getWindow().setStatusBarColor(Color.WHITE);
        }
    }

    /**
     * With filtering on and a non-empty query, only the in-memory filter runs, on the trimmed
     * query. In every other case the list is rebuilt from the database. A search box cleared to ""
     * also lands there, which puts the full list back.
     */
    private void loadMessages(boolean isFiltered, boolean filtering, String query) {
        if (filtering && !query.equals("")) {
            filterMessages(query.trim());
        } else {
            // Clearing the list first keeps a reload, which runs on every resume, from appending
            // duplicates. The adapter is pointed back at it, even an empty one, because a search
            // may have swapped in the filtered list.
            if (!messages.isEmpty()) {
                this.messages.clear();
            }
            this.messagesAdapter.setMessages(this.messages);
            this.messagesAdapter.notifyDataSetChanged();
            //Open Database
            NotificationDatabaseHelper messageDatabase = new NotificationDatabaseHelper(context);

            List<NotificationInfo> messageItems = new ArrayList<>();
            Record footerItem;

            // The contact source loads only that contact's rows, with a single-contact footer. The
            // splash source loads everything under the sentinel key. The footer count comes from
            // totalMessages, not from the size of the loaded list.
            if (incomingSource.equals("incoming_source_wa_contacts_adapter")) {
                messageItems = messageDatabase.loadNotifications(context, selectedContact);
                footerItem = new Record(this.isPremium, "footer_helper_single_contact", "", Integer.valueOf(totalMessages), selectedContact);
                this.messagesAdapter.setFooter(footerItem);
            } else if (incomingSource.equals("incoming_source_splash_screen")) {
                messageItems = messageDatabase.loadNotifications(context, "com.ixdevex.wadeleteforeveryone.all");
                footerItem = new Record(this.isPremium, "footer_helper_all_contacts", "", Integer.valueOf(totalMessages), "com.ixdevex.wadeleteforeveryone.all");
                this.messagesAdapter.setFooter(footerItem);
            }
            String previousTitle = "";
            NotificationInfo item;

            // Each item is flagged when its title equals the item before it. For titles "Ann",
            // "Ann", "Bob" the flags are false, true, false.
            for (NotificationInfo messageItem : messageItems) {
                // A deleted message's text is replaced by a resource string and tagged "deleted",
                // otherwise "not_deleted". The other fields are copied into a new object for the
                // list.
                boolean deleted = DeletedMessageDetector.isDeletedMessage(messageItem.getText());
                item = new NotificationInfo(messageItem.getRowId(),
                        messageItem.getPackageName(),
                        messageItem.getSmallIcon(),
                        messageItem.getTitle(),
                        deleted ? this.resources.getString(R.string.this_message_was_deleted_red_background) : messageItem.getText(),
                        messageItem.getPostTime(),
                        messageItem.getNotificationId(),
                        deleted ? "deleted" : "not_deleted",
                        previousTitle.equals(messageItem.getTitle()));
                this.messages.add(item);
                // Notifies the index of the row just appended; for the third item that is 2.
                this.messagesAdapter.notifyItemInserted(messages.size() - 1);
                // Updated after each item is built, so each comparison is always against the row
                // directly before it, whether that row was deleted or not.
                previousTitle = messageItem.getTitle();
            }
            // Close Database
            messageDatabase.close();

            // When a cleared search box led here (filtering true, empty query), the empty state
            // shows the no-results text without a query part; otherwise it shows the
            // no-notifications text.
            if (messages.isEmpty()) {
                showEmptyState(filtering, query);
            } else {
                messagesList.setVisibility(View.VISIBLE);
                noNotificationsLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * If there is no action bar or the call fails, the exception is logged and the title stays as
     * it was.
     */
    private void setToolbarTitle(String title) {
        try {
            getSupportActionBar().setTitle(AppUtils.applyCustomFont(title, this.context));
        } catch (Exception e) {
            Log.d(className, e.getMessage());
        }
    }

    /**
     * Paid users get a confirmation dialog that clears at once. Free users get a bottom sheet
     * offering either the pro purchase or a rewarded video, and with the video the clear happens
     * later, in onRewarded.
     */
    private void showDeleteDialog(boolean isPremium) {
        if (isPremium) {
            new FancyAlertDialog.Builder(this)
                    .setIconDrawable(AppCompatResources.getDrawable(this.context, R.drawable.ic_trash)).
                    setTitle(resources.getString(R.string.are_you_sure)).
                    setSubTitle(resources.getString(R.string.clear_chat_description, selectedContact)).
                    setBody("").setPositiveText(resources.getString(R.string.delete)).setPositiveTextColor(R.color.colorPrimaryDark).
                    setPositiveListener(new FancyAlertDialog.PositiveListener() {
                        @Override
                        public void onClick(View view, Dialog dialog) {
                            // clearChatHistory calls finish, and the dialog is still dismissed
                            // right after so it is not left attached to the closing screen.
                            clearChatHistory();
                            dialog.dismiss();
                            AppUtils.logEvent(WAMessagesActivity.class.getSimpleName(), "Message", "Chat Cleared (Pro User)");
                        }
                    }).setNegativeText(resources.getString(R.string.cancel)).setNegativeTextColor(R.color.colorMaterialBlack).
                    setNegativeListener(new FancyAlertDialog.NegativeListener() {
                        @Override
                        public void onClick(View view, Dialog dialog) {
                            AppUtils.logEvent(WAMessagesActivity.class.getSimpleName(), "Message", "Clear Chat Cancelled");
                            dialog.dismiss();
                        }
                    }).
                    setTitleGravity(FancyAlertDialog.TextGravity.CENTER).
                    setSubTitleGravity(FancyAlertDialog.TextGravity.CENTER).setCancelable(true).
                    setLayoutGravity(FancyAlertDialog.LayoutGravity.CENTER).show();

        } else {
            View view = getLayoutInflater().inflate(R.layout.delete_chat_bottom_sheet, null);
            final BottomSheetDialog bottomSheet = new BottomSheetDialog(WAMessagesActivity.this);
            bottomSheet.setContentView(view);

            Button rewardVideo = (Button) view.findViewById(R.id.reward_video);
            Button proVersion = (Button) view.findViewById(R.id.pro_version);

            proVersion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bottomSheet.dismiss();
                    // Opens the billing screen with an extra naming the purchase as its source;
                    // this screen stays open underneath.
                    startActivity(new Intent(context, InAppBillingActivity.class).putExtra("incoming_source", "incoming_source_buy_pro_version"));
                }
            });

            rewardVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A ready video is shown, and the clear waits for onRewarded. If it isn't
                    // ready, a toast appears, a new load is requested and nothing is cleared this
                    // time. The sheet closes either way.
                    if (rewardVideoAd.isLoaded()) {
                        rewardVideoAd.show();
                    } else {
                        // Show Toast
                        Toast.makeText(context, context.getResources().getString(R.string.something_is_wrong), Toast.LENGTH_SHORT).show();
                        // Load ad
                        loadRewardAd();
                        // Ad Logging
                        AppUtils.logEvent(WAMessagesActivity.class.getSimpleName(), "Error", "Video Not Loaded");
                    }
                    bottomSheet.dismiss();
                }
            });
            bottomSheet.show();
        }
    }

    private void initRewardAd() {
        // Initialise reward video ad
        rewardVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // The listener is set before the first load so that the load result and the reward reach
        // this activity.
        rewardVideoAd.setRewardedVideoAdListener(this);
        // Load Ad
        loadRewardAd();
    }

    private void loadRewardAd() {
        // Load the Ad
        rewardVideoAd.loadAd(context.getResources().getString(R.string.admob_reward_video), new AdRequest.Builder().
                addTestDevice("E3A8740603B59F166090F984E437DCC4").build());
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {

    }

    /**
     * The only place a free user's history is cleared; the clear finishes the activity.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Clear chat if user watched the video
        clearChatHistory();
        // Ad Logging
        AppUtils.logEvent(WAMessagesActivity.class.getSimpleName(), "Message", "Chat Cleared - Free User");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    /**
     * Shows at most one popup per call. The page popup is considered until its flag reads as
     * shown; it needs notification access and more than 20 saved notifications, so 21 qualifies
     * and 20 does not. After that the review popup is considered once it has not been shown, at
     * 100 or more saved. With the first flag set and 99 saved, nothing appears; at 100 the review
     * popup does.
     */
    private void showPromoPopups() {
        NotificationDatabaseHelper messageDatabase;

        if (!AppUtils.isFacebookPopupShown(this.context)) {
            if (this.permissionRequested || !AppUtils.isNotificationAccessEnabled(this.context)) {
                return;
            }
            messageDatabase = new NotificationDatabaseHelper(this.context);
            if (messageDatabase.countNotifications() > 20L) {
                new FancyAlertDialog.Builder(this)
                        .setIconDrawable(AppCompatResources.getDrawable(this.context, R.drawable.ic_facebook))
                        .setBody(this.resources.getString(R.string.facebook_popup_body))
                        .setSubTitle(this.resources.getString(R.string.facebook_popup_subtitle))
                        .setPositiveText(this.resources.getString(R.string.facebook_popup_positive_button))
                        .setPositiveTextColor(R.color.colorPrimaryDark)
                        .setPositiveListener(new FancyAlertDialog.PositiveListener() {
                            @Override
                            public void onClick(View view, Dialog dialog) {
                                // Uses the native page link when the page app's package is
                                // installed. If starting that intent throws, or the app is
                                // missing, it opens the web page instead.
                                boolean appInstalled = AppUtils.isAppInstalled(WAMessagesActivity.this.context, "com.facebook.katana");
                                if (appInstalled) {
                                    try {
                                        WAMessagesActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("fb://page/100000000000000")));
                                    } catch (Exception e) {
                                        WAMessagesActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/example-page-100000000000000/")));
                                    }
                                } else {
                                    WAMessagesActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.facebook.com/example-page-100000000000000/")));
                                }
                                // Stores the click time in milliseconds, as text.
                                AppUtils.setFacebookPopupLikeLabel(WAMessagesActivity.this.context, String.valueOf(System.currentTimeMillis()));
                                AppUtils.logEvent(WAMessagesActivity.this.className, "Facebook Popup", "Like");
                            }
                        }).setNegativeText(this.resources.getString(R.string.facebook_popup_negative_button))
                        .setNegativeTextColor(R.color.colorAccent).setNegativeListener(new FancyAlertDialog.NegativeListener() {
                    @Override
                    public void onClick(View view, Dialog dialog) {
                        Toast.makeText(WAMessagesActivity.this.context, WAMessagesActivity.this.resources.getString(R.string.facebook_popup_negative_button_clicked), Toast.LENGTH_LONG).show();
                        AppUtils.setFacebookPopupLaterLabel(WAMessagesActivity.this.context, String.valueOf(System.currentTimeMillis()));
                        AppUtils.logEvent(WAMessagesActivity.this.className, "Facebook Popup", "Later");
                    }
                }).setBodyGravity(FancyAlertDialog.TextGravity.CENTER)
                        .setSubTitleGravity(FancyAlertDialog.TextGravity.CENTER)
                        .setBodyColor(R.color.colorMaterialBlack).setCancelable(false)
                        .setLayoutGravity(FancyAlertDialog.LayoutGravity.CENTER).show();
                // The flag is set right after showing, not in a button handler, so the popup
                // counts as shown whichever button is pressed.
                AppUtils.setFacebookPopupShown(this.context, true);
            }
        } else {
            if (AppUtils.isPlayStoreReviewShown(this.context) ||
                    this.permissionRequested ||
                    !AppUtils.isNotificationAccessEnabled(this.context)) {
                return;
            }
            messageDatabase = new NotificationDatabaseHelper(this.context);
            // Unlike the page popup's strict greater-than, this threshold includes 100 itself.
            if (messageDatabase.countNotifications() >= 100L) {
                new FancyAlertDialog.Builder(this)
                        .setIconDrawable(AppCompatResources.getDrawable(this.context, R.drawable.ic_stars))
                        .setBody(this.resources.getString(R.string.playstore_review_popup_body))
                        .setSubTitle(this.resources.getString(R.string.playstore_review_popup_subtitle))
                        .setPositiveText(this.resources.getString(R.string.playstore_review_popup_positive_button)).setPositiveTextColor(R.color.colorPrimaryDark)
                        .setPositiveListener(new FancyAlertDialog.PositiveListener() {
                            @Override
                            public void onClick(View view, Dialog dialog) {
                                // Opens this app's store listing through AppUtils, then stores the
                                // click time as text.
                                AppUtils.openPlayStore(WAMessagesActivity.this.context, "com.ixdevex.wadeleteforeveryone", WAMessagesActivity.this.resources);
                                AppUtils.setPlayStoreReviewOpenLabel(WAMessagesActivity.this.context, String.valueOf(System.currentTimeMillis()));
                                AppUtils.logEvent(WAMessagesActivity.this.className, "Playstore Popup", "Review");
                            }
                        }).setNegativeText(this.resources.getString(R.string.playstore_review_popup_negative_button)).setNegativeTextColor(R.color.colorAccent)
                        .setNegativeListener(new FancyAlertDialog.NegativeListener() {
                            @Override
                            public void onClick(View view, Dialog dialog) {
                                Toast.makeText(WAMessagesActivity.this.context, WAMessagesActivity.this.resources.getString(R.string.playstore_review_popup_negative_button_clicked), Toast.LENGTH_LONG).show();
                                AppUtils.setPlayStoreReviewLaterLabel(WAMessagesActivity.this.context, String.valueOf(System.currentTimeMillis()));
                                AppUtils.logEvent(WAMessagesActivity.this.className, "Playstore Popup", "Later");
                            }
                        }).setBodyGravity(FancyAlertDialog.TextGravity.CENTER)
                        .setSubTitleGravity(FancyAlertDialog.TextGravity.CENTER).setBodyColor(R.color.colorMaterialBlack).setCancelable(false)
                        .setLayoutGravity(FancyAlertDialog.LayoutGravity.CENTER).show();
                // As with the page popup, the flag is set as soon as the dialog is shown.
                AppUtils.setPlayStoreReviewShown(this.context, true);
            }
        }
        // Every path that reaches here has opened the helper, because each branch either returns
        // before opening it or opens it, so the close always has an object.
        messageDatabase.close();
    }

    private void setupSearchListeners() {
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both the stored and the passed query are lowercased, and filterMessages
                // lowercases text and titles, so matching ignores case.
                searchQuery = query.toLowerCase();
                loadMessages(searchActive, true, query.toLowerCase());
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does not filter; only a submit does. When the box is emptied, the
                // empty text sends loadMessages down the full reload, so the unfiltered list
                // returns before the search closes.
                if (newText.isEmpty()) {
                    searchQuery = newText;
                    loadMessages(searchActive, true, newText.toLowerCase());
                }
                return false;
            }
        });

        // Set Search View open and close listeners
        searchView.setOnSearchViewListener(new MaterialSearchView.OnSearchViewListener() {
            @Override
            public void onSearchViewShown() {
                // Switches to a light background and status bar and swaps the footer for the
                // search helper, keeping the same count and contact key. The footer goes back to
                // the source footer when the close triggers a reload, since loadMessages sets it
                // again.
                rootLayout.setBackgroundColor(resources.getColor(R.color.colorGrayBackground));
                setLightStatusBar(rootLayout);
                Record footerItem;
                if (incomingSource.equals("incoming_source_wa_contacts_adapter")) {
                    footerItem = new Record(isPremium, "footer_helper_search", "", Integer.valueOf(totalMessages), selectedContact);
                    messagesAdapter.setFooter(footerItem);
                    messagesAdapter.notifyDataSetChanged();
                } else if (incomingSource.equals("incoming_source_splash_screen")) {
                    footerItem = new Record(isPremium, "footer_helper_search", "", Integer.valueOf(totalMessages), "com.ixdevex.wadeleteforeveryone.all");
                    messagesAdapter.setFooter(footerItem);
                    messagesAdapter.notifyDataSetChanged();
                }
                AppUtils.logEvent(className, "Clicked", "Search Icon");
            }

            @Override
            public void onSearchViewClosed() {
                // Clears the query and reloads from the database, which also restores the footer,
                // then reverts the background and status bar colours.
                searchQuery = "";
                loadMessages(false, false, "");
                rootLayout.setBackgroundColor(resources.getColor(R.color.messages_background));
                restoreStatusBar();
            }
        });
    }

    private void restoreStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Passing 0 clears every system UI flag on the root, not just the light status bar
            // flag.
            rootLayout.setSystemUiVisibility(0);
            getWindow().setStatusBarColor(ContextCompat.getColor(this.context, R.color.colorPrimaryDark));
        }
    }

    /**
     * onResume hides this layout again once saving is turned back on.
     */
    private void showLogDisabled() {
        logDisabledLayout.setVisibility(View.VISIBLE);
        AppUtils.logEvent(this.className, "Viewing", "Message Log is Disabled");
    }

    private void setupRecyclerView() {
        messages = new ArrayList<>();
        filteredMessages = new ArrayList<>();
        // The adapter receives the same messages instance that loadMessages clears and fills, so
        // the adapter sees changes to it directly.
        messagesAdapter = new MessagesAdapter(this, context, messages, isPremium, SettingsActivity.class);
        // Set Layout Manager
        layoutManager = new GridLayoutManager(this.context, 1);
        messagesList.setLayoutManager(layoutManager);
        messagesList.setItemAnimator(new DefaultItemAnimator());
        messagesList.setAdapter(messagesAdapter);
    }

    /**
     * Runs on every onResume. Because filtering is passed as false, each resume reloads the full
     * list.
     */
    private void checkPermissionAndLoad() {
        // Check for Notification Permission
        if (AppUtils.isNotificationAccessEnabled(context)) {
            loadMessages(searchActive, false, "");
        } else {
            // Without notification access nothing is loaded; the permission dialog is shown
            // instead.
            requestNotificationPermission();
        }
    }

    private void requestNotificationPermission() {
        new FancyAlertDialog.Builder(this)
                .setIconDrawable(AppCompatResources.getDrawable(this.context, R.drawable.ic_permission))
                .setBody(this.resources.getString(R.string.permission_title))
                .setSubTitle(this.resources.getString(R.string.we_need_your_permission))
                .setPositiveText(this.resources.getString(R.string.enable_permission))
                .setPositiveTextColor(R.color.colorPrimaryDark).setPositiveListener(new FancyAlertDialog.PositiveListener() {
            @Override
            public void onClick(View view, Dialog dialog) {
                // Opens the system notification listener settings. Request code 101 is the one
                // onActivityResult handles.
                WAMessagesActivity.this.startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 101);
            }
        }).setBodyGravity(FancyAlertDialog.TextGravity.CENTER)
                .setTitleGravity(FancyAlertDialog.TextGravity.CENTER)
                .setSubTitleGravity(FancyAlertDialog.TextGravity.CENTER)
                .setBodyColor(R.color.colorMaterialBlack).setCancelable(false)
                .setLayoutGravity(FancyAlertDialog.LayoutGravity.CENTER).show();
        // Stays true for the rest of this activity instance.
        permissionRequested = true;
    }

    /**
     * The permission dialog cannot be cancelled and has only a positive button, so after a denial
     * the check in onResume, which follows, shows it again.
     */
    private void onPermissionDenied() {
        // Uses the application context, so the toast does not depend on this activity's window.
        Toast.makeText(context, resources.getString(R.string.permission_disabled), Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onRewardedVideoAdClosed() {
        // Load reward video ad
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
     * Deletes every saved row whose title equals selectedContact, shows a toast and finishes. It
     * is reachable only through the delete menu item, which is hidden in the all-contacts view, so
     * selectedContact holds a contact title here.
     */
    private void clearChatHistory() {
        NotificationDatabaseHelper messageDatabase = new NotificationDatabaseHelper(context);
        // Delete the saved messages of the selected contact
        messageDatabase.deleteNotificationsByTitle(selectedContact);
        // Close database
        messageDatabase.close();
        // Show a Toast
        Toast.makeText(context, resources.getString(R.string.clear_chat_success_description, selectedContact), Toast.LENGTH_SHORT).show();
        // The screen closes instead of reloading, so the cleared list is never drawn here.
        finish();
    }

    private void startMonitoringService() {
        // The intent targets the class of this new instance, which is FileMonitoringService.
        monitoringService = new FileMonitoringService(this.context);
        monitorIntent = new Intent(this.context, this.monitoringService.getClass());
        ComponentName serviceComponent = new ComponentName(this.context, FileMonitoringService.class);
        // Skips startService when the service is already running. monitorIntent is still set in
        // that case, so onDestroy stops the running service as well.
        if (!AppUtils.isServiceRunning(this.context, serviceComponent)) {
            startService(monitorIntent);
        }
    }

    /**
     * Only request 101 is handled. If access is now on, the list loads, a toast confirms it and
     * "Granted" is logged; otherwise the denial toast shows and "Denied" is logged. Other codes
     * return without logging. onResume runs after this callback and loads again, and the clear at
     * the start of the reload keeps the rows from doubling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String result;
        switch (requestCode) {
            case 101:
                if (AppUtils.isNotificationAccessEnabled(this.context)) {
                    // Load Messages
                    loadMessages(searchActive, false, "");
                    result = "Granted";
                    Toast.makeText(this.context, this.resources.getString(R.string.permission_enabled), Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    onPermissionDenied();
                    result = "Denied";
                    break;
                }
            default:
                return;
        }
        AppUtils.logEvent(this.className, "Permission", result);
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open search, which reloads the full list through
        // onSearchViewClosed; the next one leaves. The toolbar up arrow is routed here too.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wa_messages);

        // Toolbar stuff
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Use the toolbar as action bar
        setSupportActionBar(toolbar);

        // The application context serves toasts, database helpers and resources, while dialogs and
        // inflation use the activity itself.
        context = getApplicationContext();
        resources = context.getResources();

        // Intent Stuff
        incomingSource = getIntent().getStringExtra("incoming_source");
        // The contact source takes the name and the count text from extras. Any other source shows
        // all contacts and computes the count from the database, narrowed from long to int by the
        // cast.
        if (incomingSource.equals("incoming_source_wa_contacts_adapter")) {
            selectedContact = getIntent().getStringExtra("incoming_source_wa_contacts_adapter_username");
            totalMessages = getIntent().getStringExtra("contact_total_messages");
        } else {
            selectedContact = "com.ixdevex.wadeleteforeveryone.all";
            NotificationDatabaseHelper messageDatabase = new NotificationDatabaseHelper(context);
            totalMessages = String.valueOf((int) messageDatabase.countNotifications());
            messageDatabase.close();
        }

        // Toolbar title
        if (selectedContact.equals("com.ixdevex.wadeleteforeveryone.all")) {
            // All Messages
            setToolbarTitle(resources.getString(R.string.all_messages));
            // The up arrow appears only in a single-contact view; its press is handled as
            // android.R.id.home in onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        } else {
            // Contact specific messages
            setToolbarTitle(selectedContact);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // View Stuff
        errorImage = (AppCompatImageView) findViewById(R.id.imageError);
        errorMessageText = (TextView) findViewById(R.id.connection_erorr_message);
        messagesList = (RecyclerView) findViewById(R.id.notificationHistory);
        noNotificationsLayout = (RelativeLayout) findViewById(R.id.rl_no_notifications);
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        logDisabledLayout = (LinearLayout) findViewById(R.id.log_disabled);
        enableLogText = (TextView) findViewById(R.id.enable_log);

        // Check for premium user
        isPremium = AppUtils.isLatestNotificationEnabled(context);

        // Set up Recycler view
        setupRecyclerView();
        loaded = true;

        //Adview
        adView = (AdView) findViewById(R.id.adView);
        searchView = (MaterialSearchView) findViewById(R.id.search_view);

        // Set hint text
        searchView.setHint(resources.getString(R.string.search_messages));

        // Setup listeners
        setupSearchListeners();

        // Setup Adview
        if (!isPremium) {
            // Builds the banner request with the same test device as the reward request.
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("E3A8740603B59F166090F984E437DCC4").build();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The banner becomes visible only once an ad has loaded, and is hidden if
                    // loading fails.
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adView.setVisibility(View.GONE);
                }
            });
            adView.loadAd(adRequest);
            messagesList.setClipToPadding(false);
            // Leaves 160 px at the bottom of the list; with clipping off, rows still draw into
            // that strip while scrolling.
            messagesList.setPadding(0, 0, 0, 160);
            // The reward video is set up only for free users, which is what makes the isPremium
            // guards around rewardVideoAd hold.
            initRewardAd();
        } else {
            adView.setVisibility(View.GONE);
        }

        // The text and the whole layout both open settings, so a tap anywhere on the banner works.
        enableLogText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, SettingsActivity.class));
            }
        });

        logDisabledLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, SettingsActivity.class));
            }
        });

        // Show promotion pop ups
        showPromoPopups();

        // Start Monitoring Service if needed
        if (!AppUtils.isFileMonitoringDisabled(this)) {
            startMonitoringService();
        }

        AppUtils.logEvent(className, "Viewing", "WA Messages Activity");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_wa_messages_media, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // Lets the search view open from the toolbar's search item.
        searchView.setMenuItem(searchItem);
        // Hiding delete in the all-contacts view keeps clearChatHistory from ever receiving the
        // sentinel as a title.
        if (selectedContact.equals("com.ixdevex.wadeleteforeveryone.all")) {
            MenuItem deleteChat = menu.findItem(R.id.action_delete);
            deleteChat.setVisible(false);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // Releases the banner and the reward video only for free users, matching where they were
        // set up.
        if (!isPremium) {
            if (adView != null) {
                adView.destroy();
            }
            rewardVideoAd.destroy(this);
        }
        // Any exception from stopping the service is ignored, so super.onDestroy still runs.
        try {
            if (!AppUtils.isFileMonitoringDisabled(this)) {
                stopService(monitorIntent);
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case R.id.action_delete:
                showDeleteDialog(isPremium);
                break;

            case R.id.action_media:
                // Opens the media screen at its first page through the viewpager_position extra.
                startActivity(new Intent(this, MediaActivity.class).putExtra("viewpager_position", 0));
                AppUtils.logEvent(className, "Clicked", "All Deleted Media");
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, including ids not matched above.
        return true;
    }


    @Override
    public void onPause() {
        // Pauses the ads under the same free-user guard used at creation.
        if (!isPremium) {
            if (adView != null) {
                adView.pause();
            }
            rewardVideoAd.pause(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Loads first, then resumes the ads, then shows or hides the saving-disabled banner from
        // the current setting.
        super.onResume();
        // Check for permission and load
        checkPermissionAndLoad();
        if (!isPremium) {
            if (adView != null) {
                adView.resume();
            }
            rewardVideoAd.resume(this);
        }
        // Check whether save history is turned on or not
        if (AppUtils.isStopSavingNotifications(context)) {
            showLogDisabled();
        } else {
            logDisabledLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Scans the last database load, not the database, so hits reflect what was loaded on the
     * latest resume. Callers pass an already lowercased and trimmed query.
     */
    void filterMessages(String query) {
        // Check for empty first
        if (!filteredMessages.isEmpty()) {
            filteredMessages.clear();
        }

        // Reset per search and updated only for kept items. With loaded titles Ann, Bob, Ann and a
        // query matching the first and third, the flags become false and true, although in the
        // full list the third row follows Bob.
        String previousTitle = "";
        for (NotificationInfo item : messages) {
            // In the all-contacts view the title also matches. For one contact, only the message
            // text matches.
            if (selectedContact.equals("com.ixdevex.wadeleteforeveryone.all")) {
                if (item.getText().toLowerCase().contains(query) || item.getTitle().toLowerCase().contains(query)) {
                    // This changes the shared item objects, so their same-sender flags reflect the
                    // filtered order until the next database reload.
                    item.setSameSenderAsPrevious((previousTitle.equals(item.getTitle())));
                    filteredMessages.add(item);
                    previousTitle = item.getTitle();
                }
            } else {
                if (item.getText().toLowerCase().contains(query)) {
                    item.setSameSenderAsPrevious((previousTitle.equals(item.getTitle())));
                    filteredMessages.add(item);
                    previousTitle = item.getTitle();
                }
            }
        }

        // Add the filtered list to adapter
        messagesAdapter.setMessages(filteredMessages);

        // Show empty view if needed
        if (filteredMessages.isEmpty()) {
            showEmptyState(true, query);
        } else {
            messagesList.setVisibility(View.VISIBLE);
            noNotificationsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the list and shows the empty layout. Filtered searches get the no-results image,
     * followed by " for 'query'" in bold when a query exists. The query is HTML-escaped before
     * fromHtml, so "a<b" is inserted as "a&lt;b" and shows as typed. Unfiltered loads get the time
     * image and the no-notifications text.
     */
    public void showEmptyState(boolean filtered, String query) {
        messagesList.setVisibility(View.GONE);
        noNotificationsLayout.setVisibility(View.VISIBLE);
        if (filtered) {
            errorImage.setImageDrawable(AppCompatResources.getDrawable(this.context, R.drawable.ic_no_results));
            errorMessageText.setText(query.equals("") ?
                    AppUtils.fromHtml(this.resources.getString(R.string.no_results_found)) :
                    AppUtils.fromHtml(this.resources.getString(R.string.no_results_found) + " for '<strong>" + TextUtils.htmlEncode(query) + "</strong>'"));

        } else {
            errorImage.setImageDrawable(AppCompatResources.getDrawable(this.context, R.drawable.ic_time));
            errorMessageText.setText(getResources().getString(R.string.no_notifications_saved));
        }
    }
}
