/*
 * Runs a five-page onboarding pager that ends on a page asking the user to grant notification
 * listener access, then moves on to the main screen. onCreate builds the slide list, wires the
 * buttons and page listener, and picks the last slide's content from whether access is already
 * granted. The permission button's label doubles as its state: while it reads the
 * enable-permission text a tap opens system settings, otherwise a tap shows a welcome notification
 * and calls startNextScreen. onActivityResult re-checks access on return from settings and
 * rewrites the last page in place, or falls through to the next screen if that page cannot be
 * found.
 */
package ixdevex.wadeleteforeveryone.activities;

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

import java.util.ArrayList;
import java.util.List;

import ixdevex.wadeleteforeveryone.adapters.IntroSliderAdapter;
import ixdevex.wadeleteforeveryone.c.NotificationDatabaseHelper;
import ixdevex.wadeleteforeveryone.models.Message;
import ixdevex.wadeleteforeveryone.models.NotificationData;
import ixdevex.wadeleteforeveryone.models.Toggle;
import ixdevex.wadeleteforeveryone.notification.NotificationHelper;
import ixdevex.wadeleteforeveryone.utils.AppUtils;

public class IntroSliderActivity extends AppCompatActivity {
    ViewPager viewPager;
    /**
     * Pager content in display order; onCreate always fills it with five entries, and the last
     * index drives the permission-page logic.
     */
    List<Message> slides;
    IntroSliderAdapter sliderAdapter;
    Resources resources;
    Button permissionButton;
    AppCompatImageView nextButton;
    AppCompatImageView previousButton;
    // application context
    Context context;
    private LinearLayout dotsLayout;
    /**
     * Rebuilt from scratch by every updateDots call, one view per slide.
     */
    private TextView[] dotViews;

    final String tag = getClass().getSimpleName();

    private static void markIntroSeen(Activity activity, Context context) {
        NotificationDatabaseHelper databaseHelper = new NotificationDatabaseHelper(context);

        // added toggle row id 1
        if (databaseHelper.insertApplicationInfo(new Toggle(1, false)) == 1)
            AppUtils.setInitialConfigurationDone(activity, true);

        AppUtils.setInitialConfigurationDone(activity, true);

        databaseHelper.close();
    }

    /**
     * Clears and recreates every dot, so only the current position differs in colour. With five
     * slides and position 2, five dots are drawn in colorPrimaryDark and the third is then
     * recoloured with dot_inactive. currentPosition must be a valid slide index or the array
     * access throws.
     */
    private void updateDots(int currentPosition) {
        dotViews = new TextView[slides.size()];
        dotsLayout.removeAllViews();
        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(this);
            dotViews[i].setText(Html.fromHtml("&#8226;"));
            dotViews[i].setTextSize(35);
            dotViews[i].setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
            dotsLayout.addView(dotViews[i]);
        }

        // highlight current dot
        if (dotViews.length > 0) {
            dotViews[currentPosition].setTextColor(ContextCompat.getColor(context, R.color.dot_inactive));
        }
    }

    /**
     * Builds the notification's click target with the same group-chat-names rule that
     * startNextScreen uses, so tapping it opens the same screen the user is sent to. Any exception
     * is logged and swallowed, so a notification failure never blocks navigation.
     */
    private void showWelcomeNotification(){
        try {
            // notification click intent
            Intent intent;

            // open after notification click based on the group chat names preference
            if (AppUtils.isGroupChatNamesEnabled(context))
                intent = new Intent(context, WAContactsActivity.class);
            else {
                // if group chat names is disabled, open direct to all messages
                intent = new Intent(context, WAMessagesActivity.class);
                intent.putExtra("incoming_source", "incoming_source_splash_screen");
            }

            NotificationData notificationData = new NotificationData(
                    "WA Delete for Everyone",
                    context, intent,
                    "WA Delete for Everyone",
                    context.getResources().getString(R.string.welcome_to_wa_delete_for_everyone),
                    "WA Delete for Everyone Summary",
                    context.getResources().getString(R.string.welcome_to_wa_delete_for_everyone),
                    context.getResources().getString(R.string.notification_get_notified),
                    R.drawable.ic_wa_deleted_notification,
                    true,
                    System.currentTimeMillis(), // timestamp
                    23
            );

            NotificationHelper.showNotification(notificationData);

            AppUtils.logEvent("Intro Slider Screen", "Message", "Welcome notification shown");

        } catch (Exception e) {
            AppUtils.logEvent("Intro Slider Screen", "Error", "Notification: " + e.getMessage());
        }
    }

    /**
     * Request code 101 is matched in onActivityResult to re-check access on return. If the
     * settings screen cannot be launched, the user is told to enable access by hand instead.
     */
    private void openNotificationSettings() {
        try {
            startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 101);
        } catch (Exception e) {
            Toast.makeText(context, "Can not open phone settings. Please enable our app in Notification Access", Toast.LENGTH_LONG).show();
            AppUtils.logEvent("Intro Slider Screen", "Error", "Settings: " + e.getMessage());
        }
    }

    /**
     * Only sets the label and shows the button; the label is what the click listener compares
     * against, so it must be one of exactly these two strings.
     */
    private void updateContinueButton() {
        if (AppUtils.isNotificationAccessEnabled(context)) {
            permissionButton.setText(resources.getString(R.string.continue_intro_slider));
            permissionButton.setVisibility(View.VISIBLE);
        } else
            permissionButton.setText(resources.getString(R.string.enable_permission_intro_slider));
    }

    private void showPermissionDisabledMessage() {
        Toast.makeText(context, resources.getString(R.string.permission_disabled_slider), Toast.LENGTH_SHORT).show();
    }

    /**
     * Marks the intro as seen before leaving, then finishes so back navigation does not return to
     * the slider.
     */
    private void startNextScreen() {
        markIntroSeen(IntroSliderActivity.this, context);

        Intent intent ;
        if (AppUtils.isGroupChatNamesEnabled(context))
            intent = new Intent(context, WAContactsActivity.class);
        else {
            intent = new Intent(context, WAMessagesActivity.class);
            intent.putExtra("incoming_source", "incoming_source_splash_screen");
        }
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the settings launch from openNotificationSettings is handled; the result code is
        // ignored because access is read back from the system instead.
        if (requestCode == 101)
            if (AppUtils.isNotificationAccessEnabled(context)) {
                // try updating visually to permission enabled
                try {
                    permissionButton.setText(resources.getString(R.string.continue_intro_slider));

                    // Expects the last page's view to carry its Message object as a tag. If the
                    // page is not attached, or any lookup below fails, the exception path skips
                    // straight to the next screen.
                    View view = viewPager.findViewWithTag(slides.get(slides.size() - 1));
                    TextView sliderMainHeadingTextView = view.findViewById(R.id.slider_main_heading);
                    TextView sliderSubHeadingTextView = view.findViewById(R.id.slider_sub_heading);
                    ImageView sliderImageView = view.findViewById(R.id.intro_slider_image);

                    String mainHeading = context.getResources().getString(R.string.slider_permission_enabled_heading);
                    String subHeading = context.getResources().getString(R.string.slider_permission_enabled_subheading);
                    sliderMainHeadingTextView.setText(mainHeading);
                    sliderSubHeadingTextView.setText(subHeading);
                    Glide.with(context).load(R.drawable.slider_permission_enabled)
                            .into(sliderImageView);

                    // Writes the new heading, subheading and image id back into the last slide so
                    // the stored slide matches what is now on screen.
                    slides.get(slides.size() - 1).setBody(mainHeading);
                    slides.get(slides.size() - 1).setSender(subHeading);
                    slides.get(slides.size() - 1).setStatus(R.drawable.slider_permission_enabled);

                    AppUtils.logEvent("Intro Slider Screen", "Message", "Permission Enabled");

                } catch (Exception e) {
                    AppUtils.logEvent("Intro Slider Screen", "Error", "Skipping last slide: " + e.getMessage());

                    // skipped last slide
                    showWelcomeNotification();
                    startNextScreen();
                }

            } else {
                // Access still off: the button keeps the enable-permission label, so the next tap
                // reopens settings.
                showPermissionDisabledMessage();
                AppUtils.logEvent("Intro Slider Screen", "Message", "Permission Denied");
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // request feature for full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setting full screen flags
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // getSupportActionBar can return null under a no-action-bar theme; the resulting exception
        // is logged rather than crashing.
        try {
            // hide action bar
            getSupportActionBar().hide();
        } catch (Exception e) {
            AppUtils.logEvent("Intro Slider Screen", "Error", " Hide Actionbar " + e.getMessage());
        }

        setContentView(R.layout.activity_intro_slider);

        // application context
        context = getApplicationContext();

        resources = context.getResources();

        slides = new ArrayList<>();

        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        nextButton = findViewById(R.id.button_next_slide);
        previousButton = findViewById(R.id.button_previous_slide);
        permissionButton = findViewById(R.id.button_permission);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances one page and does nothing past the last slide, e.g. from index 4 of
                // five slides current is 5 and the call is skipped.
                int current = viewPager.getCurrentItem() + 1;
                if (current < slides.size())
                    viewPager.setCurrentItem(current);
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int previous = viewPager.getCurrentItem() - 1;
                if (previous < slides.size())
                    viewPager.setCurrentItem(previous);
            }
        });

        permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses the action by comparing the visible label with the enable-permission
                // string, so any label change elsewhere changes what a tap does.
                if (permissionButton.getText().toString().equals(context.getResources().getString(R.string.enable_permission_intro_slider)))
                    openNotificationSettings();
                else {
                    showWelcomeNotification();
                    startNextScreen();
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateDots(position);

                if (position == 0)
                    previousButton.setVisibility(View.INVISIBLE);
                else
                    previousButton.setVisibility(View.VISIBLE);

                // On the last page the dots and next arrow give way to the permission button,
                // whose label is refreshed from the current access state. E.g. with five slides
                // this branch runs at position 4.
                if (position == slides.size() - 1) {
                    nextButton.setVisibility(View.INVISIBLE);
                    dotsLayout.setVisibility(View.GONE);
                    permissionButton.setVisibility(View.VISIBLE);
                    updateContinueButton();
                    previousButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                    dotsLayout.setVisibility(View.VISIBLE);
                    permissionButton.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Each slide is built as id, image resource, heading and description, and ids run 1 to 5
        // in display order.
        Message slideOne = new Message(
                1,
                R.drawable.slider_welcome,
                resources.getString(R.string.s_one_h_welcome),
                resources.getString(R.string.s_one_d_welcome)
        );
        slides.add(slideOne);

        // contact specific message toggle screen
        Message slideContactSpecificMessageToggle = new Message(
                2,
                R.drawable.slider_group_chats,
                resources.getString(R.string.s_three_h_contact_specific),
                resources.getString(R.string.s_three_d_contact_specific));
        slides.add(slideContactSpecificMessageToggle);

        // all messages toggle screen
        Message slideAllMessagesToggle = new Message(
                3,
                R.drawable.slider_all_messages,
                resources.getString(R.string.s_two_h_all_messages),
                resources.getString(R.string.s_two_d_all_messages)
        );
        slides.add(slideAllMessagesToggle);

        // notification toggle screen
        Message slideNotificationToggle = new Message(
                4,
                R.drawable.slider_get_notified,
                resources.getString(R.string.s_four_h_get_notified),
                resources.getString(R.string.s_four_d_get_notified)
        );
        slides.add(slideNotificationToggle);

        Message slideFive;
        String tags;
        String message;

        // Fifth slide and the button label are chosen together from the access state at creation
        // time, so both agree before the user reaches the last page.
        if (AppUtils.isNotificationAccessEnabled(context)) {
            slideFive = new Message(5, R.drawable.slider_permission_enabled,
                    context.getResources().getString(R.string.slider_permission_enabled_heading),
                    context.getResources().getString(R.string.slider_permission_enabled_subheading));
            permissionButton.setText(context.getResources().getString(R.string.continue_intro_slider));
            tags = "Intro Slider Screen";
            message = "Permission Already Enabled";
        } else {
            slideFive = new Message(
                    5,
                    R.drawable.enable_permission_image_slider,
                    resources.getString(R.string.enable_permission_main_heading),
                    resources.getString(R.string.enable_permission_sub_heading));
            permissionButton.setText(context.getResources().getString(R.string.enable_permission_intro_slider));
            tags = "Intro Slider Screen";
            message = "Notification Access screen opened";
        }

        AppUtils.logEvent(tags, "Message", message);
        slides.add(slideFive);

        // The adapter receives this same list object, so the edits to the last slide in
        // onActivityResult act on the data it holds.
        sliderAdapter = new IntroSliderAdapter(slides, context);
        viewPager.setAdapter(sliderAdapter);
        sliderAdapter.notifyDataSetChanged();

        // Draws the dots for the first page directly, since the page-change listener is not relied
        // on to run for the initial page.
        updateDots(0);

        // Matches onPageSelected's rule that there is no previous page at position 0.
        previousButton.setVisibility(View.INVISIBLE);

        AppUtils.logEvent("Intro Slider Screen", "Message", "Intro slider opened");
    }
}
