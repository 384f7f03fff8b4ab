/*
 * Holds the user on a screen that closes only after one of three paths. The first is leaving the
 * app through the interstitial ad, the second is opening the optional banner ad and waiting eight
 * seconds, and the third is a three-minute countdown started from the no-ad button. Each path
 * stores the current time under "lastClick" in the "adpref" preferences. The first two set
 * adWatched and switch the login button to the login text, so a later press finishes the activity;
 * the countdown finishes it directly. The login button's label doubles as its state, moving from
 * the loading text to the see-ad text once the interstitial loads.
 */
package com.hs.tribuntv1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ForcedAdActivity extends AppCompatActivity {

    private Button loginButton;
    private Button noAdButton;
    private TextView infoText;
    /**
     * Interstitial ad loaded in setupButtons; reloaded after each failed load and after each close
     * that did not set adWatched.
     */
    private InterstitialAd rewardedAd;
    private SharedPreferences prefs;

    /**
     * Set by the ad callbacks below. The login button closes the screen only when this is true,
     * and the onAdClosed callback requests a new ad while it is false.
     */
    private boolean adWatched = false;

    private void showToast(final String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Left empty so the Back key cannot leave the screen.
     */
    @Override
    public void onBackPressed() {
    }

    private void setupBannerAd() {
        LinearLayout adContainer = findViewById(R.id.adContainer);

        AdView banner = new AdView(this);

        banner.setAdSize(AdSize.BANNER);
        // Ad unit id and test device id both come from preferences, with empty strings as
        // defaults.
        banner.setAdUnitId(prefs.getString("banner", ""));

        adContainer.addView(banner);

        // The banner stays hidden until the onAdLoaded callback makes it visible.
        banner.setVisibility(View.GONE);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice(prefs.getString("testID", ""));

        AdRequest adRequest = adRequestBuilder.build();
        banner.loadAd(adRequest);

        banner.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                // Entry is granted 8 seconds after this callback
                final Timer entryTimer = new Timer();
                // The task runs on the timer's background thread, so the view and preference
                // updates are posted to the UI thread.
                entryTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Its one task ends the timer's thread.
                        entryTimer.cancel();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loginButton.setText(getString(R.string.login));
                                prefs.edit().putLong("lastClick", new Date().getTime()).commit();
                                adWatched = true;
                                infoText.setText(getString(R.string.suc_clicked));
                            }
                        });
                    }
                }, 8000);
            }

            @Override
            public void onAdLoaded() {
                if (banner.getVisibility() == View.GONE) {
                    banner.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows the info text and login button, requests the first interstitial and wires both
     * buttons. The no-ad button is shown only when the "reklamlaGirisAcilmayanCihazlar" preference
     * holds the string "true".
     */
    private void setupButtons() {
        infoText.setVisibility(View.VISIBLE);
        loginButton.setVisibility(View.VISIBLE);

        infoText.setText(prefs.getString("reklamlaGirisText", ""));
        noAdButton.setVisibility(prefs.getString("reklamlaGirisAcilmayanCihazlar", "").equals("true") ? View.VISIBLE : View.GONE);

        // The button stays disabled until the onAdLoaded callback below enables it.
        loginButton.setEnabled(false);
        loginButton.setText(getString(R.string.ad_loading));

        rewardedAd = new InterstitialAd(getApplicationContext());
        rewardedAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loginButton.setEnabled(true);
                loginButton.setText(getString(R.string.see_ad));
            }

            @SuppressLint("ApplySharedPref")
            @Override
            public void onAdLeftApplication() {
                loginButton.setText(getString(R.string.login));
                prefs.edit().putLong("lastClick", new Date().getTime()).commit();
                adWatched = true;
                infoText.setText(getString(R.string.suc_clicked));
                showToast(getString(R.string.suc_clicked));
            }

            @Override
            public void onAdFailedToLoad(int p1) {
                AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                adRequestBuilder.addTestDevice(prefs.getString("testID", ""));

                AdRequest adRequest = adRequestBuilder.build();
                rewardedAd.loadAd(adRequest);
            }

            @Override
            public void onAdClosed() {
                // Closing the ad without having left through it puts the button back into its
                // loading state and requests a fresh ad to replace the one just shown.
                if (!adWatched) {
                    showToast(getString(R.string.fail_closed));
                    loginButton.setEnabled(false);
                    loginButton.setText(getString(R.string.ad_loading));

                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    adRequestBuilder.addTestDevice(prefs.getString("testID", ""));

                    AdRequest adRequest = adRequestBuilder.build();
                    rewardedAd.loadAd(adRequest);
                }
            }
        });
        // The ad unit id is set before the first loadAd call below.
        rewardedAd.setAdUnitId(prefs.getString("gecis", ""));

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        adRequestBuilder.addTestDevice(prefs.getString("testID", ""));

        AdRequest adRequest = adRequestBuilder.build();
        rewardedAd.loadAd(adRequest);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                // The label decides the action: the see-ad text shows the interstitial if it is
                // loaded, and the login text closes the screen only when adWatched is true and
                // otherwise does nothing.
                if (loginButton.getText().toString().equals(getString(R.string.see_ad))) {
                    if (rewardedAd.isLoaded()) {
                        rewardedAd.show();
                        return;
                    }
                } else if (loginButton.getText().toString().equals(getString(R.string.login))) {
                    if (adWatched)
                        closeActivity();
                    return;
                }
                // Reached when the see-ad label is shown but isLoaded() returns false, or when the
                // loading label is shown.
                showToast(getString(R.string.not_loaded_yet));
            }
        });

        noAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                // The preference is checked again at press time before the dialog is offered.
                if (prefs.getString("reklamlaGirisAcilmayanCihazlar", "").equals("true")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ForcedAdActivity.this);
                    builder.setTitle(R.string.giris);
                    builder.setMessage(R.string.reklam_acilmayan_cihazlar_info);
                    builder.setPositiveButton("SAYACI BAŞLAT", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getApplicationContext(), "Sayaç başlatıldı", Toast.LENGTH_SHORT).show();
                            noAdButton.setEnabled(false);
                            // 3 * 1000 * 60 is 180000 ms, three minutes with one tick per second;
                            // the disabled button shows the remaining time and cannot start a
                            // second countdown.
                            startCountdown(noAdButton, 3 * 1000 * 60, 1000);
                        }
                    });
                    builder.setNegativeButton("İPTAL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    final AlertDialog dialog = builder.create();
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface arg0) {
                            // Button colors are set in the show listener because the dialog's
                            // buttons are only available once it is shown.
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FED102"));
                            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#FED102"));
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Counts down on the main thread and writes the remaining minutes and seconds into the given
     * view on each tick. At the end it stores "lastClick" and finishes the activity without
     * setting adWatched.
     */
    public void startCountdown(final TextView txtView, long milliseconds, long tickInterval) {

        CountDownTimer countDownTimer = new CountDownTimer(milliseconds, tickInterval) {

            @Override
            @SuppressLint("ApplySharedPref")
            public void onFinish() {
                txtView.setText("00:00");
                prefs.edit().putLong("lastClick", new Date().getTime()).commit();
                closeActivity();
                cancel();
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // Remaining time is truncated to whole seconds; e.g. 125400 ms gives 125 s, 2 min
                // and 5 s, shown as "2:5" since neither part is zero-padded.
                final long totalSeconds = (millisUntilFinished / 1000);
                final long mins = totalSeconds / 60;
                final long secs = totalSeconds % 60;
                txtView.setText(mins + ":" + secs);
            }
        };

        countDownTimer.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forced_ad);

        loginButton = findViewById(R.id.btn_giris);
        noAdButton = findViewById(R.id.btn_reklamsiz_giris);
        infoText = findViewById(R.id.tx_bilgi);

        // Preferences must be loaded before setupButtons and setupBannerAd, which both read ad ids
        // and flags from them.
        prefs = getSharedPreferences("adpref", Activity.MODE_PRIVATE);

        setupButtons();

        // The banner path runs only when the "loadBanner" preference is the string "true".
        if (prefs.getString("loadBanner", "").equals("true"))
            setupBannerAd();
    }
}
