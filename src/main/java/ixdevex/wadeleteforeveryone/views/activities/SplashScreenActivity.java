package ixdevex.wadeleteforeveryone.views.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixdevex.wadeleteforeveryone.R;

import ixdevex.wadeleteforeveryone.AppController;
import ixdevex.wadeleteforeveryone.b.FancyAlertDialog;
import ixdevex.wadeleteforeveryone.utils.AppUtils;
import ixdevex.wadeleteforeveryone.views.activities.media.MediaPermissionActivity;

/**
 * This Activity is the initial screen for the user And is also used for initial configuration
 */
public class SplashScreenActivity extends AppCompatActivity {

    Context appContext;
    Resources resources;
    TextView loadingMessage;
    Activity activity;
    /** Holds the delayed check, so leaving or recreating the screen can cancel it. */
    final Handler startupHandler = new Handler();
    /**
     * Static, so a value from an earlier launch would survive; it is reset on each normal launch
     * and must be set before the one-second delayed check reads it.
     */
    static boolean showDisclaimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature has to be requested before setContentView adds content, so this stays
        // ahead of the layout call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // If hiding the bar fails, the error is logged and startup goes on with the bar shown.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            AppUtils.logEvent("Splash Screen", "Error", " Hide Actionbar " + e.getMessage());
        }
        setContentView(R.layout.activity_splash_screen);
        activity = SplashScreenActivity.this;
        appContext = getApplicationContext();
        resources = appContext.getResources();

        // check if the app is unavailable in user's current region
        // if unavailable, show the appropriate message and return
        if (AppController.unavailableInRegion) {
            showUnavailableDialog();
            // This return skips the disclaimer reset, the loading text and the configuration run.
            // The dialog cannot be cancelled, so its Close button, which finishes the activity, is
            // the only way out.
            return;
        }

        // set the default value of disclaimer
        showDisclaimer = false;
        loadingMessage = (TextView) findViewById(R.id.loading_message);

        // run the initial configuration
        runInitialConfiguration();
    }


    /**
     * Opens the appropriate activities
     */
    private void openNextActivity(Activity activity) {
        // Same contacts-or-messages choice as TroubleshootingActivity.onBackPressed; keep the two
        // in step, including the incoming_source extra for the messages screen.
        String logMessage;

        if (AppUtils.isGroupChatNamesEnabled(activity)) {
            startActivity(new Intent(activity, WAContactsActivity.class));
            logMessage = "Opening Contacts Activity";
        } else {
            Intent intent = new Intent(activity, WAMessagesActivity.class);
            intent.putExtra("incoming_source", "incoming_source_splash_screen");
            startActivity(intent);
            logMessage = "Opening Messages Activity";
        }
        AppUtils.logEvent("Splash Screen", "Message", logMessage);

        // completely remove this activity from back stack
        // so that further back button won't show this activity
        finish();
    }


    /**
     * Start the startup checking handler
     */
    private void scheduleStartupCheck(final Activity activity, final Context appContext) {
        // The Handler, made with the activity on the main thread, posts back to it, so the check
        // runs on the UI thread about 1000 ms later. This is the fixed splash time.
        startupHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showDisclaimer) {
                    // a disclaimer must be shown to user

                    // show disclaimer dialog
                    showDisclaimerDialog();
                } else {
                    // configuration is already done so open the appropriate screen
                    boolean canOpenAppropriateActivity = false;
                    // Setup is marked done only when notification access and storage permission
                    // are both granted. If setup was never started, or either check fails, the
                    // media permission screen opens instead.
                    if (AppUtils.isPermissionSetupDone(appContext)) {
                        // if user already did setup, make sure everything is in place
                        // i.e., permissions and everything and then check for the required activities
                        boolean notificationAccessStatus = AppUtils.isNotificationAccessEnabled(appContext);
                        boolean storagePermissionStatus = AppUtils.isStoragePermissionGranted(appContext);
                        if (notificationAccessStatus && storagePermissionStatus) {
                            // user can open the appropriate activities
                            canOpenAppropriateActivity = true;
                            // set the setup as done
                            AppUtils.setPermissionSetupDone(appContext, true);
                        }
                    }
                    if (canOpenAppropriateActivity) {
                        // open the appropriate activity
                        openNextActivity(activity);
                    } else {
                        // open media permission activity
                        openMediaPermissionActivity();
                    }
                }
            }
        }, 1000L);
    }


    /**
     * Runs the initial configuration for the app
     */
    private void runInitialConfiguration() {
        String logMessage;

        // Both branches schedule the same delayed check. Only showDisclaimer differs, and it
        // decides whether the runnable shows the disclaimer or routes by setup state.
        if (AppUtils.isInitialConfigurationDone(appContext)) {
            // user has already ran the initial configuration
            loadingMessage.setText(appContext.getResources().getText(R.string.app_name));
            // don't show disclaimer
            scheduleStartupCheck(activity, appContext);
            logMessage = "Already Completed";
        } else {
            // user has not ran the initial configuration
            loadingMessage.setText(appContext.getResources().getString(R.string.first_time_configuration));
            // the disclaimer has to be shown first
            showDisclaimer = true;
            scheduleStartupCheck(activity, appContext);
            logMessage = "Not Yet Completed";
        }
        AppUtils.logEvent("Splash Screen", "Initial Configuration", logMessage);
    }


    /**
     * Opens the initial permission activity
     */
    private void openMediaPermissionActivity() {
        startActivity(new Intent(SplashScreenActivity.this, MediaPermissionActivity.class));
        AppUtils.logEvent("Splash Screen", "Message", "Opening Media Permission Activity");
        finish();
    }


    /**
     * Show a dialog explaining user about some limitations of the app
     */
    private void showDisclaimerDialog() {
        // Not cancellable, and the only button opens IntroSliderActivity and finishes this screen.
        // Nothing here marks configuration done, so later launches show the disclaimer until
        // configuration is recorded somewhere else.
        new FancyAlertDialog.Builder(this)
                .setIconDrawable(AppCompatResources.getDrawable(appContext, R.drawable.ic_warning))
                .setSubTitle(resources.getString(R.string.app_limitations_you_should_know))
                .setBody(resources.getString(R.string.app_limitations_explained))
                .setPositiveText(resources.getString(R.string.i_understood))
                .setPositiveTextColor(R.color.colorPrimaryDark)
                .setPositiveListener(new FancyAlertDialog.PositiveListener() {
                    @Override
                    public void onClick(View v, Dialog dialog) {
                        Intent intent = new Intent(appContext, IntroSliderActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .setBodyGravity(FancyAlertDialog.TextGravity.LEFT)
                .setBodyColor(R.color.colorMaterialBlack)
                .setSubTitleGravity(FancyAlertDialog.TextGravity.CENTER)
                .setCancelable(false)
                .setLayoutGravity(FancyAlertDialog.LayoutGravity.CENTER)
                .show();
        AppUtils.logEvent("Splash Screen", "Disclaimer", "Viewed");
    }


    /**
     * Shows an unavailable dialog when the app is
     * not available for the user's region
     */
    private void showUnavailableDialog() {
        new FancyAlertDialog.Builder(this)
                .setIconDrawable(AppCompatResources.getDrawable(appContext, R.drawable.ic_lock))
                .setSubTitle("Unavailable")
                .setBody("Temporarily unavailable in your region. Sorry for the inconvenience")
                .setPositiveText("Close")
                .setPositiveTextColor(R.color.colorPrimaryDark)
                .setPositiveListener(new FancyAlertDialog.PositiveListener() {
                    @Override
                    public void onClick(View v, Dialog dialog) {
                        finish();
                    }
                })
                .setBodyGravity(FancyAlertDialog.TextGravity.LEFT)
                .setBodyColor(R.color.colorMaterialBlack)
                .setBodyGravity(FancyAlertDialog.TextGravity.CENTER)
                .setSubTitleGravity(FancyAlertDialog.TextGravity.CENTER)
                .setCancelable(false)
                .setLayoutGravity(FancyAlertDialog.LayoutGravity.CENTER)
                .show();
        AppUtils.logEvent("Splash Screen", "UnAvailable", "Close App");
    }


    @Override
    protected void onDestroy() {
        // A screen closed by back, or replaced by a rotation, neither opens the next screen nor
        // shows the disclaimer.
        startupHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
