/*
 * Checks three conditions and shows each with its own text, colour and icon: whether the phone's
 * manufacturer and model pass a support test, whether notification access is granted, and whether
 * WADeleteForEveryOneService is running. refreshStatus works out the three flags, the overall
 * verdict and the label of a single action button. The button's listener then picks an action by
 * comparing that label with the same string resources. Settings round trips use request codes 323,
 * 324 or 325, and onActivityResult calls refreshStatus again so the screen shows the new state.
 */
package ixdevex.wadeleteforeveryone.views.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdevex.wadeleteforeveryone.R;
import com.jaredrummler.android.device.DeviceName;

import ixdevex.wadeleteforeveryone.service.WADeleteForEveryOneService;
import ixdevex.wadeleteforeveryone.utils.AppUtils;

public class TroubleshootingActivity extends AppCompatActivity {

    /**
     * Taken from the launching intent's "incoming_source" extra; onBackPressed compares it with
     * "incoming_source_settings" to decide where back leads.
     */
    String incomingSource;
    /**
     * Starts empty and is filled in by the device name lookup callback; the title reads it only
     * once.
     */
    String manufacturer;
    /**
     * Starts as the library's immediate device name and may be replaced by the lookup callback.
     */
    String marketName;

    TextView titleText;
    TextView finalStatusText;
    TextView finalStatusDescription;
    TextView footerText;

    TextView deviceSupportText;
    TextView permissionStatusText;
    TextView serviceStatusText;

    TextView faqView;
    TextView contactView;

    AppCompatImageView deviceSupportIcon;
    AppCompatImageView permissionStatusIcon;
    AppCompatImageView serviceStatusIcon;

    Button actionButton;

    Context appContext;
    Activity activity;

    /**
     * Filled in by refreshStatus together with the two flags below. The last branch chain reads
     * them in order, so the first failing check decides the summary and the button label.
     */
    boolean deviceSupported;
    boolean permissionEnabled;
    boolean serviceRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_troubleshooting);
        // getSupportActionBar returns null when the theme has no action bar, and the empty catch
        // then skips both title calls without failing the screen.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Troubleshooting");
        } catch (Exception e) {
        }
        appContext = getApplicationContext();
        activity = TroubleshootingActivity.this;
        incomingSource = getIntent().getStringExtra("incoming_source");
        // updateDeviceDetails reads marketName and manufacturer once. If the lookup callback has not
        // run by then, the title shows the default market name and an empty manufacturer, and it is
        // not rewritten later.
        loadDeviceName();
        // Must come before updateDeviceDetails, because it and refreshStatus write straight into
        // these view fields.
        bindViews();
        updateDeviceDetails();
        AppUtils.logEvent("Troubleshooting Activity", "Message", "Opened");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the three codes sent through openNotificationSettings are handled. Each outcome is
        // decided by checking notification access again, not by resultCode, since the settings
        // page gives no useful result.
        super.onActivityResult(requestCode, resultCode, data);
        // 323: enable permission, 324: restart service, 325: re-enable permission
        if (requestCode == 324
                || requestCode == 323
                || requestCode == 325) {
            String tag = "";
            String msg = "";
            // Granted with code 323 shows a toast; granted with 324 or 325 only logs. Every denied
            // code shows a long toast, and each code logs its own tag.
            if (AppUtils.isNotificationAccessEnabled(appContext)) {
                if (requestCode == 324) {
                    tag = "S R";
                    msg = "Granted";
                    AppUtils.logEvent("Troubleshooting Activity", tag, msg);
                } else if (requestCode == 323) {
                    Toast.makeText(appContext, appContext.getResources().getString(R.string.service_is_enabled_for_our_app),
                            Toast.LENGTH_SHORT).show();
                    tag = "P N E";
                    msg = "Granted";
                    AppUtils.logEvent("Troubleshooting Activity", tag, msg);
                } else if (requestCode == 325) {
                    tag = "N P";
                    msg = "Granted";
                    AppUtils.logEvent("Troubleshooting Activity", tag, msg);
                }
            } else {
                if (requestCode == 324) {
                    Toast.makeText(appContext, appContext.getResources().getString(R.string.you_must_enable_the_permission_again),
                            Toast.LENGTH_LONG).show();
                    tag = "S R";
                    msg = "Denied";
                    AppUtils.logEvent("Troubleshooting Activity", tag, msg);
                } else if (requestCode == 323) {
                    Toast.makeText(appContext, appContext.getResources().getString(R.string.denied_you_need_to_enable_the_permission),
                            Toast.LENGTH_LONG).show();
                    tag = "P N E";
                    msg = "Denied";
                    AppUtils.logEvent("Troubleshooting Activity", tag, msg);
                } else if (requestCode == 325) {
                    Toast.makeText(appContext,
                            appContext.getResources().getString(R.string.error_you_need_to_enable_the_permission),
                            Toast.LENGTH_LONG).show();
                    tag = "N P";
                    msg = "Denied";
                    AppUtils.logEvent("Troubleshooting Activity", tag, msg);
                }
            }
            // re-check for all the status
            refreshStatus();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled; only the home (up) arrow does anything, sending
        // the user through the same back logic as the hardware button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // When opened from settings, back simply returns to the previous screen. Every other
        // source is sent to the main screen instead, chosen the same way the splash screen chooses
        // it.
        if (incomingSource.equals("incoming_source_settings")) {
            super.onBackPressed();
        } else {
            // can be called from contacts activity or splash screen activity
            // check for the appropriate source page

            Intent targetActivityIntent;
            // With group chat names enabled the contacts list is the main screen; otherwise it is
            // the messages screen, tagged with the splash screen source extra.
            if (AppUtils.isGroupChatNamesEnabled(activity)) {
                targetActivityIntent = new Intent(activity, WAContactsActivity.class);
            } else {

                targetActivityIntent = new Intent(activity, WAMessagesActivity.class);
                targetActivityIntent.putExtra("incoming_source", "incoming_source_splash_screen");
            }

            // start the target activity in a new task
            targetActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // finish removes this screen, so back from the main screen does not return here.
            startActivity(targetActivityIntent);
            finish();
        }
    }


    /**
     * Load the name of the user's device asynchronously
     */
    private void loadDeviceName() {
        // The empty manufacturer and the library's immediate name are the values the title uses if
        // the asynchronous lookup has not finished or returns nothing.
        manufacturer = "";
        marketName = DeviceName.getDeviceName();

        // The callback assigns these fields whenever the lookup completes. It does not touch any
        // view, so a later result changes only the log entry, not the title already shown.
        DeviceName.with(appContext)
                .request(new DeviceName.Callback() {
                    @Override
                    public void onFinished(DeviceName.DeviceInfo result, Exception error) {
                        // A failed lookup gives no result, and the starting values stay.
                        if (result == null) {
                            return;
                        }
                        try {
                            // If capitalize throws, the unmodified manufacturer string is kept
                            // instead.
                            manufacturer = AppUtils.capitalize(result.manufacturer);
                        } catch (Exception e) {
                            // fall back to the raw name
                            manufacturer = result.manufacturer;
                        }
                        marketName = result.getName();
                        AppUtils.logEvent("Troubleshooting Activity", "Device Name",
                                manufacturer + " " + marketName);
                    }
                });
    }


    /**
     * Bind the views
     */
    private void bindViews() {
        // Every status view, the button and both links are looked up once here, and refreshStatus
        // and the listeners reuse these references later.
        titleText = (TextView) findViewById(R.id.troubleshooting_title);
        finalStatusText = (TextView) findViewById(R.id.final_status_textview);
        finalStatusDescription = (TextView) findViewById(R.id.final_status_description);
        footerText = (TextView) findViewById(R.id.troubleshooting_footer);

        deviceSupportText = (TextView) findViewById(R.id.device_support_textview);
        permissionStatusText = (TextView) findViewById(R.id.permission_status_textview);
        serviceStatusText = (TextView) findViewById(R.id.service_status_textview);

        deviceSupportIcon = (AppCompatImageView) findViewById(R.id.device_support_imageview);
        permissionStatusIcon = (AppCompatImageView) findViewById(R.id.permission_status_imageview);
        serviceStatusIcon = (AppCompatImageView) findViewById(R.id.service_status_imageview);

        actionButton = (Button) findViewById(R.id.troubleshooting_button);

        faqView = (TextView) findViewById(R.id.faq_textview);
        contactView = (TextView) findViewById(R.id.contact_textview);
    }


    /**
     * Update the information about the device
     */
    private void updateDeviceDetails() {
        // Joined with no separator. For example, market name "X1" with an empty manufacturer gives
        // "X1".
        String deviceInfo = marketName + manufacturer;

        // The formatted resource takes the device name and the Android version name as its two
        // arguments. The result is parsed as HTML, so markup in the string resource is rendered.
        titleText.setText(AppUtils.fromHtml(appContext.getResources().
                getString(R.string.trouble_shooting_device_details, deviceInfo, AppUtils.getAndroidVersionName())));
        // Joins the version title and the version string with one space, for example "Version 1.0"
        // when those are the resource values.
        String appVersion = appContext.getResources().getString(R.string.title_version)
                + " " + appContext.getResources().getString(R.string.app_version);
        footerText.setText(appVersion);

        // update status
        refreshStatus();

        // set click listeners
        setupClickListeners();
    }


    /**
     * Refresh all the status such as device support, permission enabled,
     * service running etc
     */
    private void refreshStatus() {
        // check if it's a supported device
        String userManufacturer = Build.MANUFACTURER;
        String tag;

        // Because && binds tighter than ||, this reads as "not Xiaomi, Oppo or Vivo, or the model
        // is Mi A1", compared case-insensitively. Worked cases: manufacturer "Samsung" is
        // supported; "Xiaomi" with model "Mi A1" is supported; "Xiaomi" with model "Redmi" is not.
        if (!userManufacturer.equalsIgnoreCase("xiaomi")
                && !userManufacturer.equalsIgnoreCase("oppo")
                && !userManufacturer.equalsIgnoreCase("vivo")
                || Build.MODEL.equalsIgnoreCase("Mi A1")) {
            // it's a supported device
            deviceSupported = true;
            deviceSupportText.setText(appContext.getResources().getString(R.string.your_device_is_supported));
            deviceSupportText.setTextColor(ContextCompat.getColor(appContext, R.color.colorMaterialBlack));
            deviceSupportIcon.setImageDrawable(AppCompatResources
                    .getDrawable(appContext, R.drawable.ic_status_available_green));
            tag = "DevSup";
        } else {
            // it's an unsupported device
            deviceSupported = false;
            deviceSupportText.setText(appContext.getResources().getString(R.string.your_device_is_not_supported));
            deviceSupportText.setTextColor(ContextCompat.getColor(appContext, R.color.colorMaterialRed));
            deviceSupportIcon.setImageDrawable(AppCompatResources
                    .getDrawable(appContext, R.drawable.ic_status_not_available));
            tag = "DevNotSup";
        }
        // Each check logs its tag with the manufacturer, so every refresh writes four events.
        AppUtils.logEvent("Troubleshooting Activity", tag, userManufacturer);

        // check if notification access permission is enabled
        if (AppUtils.isNotificationAccessEnabled(appContext)) {
            // notification service is enabled/allowed
            permissionEnabled = true;
            permissionStatusText.setText(appContext.getResources().getString(R.string.notification_access_permission_enabled));
            permissionStatusText.setTextColor(ContextCompat.getColor(appContext, R.color.colorMaterialBlack));
            permissionStatusIcon.setImageDrawable(AppCompatResources
                    .getDrawable(appContext, R.drawable.ic_status_available_green));
            tag = "PermEnable";
        } else {
            // permission not allowed
            permissionEnabled = false;
            permissionStatusText.setText(appContext.getResources().getString(R.string.notification_access_permission_not_enabled));
            permissionStatusText.setTextColor(ContextCompat.getColor(appContext, R.color.colorMaterialRed));
            permissionStatusIcon.setImageDrawable(AppCompatResources
                    .getDrawable(appContext, R.drawable.ic_status_not_available));
            tag = "PermNotEnable";
        }
        AppUtils.logEvent("Troubleshooting Activity", tag, userManufacturer);

        // check if the service is running
        ComponentName componentName = new ComponentName(appContext, WADeleteForEveryOneService.class);
        // Asks AppUtils whether the service component for this app is currently running; the
        // result drives the third status row.
        if (AppUtils.isServiceRunning(appContext, componentName)) {
            // service is running
            serviceRunning = true;
            serviceStatusText.setText(appContext.getResources().getString(R.string.service_is_running));
            serviceStatusText.setTextColor(ContextCompat.getColor(appContext, R.color.colorMaterialBlack));
            serviceStatusIcon.setImageDrawable(AppCompatResources
                    .getDrawable(appContext, R.drawable.ic_status_available_green));
            tag = "ServRunning";
        } else {
            // service is not running
            serviceRunning = false;
            serviceStatusText.setText(appContext.getResources().getString(R.string.service_is_not_running));
            serviceStatusText.setTextColor(ContextCompat.getColor(appContext, R.color.colorMaterialRed));
            serviceStatusIcon.setImageDrawable(AppCompatResources
                    .getDrawable(appContext, R.drawable.ic_status_not_available));
            tag = "ServNotRunning";
        }
        AppUtils.logEvent("Troubleshooting Activity", tag, userManufacturer);

        // Shows "no problems" only when all three flags are true; any single failure shows the red
        // problem text.
        if (deviceSupported && permissionEnabled && serviceRunning) {
            finalStatusText.setText(appContext.getResources().getString(R.string.no_problems_detected));
            finalStatusText.setTextColor(ContextCompat.getColor(appContext, R.color.colorMaterialGreen));
            tag = "NoProblem";
        } else {
            finalStatusText.setText(appContext.getResources().getString(R.string.problem_detected));
            finalStatusText.setTextColor(ContextCompat.getColor(appContext, R.color.colorMaterialRed));
            tag = "Problem";
        }
        AppUtils.logEvent("Troubleshooting Activity", tag, userManufacturer);

        // The first failing check in the order device, permission, service sets the summary and
        // the button label. With everything passing, the button offers to enable the permission
        // again.
        if (!deviceSupported) {
            finalStatusDescription.setText(appContext.getResources().getString(R.string.device_not_supported_summary));
            actionButton.setText(appContext.getResources().getString(R.string.report_bug));
        } else if (!permissionEnabled) {
            finalStatusDescription.setText(appContext.getResources().getString(R.string.permission_not_enabled_summary));
            actionButton.setText(appContext.getResources().getString(R.string.enable_permission));
        } else if (!serviceRunning) {
            finalStatusDescription.setText(AppUtils.fromHtml(appContext.getResources()
                    .getString(R.string.service_is_not_running_summary)));
            actionButton.setText(appContext.getResources().getString(R.string.restart_service));
        } else {
            finalStatusDescription.setText(AppUtils.fromHtml(appContext.getResources()
                    .getString(R.string.no_problems_detected_summay)));
            actionButton.setText(appContext.getResources().getString(R.string.enable_permission_again));
        }

    }


    /**
     * Setup the click listeners
     */
    private void setupClickListeners() {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action is chosen from the button's current text, so changing any label in
                // refreshStatus or its string resource changes which branch runs here.
                String action = actionButton.getText().toString();
                String log;
                // Comparisons are case-insensitive against the same resource strings refreshStatus
                // uses. Any label that matches none of the earlier branches, including the
                // re-enable label, falls through to the 325 sheet.
                if (action.equalsIgnoreCase(appContext.getResources().getString(R.string.report_bug))) {
                    // The user just wants to report the bug
                    log = "Report Bug";
                    // Opens a web page with a generic view intent, so whichever app handles that
                    // link, such as a browser, shows it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/report-bug")));
                } else if (action.equalsIgnoreCase(appContext.getResources().getString(R.string.close))) {
                    // close the activity
                    log = "Closed";
                    // This branch and the next log and return early, so the shared log call at the
                    // end is not reached twice.
                    AppUtils.logEvent("Troubleshooting Activity", "Clicked", log);
                    finish();
                    return;
                } else if (action.equalsIgnoreCase(appContext.getResources()
                        .getString(R.string.enable_permission))) {
                    // permission is simply not enabled
                    // so simply go to the permission and enable it
                    log = "Enable Permission";
                    AppUtils.logEvent("Troubleshooting Activity", "Clicked", log);
                    // A missing permission goes straight to the settings page; the two branches
                    // below first show a sheet explaining the steps.
                    openNotificationSettings(323);
                    return;
                } else if (action.equalsIgnoreCase(appContext.getResources().getString(R.string.restart_service))) {
                    // service is not running
                    log = "Restart Service";
                    showTroubleshootingSheet(324);
                } else {
                    // toggle the service
                    log = "Re-Enable Permission";
                    showTroubleshootingSheet(325);

                }
                AppUtils.logEvent("Troubleshooting Activity", "Clicked", log);
            }
        });
        // On Lollipop and later, the theme's selectableItemBackground gives both links touch
        // feedback; on older versions their backgrounds are left as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedValue outValue = new TypedValue();
            appContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
            faqView.setBackgroundResource(outValue.resourceId);
            contactView.setBackgroundResource(outValue.resourceId);
        }
        faqView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open FAQ page
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/faq")));
                AppUtils.logEvent("Troubleshooting Activity", "Clicked", "FAQ");
            }
        });
        contactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whether the latest-notification option is on, so the feedback message can
                // include that setting.
                AppUtils.sendFeedbackEmail(activity, AppUtils.isLatestNotificationEnabled(appContext));
                AppUtils.logEvent("Troubleshooting Activity", "Clicked", "Contact Support");
            }
        });
    }


    /**
     * Shows a bottom sheet outlining the process of re-enabling the service
     *
     * @param requestCode the request code to send along with from the intent
     */
    private void showTroubleshootingSheet(final int requestCode) {
        // Inflated with no parent because the bottom sheet dialog supplies the container when
        // setContentView is called.
        View sheetView = getLayoutInflater().inflate(R.layout.troubleshooting_bottom_sheet, null);
        final BottomSheetDialog sheetDialog = new BottomSheetDialog(activity);
        sheetDialog.setContentView(sheetView);

        TextView stepOneText = (TextView) sheetView.findViewById(R.id.step_one_textview);
        TextView stepTwoText = (TextView) sheetView.findViewById(R.id.step_two_textview);

        // Both step texts are parsed as HTML from their string resources.
        stepOneText.setText(AppUtils
                .fromHtml(appContext.getResources().getString(R.string.step_one)));
        stepTwoText.setText(AppUtils
                .fromHtml(appContext.getResources().getString(R.string.step_two)));

        Button continueButton = (Button) sheetView.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same request code the sheet was opened with, so onActivityResult can
                // tell the restart and re-enable flows apart; the sheet is dismissed right after.
                openNotificationSettings(requestCode);
                sheetDialog.dismiss();
            }
        });
        sheetDialog.show();

    }


    /**
     * Open the notification access settings page
     *
     * @param requestCode the request code to send along with from the intent
     */
    private void openNotificationSettings(int requestCode) {
        try {
            // Opens the system notification access list. startActivityForResult makes the result
            // come back to onActivityResult with this request code.
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            startActivityForResult(intent, requestCode);
            AppUtils.logEvent("Troubleshooting Activity", "Clicked", "Continue - " + requestCode);
        } catch (Exception e) {
            Toast.makeText(appContext,
                    "Can not open phone settings. Please enable Notification Access permission for our app manually",
                    Toast.LENGTH_LONG).show();
            AppUtils.logEvent("Troubleshooting Activity", "Error", "Can not open settings page");
        }
    }
}
