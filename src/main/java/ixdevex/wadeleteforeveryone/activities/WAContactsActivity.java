/*
 * Shows a searchable list of contacts read from the notification database, and shows it only while
 * notification-listener access is on. onCreate wires the views, the search listeners, the adapter
 * and an optional banner ad. Each onResume checks access again and either reloads the list or
 * shows a dialog that opens the system settings; onActivityResult handles the return from that
 * screen. reloadContacts rebuilds the shared contacts list from the database, while filterContacts
 * builds filteredContacts from it and swaps that list into the adapter, so closing the search has
 * to reload to point the adapter back. showEmptyState replaces the list with a message whose image
 * and text depend on whether a search produced the empty result.
 */
package ixdevex.wadeleteforeveryone.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixdevex.moreappslib.views.activities.MoreAppsLibraryActivity;
import com.ixdevex.wadeleteforeveryone.R;

import ixdevex.wadeleteforeveryone.adapters.ContactsAdapter;
import ixdevex.wadeleteforeveryone.c.NotificationDatabaseHelper;
import ixdevex.wadeleteforeveryone.b.FancyAlertDialog;
import ixdevex.wadeleteforeveryone.models.ContactInfo;
import ixdevex.wadeleteforeveryone.utils.AppUtils;
import ixdevex.wadeleteforeveryone.materialsearchview.MaterialSearchView;

import java.util.ArrayList;
import java.util.List;

public class WAContactsActivity extends AppCompatActivity {

    MaterialSearchView searchView;
    String query;
    LinearLayout logDisabledLayout;
    TextView enableLogText;
    private AdView adView;
    Context context;
    RecyclerView recyclerView;
    RelativeLayout noNotificationsLayout;
    RelativeLayout rootLayout;
    public ContactsAdapter adapter;
    LinearLayoutManager layoutManager;
    String logTag = getClass().getSimpleName();
    Toolbar toolbar;
    Resources resources;
    AppCompatImageView errorImage;
    TextView errorMessage;
    /**
     * The full list from the database. It is created once in setupRecyclerView and then cleared
     * and refilled in place, so the adapter can keep the same reference.
     */
    List<ContactInfo> contacts;
    List<ContactInfo> filteredContacts;

    /**
     * When true, no ad is requested, the banner is hidden, and the ad pause, resume and destroy
     * calls are skipped. It is set once in onCreate from AppUtils.isLatestNotificationEnabled.
     */
    boolean isAdFree = false;

    /**
     * Used while the search view is open. On API 23 and above it ORs in the light-status-bar flag,
     * keeping the view's other flags, and paints the bar white. On older versions nothing changes.
     */
    private void setLightStatusBar(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.setSystemUiVisibility(view.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            getWindow().setStatusBarColor(Color.WHITE);
        }
    }

    /**
     * Any exception from the action bar lookup or the font helper is only logged, which leaves the
     * title unset.
     */
    private void setActionBarTitle(String title) {
        try {
            getSupportActionBar().setTitle(AppUtils.applyCustomFont(title, context));
        } catch (Exception e) {
            Log.d(logTag, e.getMessage());
        }
    }

    /**
     * A non-empty query with isFromSearch only filters the in-memory list and returns before the
     * visibility step below. Every other call, including one with an empty search query, re-reads
     * all rows from the database. For example, clearing the search box calls this with (true, ""):
     * that reloads everything and, if the table is empty, shows the no-results message rather than
     * the no-notifications one.
     */
    private void reloadContacts(boolean isFromSearch, String searchQuery) {

        if ((isFromSearch) && (!searchQuery.equals(""))) {
            filterContacts(searchQuery.trim());
            return;
        } else {
            // Clearing first makes a repeat reload, from onResume and onActivityResult, replace
            // the list rather than append duplicates. The adapter is pointed back at the list,
            // even an empty one, because filterContacts may have swapped in filteredContacts.
            if (!contacts.isEmpty()) {
                contacts.clear();
            }
            adapter.setContacts(contacts);
            adapter.notifyDataSetChanged();
            NotificationDatabaseHelper databaseHelper = new NotificationDatabaseHelper(context);
            List<ContactInfo> mContacts = databaseHelper.loadNotificationGroups();

            for (ContactInfo contact : mContacts) {
                // Each row is copied field by field into a new ContactInfo before it is added to the
                // shared list.
                ContactInfo newContact = new ContactInfo(
                        contact.getTitle(), contact.getSubtitle(),
                        contact.getBody(), contact.getFooter()
                );
                contacts.add(newContact);
                adapter.notifyItemInserted(contacts.size() - 1);
            }

            databaseHelper.close();
        }

        if (contacts.isEmpty()) {
            showEmptyState(isFromSearch, searchQuery);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noNotificationsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both query callbacks return false, leaving default handling to the search view. A submitted
     * query is lowercased before filtering because filterContacts compares it against lowercased
     * titles.
     */
    private void setupSearchListeners() {
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                WAContactsActivity.this.query = query.toLowerCase();
                reloadContacts(true, query.toLowerCase());
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does not filter as it goes. Only emptying the box triggers a reload,
                // which restores the full list.
                if (newText.isEmpty()) {
                    WAContactsActivity.this.query = newText;
                    reloadContacts(true, newText.toLowerCase());
                }
                return false;
            }
        });

        searchView.setOnSearchViewListener(new MaterialSearchView.OnSearchViewListener() {
            @Override
            public void onSearchViewShown() {
                setLightStatusBar(rootLayout);
                AppUtils.logEvent("WAContactsActivity", "Clicked", "Search Icon");
            }

            @Override
            public void onSearchViewClosed() {
                // Closing resets the search and rebuilds the full list from the database, which
                // also points the adapter back at contacts.
                query = "";
                reloadContacts(false, "");
                restoreStatusBar();
            }
        });
    }

    private void restoreStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Setting visibility to 0 clears every system UI flag on the root, including the
            // light-status-bar flag that setLightStatusBar added.
            rootLayout.setSystemUiVisibility(0);
            getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }
    }

    private void showLogDisabled() {
        logDisabledLayout.setVisibility(View.VISIBLE);
        AppUtils.logEvent("WAContactsActivity", "Viewing", "Message Log is Disabled");
    }

    private void setupRecyclerView() {
        contacts = new ArrayList<>();
        filteredContacts = new ArrayList<>();
        adapter = new ContactsAdapter(this, context, contacts);
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs on every onResume, so while access is granted the list is reloaded each time the screen
     * comes back to the foreground.
     */
    private void checkPermission() {
        if (AppUtils.isNotificationAccessEnabled(context)) {
            reloadContacts(false, "");
        } else {
            showPermissionDialog();
        }
    }

    private void showPermissionDialog() {

        new FancyAlertDialog.Builder(this).setIconDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_permission)).setTitle(resources.getString(R.string.permission_title)).setBody(resources.getString(R.string.we_need_your_permission)).setPositiveText(resources.getString(R.string.enable_permission)).setPositiveTextColor(R.color.colorPrimaryDark).setPositiveListener(new FancyAlertDialog.PositiveListener() {
            @Override
            public void onClick(View view, Dialog dialog) {
                // the result is handled in onActivityResult with request code 101
                startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 101);
            }
        }).setTitleGravity(FancyAlertDialog.TextGravity.CENTER).setBodyGravity(FancyAlertDialog.TextGravity.CENTER).setBodyColor(R.color.colorMaterialBlack).setCancelable(false).setLayoutGravity(FancyAlertDialog.LayoutGravity.CENTER).show();


    }

    private void onPermissionDenied() {
        Toast.makeText(context, resources.getString(R.string.permission_disabled), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the title is lowercased here, so the match ignores case only because callers already
     * pass lowercased, trimmed text. For example, the query "an" keeps "Anna" and "Dan" and drops
     * "Bob". The filter always runs over the full contacts list, so a new query does not narrow
     * the previous results.
     */
    void filterContacts(String query) {
        if (!filteredContacts.isEmpty()) {
            // clear the previous results so that new query data can be set
            filteredContacts.clear();
        }
        for (ContactInfo contact : contacts) {
            if (contact.getTitle().toLowerCase().contains(query)) {
                filteredContacts.add(contact);
            }
        }
        adapter.setContacts(filteredContacts);
        if (filteredContacts.isEmpty()) {
            showEmptyState(true, query);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noNotificationsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the message to show. A search with text names the query, an empty search gives the
     * plain no-results text, and any call not from a search gets the no-notifications text.
     */
    public void showEmptyState(boolean isFromSearch, String searchQuery) {
        recyclerView.setVisibility(View.GONE);
        noNotificationsLayout.setVisibility(View.VISIBLE);
        if (isFromSearch) {
            errorImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_no_results));
            if (searchQuery.equals("")) {
                errorMessage.setText(AppUtils.fromHtml(resources.getString(R.string.no_results_found)));
            } else {
                // The query is HTML-escaped before being wrapped in strong tags, so a query like
                // a<b becomes a&lt;b in the markup and still displays as typed.
                errorMessage.setText(AppUtils.fromHtml(resources.getString(R.string.no_results_found) + " for '<strong>" + TextUtils.htmlEncode(searchQuery) + "</strong>'"));
            }
        } else {
            errorImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_time));
            errorMessage.setText(getResources().getString(R.string.no_notifications_saved));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not used; access is re-read from AppUtils because the settings screen decides
        // it.
        switch (requestCode) {
            case 101:
                String event;

                if (AppUtils.isNotificationAccessEnabled(context)) {
                    reloadContacts(false, "");
                    Toast.makeText(context, resources.getString(R.string.permission_enabled), Toast.LENGTH_SHORT).show();
                    event = "Granted";
                } else {
                    // Denial only toasts; the check in onResume, which follows, shows the dialog
                    // again. It is not cancelable, so the screen stays blocked until access is
                    // granted.
                    onPermissionDenied();
                    event = "Denied";
                }

                AppUtils.logEvent("WAContactsActivity",
                        "Permission", event
                );
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search. Only a press made while the search is closed reaches
        // the default behaviour.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wa_messages);
        /**
         * Toolbar initialize
         */
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        errorImage = findViewById(R.id.imageError);
        errorMessage = findViewById(R.id.connection_erorr_message);
        // The application context is used from here on for resources, helpers and intents. It has
        // to be set before setActionBarTitle, which passes it to the font helper.
        context = getApplicationContext();
        resources = context.getResources();
        setActionBarTitle(resources.getString(R.string.all_contacts));
        recyclerView = findViewById(R.id.notificationHistory);
        noNotificationsLayout = findViewById(R.id.rl_no_notifications);
        rootLayout = findViewById(R.id.root);
        rootLayout.setBackgroundColor(resources.getColor(R.color.colorWhite));
        logDisabledLayout = findViewById(R.id.log_disabled);
        enableLogText = findViewById(R.id.enable_log);
        /**
         * Find search view
         */
        searchView = findViewById(R.id.search_view);
        searchView.setHint(resources.getString(R.string.search_contacts));
        setupSearchListeners();
        isAdFree = AppUtils.isLatestNotificationEnabled(context);
        // Must run before onResume, whose permission check reloads into the contacts list and the
        // adapter created here.
        setupRecyclerView();

        adView = findViewById(R.id.adView);
        if (!isAdFree) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The banner is shown once an ad has loaded and hidden if loading fails.
                    adView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    adView.setVisibility(View.GONE);
                }
            });
            adView.loadAd(adRequest);
            // keep the last list items visible above the banner
            recyclerView.setClipToPadding(false);
            // The bottom padding is 160 raw pixels, since setPadding takes pixels. With
            // clipToPadding off, items still scroll through that area instead of being cut off at
            // its edge.
            recyclerView.setPadding(0, 0, 0, 160);
        } else {
            adView.setVisibility(View.GONE);
        }

        // The link text and the whole disabled-log banner both open SettingsActivity and log the
        // same event.
        enableLogText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, SettingsActivity.class));
                AppUtils.logEvent("WAContactsActivity",
                        "Enable Log Clicked", "Settings"
                );
            }
        });

        logDisabledLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SettingsActivity.class));
                AppUtils.logEvent("WAContactsActivity",
                        "Enable Log Clicked", "Settings"
                );
            }
        });

        AppUtils.logEvent("WAContactsActivity", "Viewing", "All Contacts");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wa_contacts_activity, menu);

        // Attaches the search view to the toolbar's search item. searchView is assigned in
        // onCreate, which runs before the menu is built.
        MenuItem item = menu.findItem(R.id.action_search);
        searchView.setMenuItem(item);

        return true;
    }

    @Override
    public void onDestroy() {
        // The ad is destroyed before super.onDestroy. When the screen is ad-free, no ad was
        // loaded, so nothing is released.
        if (!isAdFree) {
            if (adView != null) {
                adView.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        String event;
        switch (item.getItemId()) {
            case R.id.action_settings:
                // event is assigned in both handled cases. Other items return early, so logEvent
                // never sees it unset.
                startActivity(new Intent(this, SettingsActivity.class));
                event = "Settings";
                break;
            case R.id.more_apps:
                startActivity(new Intent(this, MoreAppsLibraryActivity.class));
                event = "More Apps";
                break;
            // Any other item is reported as consumed, with no action taken and nothing logged.
            default:
                return true;
        }
        AppUtils.logEvent("WAContactsActivity",
                "Clicked", event
        );
        return true;
    }

    @Override
    public void onPause() {
        if (!isAdFree) {
            if (adView != null) {
                adView.pause();
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkPermission();
        if (!isAdFree) {
            if (adView != null) {
                adView.resume();
            }
        }

        // The disabled-log banner's visibility is refreshed on each resume, so a change to the
        // setting made elsewhere shows up when this screen returns.
        if (AppUtils.isStopSavingNotifications(context))
            showLogDisabled();
        else
            logDisabledLayout.setVisibility(View.GONE);
    }
}
