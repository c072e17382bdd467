/*
 * Plays one audio file, whose path and source tag arrive as intent extras, through a VideoView
 * with a seek bar, a play/pause button and a time label. A separate MediaPlayer is created only to
 * read the duration. startPlayback and pausePlayback are the points that start and stop both the
 * VideoView and the once-per-second progress tick. positionMs is the shared state: the tick and
 * the seek bar write it, and startPlayback seeks to it. onPause pauses and onResume starts again
 * from positionMs, while the options menu shares, shows info on or deletes the file, and a banner
 * ad loads unless adFree is set.
 */
package ixdevex.wadeleteforeveryone.views.activities.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

public class AudioViewerActivity extends AppCompatActivity {

    String logTag = AudioViewerActivity.class.getSimpleName();
    /**
     * Used only to read the duration in onCreate and released in onDestroy; playback itself goes
     * through videoView.
     */
    MediaPlayer player;

    /**
     * mediaPath comes from the media_path extra and is used for playback, sharing, info and
     * deletion; source comes from the incoming_source extra, is appended to every log event and is
     * compared in deleteAudio.
     */
    String mediaPath, source;
    Activity activity;
    /**
     * Both are in milliseconds. durationMs becomes the seek bar's max, so seek bar progress is a
     * position in ms. positionMs is where startPlayback seeks; each tick and each user seek write
     * it, and it is set to 100 at start and on completion.
     */
    int durationMs, positionMs;
    /**
     * Formatted once from durationMs so each tick only has to format the current position.
     */
    String durationText;

    //views
    Toolbar toolbar;
    RelativeLayout rootLayout, playPauseLayout;
    VideoView videoView;
    AppCompatImageView playPauseIcon;
    SeekBar seekBar;
    TextView durationLabel;
    LinearLayout optionsLayout;

    /**
     * Created while the activity is constructed on the main thread, so the tick runs on the UI
     * thread and may touch views directly.
     */
    private Handler progressHandler = new Handler();

    Context appContext;

    private AdView adView;
    boolean adFree = false;

    /**
     * Progress tick: copies the VideoView position into positionMs, the seek bar and the label,
     * then reposts itself 1000 ms later. It keeps running until removeCallbacks in pausePlayback,
     * onCreate or onDestroy. Its setProgress call does not cause a seek, because the listener
     * ignores changes that are not fromUser.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            positionMs = videoView.getCurrentPosition();
            seekBar.setProgress(positionMs);

            String currentPosition = formatTime(positionMs);
            updateTimeText(currentPosition,
                    durationText);

            progressHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Builds the URI handed to other apps when sharing. Above API 23 (M) it is a FileProvider
     * content URI, whose authority must match a provider declared for the app and whose configured
     * paths must cover the file, or getUriForFile throws. On M and below it is a plain file URI.
     */
    private Uri getFileUri(String path) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
            return FileProvider.getUriForFile(appContext, "com.ixdevex.wadeleteforeveryone.fileprovider", new File(path));
        else
            return Uri.fromFile(new File(path));
    }

    /**
     * Formats ms as minutes:seconds, with zero-padded seconds and minutes not wrapped into hours;
     * e.g. 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, so "2:05", and 3725000 ms gives
     * "62:05".
     */
    private String formatTime(long milliseconds) {
        return String.format(Locale.getDefault(), "%d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
    }

    private void updateTimeText(String current, String duration) {
        durationLabel.setText(String.format("%s/%s", current, duration));
    }

    /**
     * Reads adFree, so it must run after onCreate has set it. With ads on, the banner becomes
     * visible only once onAdLoaded fires and is hidden if loading fails; with ads off it is hidden
     * and no request is made.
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

    private void resumePlayback() {
        startPlayback();
    }

    /**
     * Wires the completion, seek and play/pause handlers; onCreate calls it before playback first
     * starts.
     */
    private void setListeners() {
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // After the end, the next start seeks to 100 ms instead of the end. pausePlayback
                // also stops the tick and swaps the icon back to play.
                positionMs = 100;
                pausePlayback();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. The tick's own setProgress calls arrive with fromUser
                // false, so the player is never sought to where it already is.
                if (fromUser) {
                    positionMs = progress;
                    videoView.seekTo(positionMs);
                    String currentPosition = formatTime(positionMs);
                    updateTimeText(currentPosition,
                            durationText);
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
            }
        });
    }

    private void togglePlayPause() {
        // Decides by the VideoView's own playing state, not by which icon is shown.
        if (videoView.isPlaying())
            pausePlayback();
        else
            startPlayback();
    }

    /**
     * Leaves positionMs as last written by the tick or a seek, so a later start resumes at most
     * about one second before the pause point.
     */
    private void pausePlayback() {
        videoView.pause();
        playPauseIcon.setImageDrawable(AppCompatResources.getDrawable(appContext, R.drawable.ic_video_media_play));
        progressHandler.removeCallbacks(progressRunnable);

        AppUtils.logEvent(logTag, "Message", "Pause Audio - " + source);
    }

    private void startPlayback() {
        // Seeking to positionMs first is what makes pauses, onResume and the end-of-track reset to
        // 100 ms take effect. The delay of 0 queues the first tick for the next pass of the main
        // looper instead of running it inline.
        videoView.seekTo(positionMs);
        videoView.start();
        playPauseIcon.setImageDrawable(AppCompatResources.getDrawable(appContext, R.drawable.ic_video_media_pause));

        progressHandler.postDelayed(progressRunnable, 0);
        AppUtils.logEvent(logTag, "Message", "Play Audio - " + source);
    }

    private void deleteAudio() {
        String deleteMessage;
        String successMessage;

        // source must be non-null here, as equals is called on it. The exact value
        // fragment_type_audio selects the audio wording; every other value selects the voice
        // wording.
        if (source.equals("fragment_type_audio")) {
            deleteMessage = appContext.getResources().getString(R.string.delete_single_media_audio);
            successMessage = appContext.getResources().getString(R.string.audio_deleted_successfully);
        } else {
            deleteMessage = appContext.getResources().getString(R.string.delete_single_media_voice);
            successMessage = appContext.getResources().getString(R.string.voice_deleted_successfully);
        }
        new FancyAlertDialog.Builder(activity)
                .setIconDrawable(AppCompatResources.getDrawable(appContext, R.drawable.ic_trash))
                .setTitle(appContext.getResources().getString(R.string.are_you_sure))
                .setSubTitle(deleteMessage).setBody("")
                .setPositiveText(appContext.getResources().getString(R.string.delete)).setPositiveTextColor(R.color.colorPrimaryDark)
                .setPositiveListener(new FancyAlertDialog.PositiveListener() {
                    @Override
                    public void onClick(View v, Dialog dialog) {
                        // Deletes the file directly. On success the viewer closes, since nothing
                        // is left to play; on failure only the dialog closes.
                        if (new File(mediaPath).delete()) {
                            Toast.makeText(appContext, successMessage, Toast.LENGTH_SHORT).show();
                            AppUtils.logEvent(logTag, "Message", "Audio Deleted - " + source);
                            finish();
                        } else {
                            Toast.makeText(appContext, appContext.getResources().getString(R.string.something_is_wrong), Toast.LENGTH_SHORT).show();
                            AppUtils.logEvent(logTag, "Message", "Can not delete Audio - " + source);
                            dialog.dismiss();
                        }
                    }
                }).setNegativeText(appContext.getResources().getString(R.string.cancel)).setNegativeTextColor(R.color.colorMaterialBlack)
                .setNegativeListener(new FancyAlertDialog.NegativeListener() {
                    @Override
                    public void onClick(View v, Dialog dialog) {
                        dialog.dismiss();
                        AppUtils.logEvent(logTag, "Message", "Audio Deleted Cancelled - " + source);
                    }
                }).setTitleGravity(FancyAlertDialog.TextGravity.CENTER)
                .setSubTitleGravity(FancyAlertDialog.TextGravity.CENTER).setCancelable(true)
                .setLayoutGravity(FancyAlertDialog.LayoutGravity.CENTER).show();

        // Logged when the dialog is shown, before the user picks either button.
        AppUtils.logEvent(logTag, "Message", "Delete Audio - " + source);
    }

    private void shareAudio() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        // The read grant lets the app chosen in the chooser open the content URI passed as the
        // stream.
        shareIntent.putExtra(Intent.EXTRA_STREAM, getFileUri(mediaPath));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("audio/*");
        String shareMesage = appContext.getResources().getString(R.string.share_media_message);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "WA Delete for Everyone");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMesage);
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    private void showInfo() {
        AppUtils.showMediaInfo(activity, appContext, mediaPath);
    }

    private long getDuration() {
        // MediaPlayer.create returns null when it cannot prepare the file, so this throws for an
        // unplayable path, and onCreate catches that.
        return player.getDuration();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_viewer);
        activity = this;
        appContext = this.getApplicationContext();
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rootLayout = (RelativeLayout) findViewById(R.id.rootlayout);
        videoView = (VideoView) findViewById(R.id.audio);
        optionsLayout = (LinearLayout) findViewById(R.id.media_options);
        playPauseLayout = (RelativeLayout) findViewById(R.id.play_pause);
        playPauseIcon = (AppCompatImageView) findViewById(R.id.play_pause_icon);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        durationLabel = (TextView) findViewById(R.id.duration);

        setSupportActionBar(toolbar);

        // Must be set before setupAds reads it at the end of onCreate.
        adFree = AppUtils.isLatestNotificationEnabled(appContext);

        Intent intent = getIntent();
        mediaPath = intent.getStringExtra("media_path");
        source = intent.getStringExtra("incoming_source");

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle((CharSequence) null);
        } catch (Exception ignored) {
        }

        // A second player used just for the duration; if create fails it returns null and the
        // getDuration call below throws.
        player = MediaPlayer.create(this, Uri.parse(mediaPath));
        try {
            durationMs = (int) getDuration();
        } catch (Exception ignored) {
            // finish only schedules closing, so onCreate goes on with durationMs still 0; the
            // label then reads "0:00" and the seek bar max is 0.
            Toast.makeText(appContext, appContext.getResources().getString(R.string.can_not_play_media_file), Toast.LENGTH_SHORT).show();
            finish();
        }
        durationText = formatTime(durationMs);
        seekBar.setMax(durationMs);

        updateTimeText(formatTime(0), durationText);
        // Playback starts 100 ms in, the same point the completion listener resets to.
        positionMs = 100;

        setListeners();

        // The VideoView opens the path itself, independent of player.
        videoView.setVideoPath(mediaPath);
        resumePlayback();
        // Removes the tick that resumePlayback just posted before it can run, since both happen in
        // the same main-thread pass. onResume, which follows onCreate, calls startPlayback again
        // and posts a new tick.
        progressHandler.removeCallbacks(progressRunnable);

        setupAds();

        AppUtils.logEvent(logTag, "Message", "Audio Viewer opened - " + source);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.video_audio_view_activity, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Wrapped because player is null when create failed.
        try {
            player.release();
        } catch (Exception ignored) {

        }
        // Stops the tick so it no longer reads or updates views of the destroyed activity.
        progressHandler.removeCallbacks(progressRunnable);
        if (!adFree && adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Share and delete pause first, so the audio is silent while the chooser or dialog is
            // up; info does not pause. Every branch, default included, returns true.
            case R.id.action_share:
                pausePlayback();
                shareAudio();
                AppUtils.logEvent(logTag, "Clicked", "Share Audio - " + source);
                break;

            case R.id.action_info:
                showInfo();
                AppUtils.logEvent(logTag, "Clicked", "Audio Info - " + source);
                break;

            case R.id.action_delete:
                pausePlayback();
                deleteAudio();
                break;

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                return true;
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Also stops the tick, so no updates run while the activity is hidden.
        pausePlayback();
        if (!adFree && adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback starts on every resume, including the first after onCreate and a return from
        // the share chooser, seeking to positionMs.
        resumePlayback();
        if (!adFree && adView != null) {
            adView.resume();
        }
    }

}
