/*
 * Shows a league standings table in a WebView, with a spinner choosing among seven leagues and a
 * banner ad below. onCreate runs initViews, which binds the views and prefs, before setupViews,
 * which reads the banner unit id from prefs, fills the spinner and loads the first league.
 * Choosing a spinner position calls selectLeague, which maps it to a league id and loads a
 * standings embed URL carrying that id.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class ScoresActivity extends AppCompatActivity {

	private Spinner leagueSpinner;
	private WebView webView;
	private LinearLayout linearLayout;
	private SharedPreferences prefs;
	/**
	 * Spinner labels; their order must match the position-to-id mapping in selectLeague.
	 */
	private ArrayList<String> leagues = new ArrayList<>();
	/**
	 * Id of the last chosen league, reused when selectLeague receives a position outside 0 to 6.
	 */
	private String selectedLeague = "";
	
	/**
	 * The int spinner position widens to double, so the comparisons are exact for 0 to 6. Position
	 * 2, for example, sets id "24" and the loaded URL carries lig=24 followed by fixed display
	 * parameters; any other position reloads with whichever id was set last.
	 */
	private void selectLeague(double index) 
	{
		String url;
		if (index == 0.0) {
			selectedLeague = "1";
		} else if (index == 1.0) {
			selectedLeague = "2";
		} else if (index == 2.0) {
			selectedLeague = "24";
		} else if (index == 3.0) {
			selectedLeague = "20";
		} else if (index == 4.0) {
			selectedLeague = "3";
		} else if (index == 5.0) {
			selectedLeague = "15";
		} else if (index == 6.0) {
			selectedLeague = "5";
		} else {
			url = "http://www.trtspor.com.tr/puandurumu-ekle/?lig=".concat(selectedLeague.concat("&renk=a&baslik=1&resimler=1&a=2"));
			webView.loadUrl(url);
			return;
		}
		url = "http://www.trtspor.com.tr/puandurumu-ekle/?lig=".concat(selectedLeague.concat("&renk=a&baslik=1&resimler=1&a=2"));
		webView.loadUrl(url);
	}
	
	private void initViews(Bundle _savedInstanceState) 
	{
		prefs = getSharedPreferences("adpref", Activity.MODE_PRIVATE);
		linearLayout = (LinearLayout) findViewById(R.id.linear2);
		leagueSpinner = (Spinner) findViewById(R.id.spinner1);
		webView = (WebView) findViewById(R.id.webview1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		TextView title = (TextView) findViewById(R.id.textview1);

		leagueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectLeague(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		// Installing a WebViewClient keeps link navigation inside this WebView instead of handing
		// it to a browser; both overrides only call through.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView webView2, String url) {
				super.onPageFinished(webView2, url);
			}

			@Override
			public void onPageStarted(WebView webView2, String url, Bitmap favicon) {
				super.onPageStarted(webView2, url, favicon);
			}
		});
	}
	
	private void setViewElevation(View view, double elevation) 
	{
		// setElevation exists only from API 21, so older devices skip it and keep a flat layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			view.setElevation((float) elevation);
		}
	}
	
	private void setupViews() 
    {
       LinearLayout adContainer = (LinearLayout) findViewById(R.id.adContainer);
	   // The banner's unit id comes from the "banner" key that the splash config stores in prefs;
	   // the view starts hidden and is shown only once onAdLoaded fires, so a failed load leaves
	   // no empty slot.
	   final AdView adView = new AdView(this);
	   adView.setAdSize(AdSize.BANNER);
	   adView.setAdUnitId(prefs.getString("banner", ""));
	   adContainer.addView(adView);
	   adView.setVisibility(View.GONE);
	   AdRequest adRequest = new AdRequest.Builder().build();
	   adView.loadAd(adRequest);
	   adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				if (adView.getVisibility() == View.GONE) {
					adView.setVisibility(View.VISIBLE);
				}
			}
	   });
	   
        setViewElevation(linearLayout, 10.0);
		leagues.add("Spor Toto Süper Lig");
		leagues.add("Spor Toto 1.Lig");
		leagues.add("Premier Lig");
		leagues.add("LaLiga");
		leagues.add("Bundesliga");
		leagues.add("Serie A");
		leagues.add("Ligue 1");
		leagueSpinner.setAdapter(new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_dropdown_item, leagues));
		// Every page in this WebView is requested with this fixed mobile browser user agent in
		// place of the system default.
		webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Loads the spinner's current position, 0 on a freshly filled spinner, so the first league
		// appears at start.
		selectLeague(leagueSpinner.getSelectedItemPosition());
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) 
	{
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.scores);
		initViews(_savedInstanceState);
		setupViews();
	}
}
