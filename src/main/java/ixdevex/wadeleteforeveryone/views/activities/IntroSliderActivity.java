/*
 * Runs a five-page onboarding pager whose last page asks the user to grant notification-listener
 * access and then hands off to the media permission screen. onCreate builds the slides list, gives
 * it to the pager adapter and wires the arrow, permission-button and page-change listeners. The
 * page listener redraws the dots and, on the final page, swaps the arrows and dots for the
 * permission button. The permission button's own label decides what a tap does: while it shows the
 * enable text it opens system settings, otherwise it posts a welcome notification, records the
 * intro as done and moves on. onActivityResult, for request 101, rewrites the last slide in place
 * once access is granted, both on screen and in the slides list.
 */
package ixdevex.wadeleteforeveryone.views.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ixdevex.wadeleteforeveryone.R;

import ixdevex.wadeleteforeveryone.adapters.IntroSliderAdapter;
import ixdevex.wadeleteforeveryone.c.NotificationDatabaseHelper;
import ixdevex.wadeleteforeveryone.models.Toggle;
import ixdevex.wadeleteforeveryone.models.NotificationData;
import ixdevex.wadeleteforeveryone.models.Message;
import ixdevex.wadeleteforeveryone.notification.NotificationHelper;
import ixdevex.wadeleteforeveryone.utils.AppUtils;
import ixdevex.wadeleteforeveryone.views.activities.media.MediaPermissionActivity;

import java.util.ArrayList;
import java.util.List;

public class IntroSliderActivity extends AppCompatActivity {

    final String tag = getClass().getSimpleName();

    ViewPager viewPager;
    List<Message> slides;
    IntroSliderAdapter sliderAdapter;
    Resources resources;
    Context context;
    Button permissionButton;

    AppCompatImageView nextSlideButton;
    AppCompatImageView previousSlideButton;
    private LinearLayout dotsLayout;
    private TextView[] dots;

    /**
     * Saves a Toggle row through the database helper and sets the initial-configuration flag in
     * AppUtils so the intro counts as finished. The flag is set whatever the insert returns, and
     * the helper is closed afterwards.
     */
    private static void markIntroCompleted(Activity activity, Context context) {
        NotificationDatabaseHelper mdb = new NotificationDatabaseHelper(context);
        if (mdb.insertApplicationInfo(new Toggle(1, false)) == 1) {
            AppUtils.setInitialConfigurationDone(activity, true);
        }
        AppUtils.setInitialConfigurationDone(activity, true);
        mdb.close();
    }

    /**
     * Rebuilds every dot from scratch on each call: one bullet TextView per slide, all in the
     * primary dark colour, then recolours the one at currentPage with dot_inactive. currentPage
     * must be a valid slide index; with five slides and page 2, the third bullet is the one set
     * apart.
     */
    private void updateDots(int currentPage) {
        dots = new TextView[slides.size()];
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
            dotsLayout.addView(dots[i]);
        }
        // Keeps an empty slides list from indexing dots[currentPage]; the dot row is then simply
        // empty.
        if (dots.length > 0) {
            dots[currentPage].setTextColor(ContextCompat.getColor(context, R.color.dot_inactive));
        }

    }

    /**
     * Posts the welcome notification, whose tap target depends on the group-chat-names setting.
     * Any exception is caught and logged, so the caller's navigation that follows still runs.
     */
    private void showWelcomeNotification() {
        try {
            Intent i;
            // If the app is contact specific, the notification opens the contacts screen
            if (AppUtils.isGroupChatNamesEnabled(context)) {
                i = new Intent(this, WAContactsActivity.class);
            } else {
                i = new Intent(this, WAMessagesActivity.class);
                // Marks the launch source with the splash-screen value for the messages screen.
                i.putExtra("incoming_source", "incoming_source_splash_screen");
            }
            NotificationHelper.showNotification(new NotificationData("WA Delete for Everyone", context, i,
                    "Information and Updates",
                    context.getResources().getString(R.string.welcome_to_wa_delete_for_everyone),
                    "WA Delete for Everyone Summary",
                    context.getResources().getString(R.string.welcome_to_wa_delete_for_everyone),
                    context.getResources().getString(R.string.notification_get_notified),
                    R.drawable.ic_wa_deleted_notification,
                    true, System.currentTimeMillis(), 23));
            AppUtils.logEvent("Intro Slider Screen", "Message", "Welcome notification shown");
        } catch (Exception e) {
            AppUtils.logEvent("Intro Slider Screen", "Error", "Notification: " + e.getMessage());
        }
    }

    /**
     * Opens the system notification-listener settings under request code 101, which
     * onActivityResult matches. If no activity handles the action, the exception is caught and the
     * user is told to enable access by hand.
     */
    private void openNotificationSettings() {
        try {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            startActivityForResult(intent, 101);
        } catch (Exception e) {
            Toast.makeText(context, "Can not open phone settings. Please enable our app in Notification Access", Toast.LENGTH_LONG).show();
            AppUtils.logEvent("Intro Slider Screen", "Error", "Settings: " + e.getMessage());
        }
    }

    /**
     * Runs each time the final page is selected and rechecks access, so the label reflects a grant
     * made elsewhere. The label is also the state the permission click listener reads, so the two
     * strings must stay distinct.
     */
    private void updatePermissionButton() {
        if (AppUtils.isNotificationAccessEnabled(context)) {
            permissionButton.setText(resources.getString(R.string.continue_intro_slider));
            permissionButton.setVisibility(View.VISIBLE);
        } else {
            permissionButton.setText(resources.getString(R.string.enable_permission_intro_slider));
        }
    }

    private void showPermissionDisabledMessage() {
        Toast.makeText(context, resources.getString(R.string.permission_disabled_slider), Toast.LENGTH_SHORT).show();
    }

    /**
     * The intro is marked done before the media permission screen starts, and finish removes this
     * screen from the back stack.
     */
    private void goToMediaPermission() {
        markIntroCompleted(this, context);
        startActivity(new Intent(this, MediaPermissionActivity.class));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the settings round-trip from openNotificationSettings is handled; resultCode is
        // ignored and access is read again from AppUtils.
        if (requestCode == 101) {
            if (AppUtils.isNotificationAccessEnabled(context)) {
                try {
                    permissionButton.setText(resources.getString(R.string.continue_intro_slider));
                    int position = slides.size() - 1;
                    // Looks up the last page's view by its Message object used as tag. If no view
                    // carries that tag, view is null and the next line throws, which the catch
                    // turns into skipping ahead to the welcome notification and media permission
                    // screen.
                    View view = viewPager.findViewWithTag(slides.get(position));
                    TextView mainHeading = (TextView) view.findViewById(R.id.slider_main_heading);
                    TextView subHeading = (TextView) view.findViewById(R.id.slider_sub_heading);
                    ImageView image = (ImageView) view.findViewById(R.id.intro_slider_image);
                    String heading = context.getResources().getString(R.string.slider_permission_enabled_heading);
                    String subHeadingStr = context.getResources().getString(R.string.slider_permission_enabled_subheading);
                    mainHeading.setText(heading);
                    subHeading.setText(subHeadingStr);
                    Glide.with(context)
                            .load(R.drawable.slider_permission_enabled)
                            .into(image);
                    // Mirrors the new text and image into the slide's Message so that a later
                    // rebuild of this page by the adapter keeps the enabled state.
                    slides.get(position).setBody(heading);
                    slides.get(position).setSender(subHeadingStr);
                    slides.get(position).setStatus(R.drawable.slider_permission_enabled);
                    AppUtils.logEvent("Intro Slider Screen", "Message", "Permission Enabled");
                } catch (Exception e) {
                    AppUtils.logEvent("Intro Slider Screen", "Error", "Skipping last slide: " + e.getMessage());
                    showWelcomeNotification();
                    goToMediaPermission();
                }
            } else {
                showPermissionDisabledMessage();
                AppUtils.logEvent("Intro Slider Screen", "Message", "Permission Denied");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal must come before setContentView, so it runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // getSupportActionBar can return null under a theme without an action bar; the resulting
        // exception is only logged.
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {
            AppUtils.logEvent("Intro Slider Screen", "Error", " Hide Actionbar " + e.getMessage());
        }
        setContentView(R.layout.activity_intro_slider);
        // The application context is kept for resources, colours and Toasts used across the
        // listeners.
        context = getApplicationContext();
        resources = context.getResources();
        slides = new ArrayList<>();
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        nextSlideButton = (AppCompatImageView) findViewById(R.id.button_next_slide);
        previousSlideButton = (AppCompatImageView) findViewById(R.id.button_previous_slide);
        permissionButton = (Button) findViewById(R.id.button_permission);
        nextSlideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances one page unless already on the last; from index 4 of five slides,
                // position 5 is rejected.
                int position = viewPager.getCurrentItem() + 1;
                if (position < slides.size()) {
                    viewPager.setCurrentItem(position);
                }
            }
        });
        previousSlideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page listener and onCreate make this arrow invisible on page 0, and
                // invisible views take no clicks, so a tap starts from page 1 or later.
                int position = viewPager.getCurrentItem() - 1;
                if (position < slides.size()) {
                    viewPager.setCurrentItem(position);
                }
            }
        });

        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the action by comparing the button's current text with the
                // enable-permission string; any other label, such as the continue text, finishes
                // the intro.
                if (permissionButton.getText().toString().equals(context.getResources().getString(R.string.enable_permission_intro_slider))) {
                    openNotificationSettings();
                } else {
                    showWelcomeNotification();
                    goToMediaPermission();
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) { }

            @Override
            public void onPageSelected(int position) {

                updateDots(position);

                if (position == 0) {
                    previousSlideButton.setVisibility(View.INVISIBLE);
                } else {
                    previousSlideButton.setVisibility(View.VISIBLE);
                }
                // On the last page (index 4 with five slides) the forward arrow and dots give way
                // to the permission button, whose label is refreshed from the current access
                // state; other pages reverse this.
                if (position == slides.size() - 1) {
                    nextSlideButton.setVisibility(View.INVISIBLE);
                    dotsLayout.setVisibility(View.GONE);
                    permissionButton.setVisibility(View.VISIBLE);
                    updatePermissionButton();
                    previousSlideButton.setVisibility(View.VISIBLE);
                } else {
                    nextSlideButton.setVisibility(View.VISIBLE);
                    dotsLayout.setVisibility(View.VISIBLE);
                    permissionButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        String status;

        // ids count up from 1, so the five slides get ids 1 to 5 in display order.
        int id = 1;
        Message slide1 = new Message(id++,
                R.drawable.slider_welcome,
                resources.getString(R.string.s_one_h_welcome),
                resources.getString(R.string.s_one_d_welcome));
        slides.add(slide1);

        Message slide2 = new Message(id++,
                R.drawable.slider_group_chats,
                resources.getString(R.string.s_three_h_contact_specific),
                resources.getString(R.string.s_three_d_contact_specific));
        slides.add(slide2);

        Message slide3 = new Message(id++,
                R.drawable.slider_all_messages,
                resources.getString(R.string.s_two_h_all_messages),
                resources.getString(R.string.s_two_d_all_messages));
        slides.add(slide3);

        Message slide4 = new Message(id++,
                R.drawable.slider_get_notified,
                resources.getString(R.string.s_four_h_get_notified),
                resources.getString(R.string.s_four_d_get_notified));
        slides.add(slide4);

        Message slide5;
        // The final slide and the button label are chosen from the access state at creation: with
        // access granted it shows the enabled content and the continue label, otherwise the
        // enable-permission content and the label the click listener treats as open settings.
        if (AppUtils.isNotificationAccessEnabled(context)) {
            slide5 = new Message(id++,
                    R.drawable.slider_permission_enabled,
                    context.getResources().getString(R.string.slider_permission_enabled_heading),
                    context.getResources().getString(R.string.slider_permission_enabled_subheading));
            permissionButton.setText(context.getResources().getString(R.string.continue_intro_slider));
            status = "Permission Already Enabled";
        } else {
            slide5 = new Message(id++,
                    R.drawable.enable_permission_image_slider,
                    resources.getString(R.string.enable_permission_main_heading),
                    resources.getString(R.string.enable_permission_sub_heading));
            permissionButton.setText(context.getResources().getString(R.string.enable_permission_intro_slider));
            status = "Notification Access screen opened";
        }
        AppUtils.logEvent("Intro Slider Screen", "Message", status);
        slides.add(slide5);
        sliderAdapter = new IntroSliderAdapter(slides, context);
        viewPager.setAdapter(sliderAdapter);
        sliderAdapter.notifyDataSetChanged();
        // onPageSelected is not called for the initial page, so the dots and back arrow are set up
        // by hand for page 0 here.
        updateDots(0);
        previousSlideButton.setVisibility(View.INVISIBLE);
        AppUtils.logEvent("Intro Slider Screen", "Message", "Intro slider opened");
    }

}
