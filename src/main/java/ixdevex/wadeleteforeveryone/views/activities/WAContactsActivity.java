/*
 * Lists the contact groups stored by NotificationDatabaseHelper, with a toolbar search that
 * filters them by title, an empty-state panel, an optional banner ad and a banner shown when
 * saving is switched off. onCreate binds the views, builds the adapter and listeners, and starts
 * FileMonitoringService if it is not already running. onResume then checks notification-listener
 * access and either reloads the list from the database or shows a dialog that opens the system
 * settings; the result returns through onActivityResult with request code 101. One adapter is
 * shared between two lists: contacts holds the last database load and filteredContacts holds
 * search hits, and reloadContacts and searchContacts switch which one the adapter shows.
 */
package ixdevex.wadeleteforeveryone.views.activities;

import android.app.Dialog;
import android.content.ComponentName;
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
import com.ixdevex.wadeleteforeveryone.R;

import ixdevex.wadeleteforeveryone.adapters.ContactsAdapter;
import ixdevex.wadeleteforeveryone.b.FancyAlertDialog;
import ixdevex.wadeleteforeveryone.c.NotificationDatabaseHelper;
import ixdevex.wadeleteforeveryone.materialsearchview.MaterialSearchView;
import ixdevex.wadeleteforeveryone.models.ContactInfo;
import ixdevex.wadeleteforeveryone.service.FileMonitoringService;
import ixdevex.wadeleteforeveryone.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class WAContactsActivity extends AppCompatActivity {
	/**
	 * Created in initRecyclerView and repointed at either contacts or filteredContacts depending
	 * on whether a search result is showing.
	 */
	public ContactsAdapter adapter;
	AppCompatImageView errorImage;
	TextView errorMessage;
	Context context;
	/**
	 * Assigned in startFileMonitoring and handed to stopService in onDestroy.
	 */
	Intent serviceIntent;
	Toolbar toolbar;
	/**
	 * Read once in onCreate and never refreshed, so it gates ad loading there and every later
	 * AdView pause, resume and destroy call.
	 */
	boolean adsRemoved = false;
	Resources resources;
	String tag = getClass().getSimpleName();
	LinearLayoutManager layoutManager;
	/**
	 * contacts is the full list from the last database load; filteredContacts is rebuilt from it
	 * on each search, so searching never touches the database.
	 */
	List<ContactInfo> contacts, filteredContacts;
	/**
	 * Holds the lowercased submitted query, and is set to empty when the text is cleared or the
	 * search closes.
	 */
	String query;
	private AdView adView;
	private FileMonitoringService monitoringService;
	RecyclerView recyclerView;
	RelativeLayout noNotificationsLayout, rootLayout;
	MaterialSearchView searchView;
	LinearLayout logDisabledLayout;
	TextView enableLogView;

	/**
	 * Only on API 23 and up; the light flag is ORed into the existing flags so other system UI
	 * flags stay set, giving dark icons on a white bar while search is open.
	 */
	private void setLightStatusBar(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			view.setSystemUiVisibility(view.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			getWindow().setStatusBarColor(Color.WHITE);
		}
	}

	/**
	 * Any exception while setting the styled title is only logged at debug level, so a failure
	 * leaves the default title instead of stopping onCreate.
	 */
	private void applyActionBarTitle(String mTitle) {
		try {
			getSupportActionBar().setTitle(AppUtils.applyCustomFont(mTitle, context));
		} catch (Exception e) {
			Log.d(tag, e.getMessage());
		}
	}

	/**
	 * With search open and a non-empty query it filters the current contacts in memory; in every
	 * other case, including an open search with empty text, it rebuilds contacts from the
	 * database.
	 */
	private void reloadContacts(boolean isSearchOpen, String searchQuery) {
		if (isSearchOpen && !searchQuery.equals("")) {
			searchContacts(searchQuery.trim());
		} else {
			// Points the adapter back at the full list, even an empty one, because searchContacts
			// may have swapped in filteredContacts.
			if (!contacts.isEmpty()) {
				contacts.clear();
			}
			adapter.setContacts(contacts);
			adapter.notifyDataSetChanged();
			NotificationDatabaseHelper messageDatabase = new NotificationDatabaseHelper(context);
			List<ContactInfo> savedContacts = messageDatabase.loadNotificationGroups();
			for (ContactInfo contact : savedContacts) {
				// Each stored group is copied into a new ContactInfo built from its title,
				// subtitle, body and footer.
				ContactInfo contactItem = new ContactInfo(contact.getTitle(),
																contact.getSubtitle(),
																contact.getBody(),
																contact.getFooter());
				contacts.add(contactItem);
				// The new row's position is size minus one after the add, e.g. the third contact
				// is announced at position 2.
				adapter.notifyItemInserted(contacts.size() - 1);
			}
			messageDatabase.close();

			// An empty load with search open and empty text shows the plain no-results message;
			// with search closed it shows the nothing-saved message.
			if (contacts.isEmpty()) {
				showEmptyState(isSearchOpen, searchQuery);
			} else {
				recyclerView.setVisibility(View.VISIBLE);
				noNotificationsLayout.setVisibility(View.GONE);
			}
		}
	}

	private void startFileMonitoring() {
		// The instance is created only to obtain its class for the intent.
		monitoringService = new FileMonitoringService(context);
		// serviceIntent is built even when the service is already running, so onDestroy always has
		// an intent to stop.
		serviceIntent = new Intent(context, monitoringService.getClass());
		ComponentName componentName = new ComponentName(context, FileMonitoringService.class);

		if (!AppUtils.isServiceRunning(context, componentName))
			startService(serviceIntent);
	}

	/**
	 * Filtering happens only on submit; text changes are ignored unless the field becomes empty,
	 * which restores the full list.
	 */
	private void setupSearchListeners() {
		searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// The query is lowercased here because searchContacts compares it against
				// lowercased titles.
				WAContactsActivity.this.query = query.toLowerCase();
				reloadContacts(true, query.toLowerCase());
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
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
				// Closing the search clears the stored query and reloads everything from the
				// database.
				query = "";
				reloadContacts(false, "");
				resetStatusBarColor();
			}
		});
	}

	private void resetStatusBarColor() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Setting the flags to 0 clears the light-status flag added by setLightStatusBar along
			// with any other flags.
			rootLayout.setSystemUiVisibility(0);
			getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
		}
	}

	private void showLogDisabledMessage() {
		logDisabledLayout.setVisibility(View.VISIBLE);
		AppUtils.logEvent("WAContactsActivity", "Viewing", "Message Log is Disabled");
	}

	/**
	 * Must run before any reloadContacts call because it creates both lists and the adapter;
	 * onCreate calls it before onResume can trigger a reload.
	 */
	private void initRecyclerView() {
		contacts = new ArrayList<>();
		filteredContacts = new ArrayList<>();

		adapter = new ContactsAdapter(this, context, contacts, WAMessagesActivity.class);
		// A span count of 1 gives a single-column list.
		layoutManager = new GridLayoutManager(context, 1);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Runs on every resume, so the list is reloaded from the database each time the activity
	 * returns to the foreground.
	 */
	private void checkNotificationAccess() {
		if (AppUtils.isNotificationAccessEnabled(context))
			reloadContacts(false, "");
		else
			showPermissionDialog();
	}

	private void showPermissionDialog() {
		new FancyAlertDialog.Builder(this)
				.setIconDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_permission))
				.setTitle(resources.getString(R.string.permission_title))
				.setBody(resources.getString(R.string.we_need_your_permission))
				.setPositiveText(resources.getString(R.string.enable_permission))
				.setPositiveTextColor(R.color.colorPrimaryDark)
				.setPositiveListener(new FancyAlertDialog.PositiveListener() {
					@Override
					public void onClick(View view, Dialog dialog) {
						// Request code 101 is the one onActivityResult checks for.
						startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 101);
					}
				})
				.setTitleGravity(FancyAlertDialog.TextGravity.CENTER)
				.setBodyGravity(FancyAlertDialog.TextGravity.CENTER)
				.setBodyColor(R.color.colorMaterialBlack)
				.setCancelable(false)
				.setLayoutGravity(FancyAlertDialog.LayoutGravity.CENTER)
				.show();
	}

	private void handlePermissionDenied() {
		Toast.makeText(context, resources.getString(R.string.permission_disabled), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Case-insensitive substring match on the title, expecting an already lowercased query; e.g.
	 * "ann" matches "Joanna" but not "Jon".
	 */
	void searchContacts(String query) {
		if (!filteredContacts.isEmpty())
			filteredContacts.clear();

		for (ContactInfo contact : contacts) {
			if (contact.getTitle().toLowerCase().contains(query)) {
				filteredContacts.add(contact);
			}
		}
		adapter.setContacts(filteredContacts);

		if (filteredContacts.isEmpty())
			showEmptyState(true, query);
		else {
			recyclerView.setVisibility(View.VISIBLE);
			noNotificationsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * In search mode the query is HTML-encoded before being wrapped in strong tags, so a query
	 * like "a<b" shows as literal bold text rather than markup.
	 */
	public void showEmptyState(boolean isSearchOpen, String searchQuery) {
		recyclerView.setVisibility(View.GONE);
		noNotificationsLayout.setVisibility(View.VISIBLE);
		if (isSearchOpen) {
			errorImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_no_results));
			errorMessage.setText(searchQuery.equals("") ?
					AppUtils.fromHtml(resources.getString(R.string.no_results_found)) :
					AppUtils.fromHtml(resources.getString(R.string.no_results_found) + " for '<strong>" + TextUtils.htmlEncode(searchQuery) + "</strong>'"));
		} else {
			errorImage.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_time));
			errorMessage.setText(getResources().getString(R.string.no_notifications_saved));
		}
	}

	/**
	 * On Activity result
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Decides by checking access again and ignores resultCode.
		if (requestCode == 101) {
			if (AppUtils.isNotificationAccessEnabled(context)) {
				reloadContacts(false, "");
				Toast.makeText(context, resources.getString(R.string.permission_enabled), Toast.LENGTH_SHORT).show();
				AppUtils.logEvent("WAContactsActivity", "Permission", "Granted");
			} else {
				handlePermissionDenied();
				AppUtils.logEvent("WAContactsActivity", "Permission", "Denied");
			}
		}
	}

	/**
	 * On Back Pressed
	 */
	@Override
	public void onBackPressed() {
		// While search is open, back closes it instead of leaving the activity.
		if (searchView.isSearchOpen())
			searchView.closeSearch();
		else
			super.onBackPressed();
	}

	/**
	 * On Create
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wa_messages);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		errorImage = (AppCompatImageView) findViewById(R.id.imageError);
		errorMessage = (TextView) findViewById(R.id.connection_erorr_message);

		// The application context is used for resources, the database helper and the service.
		context = getApplicationContext();
		resources = context.getResources();

		applyActionBarTitle(resources.getString(R.string.all_contacts));

		// Set up recycler view
		recyclerView = (RecyclerView) findViewById(R.id.notificationHistory);
		noNotificationsLayout = (RelativeLayout) findViewById(R.id.rl_no_notifications);

		rootLayout = (RelativeLayout) findViewById(R.id.root);
		rootLayout.setBackgroundColor(resources.getColor(R.color.colorWhite));

		// message log disabled message
		logDisabledLayout = (LinearLayout) findViewById(R.id.log_disabled);
		enableLogView = (TextView) findViewById(R.id.enable_log);

		searchView = (MaterialSearchView) findViewById(R.id.search_view);
		searchView.setHint(resources.getString(R.string.search_contacts));
		setupSearchListeners();

		// check if ads removed
		adsRemoved = AppUtils.isLatestNotificationEnabled(context);

		initRecyclerView();

		// ads stuff
		adView = (AdView) findViewById(R.id.adView);

		if (!adsRemoved) {
			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("YOUR_TEST_DEVICE_ID")
					.build();
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					adView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					adView.setVisibility(View.GONE);
				}
			});
			adView.loadAd(adRequest);
			// With clipToPadding off, the 160-pixel bottom padding lets the last rows scroll above
			// the ad while still drawing under it.
			recyclerView.setClipToPadding(false);
			recyclerView.setPadding(0, 0, 0, 160);
		} else
			adView.setVisibility(View.GONE);

		// Both the link and the whole banner open SettingsActivity, where the user can turn saving
		// back on.
		enableLogView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(context, SettingsActivity.class));
				AppUtils.logEvent("WAContactsActivity", "Enable Log Clicked", "Settings");
			}
		});

		logDisabledLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(context, SettingsActivity.class));
				AppUtils.logEvent("WAContactsActivity", "Enable Log Clicked", "Settings");
			}
		});

		// Started last in onCreate, once the context it needs has been set.
		startFileMonitoring();

		AppUtils.logEvent("WAContactsActivity", "Viewing", "All Contacts");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_wa_contacts_media, menu);
		MenuItem item = menu.findItem(R.id.action_search);
		// Links the toolbar search icon to the search view so tapping it opens search.
		searchView.setMenuItem(item);
		return true;
	}

	/**
	 * On Destroy
	 */
	@Override
	public void onDestroy() {
		if (!adsRemoved)
			if (adView != null)
				adView.destroy();
		// Stops the monitoring service when the activity is destroyed, even if it was already
		// running before this activity started it.
		stopService(serviceIntent);
		super.onDestroy();
	}

	/**
	 * On Options item selected
	 *
	 * @param item as Menu Item
	 * @return true always
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		String selectedItem;
		switch (id) {
			case R.id.action_settings:
				startActivity(new Intent(this, SettingsActivity.class));
				selectedItem = "Settings";
				break;

			case R.id.action_media:
				startActivity(new Intent(this, MediaActivity.class).putExtra("viewpager_position", 0));
				selectedItem = "All Deleted Media";
				break;

			default:
				// Unhandled items return true without logging an event.
				return true;
		}
		AppUtils.logEvent("WAContactsActivity", "Clicked", selectedItem);
		return true;
	}

	/**
	 * On Pause
	 */
	@Override
	public void onPause() {
		// The ad is paused before the superclass call and resumed after it in onResume.
		if (!adsRemoved)
			if (adView != null)
				adView.pause();
		super.onPause();
	}

	/**
	 * On Resume
	 */
	@Override
	public void onResume() {
		super.onResume();

		// check for notification access permission
		checkNotificationAccess();

		if (!adsRemoved)
			if (adView != null)
				adView.resume();

		// is log disabled
		if (AppUtils.isStopSavingNotifications(context))
			showLogDisabledMessage();
		else
			logDisabledLayout.setVisibility(View.GONE);
	}
}
