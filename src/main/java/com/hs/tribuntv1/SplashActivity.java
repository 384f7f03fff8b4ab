/*
 * Gates app start: after tinting the status bar it compares a text description of the app's
 * signing certificates with an expected value and, only on a match, fetches a remote config. The
 * config callback copies the config into the "adpref" preferences read by other screens, sets the
 * maintenance flag and may clear canContinue through the harmful-apps, VPN and update checks. Two
 * seconds later a timer hands control back to the UI thread, where showMaintenanceOrContinue
 * either shows a maintenance dialog or records a visit and opens MainActivity. onCreate must call
 * bindViews first, since the later steps use progressBar, versionText and prefs.
 */
package com.hs.tribuntv1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.hs.tribuntv1.Utils.AppUtils;
import com.hs.tribuntv1.Utils.HarmfulAppsDialog;

import java.io.ByteArrayInputStream;
import java.net.NetworkInterface;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView versionText;
    private SharedPreferences prefs;
    private HashMap<String, Object> config;
    private ApiRequest apiClient;
    /**
     * canContinue starts true and is only ever cleared; maintenance is set from the config's
     * "bakimda" value. Both are read by showMaintenanceOrContinue after the delay.
     */
    private boolean canContinue = true, maintenance = false;
    /**
     * One-shot timer: its task cancels it, so a second schedule call on this instance would throw
     * IllegalStateException.
     */
    private Timer delayTimer = new Timer();

    /**
     * Hides the progress bar and shows a non-cancelable dialog whose OK closes this activity; the
     * splash flow goes no further from here.
     */
    private void showError(String message) {
        progressBar.setVisibility(View.GONE);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        dialog.setTitle(getString(R.string.error));
        dialog.setMessage(message);
        dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        dialog.setCancelable(false);
        AlertDialog alertDialog = dialog.create();
        // The positive button exists only once the dialog is shown, so its color is set in the
        // show listener rather than before show.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(AppUtils.errorColor);
            }
        });
        alertDialog.show();
    }

    private void checkHarmfulApps() {
        String[] harmfulApps = AppUtils.getHarmfulApps();
        HarmfulAppsDialog harmfulAppsDialog = new HarmfulAppsDialog(this);
        harmfulAppsDialog.setTitle(getString(R.string.error));
        harmfulAppsDialog.setMessage(getString(R.string.harmful_apps_dialog));
        harmfulAppsDialog.setPackages(harmfulApps);
        harmfulAppsDialog.show();
        // canContinue takes whatever the dialog reports right after show returns.
        canContinue = harmfulAppsDialog.shouldContinue();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Builds "label / package / " and then, for each signing certificate, its subject, issuer and
     * serial number joined with " / ". The result is compared by exact string equality, so any
     * change in the app label, the package name or this format changes the outcome. A certificate
     * that fails to parse or a package that cannot be found yields "".
     */
    private String getAppSignature() {
        try {
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getOpPackageName(), PackageManager.GET_SIGNATURES);
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append(packageInfo.applicationInfo.loadLabel(getApplicationContext().getPackageManager()).toString() + " / " + packageInfo.packageName + " / ");
            for (Signature signature : packageInfo.signatures) {
                byte[] signatureBytes = signature.toByteArray();
                ByteArrayInputStream input = new ByteArrayInputStream(signatureBytes);
                try {
                    CertificateFactory certFactory = CertificateFactory.getInstance("X509");
                    X509Certificate x509Certificate = (X509Certificate) certFactory.generateCertificate(input);
                    sBuilder.append("Certificate subject: " + x509Certificate.getSubjectDN() + " / ");
                    sBuilder.append("Certificate issuer: " + x509Certificate.getIssuerDN() + " / ");
                    sBuilder.append("Certificate serial number: " + x509Certificate.getSerialNumber());
                } catch (CertificateException e) {
                    return "";
                }
            }
            return sBuilder.toString().trim();
        } catch (PackageManager.NameNotFoundException e) {

        }
        return "";
    }

    /**
     * Reports one visit with the local date as dd.MM.yyyy, the time as HH:mm, the device id, the
     * country and type "g".
     */
    private void recordCounter() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        HashMap<String, Object> _params = new HashMap<>();
        _params.put("date", dateFormat.format(date));
        _params.put("time", timeFormat.format(date));
        _params.put("device_id", AppUtils.getDeviceId(this));
        _params.put("country", AppUtils.getCountry(this));
        _params.put("type", "g");
        ApiRequest apiClient = new ApiRequest(this);
        // Both outcomes open MainActivity and finish the splash, so moving on never depends on the
        // counter request succeeding.
        ApiRequest.ResponseListener apiCallback = new ApiRequest.ResponseListener() {
            @Override
            public void onSuccess(String url, String response) {
                Intent i = new Intent();
                i.setClass(getApplicationContext(), MainActivity.class);
                startActivity(i);
                finish();
            }

            @Override
            public void onFailure(String url, String response) {
                Intent i = new Intent();
                i.setClass(getApplicationContext(), MainActivity.class);
                startActivity(i);
                finish();
            }
        };
        apiClient.setParams(_params, 1);
        apiClient.send("POST", AppUtils.baseUrl + "counter_add.php", "", apiCallback);
    }

    private void showVersion() {
        // "2.0" is shown only when package info cannot be read.
        String versionStr = "2.0";

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionStr = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }

        versionText.setText("versiyon " + versionStr);
    }

    private void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        TextView bilgiText = (TextView) findViewById(R.id.tx_bilgi);
        versionText = (TextView) findViewById(R.id.tx_versiyon);
        final Button btnWatch = (Button) findViewById(R.id.btn_giris);
        final Button btnWatchNoAd = (Button) findViewById(R.id.btn_reklamsiz_giris);
        prefs = getSharedPreferences("adpref", Activity.MODE_PRIVATE);
    }

    private void checkIntegrity() {
        // change status bar color to #171717
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#171717"));
        }

        // Only a matching signature string leads to fetchConfig; otherwise the error dialog ends
        // the flow and no config is requested.
        if (getAppSignature().equals(AppUtils.getSignature())) {
            fetchConfig();
        } else {
            showError(getString(R.string.modified));
        }
    }

    private void showMaintenanceOrContinue() {
        // Maintenance takes precedence; a screen already finishing shows no dialog. If canContinue
        // was cleared by the update, harmful-apps or VPN checks, nothing further happens here.
        if (maintenance) {
            if (isFinishing()) {
                return;
            }
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
            dialog.setTitle("Uyarı");
            dialog.setMessage(prefs.getString("bakimdaText", "Uygulamamız şu anda bakımdadır."));
            dialog.setCancelable(false);
            dialog.setPositiveButton("TAMAM", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishAffinity();
                }
            });

            // The negative button's label and target link both come from the stored config;
            // choosing it opens the link and then finishAffinity closes every activity in this
            // task.
            dialog.setNegativeButton(prefs.getString("bakimdaBtn", ""), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface _dialog, int _which) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(prefs.getString("bakimdaLink", "")));
                    startActivity(intent);
                    finishAffinity();
                }
            });
            dialog.create().show();
        } else if (canContinue) {
            recordCounter();
        }
    }

    @SuppressLint("ApplySharedPref")
    private void fetchConfig() {
        apiClient = new ApiRequest(this);
        ApiRequest.ResponseListener apiCallback = new ApiRequest.ResponseListener() {
            @Override
            public void onSuccess(String url, String response) {
                config = new Gson().fromJson(response.trim(), new TypeToken<HashMap<String, Object>>() {
                }.getType());
                ArrayList<String> keys = new ArrayList<>();
                MapUtil.collectKeys(config, keys);
                // Each collected key is written to prefs as its value's string form; commit writes
                // synchronously once per key, which is why the ApplySharedPref lint is suppressed.
                for (int i = 0; i < keys.size(); i++) {
                    prefs.edit().putString(keys.get(i), config.get(keys.get(i)).toString()).commit();
                }

                // Only the exact string "true" switches maintenance on; the harmful-apps and VPN
                // checks below use the same rule.
                maintenance = config.get("bakimda").toString().equals("true");

                // Check if apps that can intercept traffic is installed
                if (config.get("checkHarmfulApps").toString().equals("true")) {
                    checkHarmfulApps();
                }

                // Check if user is using a VPN connection
                if (config.get("checkVPN").toString().equals("true") && AppUtils.isVpnActive()) {
                    // Clearing canContinue stops the delayed step from recording a visit, and the
                    // error dialog's OK finishes the splash.
                    canContinue = false;
                    showError(getString(R.string.vpn));
                }

                // versionCode stays 1 if package info cannot be read, so any updateVersion above 1
                // then opens the update screen.
                int versionCode = 1;
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionCode = pInfo.versionCode;
                } catch (PackageManager.NameNotFoundException ex) {

                }

                // Check for updates
                if (Integer.valueOf(config.get("updateVersion").toString()) > versionCode) {
                    canContinue = false;
                    progressBar.setVisibility(View.GONE);
                    Intent intent = new Intent();
                    intent.putExtra("title", config.get("updateTitle").toString());
                    intent.putExtra("desc", config.get("updateDesc").toString());
                    intent.putExtra("link", config.get("updateLink").toString());
                    intent.setClass(SplashActivity.this, UpdateActivity.class);
                    startActivity(intent);
                    finish();
                }

                // The timer runs on its own thread, so the follow-up is posted back to the UI
                // thread before it shows dialogs or starts activities. Its one task ends the
                // timer's thread.
                delayTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        delayTimer.cancel();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMaintenanceOrContinue();
                            }
                        });
                    }
                }, 2000);
            }

            @Override
            public void onFailure(String url, String response) {
                // A failed config request only shows a toast; no retry, dialog or navigation
                // follows, so the splash stays on screen.
                Toast.makeText(getApplicationContext(), "Yüklenirken bir sorun oluştu", Toast.LENGTH_SHORT).show();
            }
        };
        apiClient.send("POST", AppUtils.baseUrl + "config_get.php", "", apiCallback);
    }

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.activity_splash);
        bindViews();
        checkIntegrity();
        showVersion();
    }
}
