/*
 * Shows the link from the launching Intent's link extra inside a video-capable WebView, and a
 * FullscreenChromeClient toggles window flags for fullscreen video. Links with the go:, jonjua:
 * and vlc: prefixes are intercepted and routed to DefActivity or to an external player. Each
 * opened link raises a stored click counter, which may load an interstitial ad that its listener
 * shows once loaded. The ad unit id, player package and dialog content are read from the adpref
 * SharedPreferences.
 */
package com.hs.tribuntv1;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.hs.tribuntv1.Utils.AppUtils;
import com.hs.tribuntv1.Utils.FullscreenChromeClient;
import com.hs.tribuntv1.Utils.VideoEnabledWebView;

import java.io.UnsupportedEncodingException;
import java.util.TimerTask;

public class WebviewwActivity extends AppCompatActivity {

    /**
     * Opened in setupWebView; it holds the click counter and the ad, VLC package and dialog values
     * read below.
     */
    private SharedPreferences prefs;
    private VideoEnabledWebView webView;
    private InterstitialAd interstitialAd;
    private AdListener adCallback;
    private TimerTask timerTask;

    /*	Hides the reload button and requests fullscreen on the player frame	*/
    public String fullscreenScript = "document.getElementById(\"reload\").style.display = \"none\";" +
            " thisVid = document.getElementById(\"framer\");" +
            " if (thisVid.requestFullscreen) {" +
            " thisVid.requestFullscreen();" +
            " } else if (thisVid.msRequestFullscreen) {" +
            " thisVid.msRequestFullscreen();" +
            " } else if (thisVid.mozRequestFullScreen) {" +
            " thisVid.mozRequestFullScreen();" +
            " } else if (thisVid.webkitRequestFullScreen) {" +
            " thisVid.webkitRequestFullScreen(); }";

    /**
     * Runs the script in the current page by loading a javascript: URL that wraps it in an
     * immediately invoked function.
     */
    private void injectScript(WebView _WebView, String script){
        _WebView.loadUrl("javascript:(function() {" + script + "})();");
    }

    @SuppressLint("ApplySharedPref")
    private void countClickAndShowAd(){

        // The stored count is written back only after the check, so the first link ever opened
        // counts as 1.
        int clicks = prefs.getInt("allClicks", 0) + 1;
        // Stored as a string and parsed here. With "3" stored, for example, clicks 3, 6 and 9 load
        // an ad and the others do not.
        int clicksPerAd = Integer.valueOf(prefs.getString("clicksPerAd", "0"));

        // Loads an interstitial on every clicksPerAd-th opened link
        if (clicks % clicksPerAd == 0) {
            // A new InterstitialAd is built for each qualifying click, using the ad unit id stored
            // under gecis.
            interstitialAd = new InterstitialAd(getApplicationContext());
            interstitialAd.setAdListener(adCallback);
            interstitialAd.setAdUnitId(prefs.getString("gecis", ""));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }

        // commit writes to disk synchronously, which is what the ApplySharedPref suppression
        // permits.
        prefs.edit().putInt("allClicks", clicks).commit();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(){
        prefs = getSharedPreferences("adpref", MODE_PRIVATE);

        webView = findViewById(R.id.webview1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            // The gesture-free media playback setting exists from API 17 on, hence the
            // JELLY_BEAN_MR1 guard.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // This user agent is only the default; loadIntentLink may replace it with one embedded in
        // the link.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
        webView.getSettings().setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        View nonVideoLayout = findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = findViewById(R.id.videoLayout);
        View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);
        videoChromeClient = new FullscreenChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Returning false declines every request to create a new window, so pages that try
                // to open one get none.
                return false;
            }
        };

        videoChromeClient.setFullscreenListener(new FullscreenChromeClient.FullscreenListener() {
            @Override
            public void onFullscreenToggled(boolean fullscreen) {

                // Entering fullscreen sets FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON and dims the
                // system bars; leaving clears both flags and makes the system UI visible again.
                if (fullscreen){
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
                else{
                    WindowManager.LayoutParams attrs = getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getWindow().setAttributes(attrs);
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        });

        webView.setWebChromeClient(videoChromeClient);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The script is injected both when a page starts and when it finishes, so it is
                // applied again once the document has loaded.
                injectScript(view, fullscreenScript);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                injectScript(view, fullscreenScript);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Each handled prefix returns true, which stops the WebView from loading it, and
                // the text after the prefix is passed on as the link extra.
                if(url.startsWith("go:")){
                    Intent intent1 = new Intent();
                    intent1.putExtra("link", url.replaceFirst("go:", ""));
                    // go: links open DefActivity with type a, and jonjua: links open it with type
                    // b.
                    intent1.putExtra("type", "a");
                    intent1.setClass(getApplicationContext(), DefActivity.class);
                    startActivity(intent1);
                    return true;
                }
                else if (url.startsWith("jonjua:")) {
                    Intent intent1 = new Intent();
                    intent1.putExtra("link", url.replaceFirst("jonjua:", ""));
                    intent1.putExtra("type", "b");
                    intent1.setClass(getApplicationContext(), DefActivity.class);
                    startActivity(intent1);
                    return true;
                }
                else if (url.startsWith("vlc:")) {
                    if(AppUtils.isPackageInstalled(WebviewwActivity.this, prefs.getString("vlcPackage", ""))){
                        try {
                            Intent intent1 = new Intent(Intent.ACTION_VIEW);
                            intent1.setPackage(prefs.getString("vlcPackage", ""));
                            intent1.setDataAndType(Uri.parse(url.replaceFirst("vlc:", "")), "video/*");
                            startActivity(intent1);
                            return true;
                        } catch (Exception e) {
                        }
                    }
                    showVlcDialog();
                    return true;
                }
                return false;
            }
        });

        // Assigned before onCreate calls loadIntentLink, so the first interstitial created there
        // already has this listener to show it.
        adCallback = new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        };

    }

    private void loadIntentLink(){

        // Text between "{" and "}" in the link is used as the user agent
        if (getIntent().getStringExtra("link").startsWith("data:text/html,") ) {
            String data = getIntent().getStringExtra("link").replaceFirst("data:text/html,", "");
            if (data.contains("{") && data.contains("}")) {
                // Uses the last brace pair and drops everything from the last brace onward; for
                // example, data:text/html,<b>Hi</b>{MyAgent} loads <b>Hi</b> with user agent
                // MyAgent.
                String userAgent = data.substring(data.lastIndexOf("{") + 1, data.lastIndexOf("}"));
                webView.getSettings().setUserAgentString(userAgent);
                data = data.substring(0, data.lastIndexOf("{"));
            }
            try {
                // The HTML is passed base64-encoded so that characters such as # and % in it are
                // not read as URL syntax by loadData.
                webView.loadData(Base64.encodeToString(data.getBytes("UTF-8"), Base64.DEFAULT), "text/html; charset=utf-8", "base64");
            }
            catch (UnsupportedEncodingException e) {
            }
        }
        else {
            String url = getIntent().getStringExtra("link");
            if (url.contains("{") && url.contains("}")) {
                // Plain links use the first brace pair instead; for example, a link page{Agent}
                // loads page with user agent Agent.
                String userAgent = url.substring(url.indexOf("{") + 1, url.indexOf("}"));
                webView.getSettings().setUserAgentString(userAgent);
                url = url.substring(0, url.indexOf("{"));
            }
            webView.loadUrl(url);
        }

        countClickAndShowAd();
    }

    private void showVlcDialog() {
        // The dialog's text, logo and download target all come from prefs, under vlcInfo, vlcLogo
        // and vlc.
        final View view = LayoutInflater.from(this).inflate(R.layout.vlc_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        Button btn_indir = view.findViewById(R.id.btn_indir);
        Button btn_iptal = view.findViewById(R.id.btn_iptal);
        TextView tx_vlc_info = view.findViewById(R.id.tx_vlc_info);
        ImageView ig_vlc_logo = view.findViewById(R.id.ig_vlc_logo);
        tx_vlc_info.setText(prefs.getString("vlcInfo", ""));
        Glide.with(getApplicationContext()).load(Uri.parse(prefs.getString("vlcLogo", ""))).into(ig_vlc_logo);
        btn_indir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The download button views the stored vlc link and then closes the dialog; the
                // cancel button only closes it.
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(prefs.getString("vlc", "")));
                startActivity(intent);
                dialog.dismiss();
            }
        });
        btn_iptal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private FullscreenChromeClient videoChromeClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webvieww);
        // setupWebView has to run first, because it assigns webView, prefs and adCallback, which
        // loadIntentLink and countClickAndShowAd use.
        setupWebView();
        loadIntentLink();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            timerTask.cancel();
        }catch (Exception e){
        }
    }
}
