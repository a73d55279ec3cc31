package com.welvivan.ladooo.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.welvivan.ladooo.R;

public class VideoFullScreenFragmentActivity extends FragmentActivity {

    VideoView mVideoPreview;
    ProgressBar progressVideo;
    /**
     * Declared as a plain ProgressBar; it shows the playback position, with its maximum set to the
     * duration in onPrepared.
     */
    ProgressBar seekBar;
    TextView timerVideo;
    private String url;
    private ImageView videoPlayImg;
    // Updates progress and remaining time while the video plays
    Runnable onEverySecond = new Runnable() {
        public void run() {
            if (seekBar != null) {
                seekBar.setProgress(mVideoPreview.getCurrentPosition());
                // Shows the time remaining. For example, a duration of 90000 and a position of
                // 30000 leave 60000 ms, which is shown as 00:01:00.
                timerVideo.setText(getMillisInHours(mVideoPreview.getDuration() - mVideoPreview.getCurrentPosition()));
            }

            if (mVideoPreview.isPlaying()) {
                seekBar.postDelayed(onEverySecond, 200);
            }
        }
    };
    /**
     * Playback offset in milliseconds taken from the "startAt" extra; getInt gives 0 when the key
     * is absent, so playback begins at the start.
     */
    private int startAt = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_fullscreen);
        // The url and startAt values both come from the launching intent's extras, so the caller
        // must supply a url.
        startAt = getIntent().getExtras().getInt("startAt");
        url = getIntent().getExtras().getString("url");
        timerVideo = (TextView) findViewById(R.id.timerVideo);
        timerVideo.setVisibility(View.GONE);

        videoPlayImg = (ImageView) findViewById(R.id.playVideoImg);
        progressVideo = (ProgressBar) findViewById(R.id.progressSpinner);
        videoPlayImg.setVisibility(View.GONE);
        progressVideo.setVisibility(View.VISIBLE);
        seekBar = (ProgressBar) findViewById(R.id.seekBar);
        seekBar.setVisibility(View.GONE);
        mVideoPreview = (VideoView) findViewById(R.id.video_surface);
        // Only spaces are escaped before parsing; every other character of the URL passes through
        // unchanged.
        Uri videoUri = Uri.parse(url.replace(" ", "%20"));
        mVideoPreview.setVideoURI(videoUri);
        mVideoPreview.start();
        mVideoPreview.seekTo(startAt);
        mVideoPreview
                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        progressVideo.setVisibility(View.GONE);
                        seekBar.setVisibility(View.VISIBLE);
                        // The maximum is the duration in ms, so values from getCurrentPosition map
                        // straight onto the bar.
                        seekBar.setMax(mVideoPreview.getDuration());
                        timerVideo.setText(getMillisInHours(mVideoPreview.getDuration()));
                        timerVideo.setVisibility(View.VISIBLE);
                        seekBar.postDelayed(onEverySecond, 1000);
                    }
                });
        mVideoPreview
                .setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        progressVideo.setVisibility(View.GONE);
                        seekBar.setVisibility(View.GONE);
                        timerVideo.setVisibility(View.GONE);
                        // Returning true marks the error as handled, so the completion listener
                        // does not run. The screen stays open with the spinner, bar and timer
                        // hidden.
                        return true;
                    }
                });
        mVideoPreview
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        seekBar.setVisibility(View.GONE);
                        timerVideo.setVisibility(View.GONE);
                        Intent data = new Intent();
                        // -1 tells the caller that the video played to its end, as opposed to a
                        // resume position.
                        data.putExtra("startAt", -1);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
    }

    /**
     * Formats milliseconds as HH:MM:SS using integer division. For example, 3725000 ms is 3725 s,
     * which gives hours 1, minutes 2 and seconds 5, shown as "01:02:05". Hours wrap at 24, so 25
     * hours is shown as 01.
     */
    public String getMillisInHours(int milliseconds) {
        int seconds = (milliseconds / 1000) % 60;
        int minutes = (milliseconds / (1000 * 60)) % 60;
        int hours = (milliseconds / (1000 * 60 * 60)) % 24;
        return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
    }


    @Override
    public void onBackPressed() {
        // Stays -1 when there is no VideoView, the same value that completion reports.
        int currentPosition = -1;
        if (mVideoPreview != null) {
            // The position is read before stopPlayback, after which the view no longer reports a
            // playback position.
            currentPosition = mVideoPreview.getCurrentPosition();
            mVideoPreview.stopPlayback();
            mVideoPreview.suspend();
        }
        if (seekBar != null) {
            // Removes any pending refresh so the runnable does not run again after the activity
            // finishes.
            seekBar.removeCallbacks(onEverySecond);
        }
        Log.v("####@@@@@@@@", "@@###@@");
        Intent data = new Intent();
        data.putExtra("startAt", currentPosition);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // suspend releases the player while the activity is paused, and resume in onResume reopens
        // the same URI.
        mVideoPreview.suspend();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoPreview.resume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
