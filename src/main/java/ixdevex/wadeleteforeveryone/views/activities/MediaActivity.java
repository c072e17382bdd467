/*
 * Shows deleted media in six tabs, one MediaFragment per media kind, each told its kind through a
 * fragment_type argument, with a banner ad below. onCreate reads from AppUtils whether ads are
 * off, builds the pager and tabs, jumps to the tab index given by the viewpager_position extra and
 * then calls setupAds. The adsDisabled flag set there also gates the ad view's pause, resume and
 * destroy calls in the lifecycle methods.
 */
package ixdevex.wadeleteforeveryone.views.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixdevex.wadeleteforeveryone.R;

import ixdevex.wadeleteforeveryone.utils.AppUtils;
import ixdevex.wadeleteforeveryone.views.fragments.MediaFragment;

import java.util.ArrayList;
import java.util.List;

public class MediaActivity extends AppCompatActivity {

    Context context;
    String tag = MediaActivity.class.getSimpleName();

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AdView adView;
    /**
     * When true no ad is requested and the ad view stays gone; set once in onCreate.
     */
    boolean adsDisabled = false;

    /**
     * Every tab uses the same fragment class; the type string in its arguments decides what it
     * lists. Passing it as arguments lets the system recreate the fragment with the same type.
     */
    private MediaFragment createMediaFragment(String type) {
        MediaFragment blankFragment = new MediaFragment();
        Bundle args = new Bundle();
        args.putString("fragment_type", type);
        blankFragment.setArguments(args);
        return blankFragment;
    }

    /**
     * Tab order follows the add order, so viewpager_position 0 is Images and 5 is Documents.
     */
    private void setupViewPager(ViewPager viewPager) {
        MediaPagerAdapter adapter = new MediaPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(createMediaFragment("fragment_type_images"), "Images");
        adapter.addFragment(createMediaFragment("fragment_type_videos"), "Videos");
        adapter.addFragment(createMediaFragment("fragment_type_audio"), "Audio");
        adapter.addFragment(createMediaFragment("fragment_type_voice_notes"), "Voice Notes");
        adapter.addFragment(createMediaFragment("fragment_type_gif"), "GIF");
        adapter.addFragment(createMediaFragment("fragment_type_documents"), "Documents");
        viewPager.setAdapter(adapter);
    }

    private void setupAds() {
        // Load ads
        adView = (AdView) findViewById(R.id.adView);
        if (!adsDisabled) {
            AdRequest adRequest = new AdRequest
                    .Builder()
                    .addTestDevice("YOUR_TEST_DEVICE_ID")
                    .build();
            // On load, the ad view appears and the pager gets 160 pixels of bottom padding with
            // clipToPadding off, so the last items can scroll clear of the banner while content
            // still draws into the padded area.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adView.setVisibility(View.VISIBLE);
                    viewPager.setClipToPadding(false);
                    viewPager.setPadding(0, 0, 0, 160);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // On failure the view leaves the layout; no padding is added, since that only
                    // happens on load.
                    adView.setVisibility(View.GONE);
                }
            });
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        context = this.getApplicationContext();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(context.getResources().getString(R.string.deleted_media));
        } catch (Exception e) {
        }
        adsDisabled = AppUtils.isLatestNotificationEnabled(context);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // A missing extra gives tab 0, and ViewPager clamps other values into the tab range.
        viewPager.setCurrentItem(getIntent().getIntExtra("viewpager_position", 0), true);
        // Runs after viewPager is assigned, because the ad load callback pads the pager.
        setupAds();
        AppUtils.logEvent(tag, "Message", "Media Activity Opened");
    }

    @Override
    public void onDestroy() {
        // adView is only looked up in setupAds, so the null check covers teardown before that
        // point.
        if (!adsDisabled && adView != null)
            adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;

        }
        // Returns true for every item, including ones the switch does not handle.
        return true;
    }

    @Override
    public void onPause() {
        if (!adsDisabled && adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!adsDisabled && adView != null) {
            adView.resume();
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists filled together by addFragment, so one
     * position indexes both; all tabs are added before setAdapter.
     */
    class MediaPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public MediaPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
