/*
 * Shows one image file, whose path comes from the media_path intent extra; it is loaded with Glide
 * and titled with the file's last-modified time. Tapping the image or the background toggles the
 * bottom options bar and the action bar together, tracked by optionsVisible. The options pass the
 * image to other apps for sharing or set-as, delete the file after confirmation, or show file info
 * through AppUtils. A banner ad is loaded, then paused, resumed and destroyed with the activity
 * unless adFree is set.
 */
package ixdevex.wadeleteforeveryone.views.activities.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixdevex.wadeleteforeveryone.R;
import ixdevex.wadeleteforeveryone.b.FancyAlertDialog;
import com.bumptech.glide.Glide;
import ixdevex.wadeleteforeveryone.utils.AppUtils;

import java.io.File;

public class ImageViewerActivity extends AppCompatActivity {

    String logTag = ImageViewerActivity.class.getSimpleName();
    /**
     * From the media_path extra; used for loading, the title, sharing, set-as, info and deletion.
     */
    String mediaPath;

    //views
    Toolbar toolbar;
    ImageView imageView;
    /**
     * optionsLayout is the bar that slides; the other four are the tap targets inside it.
     */
    LinearLayout optionsLayout, shareLayout, wallpaperLayout, deleteLayout, infoLayout;

    /**
     * Starts true to match the layout, which shows the options. Each tap reads this flag, not the
     * view's visibility.
     */
    boolean optionsVisible = true;

    RelativeLayout rootLayout;

    Context appContext;
    Activity activity;

    private AdView adView;
    /**
     * Nothing in this class changes its initial false, so setupAds requests an ad and the
     * lifecycle methods pause, resume and destroy it.
     */
    boolean adFree = false;

    /**
     * As in the audio viewer, the banner appears only once onAdLoaded fires and is hidden on
     * failure; when adFree is true it is hidden and no request is made.
     */
    private void setupAds() {
        adView = (AdView) findViewById(R.id.adView);
        if (!adFree) {
            final AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("E325B3E962F7C13F4808E6CA82E5BE82").build();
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
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * The background and the image both toggle the options, so a tap anywhere outside the bar
     * shows or hides it. onCreate calls this once, after every view has been found.
     */
    private void setListeners() {
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOptions();
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOptions();
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage();
            }
        });

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteImage();
            }
        });

        wallpaperLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAsWallpaper();
            }
        });

        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfo();
            }
        });

    }

    private void setAsWallpaper() {
        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
        attachIntent.addCategory(Intent.CATEGORY_DEFAULT);
        attachIntent.setDataAndType(AppUtils.getMediaUri(appContext, mediaPath), "image/*");
        attachIntent.putExtra("mime_type", "image/jpg");
        attachIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(attachIntent, getResources().getString(R.string.status_as)));
        AppUtils.logEvent(logTag, "Clicked", "Set as wallpaper");
    }

    private void deleteImage() {
        // Asks for confirmation first; only the positive button deletes the file.
        new FancyAlertDialog.Builder(activity)
                .setIconDrawable(AppCompatResources.getDrawable(appContext, R.drawable.ic_trash))
                .setTitle(appContext.getResources().getString(R.string.are_you_sure))
                .setSubTitle(appContext.getResources().getString(R.string.delete_single_media_image)).setBody("")
                .setPositiveText(appContext.getResources().getString(R.string.delete)).setPositiveTextColor(R.color.colorPrimaryDark)
                .setPositiveListener(new FancyAlertDialog.PositiveListener() {
                    @Override
                    public void onClick(View v, Dialog dialog) {
                        // On success the viewer closes, as the image no longer exists. finish only
                        // schedules closing, so the log call after it still runs; on failure only
                        // the dialog is closed.
                        if (new File(mediaPath).delete()) {
                            Toast.makeText(appContext, appContext.getResources().getString(R.string.image_deleted_successfully), Toast.LENGTH_SHORT).show();
                            finish();
                            AppUtils.logEvent(logTag, "Message", "Image deleted");
                        } else {
                            Toast.makeText(appContext, appContext.getResources().getString(R.string.something_is_wrong), Toast.LENGTH_SHORT).show();
                            AppUtils.logEvent(logTag, "Message", "Can not delete image");
                            dialog.dismiss();
                        }
                    }
                }).setNegativeText(appContext.getResources().getString(R.string.cancel)).setNegativeTextColor(R.color.colorMaterialBlack)
                .setNegativeListener(new FancyAlertDialog.NegativeListener() {
                    @Override
                    public void onClick(View v, Dialog dialog) {
                        dialog.dismiss();
                        AppUtils.logEvent(logTag, "Message", "Image delete cancel");
                    }
                }).setTitleGravity(FancyAlertDialog.TextGravity.CENTER)
                .setSubTitleGravity(FancyAlertDialog.TextGravity.CENTER).setCancelable(true)
                .setLayoutGravity(FancyAlertDialog.LayoutGravity.CENTER).show();
        // Logged when the dialog opens, whichever button the user then picks.
        AppUtils.logEvent(logTag, "Clicked", "Delete Image");
    }

    private void toggleOptions() {
        if (optionsVisible) {
            slideDown(optionsLayout);
            getSupportActionBar().hide();
            AppUtils.logEvent(logTag, "Clicked", "Toggle Options - Hiding");
        } else {
            slideUp(optionsLayout);
            getSupportActionBar().show();
            AppUtils.logEvent(logTag, "Clicked", "Toggle Options - Showing");
        }

        // This is the only place the flag changes, and it is flipped after the branch, so it holds
        // the state just applied. E.g. starting at true, the first tap slides the bar down, hides
        // the action bar and leaves the flag false.
        optionsVisible = !optionsVisible;
    }

    private void shareImage() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, AppUtils.getMediaUri(appContext, mediaPath));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("image/*");
        String shareMessage = appContext.getResources().getString(R.string.share_media_message);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "WA Delete for Everyone");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    private void showInfo() {
        AppUtils.showMediaInfo(activity, appContext, mediaPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        activity = this;
        appContext = this.getApplicationContext();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        imageView = (ImageView) findViewById(R.id.image);
        optionsLayout = (LinearLayout) findViewById(R.id.media_options);
        shareLayout = (LinearLayout) findViewById(R.id.share);
        deleteLayout = (LinearLayout) findViewById(R.id.delete);
        wallpaperLayout = (LinearLayout) findViewById(R.id.wallpaper);
        infoLayout = (LinearLayout) findViewById(R.id.info);
        rootLayout = (RelativeLayout) findViewById(R.id.rootlayout);

        Intent intent = getIntent();
        mediaPath = intent.getStringExtra("media_path");

        setSupportActionBar(toolbar);
        // The title is the file's last-modified time. A failure here, such as a null path or a
        // missing action bar, is swallowed and leaves the default title.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(AppUtils.formatDate(new File(mediaPath).lastModified(), "dd MMM yyyy hh:mm a"));
        } catch (Exception ignored) {

        }

        // Glide loads off the main thread and cross-fades into the view. With the application
        // context, the request follows the app's lifecycle rather than this activity's.
        Glide.with(appContext)
                .load(mediaPath).diskCacheStrategy(DiskCacheStrategy.ALL)
                .apply(new RequestOptions()).transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView);

        setListeners();
        setupAds();
        AppUtils.logEvent(logTag, "Message", "Image viewer opened");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad view is only destroyed when ads were in use.
        if (!adFree && adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Only the up arrow is handled, by acting like back; every item, handled or not,
            // reports true.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!adFree && adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!adFree && adView != null) {
            adView.resume();
        }
    }

    // slide the view from its current position to below itself
    public void slideDown(View view) {
        // Moves the view down by its own height in pixels, and with a height of 0 (before layout)
        // nothing moves. The view is drawn while it slides, then stays invisible, so its buttons
        // take no taps where they were laid out.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, view.getHeight());
        animate.setDuration(250L);
        animate.setFillAfter(false);
        view.startAnimation(animate);
        view.setVisibility(View.INVISIBLE);
    }

    // slide the view from below itself to the current position
    public void slideUp(View view) {
        // Visibility must come back first: slideDown left the bar INVISIBLE, and an invisible view
        // draws no animation.
        view.setVisibility(View.VISIBLE);
        // Starts one view-height down and ends at offset 0, so the bar rises into place over 250
        // ms; fillAfter keeps that final, unshifted position.
        TranslateAnimation animate = new TranslateAnimation(0, 0, view.getHeight(), 0);
        animate.setDuration(250L);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }
}
