/*
 * Opens the "link" extra in a VideoEnabledWebView that can switch to fullscreen video, and routes
 * links by prefix to other activities or an external player. onCreate runs setupWebView, which
 * sets up the prefs, settings, chrome client, URL routing and ad listener. It then runs
 * loadContent, which parses the link, loads it and counts the visit. Shared state lives in the
 * "adpref" preferences: a running open count, the number of opens per interstitial, the ad unit
 * id, and the player package, store link, info text and logo. Back presses walk the web history
 * before leaving.
 */
package com.hs.tribuntv1;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.hs.tribuntv1.Utils.VideoEnabledWebView;
import com.hs.tribuntv1.Utils.FullscreenChromeClient;
import com.hs.tribuntv1.Utils.AppUtils;

import java.io.UnsupportedEncodingException;
import java.util.TimerTask;

public class WebActivity extends AppCompatActivity {
	private VideoEnabledWebView webView;
	private FullscreenChromeClient chromeClient;
	private SharedPreferences prefs;
	private TimerTask timerTask;
	/**
	 * A new interstitial is built each time the count reaches a multiple; adCallback shows it as
	 * soon as it loads.
	 */
	private InterstitialAd interstitialAd;
	private AdListener adCallback;

	@Override
	public void onBackPressed(){
		// Back walks the web history first and leaves the activity only when there is none left.
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			super.onBackPressed();
		}
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webvieww);
        setupWebView();
        loadContent();
    }
    
    @SuppressLint("ApplySharedPref")
    private void countClickAndShowAd(){
    	// "clicksPerAd" must hold a non-zero integer string. Example: with a stored count of 5 and
    	// "3", the count becomes 6, and 6 % 3 == 0 loads an ad. The count is saved whether or not
    	// an ad loads.
    	int clickCount = prefs.getInt("allClicks", 0) + 1;
    	if (clickCount % Integer.valueOf(prefs.getString("clicksPerAd", "0")) == 0) {
    		interstitialAd = new InterstitialAd(getApplicationContext());
    		interstitialAd.setAdListener(adCallback);
    		interstitialAd.setAdUnitId(prefs.getString("gecis", ""));
    		interstitialAd.loadAd(new AdRequest.Builder().build());
    	}
    	// commit writes synchronously, which is what the lint suppression above covers.
    	prefs.edit().putInt("allClicks", clickCount).commit();
    }
    
    @SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(){
    	prefs = getSharedPreferences("adpref", MODE_PRIVATE);
    	webView = (VideoEnabledWebView) findViewById(R.id.webview1);
    	webView.getSettings().setJavaScriptEnabled(true);
    	webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    	// From API 17, media may autoplay without a user tap.
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
    	
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
		webView.getSettings().setSupportMultipleWindows(true);
		
		// From API 21 the default blocks http resources on https pages; this allows them.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		
		View nonVideoLayout = findViewById(R.id.nonVideoLayout);
		ViewGroup videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
		View loadingView = getLayoutInflater().inflate(R.layout.view_loading_video, null);	
		// Returning false from onCreateWindow means no new window is opened, even though multiple
		// windows are enabled above.
		chromeClient = new FullscreenChromeClient(nonVideoLayout, videoLayout, loadingView, webView) {
			@Override
			public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
				return false;
			}
		};
		chromeClient.setFullscreenListener(new FullscreenChromeClient.FullscreenListener() {
				@Override
				public void onFullscreenToggled(boolean enable) {
					// Fullscreen hides the status bar, keeps the screen on and dims system bars;
					// leaving it clears both flags and restores normal system UI.
					if (enable) {
						WindowManager.LayoutParams attrs = getWindow().getAttributes();
						attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
						attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
						getWindow().setAttributes(attrs);
						getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
					} else {
						WindowManager.LayoutParams attrs = getWindow().getAttributes();
						attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
						attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
						getWindow().setAttributes(attrs);
						getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					}
				}
			});
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(new WebViewClient() {
			// Prefixes are stripped before handing off. For example, "exo:abc" opens DefActivity
			// with link "abc" and type "a", "web:abc" opens WebviewwActivity, and "vlc:abc" plays
			// "abc" as video in the configured external package.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if ( url.startsWith("exo:") ){
					Intent intent = new Intent();
					intent.putExtra("link", url.replaceFirst("exo:", ""));
					intent.putExtra("type", "a");
					intent.setClass(getApplicationContext(), DefActivity.class);
					startActivity(intent);
					return true;
				} else if( url.startsWith("web:") ){
					Intent intent = new Intent();
					intent.putExtra("link", url.replaceFirst("web:", ""));
					intent.setClass(getApplicationContext(), WebviewwActivity.class);
					startActivity(intent);
					return true;
				}else if ( url.startsWith("vlc:") ){
					// If the package is missing or starting it throws, control falls through to
					// the install dialog. In every case true is returned, so the WebView never
					// loads a "vlc:" URL itself.
					if( AppUtils.isPackageInstalled(WebActivity.this, prefs.getString("vlcPackage", ""))){
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setPackage(prefs.getString("vlcPackage", ""));
							intent.setDataAndType(Uri.parse(url.replaceFirst("vlc:", "")), "video/*");
							startActivity(intent);
							return true;
						} catch (Exception e) { };
					}
					showVlcDialog();
					return true;
				}else{
					// Any URL containing googlevideo.com goes to DefActivity with no type extra.
					if ( url.contains("googlevideo.com") ){
						Intent intent = new Intent();
						intent.putExtra("link", url);
						intent.setClass(WebActivity.this, DefActivity.class);
						startActivity(intent);
						return true;
					}else{
						view.loadUrl(url);
						return false;
					}
				}
			}
		});
		// Assigned here, before loadContent runs countClickAndShowAd, so the interstitial always
		// gets a non-null listener.
		adCallback = new AdListener() {
			@Override
			public void onAdLoaded() {
				interstitialAd.show();
			}
		};
    }
    
    private void loadContent(){
    	// The inline form is "data:text/html," plus HTML, with an optional trailing {agent}. For
    	// example, "data:text/html,<p>x</p>{Agent}" sets the user agent to "Agent" and loads
    	// "<p>x</p>". lastIndexOf picks the final brace pair, so braces inside the HTML are kept.
    	// The HTML is Base64-encoded so loadData does not misread characters such as '#' or '%'.
    	if (getIntent().getStringExtra("link").startsWith("data:text/html,")) {
    		String data = getIntent().getStringExtra("link").replaceFirst("data:text/html,", "");
    		if (data.contains("{") && data.contains("}")) {
    			String userAgent = data.substring(data.lastIndexOf("{") + 1, data.lastIndexOf("}"));
    			webView.getSettings().setUserAgentString(userAgent);
    			data = data.substring(0, data.lastIndexOf("{"));
    		}
    		try {
    			webView.loadData(Base64.encodeToString(data.getBytes("UTF-8"), 
    					Base64.DEFAULT), "text/html; charset=utf-8", "base64");
    		} catch (UnsupportedEncodingException e) { };
    	} else {
    		String link = getIntent().getStringExtra("link");
    		// For plain links the first brace pair is used instead; "page{Agent}" loads "page"
    		// with user agent "Agent".
    		if (link.contains("{") && link.contains("}")) {
    			String userAgent = link.substring(link.indexOf("{") + 1, link.indexOf("}"));
    			webView.getSettings().setUserAgentString(userAgent);
    			link = link.substring(0, link.indexOf("{"));
    		}
    		webView.loadUrl(link);
    	}
    	// Every open counts toward the interstitial interval.
    	countClickAndShowAd();//reklam
    }
    
    /**
     * The dialog's text, logo and store link all come from prefs; the download button opens the
     * "vlc" URI with ACTION_VIEW.
     */
    private void showVlcDialog(){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate( R.layout.vlc_dialog, null);
		builder.setView(view); 
    	final AlertDialog dialog = builder.create(); 
		Button downloadButton = view.findViewById(R.id.btn_indir);
		Button cancelButton = view.findViewById(R.id.btn_iptal);
		TextView vlcInfo = view.findViewById(R.id.tx_vlc_info);
		ImageView vlcLogo = view.findViewById(R.id.ig_vlc_logo);
		vlcInfo.setText(prefs.getString("vlcInfo", ""));
		Glide.with(getApplicationContext()).load(Uri.parse(prefs.getString("vlcLogo", ""))).into(vlcLogo);
		downloadButton.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(prefs.getString("vlc", "")));
				startActivity(i);
				dialog.dismiss(); 
			} 
		});
		cancelButton.setOnClickListener(new View.OnClickListener() { 
			@Override 
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Any exception from cancelling is swallowed so destruction completes.
    	try {
    		timerTask.cancel();
    	} catch (Exception e) { };
    }
}
