/*
 * A full-screen player for one local video or GIF file, whose path and source tag arrive as Intent
 * extras. onCreate wires the views, reads the total length from a separate MediaPlayer and sizes
 * the seek bar in milliseconds. For the "fragment_type_gif" source it hides the controls and
 * loops; any other source waits paused with seek, play and tap controls. playVideo and pauseVideo
 * keep the icon, the center button and the progressUpdater runnable on the shared handler in step,
 * and the shared position field carries the playback point between the seek bar, the updater and
 * the next play. Menu actions pause non-GIF playback, then delete, share or describe the file, and
 * an optional banner ad follows the activity lifecycle.
 */
package ixdevex.wadeleteforeveryone.views.activities.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixdevex.wadeleteforeveryone.R;
import ixdevex.wadeleteforeveryone.b.FancyAlertDialog;
import ixdevex.wadeleteforeveryone.utils.AppUtils;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class VideoViewerActivity extends AppCompatActivity {

    /**
     * Prefix passed to every AppUtils.logEvent call here; each call also appends the source tag.
     */
    String logTag = VideoViewerActivity.class.getSimpleName();

    Toolbar toolbar;
    Activity activity;
    Context context;
    RelativeLayout rootLayout;
    VideoView videoView;
    LinearLayout mediaOptions;
    RelativeLayout playPauseLayout;
    AppCompatImageView playPauseIcon;
    SeekBar seekBar;
    TextView durationText;
    /**
     * mediaPath and source are read from the Intent in onCreate; durationLabel is the formatted
     * total length and stays fixed after onCreate.
     */
    String mediaPath, source, durationLabel;
    RelativeLayout playCenterLayout;
    /**
     * Starts true because the options bar and action bar begin on screen; toggleOptions flips it
     * after each slide.
     */
    boolean optionsVisible = true;
    /**
     * Both are in milliseconds: duration is the seek bar maximum, position is the playback point
     * written by the seek bar, the updater and the completion listener, and read by playVideo and
     * restorePlayback.
     */
    int duration, position;
    MediaPlayer mediaPlayer;
    /**
     * Created with the activity on the main thread, so progressUpdater runs on the UI thread and
     * may touch views.
     */
    private Handler handler = new Handler();
    /**
     * When true, no ad is requested and the ad view's pause, resume and destroy calls are skipped.
     */
    boolean adsHidden = false;

    private AdView adView;

    /**
     * From API 24 upward a content URI from FileProvider under this authority is returned, so
     * another app can read the file through the granted permission; up to API 23 a plain file URI
     * is used.
     */
    private Uri getMediaUri(String mediaPath) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            return FileProvider.getUriForFile(context, "com.ixdevex.wadeleteforeveryone.fileprovider", new File(mediaPath));
        else
            return Uri.fromFile(new File(mediaPath));
    }


    /**
     * Seconds are the total seconds minus whole minutes, so 125000 ms gives 2 and 5, shown as
     * "2:05"; hours are not split out, so 3723000 ms gives "62:03".
     */
    private String formatTime(long duration) {
        return String.format(Locale.getDefault(), "%d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration))
        );
    }

    /**
     * Produces text such as "0:07/2:05", current time first.
     */
    private void setDurationText(String position, String duration) {
        String time = position + "/" + duration;
        durationText.setText(time);
    }


    /**
     * With ads enabled, the banner is requested with one registered test device and only becomes
     * visible once an ad loads; a failed load collapses it so it takes no space.
     */
    private void initAds() {
        adView = (AdView) findViewById(R.id.adView);
        if (!adsHidden) {
            AdRequest request = new AdRequest.Builder()
                    .addTestDevice("E325B3E962F7C13F4808E6CA82E5BE82")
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
            adView.loadAd(request);
        } else {
            adView.setVisibility(View.GONE);
        }
    }


    private void hideCenterPlayButton() {
        playCenterLayout.setVisibility(View.GONE);
        AppUtils.logEvent(logTag, "Message", "Hide center play button - " + source);
    }

    /**
     * GIF sources never get the center play button, since they loop on their own.
     */
    private void showCenterPlayButton() {
        if (!source.equals("fragment_type_gif")) {
            playCenterLayout.setVisibility(View.VISIBLE);
            AppUtils.logEvent(logTag, "Message", "Show center play button - " + source);
        }
    }


    /**
     * Called from onCreate and again from onResume, which follows it. GIFs start playing at once;
     * other sources seek to position and stay paused until the user presses play.
     */
    private void restorePlayback() {
        if (source.equals("fragment_type_gif"))
            playVideo();
        else {
            videoView.seekTo(position);
            videoView.pause();
        }
    }


    /**
     * Only attached for non-GIF sources. The options bar gets a listener of its own, which keeps
     * taps on it from reaching the root layout and toggling the options.
     */
    private void setupListeners() {
        mediaOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.logEvent(logTag, "Clicked", "Media options clicked - " + source);
            }
        });

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOptions();
                AppUtils.logEvent(logTag, "Clicked", "Root layout - " + source);
            }
        });

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleOptions();
                AppUtils.logEvent(logTag, "Clicked", "Video clicked - " + source);
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // progressUpdater's setProgress also fires this callback with fromUser false;
                // checking it keeps the updater from seeking the video onto its own position.
                if (fromUser) {
                    position = progress;
                    videoView.seekTo(position);
                    setDurationText(formatTime(position), durationLabel);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        playPauseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPause();
                AppUtils.logEvent(logTag, "Clicked", "Play pause layout clicked - " + source);
            }
        });

        playCenterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVideo();
                AppUtils.logEvent(logTag, "Clicked", "Center play icon clicked - " + source);
            }
        });
    }


    private void togglePlayPause() {
        if (videoView.isPlaying()) {
            pauseVideo();
        } else {
            playVideo();
        }
    }


    /**
     * Removing the updater freezes the seek bar and leaves position at the updater's last sample,
     * taken up to a second before the pause.
     */
    private void pauseVideo() {
        videoView.pause();
        playPauseIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_video_media_play));
        handler.removeCallbacks(progressUpdater);
        showCenterPlayButton();
        AppUtils.logEvent(logTag, "Message", "Pause video - " + source);
    }


    /**
     * Seeking to position first makes playback resume from the last sample or the user's seek.
     * Posting with zero delay runs the updater on the next loop pass, after which it reposts
     * itself.
     */
    private void playVideo() {
        videoView.seekTo(position);
        videoView.start();
        playPauseIcon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_video_media_pause));
        handler.postDelayed(progressUpdater, 0);
        hideCenterPlayButton();
        AppUtils.logEvent(logTag, "Message", "Play video - " + source);
    }

    /**
     * "fragment_type_videos" gets the video wording; any other source gets the GIF wording.
     */
    private void showDeleteDialog() {
        String message;
        String sucessMsg;

        if (source.equals("fragment_type_videos")) {
            message = context.getResources().getString(R.string.delete_single_media_video);
            sucessMsg = context.getResources().getString(R.string.video_deleted_successfully);
        } else {
            message = context.getResources().getString(R.string.delete_single_media_gif);
            sucessMsg = context.getResources().getString(R.string.gif_deleted_successfully);
        }

        new FancyAlertDialog.Builder(activity)
                .setIconDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_trash))
                .setTitle(context.getResources().getString(R.string.are_you_sure))
                .setSubTitle(message)
                .setBody("")
                .setPositiveText(context.getResources().getString(R.string.delete))
                .setPositiveTextColor(R.color.colorPrimaryDark)
                .setPositiveListener(new FancyAlertDialog.PositiveListener() {
                    @Override
                    public void onClick(View view, Dialog dialog) {
                        File media = new File(mediaPath);
                        // On success the viewer closes, since its file is gone; on failure a toast
                        // shows and the viewer stays open on the same file.
                        if (media.delete()) {
                            Toast.makeText(context, sucessMsg, Toast.LENGTH_SHORT).show();
                            AppUtils.logEvent(logTag, "Message", "Video deleted - " + source);
                            finish();
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.something_is_wrong), Toast.LENGTH_SHORT).show();
                            AppUtils.logEvent(logTag, "Message", "Can not delete media - " + source);
                            dialog.dismiss();
                        }
                    }
                })
                .setNegativeText(context.getResources().getString(R.string.cancel))
                .setNegativeTextColor(R.color.colorMaterialBlack)
                .setNegativeListener(new FancyAlertDialog.NegativeListener() {
                    @Override
                    public void onClick(View view, Dialog dialog) {
                        dialog.dismiss();
                        AppUtils.logEvent(logTag, "Message", "Video deleted cancelled - " + source);
                    }
                })
                .setTitleGravity(FancyAlertDialog.TextGravity.CENTER)
                .setSubTitleGravity(FancyAlertDialog.TextGravity.CENTER)
                .setCancelable(true)
                .setLayoutGravity(FancyAlertDialog.LayoutGravity.CENTER)
                .show();
        // Logged when the dialog opens, before the user picks either button.
        AppUtils.logEvent(logTag, "Message", "Delete video popup - " + source);
    }


    /**
     * Hides or shows the bottom options bar and the action bar together, so both stay in the same
     * state.
     */
    private void toggleOptions() {
        if (optionsVisible) {
            slideDown(mediaOptions);
            getSupportActionBar().hide();
            AppUtils.logEvent(logTag, "Message", "Toggle options - hiding - " + source);
        } else {
            slideUp(mediaOptions);
            getSupportActionBar().show();
            AppUtils.logEvent(logTag, "Message", "Toggle options - showing - " + source);
        }

        optionsVisible = !optionsVisible;
    }


    private void shareMedia() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, getMediaUri(mediaPath));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setType("video/*");

        String message = context.getResources().getString(R.string.share_media_message);

        share.putExtra(Intent.EXTRA_SUBJECT, "WA Delete for Everyone");
        share.putExtra(Intent.EXTRA_TEXT, message);

        startActivity(Intent.createChooser(share, "Share via"));

        AppUtils.logEvent(logTag, "Message", "Video shared - " + source);
    }


    private void showInfo() {
        AppUtils.showMediaInfo(activity,
                context,
                mediaPath);
        AppUtils.logEvent(logTag, "Message", "Video info - " + source);
    }


    /**
     * MediaPlayer.create returns null when the file cannot be opened, so the call then throws and
     * 0 is returned; the seek bar then has a maximum of 0 and the label reads "0:00".
     */
    private long getDuration() {
        try {
            return mediaPlayer.getDuration();
        } catch (Exception e) {
            return 0;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_viewer);


        activity = this;
        // The application context is used for resources, drawables and toasts, while the activity
        // reference is kept for the dialogs that need a window.
        context = getApplicationContext();

        toolbar = findViewById(R.id.toolbar);
        rootLayout = findViewById(R.id.rootlayout);
        videoView = findViewById(R.id.video);
        mediaOptions = findViewById(R.id.media_options);
        playPauseLayout = findViewById(R.id.play_pause);
        playPauseIcon = findViewById(R.id.play_pause_icon);
        seekBar = findViewById(R.id.seekbar);
        durationText = findViewById(R.id.duration);
        playCenterLayout = findViewById(R.id.play_center);

        setSupportActionBar(toolbar);

        // Both extras are expected: source is compared with equals throughout the class without a
        // null check.
        mediaPath = getIntent().getStringExtra("media_path");
        source = getIntent().getStringExtra("incoming_source");

        // Exceptions are swallowed, so a missing action bar leaves the toolbar without the up
        // arrow and untitled.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle((CharSequence) null);
        } catch (Exception e) {

        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.release();
        // This player is only used to read the duration and is released in onDestroy; the
        // VideoView does the actual playback.
        mediaPlayer = MediaPlayer.create(this, Uri.parse(mediaPath));


        // The seek bar uses milliseconds so its progress and position share units without
        // conversion.
        duration = (int) getDuration();
        durationLabel = formatTime(duration);
        seekBar.setMax(duration);
        setDurationText(formatTime(0), durationLabel);
        // Starting offset in milliseconds used by the first restore or play; the completion
        // listener resets position to the same value.
        position = 100;

        // GIFs get only the completion listener, which loops them: no tap-to-toggle, seek bar or
        // play buttons.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Resetting position makes the next play, or the GIF loop, start from the same
                // offset instead of the end.
                position = 100;
                if (source.equals("fragment_type_gif"))
                    playVideo();
                else
                    pauseVideo();
                AppUtils.logEvent(logTag, "Message", "Video completed - " + source);
            }
        });

        if (!source.equals("fragment_type_gif"))
            setupListeners();

        // The path is set before restorePlayback so its seek and start act on this file.
        videoView.setVideoPath(mediaPath);

        // GIF sources hide the options bar with INVISIBLE, so it keeps its space in the layout.
        if (source.equals("fragment_type_gif"))
            mediaOptions.setVisibility(View.INVISIBLE);
        else
            restorePlayback();

        // For GIFs, restorePlayback has just posted the updater through playVideo; it is removed
        // here and posted again when onResume calls restorePlayback.
        handler.removeCallbacks(progressUpdater);

        initAds();

        AppUtils.logEvent(logTag, "Message", "Video viewer opened - " + source);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.video_audio_view_activity, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the duration player and stops the updater; any exception is swallowed so
        // onDestroy still reaches the ad cleanup.
        try {
            if (mediaPlayer != null)
                mediaPlayer.release();
            handler.removeCallbacks(progressUpdater);
        } catch (Exception e) {

        }

        if (!adsHidden && adView != null)
            adView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Delete, info and share each pause non-GIF playback before opening, so nothing keeps
        // playing behind the dialog or chooser. Every item, including unknown ones, returns true.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_delete:
                if (!source.equalsIgnoreCase("fragment_type_gif"))
                    pauseVideo();
                showDeleteDialog();
                break;
            case R.id.action_info:
                if (!source.equalsIgnoreCase("fragment_type_gif"))
                    pauseVideo();
                showInfo();
                break;
            case R.id.action_share:
                if (!source.equalsIgnoreCase("fragment_type_gif"))
                    pauseVideo();
                shareMedia();
                break;
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // After this pause, position holds the updater's last sample, so onResume restores
        // playback up to a second before the paused point.
        pauseVideo();

        if (!adsHidden && adView != null)
            adView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        restorePlayback();

        if (!adsHidden && adView != null)
            adView.resume();
    }

    // Updates the seek bar and time label once a second while playing
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // This sample is what playVideo and restorePlayback later seek to. The runnable keeps
            // reposting itself until pauseVideo or onDestroy removes it.
            position = videoView.getCurrentPosition();
            seekBar.setProgress(position);
            setDurationText(formatTime(position), durationLabel);
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * The view is drawn while it slides, then stays invisible, so its buttons take no taps where
     * they were laid out. It keeps its place in the layout.
     */
    public void slideDown(View view) {
        // The view moves from its place down by its own height.
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                0,
                view.getHeight());
        animate.setDuration(250);
        // With no fill after, the view snaps back to its place when the animation ends, but by
        // then it is invisible.
        animate.setFillAfter(false);
        view.startAnimation(animate);
        view.setVisibility(View.INVISIBLE);
    }

    public void slideUp(View view) {
        // The view is made visible first so the upward slide is drawn.
        view.setVisibility(View.VISIBLE);
        // The slide starts one view height below the view's place and ends there.
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                view.getHeight(),
                0);
        animate.setDuration(250);
        // Keeping the end state holds the view at its place in the layout once the animation is
        // over.
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }
}
