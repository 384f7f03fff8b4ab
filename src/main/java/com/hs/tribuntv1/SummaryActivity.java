/*
 * Shows a match-summary web page in a WebView under a banner ad. onCreate runs initViews before
 * setupAdAndPage, and that order is required: setupAdAndPage reads the prefs, linearLayout and
 * webView fields that initViews fills. The banner's unit id comes from the shared "adpref"
 * preferences. The WebViewClient set in initViews is replaced by the one set in setupAdAndPage,
 * whose scripts run again on every resource load to show or hide page elements.
 */
package com.hs.tribuntv1;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class SummaryActivity extends AppCompatActivity {
	private WebView webView;
	private SharedPreferences prefs;
	private LinearLayout linearLayout;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summary);
        initViews(savedInstanceState);
        setupAdAndPage();
    }
    
    private void initViews(Bundle savedInstanceState){
        // The "adpref" file is also read by WebActivity; its "banner" key supplies the ad unit id
        // used below.
        prefs = getSharedPreferences("adpref", MODE_PRIVATE);
        linearLayout = findViewById(R.id.linear2);
        webView = findViewById(R.id.webview1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        final TextView textView = findViewById(R.id.textview1);
        // This client only forwards to the defaults, and setupAdAndPage replaces it before any
        // page is loaded.
        webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }
    
    /**
     * View.setElevation exists only from API 21, so on older devices the view stays flat; the
     * double argument is narrowed to float, for example 10 becomes 10.0f.
     */
    private void applyElevation(View linear, double elevation){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            linear.setElevation((float)elevation);
        }
    }
    
    private void setupAdAndPage(){
        LinearLayout adContainer = findViewById(R.id.adContainer);
        final AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        // A missing "banner" key yields an empty unit id.
        adView.setAdUnitId(prefs.getString("banner", ""));
        adContainer.addView(adView);
        // The banner starts GONE so no empty strip shows; the listener below makes it visible once
        // an ad arrives.
        adView.setVisibility(View.GONE);
        adView.loadAd(new AdRequest.Builder().build());
        adView.setAdListener(new AdListener() {
            public void onAdLoaded() {
                if (adView.getVisibility() == View.GONE) adView.setVisibility(View.VISIBLE);
            }
        });
        applyElevation(linearLayout, 10);
        // The page sees this fixed old-Android browser string as its client identity instead of
        // the WebView default.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON); 
        webView.setWebViewClient(new WebViewClient() {
            // onLoadResource fires for every sub-resource, so these scripts run many times as the
            // page fills in. Each is a separate loadUrl, so an element that is not yet present
            // only fails its own script and does not stop the others.
            public void onLoadResource(WebView view, String url) {
                view.loadUrl("javascript:(function() { document.getElementsByClassName('android shown')[0].style.display='block';})()");
                view.loadUrl("javascript:(function() { document.getElementsByClassName('scoreHead')[0].style.visibility='hidden';})()");
                view.loadUrl("javascript:(function() { document.getElementsByClassName('BannerBox_Sticky')[0].style.display='none';})()");
                view.loadUrl("javascript:(function() { document.getElementsByClassName('bannerBox default-top-320-100')[0].style.display='none';})()");
                view.loadUrl("javascript:(function() { document.getElementById('bitmovin-ima-container').style.display='none';})()");
            }
        });
        // The page is loaded only after the injecting client is installed, so the scripts apply
        // from the first resource.
        webView.loadUrl("http://m.tr.beinsports.com/mac-ozetleri/spor-toto-super-lig");
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
    }
}
