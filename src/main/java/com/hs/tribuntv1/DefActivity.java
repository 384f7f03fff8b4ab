/*
 * Full-screen video player for the URL passed in the "link" extra. On creation it counts the visit
 * in the "adpref" preferences, may load and show an interstitial ad, then starts a VideoView with
 * a media controller. A spinner stays until the first frame renders. On a playback error the
 * optional "link2" extra is played once; if that is absent or also fails, a closed-channel panel
 * replaces the video.
 */
package com.hs.tribuntv1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class DefActivity
extends AppCompatActivity {
    /**
     * Holds the visit counter, the ad interval and the ad unit id read by showAdIfNeeded;
     * DiziPostsActivity opens the same "adpref" file.
     */
    private SharedPreferences prefs;
    private InterstitialAd interstitialAd;
    private LinearLayout channelClosedView;
    private LinearLayout videoContainer;
    private LinearLayout progressBarContainer;
    private ProgressBar progressBar;
    
    private void playVideo(String url) {
        // Also called from the error listener with the backup URL, so each call looks up the same
        // views again and installs fresh listeners on the same VideoView.
        VideoView videoView = (VideoView)this.findViewById(R.id.videoView);
        // progressBar is looked up here rather than in initViews, so the info and error listeners
        // can use it only after playVideo has run.
        this.progressBar = (ProgressBar)this.findViewById(R.id.progressBar);
        MediaController mc = new MediaController(this){

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                // Back on release finishes the activity; the event is still passed on to the
                // controller afterwards.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    ((Activity)this.getContext()).finish();
                }
                return super.dispatchKeyEvent(event);
            }
        };
        mc.setMediaPlayer(videoView);
        videoView.setMediaController(mc);
        videoView.setVideoURI(Uri.parse(url));
        videoView.requestFocus();
        videoView.start();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Installed on the MediaPlayer handed over at prepare time, so it also applies to
                // the backup stream after a retry.
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener(){

                    @Override
                    public boolean onInfo(MediaPlayer mediaPlayer, int n, int n2) {
                        // The spinner hides at the first rendered frame rather than at prepare
                        // time.
                        if (n == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            DefActivity.this.progressBar.setVisibility(View.GONE);
                        }
                        // Returning false reports the info as not handled; the spinner is hidden
                        // either way.
                        return false;
                    }
                });
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener(){

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int n, int n2) {
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and calls no completion listener. The backup "link2" is tried once first.
                String link2 = DefActivity.this.getIntent().getStringExtra("link2");
                if (link2 != null) {
                    // Removing the extra before retrying makes the fallback one-shot: a second
                    // error finds no "link2" and shows the closed panel.
                    DefActivity.this.getIntent().removeExtra("link2");
                    DefActivity.this.playVideo(link2);
                    return true;
                }
                DefActivity.this.progressBar.setVisibility(View.GONE);
                DefActivity.this.showChannelClosed();
                return true;
            }
        });
    }
    
    private void initViews() {
        // Must run before startPlayback, whose showAdIfNeeded reads prefs.
        this.prefs = this.getSharedPreferences("adpref", MODE_PRIVATE);
        this.channelClosedView = (LinearLayout)this.findViewById(R.id.channelClosed);
        this.videoContainer = (LinearLayout)this.findViewById(R.id.videoContainer);
        this.progressBarContainer = (LinearLayout)this.findViewById(R.id.progressBarContainer);
    }
    
    private void startPlayback() {
        this.showAdIfNeeded();
        this.playVideo(this.getIntent().getStringExtra("link"));
    }
    
    /**
     * Swaps the video and spinner containers for the closed-channel message.
     */
    private void showChannelClosed() {
        this.channelClosedView.setVisibility(View.VISIBLE);
        this.videoContainer.setVisibility(View.GONE);
        this.progressBarContainer.setVisibility(View.GONE);
    }
    
    @SuppressLint(value={"ApplySharedPref"})
    private void showAdIfNeeded() {
        // The stored counter is increased by one per visit; with clicksPerAd "3", visits 3, 6 and
        // 9 request an ad.
        int allClicks = this.prefs.getInt("allClicks", 0) + 1;
        // clicksPerAd is stored as a string and parsed with Integer.valueOf before the modulo.
        if (allClicks % Integer.valueOf(this.prefs.getString("clicksPerAd", "0")) == 0) {
            this.interstitialAd = new InterstitialAd(this.getApplicationContext());
            // The ad is shown from onAdLoaded, so it appears as soon as loading finishes rather
            // than being kept for later.
            this.interstitialAd.setAdListener(new AdListener(){

                @Override
                public void onAdLoaded() {
                    DefActivity.this.interstitialAd.show();
                }
            });
            // The ad unit id also comes from preferences and has to be set before loadAd.
            this.interstitialAd.setAdUnitId(this.prefs.getString("gecis", ""));
            this.interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        // commit() writes synchronously, hence the ApplySharedPref suppression; the counter is
        // saved whether or not an ad was requested.
        this.prefs.edit().putInt("allClicks", allClicks).commit();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls would otherwise return
        // null.
        this.setContentView(R.layout.activity_def);
        this.initViews();
        this.startPlayback();
        // Keeps the display awake during playback.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume because the system can clear these flags. 5894 is the 1798
        // fullscreen and hide-navigation set plus IMMERSIVE_STICKY, which needs KitKat.
        this.getWindow().getDecorView().setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 5894 : 1798);
    }

}
