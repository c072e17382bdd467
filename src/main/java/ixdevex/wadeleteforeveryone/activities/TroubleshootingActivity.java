/*
 * Shows a troubleshooting screen that checks three things: whether the device passes a fixed
 * manufacturer and model rule, whether notification access is granted, and whether the app's
 * service is running. Each check is shown as a green or red status row. onCreate binds the views
 * and calls updateDetails, which fills the header and footer and then runs refreshStatuses and
 * setupListeners. refreshStatuses also picks the summary text and the label of the single action
 * button, and the click handler later branches on that label. Actions that open the notification
 * access settings pass a request code, and onActivityResult reports the outcome and runs
 * refreshStatuses again.
 */
package ixdevex.wadeleteforeveryone.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import com.jaredrummler.android.device.DeviceName;
import com.ixdevex.wadeleteforeveryone.R;
import ixdevex.wadeleteforeveryone.utils.AppUtils;

public class TroubleshootingActivity extends AppCompatActivity {

    TextView titleTextView, finalStatusTextView, finalStatusDescriptionTextView, footerTextView, deviceSupportTextView, permissionStatusTextView, serviceStatusTextView, faqTextView, contactTextView;

    AppCompatImageView deviceSupportImageView, permissionStatusImageView, serviceStatusImageView;

    Button troubleshootingButton;

    /**
     * Set by refreshStatuses and read together there to choose the overall verdict; they hold the
     * result of the latest check only.
     */
    boolean isDeviceSupported, isPermissionEnabled, isServiceRunning;

    /**
     * The incoming_source extra from the launching intent, which onBackPressed compares to decide
     * where back leads.
     */
    String incomingSource;
    /**
     * Application context, used for resources, toasts and the AppUtils checks; activity holds this
     * activity for the places that need an Activity, such as the bottom sheet, intents to other
     * screens and the feedback email.
     */
    Context context;
    Activity activity;

    String manufacturer, marketName;

    /**
     * Opens the system notification listener settings for a result, so the given request code
     * comes back in onActivityResult. If starting it throws, for example when no screen handles
     * the action, the user gets a toast asking to grant the permission by hand, no result arrives
     * and the statuses are not refreshed.
     */
    private void openNotificationAccessSettings(final int requestCode) {
        try {
            Intent myIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            startActivityForResult(myIntent, requestCode);
            AppUtils.logEvent("Troubleshooting Activity", "Clicked", "Continue - " + requestCode);
        } catch (Exception e) {
            Toast.makeText(context, "Can not open phone settings. Please enable Notification Access permission for our app manually", Toast.LENGTH_LONG).show();
            AppUtils.logEvent("Troubleshooting Activity", "Error", "Can not open settings page");
        }
    }

    /**
     * Shows a sheet of two instruction steps rendered from HTML string resources. Only its
     * continue button moves on: it opens the settings with the caller's request code and then
     * dismisses the sheet. Closing the sheet any other way opens nothing, so onActivityResult is
     * not called.
     */
    private void showTroubleshootingSheet(final int requestCode) {
        View view = getLayoutInflater().inflate(R.layout.troubleshooting_bottom_sheet, null);
        // The dialog is built on the activity rather than the application context, because a
        // dialog needs an activity window.
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(activity);
        bottomSheetDialog.setContentView(view);

        TextView stepOneTextView = view.findViewById(R.id.step_one_textview);
        TextView stepTwoTextView = view.findViewById(R.id.step_two_textview);

        stepOneTextView.setText(AppUtils.fromHtml(context.getResources().getString(R.string.step_one)));
        stepTwoTextView.setText(AppUtils.fromHtml(context.getResources().getString(R.string.step_two)));

        Button continueButton = view.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotificationAccessSettings(requestCode);
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * marketName starts from DeviceName.getDeviceName() and manufacturer starts empty. The callback replaces both later.
     * updateDetails runs straight after this in onCreate, so the title may show the starting
     * values, because the callback only logs.
     */
    private void loadDeviceName() {
        manufacturer = "";
        marketName = DeviceName.getDeviceName();

        // Request the device details and log them once they are available
        DeviceName.with(context).request(new DeviceName.Callback() {

            @Override
            public void onFinished(DeviceName.DeviceInfo deviceInfo, Exception error) {
                // A failed lookup gives no device info, and the starting values stay.
                if (deviceInfo == null) {
                    return;
                }
                // If capitalize throws, the raw manufacturer string from the lookup is kept
                // instead.
                try {
                    manufacturer = AppUtils.capitalize(deviceInfo.manufacturer);
                } catch (Exception e) {
                    manufacturer = deviceInfo.manufacturer;
                }

                marketName = deviceInfo.getName();
                AppUtils.logEvent("Troubleshooting Activity", "Device Name", manufacturer + " " + marketName);
            }
        });
    }

    /**
     * Looks up every view the other methods use. It must run after setContentView and before
     * updateDetails, since findViewById finds nothing before the layout is set.
     */
    private void bindViews() {
        // text views
        titleTextView = findViewById(R.id.troubleshooting_title);
        finalStatusTextView = findViewById(R.id.final_status_textview);
        finalStatusDescriptionTextView = findViewById(R.id.final_status_description);
        footerTextView = findViewById(R.id.troubleshooting_footer);
        deviceSupportTextView = findViewById(R.id.device_support_textview);
        permissionStatusTextView = findViewById(R.id.permission_status_textview);
        serviceStatusTextView = findViewById(R.id.service_status_textview);

        // image views
        deviceSupportImageView = findViewById(R.id.device_support_imageview);
        permissionStatusImageView = findViewById(R.id.permission_status_imageview);
        serviceStatusImageView = findViewById(R.id.service_status_imageview);

        // button
        troubleshootingButton = findViewById(R.id.troubleshooting_button);

        faqTextView = findViewById(R.id.faq_textview);
        contactTextView = findViewById(R.id.contact_textview);
    }

    private void updateDetails() {
        // The parts are joined with no separator, so a market name "X" and an empty manufacturer
        // give "X".
        String device = marketName + manufacturer;
        // The string resource takes two format arguments, the device text and the Android version
        // name from AppUtils, and the result is parsed as HTML.
        titleTextView.setText(AppUtils.fromHtml(context.getResources().getString(R.string.trouble_shooting_device_details, device, AppUtils.getAndroidVersionName())));

        // Joins two string resources with a single space; for example, a title of "Version" and a
        // version of "1.0" give "Version 1.0".
        String footer = context.getResources().getString(R.string.title_version) + " " + context.getResources().getString(R.string.app_version);
        footerTextView.setText(footer);

        // The listener set up next reads the button label only when the button is clicked, so it
        // always sees the label from the most recent refreshStatuses.
        refreshStatuses();
        setupListeners();
    }

    private void refreshStatuses() {

        // These are the raw build values, not the names from the DeviceName lookup, so the support
        // rule does not wait on that callback.
        String brand = Build.MANUFACTURER;
        String model = Build.MODEL;

        // The match ignores case. A device from one of the three listed manufacturers with any
        // model other than the allowed one is unsupported, and a device from any other
        // manufacturer is supported whatever its model.
        if (brand.equalsIgnoreCase("xiaomi") || brand.equalsIgnoreCase("oppo") || brand.equalsIgnoreCase("vivo")) {

            // Among these manufacturers only the Mi A1 is treated as supported.
            if (model.equalsIgnoreCase("Mi A1"))
                isDeviceSupported = true;
            else
                isDeviceSupported = false;

        } else {
            isDeviceSupported = true;
        }

        // Each of the three checks sets its text, colour and icon together and logs an event
        // tagged with the manufacturer.
        if (isDeviceSupported) {
            deviceSupportTextView.setText(context.getResources().getString(R.string.your_device_is_supported));
            deviceSupportTextView.setTextColor(ContextCompat.getColor(context, R.color.colorMaterialBlack));
            deviceSupportImageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_status_available_green));
            AppUtils.logEvent("Troubleshooting Activity", "DevSup", brand);
        } else {
            deviceSupportTextView.setText(context.getResources().getString(R.string.your_device_is_not_supported));
            deviceSupportTextView.setTextColor(ContextCompat.getColor(context, R.color.colorMaterialRed));
            deviceSupportImageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_status_not_available));
            AppUtils.logEvent("Troubleshooting Activity", "DevNotSup", brand);
        }

        // Permission and service state are queried again through AppUtils on every call, so
        // running this after returning from settings picks up changes.
        if (AppUtils.isNotificationAccessEnabled(context)) {
            isPermissionEnabled = true;
            permissionStatusTextView.setText(context.getResources().getString(R.string.notification_access_permission_enabled));
            permissionStatusTextView.setTextColor(ContextCompat.getColor(context, R.color.colorMaterialBlack));
            permissionStatusImageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_status_available_green));
            AppUtils.logEvent("Troubleshooting Activity", "PermEnable", brand);
        } else {
            isPermissionEnabled = false;
            permissionStatusTextView.setText(context.getResources().getString(R.string.notification_access_permission_not_enabled));
            permissionStatusTextView.setTextColor(ContextCompat.getColor(context, R.color.colorMaterialRed));
            permissionStatusImageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_status_not_available));
            AppUtils.logEvent("Troubleshooting Activity", "PermNotEnable", brand);
        }

        if (AppUtils.isServiceRunning(context)) {
            isServiceRunning = true;
            serviceStatusTextView.setText(context.getResources().getString(R.string.service_is_running));
            serviceStatusTextView.setTextColor(ContextCompat.getColor(context, R.color.colorMaterialBlack));
            serviceStatusImageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_status_available_green));
            AppUtils.logEvent("Troubleshooting Activity", "ServRunning", brand);
        } else {
            isServiceRunning = false;
            serviceStatusTextView.setText(context.getResources().getString(R.string.service_is_not_running));
            serviceStatusTextView.setTextColor(ContextCompat.getColor(context, R.color.colorMaterialRed));
            serviceStatusImageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_status_not_available));
            AppUtils.logEvent("Troubleshooting Activity", "ServNotRunning", brand);
        }

        // The verdict is green only when all three checks pass; any single failure gives the red
        // problem text.
        if (isDeviceSupported && isPermissionEnabled && isServiceRunning) {
            finalStatusTextView.setText(context.getResources().getString(R.string.no_problems_detected));
            finalStatusTextView.setTextColor(ContextCompat.getColor(context, R.color.colorMaterialGreen));
            AppUtils.logEvent("Troubleshooting Activity", "NoProblem", brand);
        } else {
            finalStatusTextView.setText(context.getResources().getString(R.string.problem_detected));
            finalStatusTextView.setTextColor(ContextCompat.getColor(context, R.color.colorMaterialRed));
            AppUtils.logEvent("Troubleshooting Activity", "Problem", brand);
        }

        // Only the first failing check, in the order support, permission, service, sets the
        // summary and the button label. For example, an unsupported device without permission
        // still gets the report-bug label, because the support branch comes first. When all checks
        // pass, the button offers to enable the permission again.
        if (!isDeviceSupported) {
            finalStatusDescriptionTextView.setText(context.getResources().getString(R.string.device_not_supported_summary));
            troubleshootingButton.setText(context.getResources().getString(R.string.report_bug));

        } else if (!isPermissionEnabled) {
            finalStatusDescriptionTextView.setText(context.getResources().getString(R.string.permission_not_enabled_summary));
            troubleshootingButton.setText(context.getResources().getString(R.string.enable_permission));

        } else if (!isServiceRunning) {
            finalStatusDescriptionTextView.setText(AppUtils.fromHtml(context.getResources().getString(R.string.service_is_not_running_summary)));
            troubleshootingButton.setText(context.getResources().getString(R.string.restart_service));

        } else {
            finalStatusDescriptionTextView.setText(AppUtils.fromHtml(context.getResources().getString(R.string.no_problems_detected_summay)));
            troubleshootingButton.setText(context.getResources().getString(R.string.enable_permission_again));
        }
    }

    /**
     * Wires the action button, the touch background and the two text links. It runs once from
     * updateDetails in onCreate; later refreshStatuses calls only change labels, so these
     * listeners stay in place.
     */
    private void setupListeners() {

        troubleshootingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label doubles as the button's mode: the text set by refreshStatuses is
                // compared, ignoring case, with each string resource in turn. A label that matches
                // none of them falls through to the last branch.
                String text = troubleshootingButton.getText().toString();

                if (text.equalsIgnoreCase(context.getResources().getString(R.string.report_bug))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/report-bug")));
                    AppUtils.logEvent("Troubleshooting Activity", "Clicked", "Report Bug");

                } else if (text.equalsIgnoreCase(context.getResources().getString(R.string.close))) {
                    AppUtils.logEvent("Troubleshooting Activity", "Clicked", "Closed");
                    finish();

                } else if (text.equalsIgnoreCase(context.getResources().getString(R.string.enable_permission))) {
                    AppUtils.logEvent("Troubleshooting Activity", "Clicked", "Enable Permission");
                    // Goes straight to settings with code 323. The restart and re-enable paths
                    // below first show the instruction sheet with codes 324 and 325, and
                    // onActivityResult tells the three flows apart by these codes.
                    openNotificationAccessSettings(323);

                } else if (text.equalsIgnoreCase(context.getResources().getString(R.string.restart_service))) {
                    showTroubleshootingSheet(324);
                    AppUtils.logEvent("Troubleshooting Activity", "Clicked", "Restart Service");

                } else {
                    // Reached for the enable-permission-again label, which is set when no problem
                    // was found, and for any label not matched above.
                    showTroubleshootingSheet(325);
                    AppUtils.logEvent("Troubleshooting Activity", "Clicked", "Re-Enable Permission");
                }
            }
        });

        // On Lollipop and later, both text links get the theme's selectableItemBackground for
        // touch feedback; on older versions they keep the background from the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TypedValue typedValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
            faqTextView.setBackgroundResource(typedValue.resourceId);
            contactTextView.setBackgroundResource(typedValue.resourceId);
        }

        faqTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/faq")));
                AppUtils.logEvent("Troubleshooting Activity", "Clicked", "FAQ");
            }
        });

        contactTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the activity and the latest-notification setting from AppUtils to build
                // the feedback email.
                AppUtils.sendFeedbackEmail(activity, AppUtils.isLatestNotificationEnabled(context));
                AppUtils.logEvent("Troubleshooting Activity", "Clicked", "Contact Support");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with other request codes are ignored and leave the statuses unchanged. For the
        // three codes from this screen, the outcome is judged by checking notification access
        // again, not by resultCode. For example, code 323 with access now on shows a short toast
        // and logs Granted; code 324 with access still off shows a long toast and logs Denied.
        if (requestCode == 324 || requestCode == 323 || requestCode == 325) {
            if (AppUtils.isNotificationAccessEnabled(context)) {
                if (requestCode == 324) {
                    AppUtils.logEvent("Troubleshooting Activity", "S R", "Granted");

                } else if (requestCode == 323) {
                    Toast.makeText(context, context.getResources().getString(R.string.service_is_enabled_for_our_app), Toast.LENGTH_SHORT).show();
                    AppUtils.logEvent("Troubleshooting Activity", "P N E", "Granted");

                } else if (requestCode == 325) {
                    AppUtils.logEvent("Troubleshooting Activity", "N P", "Granted");
                }

            } else {
                if (requestCode == 324) {
                    Toast.makeText(context, context.getResources().getString(R.string.you_must_enable_the_permission_again), Toast.LENGTH_LONG).show();
                    AppUtils.logEvent("Troubleshooting Activity", "S R", "Denied");

                } else if (requestCode == 323) {
                    Toast.makeText(context, context.getResources().getString(R.string.denied_you_need_to_enable_the_permission), Toast.LENGTH_LONG).show();
                    AppUtils.logEvent("Troubleshooting Activity", "P N E", "Denied");

                } else if (requestCode == 325) {
                    Toast.makeText(context, context.getResources().getString(R.string.error_you_need_to_enable_the_permission), Toast.LENGTH_LONG).show();
                    AppUtils.logEvent("Troubleshooting Activity", "N P", "Denied");
                }
            }

            // Redraws every row and the button label so the screen matches the permission state
            // found above.
            refreshStatuses();
        }
    }

    @Override
    public void onBackPressed() {
        // When the extra equals incoming_source_settings, back behaves normally. From any other
        // source it opens the contacts screen if group chat names are enabled, or else the
        // messages screen tagged as coming from the splash screen. It then finishes this activity
        // so back does not return here.
        if (incomingSource.equals("incoming_source_settings")) {
            super.onBackPressed();

        } else {
            Intent intent;
            if (AppUtils.isGroupChatNamesEnabled(context)) {
                intent = new Intent(activity, WAContactsActivity.class);

            } else {
                intent = new Intent(activity, WAMessagesActivity.class);
                intent.putExtra("incoming_source", "incoming_source_splash_screen");
            }

            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_troubleshooting);

        // The call is wrapped so that, if it throws, the screen still opens without the up arrow
        // and title.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Troubleshooting");
        } catch (Exception ignored) {
        }

        // Both fields must be set before loadDeviceName, bindViews and updateDetails run, because
        // those methods use them.
        context = getApplicationContext();
        activity = this;

        incomingSource = getIntent().getStringExtra("incoming_source");

        loadDeviceName();

        bindViews();
        updateDetails();

        AppUtils.logEvent("Troubleshooting Activity", "Message", "Opened");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reuses onBackPressed, so it follows the same source-based navigation. The
        // method returns true for every item, including ones it does not handle.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return true;
    }
}
