/*
 * onCreate first runs setupWebView, which loads the "adpref" preferences and configures the
 * WebView. It then runs loadPage, which adds the banner using the "banner" preference and loads
 * the page with a fixed mobile user agent. That order matters because loadPage reads prefs, which
 * setupWebView assigns.
 */
package com.hs.tribuntv1;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Shows a fixed news page in a WebView, with a banner ad that appears only after its onAdLoaded callback.
 */
public class NewsActivity extends AppCompatActivity {

    private SharedPreferences prefs;

    private WebView webView;
    private LinearLayout contentLayout;

    private void setupWebView(Bundle savedInstanceState) {
        prefs = getSharedPreferences("adpref", Activity.MODE_PRIVATE);

        // --------- UI Comp.
        final LinearLayout linear1 = findViewById(R.id.linear1);
        contentLayout = findViewById(R.id.linear2);
        webView = findViewById(R.id.webview1);
        // JavaScript is enabled here and again in loadPage, where script-opened windows are also
        // allowed.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        final TextView textview1 = findViewById(R.id.textview1);

        // Setting any WebViewClient keeps link navigation inside this WebView instead of handing
        // it to a browser; both overrides only call the superclass.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    private void setViewElevation(View view, double elevation) {
        // View.setElevation exists from API 21 on, so older devices skip it and the value is
        // dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            view.setElevation((float) elevation);
    }

    private void loadPage() {
        LinearLayout adContainer = findViewById(R.id.adContainer);

        AdView banner = new AdView(this);

        banner.setAdSize(AdSize.BANNER);
        banner.setAdUnitId(prefs.getString("banner", ""));

        adContainer.addView(banner);

        // Hidden until onAdLoaded shows it, so the banner takes no space while it loads.
        banner.setVisibility(View.GONE);

        // No test device is added to this request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        AdRequest adRequest = adRequestBuilder.build();
        banner.loadAd(adRequest);

        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (banner.getVisibility() == View.GONE) {
                    banner.setVisibility(View.VISIBLE);
                }
            }
        });

        // 10 is passed as a float elevation in pixels.
        setViewElevation(contentLayout, 10);
        // A fixed mobile user agent is sent with every request from this WebView, so every device
        // presents the same identity to the site.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // The page address and its query parameters are fixed, and nothing from preferences
        // changes them.
        webView.loadUrl("https://www.trtspor.com.tr/sitene-ekle/futbol-1/?haberSay=30&renk=a&baslik=1&resimler=1&a=9");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news);

        setupWebView(savedInstanceState);
        loadPage();
    }
}
