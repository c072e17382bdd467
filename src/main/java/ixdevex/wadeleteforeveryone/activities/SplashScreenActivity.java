/*
 * Shows a full-screen splash for one second and then routes the user onward. If initial
 * configuration is not done, it shows a non-cancelable disclaimer whose button opens the intro
 * slider. Otherwise it opens the contacts screen when group chat names are enabled, or else the
 * messages screen tagged with the splash-screen source. onCreate clears the shared first-run flag,
 * checkInitialConfiguration sets it and schedules the delayed step on splashHandler, and the
 * posted Runnable reads the flag when it fires.
 */
package ixdevex.wadeleteforeveryone.activities;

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
import ixdevex.wadeleteforeveryone.b.FancyAlertDialog;
import ixdevex.wadeleteforeveryone.utils.AppUtils;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Static, so it is shared by all instances; onCreate clears it on each creation so a value
     * left by an earlier instance cannot send a later one to the disclaimer.
     */
    static boolean firstRunPending = false;
    Activity activity;
    Context context;
    Resources resources;
    TextView loadingMessage;
    /** Holds the delayed step, so leaving or recreating the screen can cancel it. */
    final Handler splashHandler = new Handler();

    /**
     * The Runnable captures the activity and context passed in here instead of reading the fields
     * when it fires.
     */
    private void openNextScreenDelayed(final Activity activity, final Context context) {
        int SPLASH_TIME_OUT = 1000;
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Read when the one-second delay ends, not when the step is posted.
                if (firstRunPending) {
                    showDisclaimerDialog();
                } else {
                    @SuppressWarnings("rawtypes") Class nextClass = WAMessagesActivity.class;
                    Intent intent = new Intent(activity, nextClass);

                    // Same routing as SettingsActivity.onBackPressed: the contacts screen when the
                    // mode is on, otherwise the messages screen with the splash-screen source.
                    if (AppUtils.isGroupChatNamesEnabled(context)) {
                        nextClass = WAContactsActivity.class;
                        intent = new Intent(activity, nextClass);
                    } else {
                        intent.putExtra("incoming_source", "incoming_source_splash_screen");
                    }

                    activity.startActivity(intent);
                    // finish removes the splash, so pressing back on the next screen does not
                    // return here.
                    activity.finish();
                }
            }
        }, SPLASH_TIME_OUT);
    }

    private void checkInitialConfiguration() {
        String statusMessage;
        // Both branches schedule the same delayed step; they differ only in the label shown and in
        // whether firstRunPending is set.
        if (AppUtils.isInitialConfigurationDone(this.context)) {
            loadingMessage.setText(this.context.getResources().getText(R.string.app_name));
            openNextScreenDelayed(this.activity, this.context);
            statusMessage = "Already Completed";
        } else {
            loadingMessage.setText(this.context.getResources().getString(R.string.first_time_configuration));
            firstRunPending = true;
            openNextScreenDelayed(this.activity, this.context);
            statusMessage = "Not Yet Completed";
        }
        AppUtils.logEvent("Splash Screen", "Initial Configuration", statusMessage);
    }

    private void showDisclaimerDialog() {
        // With setCancelable(false), the positive button, which opens the intro slider and
        // finishes the splash, is the way out this code provides.
        FancyAlertDialog.Builder builder = new FancyAlertDialog.Builder(this)
                .setIconDrawable(AppCompatResources.getDrawable(this.context, R.drawable.ic_warning))
                .setSubTitle(this.resources.getString(R.string.app_limitations_you_should_know))
                .setBody(this.resources.getString(R.string.app_limitations_explained))
                .setPositiveText(this.resources.getString(R.string.i_understood))
                .setPositiveTextColor(R.color.colorPrimaryDark)
                .setPositiveListener(new FancyAlertDialog.PositiveListener() {
                    @Override
                    public void onClick(View view, Dialog dialog) {
                        Intent intent = new Intent(SplashScreenActivity.this.context, IntroSliderActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .setBodyGravity(FancyAlertDialog.TextGravity.LEFT)
                .setBodyColor(R.color.colorMaterialBlack)
                .setSubTitleGravity(FancyAlertDialog.TextGravity.CENTER)
                .setCancelable(false)
                .setLayoutGravity(FancyAlertDialog.LayoutGravity.CENTER);

        builder.show();
        AppUtils.logEvent("Splash Screen", "Disclaimer", "Viewed");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView below, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            // A failure to hide the action bar is logged and ignored, so the splash still shows.
            getSupportActionBar().hide();
        } catch (Exception e) {
            AppUtils.logEvent("Splash Screen", "Error", " Hide Actionbar " + e.getMessage());
        }

        setContentView(R.layout.activity_splash_screen);
        this.activity = this;
        this.context = getApplicationContext();
        this.resources = this.context.getResources();
        firstRunPending = false;

        // loadingMessage must be found before checkInitialConfiguration, which sets its text.
        this.loadingMessage = findViewById(R.id.loading_message);
        checkInitialConfiguration();
    }

    @Override
    protected void onDestroy() {
        // A screen closed by back, or replaced by a rotation, neither opens the next one nor shows
        // the disclaimer.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
