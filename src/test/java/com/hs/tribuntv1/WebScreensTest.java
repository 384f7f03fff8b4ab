/*
 * Robolectric tests that start each web-based screen of the app with intent extras and check what
 * it loads, where its link handling sends the user, and how ads, full-screen video, the backup
 * stream and the update download behave. Every test goes through start, which builds an activity
 * through its whole setup with string extras, and most then read the screen's WebView through its
 * Robolectric shadow via web. route asks the screen's WebViewClient to handle a URL and returns
 * the intent the screen started in response, so each check there maps one prefix or host to one
 * target. The update test also talks to the loopback ApiServer from AppHarness.server and inspects
 * the requests it recorded.
 */
package com.hs.tribuntv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * Builds, sets up and returns the given screen with extras given as key, value pairs: start(X,
     * "link", "a", "link2", "b") puts link=a and link2=b. An odd count of extras fails with
     * ArrayIndexOutOfBoundsException, because the last key has no value to read.
     */
    private static <T extends Activity> T start(Class<T> screen, String... extras) throws Exception {
        // AppHarness.loadConfig is skipped whenever the preferences from AppHarness.prefs()
        // already hold the key gecis.
        if (!AppHarness.prefs().contains("gecis")) {
            AppHarness.loadConfig();
        }
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() takes the activity through create, start and resume, so the views and WebView
        // clients set up in those steps are ready when the test reads them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview1));
    }

    private static Intent route(Activity activity, String url) {
        WebViewClient client = web(activity).getWebViewClient();
        // Asserting true means the screen claims the URL instead of letting the WebView load it.
        // getNextStartedActivity then removes and returns the intent the screen started, or null
        // when it started none.
        assertTrue(client.shouldOverrideUrlLoading((WebView) activity.findViewById(R.id.webview1), url));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void webPageLoadsItsLinkOrHtmlWithTheGivenUserAgent() throws Exception {
        // The link extra carries the address followed by a user agent in braces. The expectations
        // below require the screen to load only the part before the braces and to set the braced
        // text as the WebView's user agent.
        WebActivity page = start(WebActivity.class, "link", "http://127.0.0.1:8765/static/sayfa.html{Ajan/1.0}");
        assertEquals("http://127.0.0.1:8765/static/sayfa.html", web(page).getLastLoadedUrl());
        assertEquals("Ajan/1.0", ((WebView) page.findViewById(R.id.webview1)).getSettings().getUserAgentString());

        WebviewwActivity html = start(WebviewwActivity.class, "link", "data:text/html,<p>Maç başladı</p>{Ajan/2.0}");
        ShadowWebView.LoadData data = web(html).getLastLoadData();
        // A data: link is expected to reach loadData with its HTML Base64-encoded, so decoding the
        // bytes as UTF-8 must give back the Turkish text unchanged.
        assertEquals("<p>Maç başladı</p>", new String(Base64.decode(data.data, Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("Ajan/2.0", ((WebView) html.findViewById(R.id.webview1)).getSettings().getUserAgentString());
    }

    @Test
    public void webLinksRouteToThePlayerTheWebViewOrVlc() throws Exception {
        WebActivity page = start(WebActivity.class, "link", "http://127.0.0.1:8765/static/sayfa.html");
        // The prefix picks the target: exo: opens DefActivity, web: passes the address on in the
        // link extra with the prefix removed, and a googlevideo address is passed on whole.
        assertEquals(DefActivity.class.getName(), route(page, "exo:http://127.0.0.1:8765/a.m3u8").getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/b", route(page, "web:http://127.0.0.1:8765/b").getStringExtra("link"));
        assertEquals("https://r1.googlevideo.com/v", route(page, "https://r1.googlevideo.com/v").getStringExtra("link"));
        // No package named org.videolan.vlc is installed yet, so a vlc: link starts nothing and
        // shows a dialog containing the tx_vlc_info view.
        assertNull(route(page, "vlc:http://127.0.0.1:8765/c.ts"));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tx_vlc_info));
        // A plain http link is not claimed, which leaves the WebView to load it itself.
        assertFalse(web(page).getWebViewClient().shouldOverrideUrlLoading((WebView) page.findViewById(R.id.webview1), "http://127.0.0.1:8765/d"));

        WebviewwActivity channel = start(WebviewwActivity.class, "link", "http://127.0.0.1:8765/static/kanal.html");
        // On the channel screen, go: and jonjua: are also stripped and passed on in the link
        // extra.
        assertEquals("http://127.0.0.1:8765/e.m3u8", route(channel, "go:http://127.0.0.1:8765/e.m3u8").getStringExtra("link"));
        assertEquals("http://127.0.0.1:8765/f", route(channel, "jonjua:http://127.0.0.1:8765/f").getStringExtra("link"));
        // Registering a package named org.videolan.vlc with the shadow package manager makes the
        // same kind of vlc: link start an intent addressed to that package.
        PackageInfo vlcApp = new PackageInfo();
        vlcApp.packageName = "org.videolan.vlc";
        shadowOf(channel.getPackageManager()).installPackage(vlcApp);
        assertEquals("org.videolan.vlc", route(channel, "vlc:http://127.0.0.1:8765/g.ts").getPackage());
    }

    @Test
    public void everyThirdOpenLoadsAnInterstitial() throws Exception {
        // Preferences persist across the three starts within this test. allClicks therefore counts
        // 1, 2, 3, and the interstitial must exist only when the count reaches 3.
        for (int open = 1; open <= 3; open++) {
            WebActivity page = start(WebActivity.class, "link", "http://127.0.0.1:8765/static/sayfa.html");
            // interstitialAd is private to WebActivity, so it is read by reflection. A null value
            // means no interstitial was set up on that open.
            java.lang.reflect.Field ad = WebActivity.class.getDeclaredField("interstitialAd");
            ad.setAccessible(true);
            assertEquals(open == 3, ad.get(page) != null);
            assertEquals(open, AppHarness.prefs().getInt("allClicks", 0));
        }
    }

    @Test
    public void fullScreenVideoTogglesTheWindow() throws Exception {
        WebActivity page = start(WebActivity.class, "link", "http://127.0.0.1:8765/static/kanal.html");
        WebChromeClient chrome = web(page).getWebChromeClient();
        // A one-element array lets the lambda record the callback, since a lambda can only capture
        // effectively final locals.
        boolean[] hidden = {false};
        View video = new View(page);
        // Showing a custom view must set FLAG_FULLSCREEN, put the given view first in videoLayout
        // and make nonVideoLayout invisible.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertTrue((page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(video, ((ViewGroup) page.findViewById(R.id.videoLayout)).getChildAt(0));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.nonVideoLayout).getVisibility());
        // Hiding must call the callback handed to onShowCustomView, clear FLAG_FULLSCREEN and make
        // nonVideoLayout visible again.
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertEquals(0, page.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(View.VISIBLE, page.findViewById(R.id.nonVideoLayout).getVisibility());
    }

    @Test
    public void playerTriesTheBackupLinkOnceThenShowsTheChannelClosed() throws Exception {
        DefActivity player = start(DefActivity.class, "link", "http://127.0.0.1:8765/a.m3u8", "link2", "http://127.0.0.1:8765/b.m3u8");
        VideoView video = player.findViewById(R.id.videoView);
        assertEquals("http://127.0.0.1:8765/a.m3u8", shadowOf(video).getVideoURIString());
        // An error reported through the VideoView's error listener must switch the player from
        // link to link2 without showing channelClosed.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertEquals("http://127.0.0.1:8765/b.m3u8", shadowOf(video).getVideoURIString());
        assertEquals(View.GONE, player.findViewById(R.id.channelClosed).getVisibility());
        // A second error, with the backup already in use, shows channelClosed and hides
        // videoContainer, so the backup is tried only once.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertEquals(View.VISIBLE, player.findViewById(R.id.channelClosed).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.videoContainer).getVisibility());
    }

    @Test
    public void infoNewsScoresAndSummaryLoadTheirPages() throws Exception {
        InfoActivity info = start(InfoActivity.class);
        assertEquals("versiyon 1.0", ((TextView) info.findViewById(R.id.tx_versiyon)).getText().toString());
        info.findViewById(R.id.imageview1).performClick();
        assertEquals("https://chat.example/joinchat/group", shadowOf(info).getNextStartedActivity().getDataString());

        NewsActivity news = start(NewsActivity.class);
        assertTrue(web(news).getLastLoadedUrl().startsWith("https://www.trtspor.com.tr/sitene-ekle/futbol-1/"));
        // The first child of adContainer must be visible once setup has finished.
        assertEquals(View.VISIBLE, ((ViewGroup) news.findViewById(R.id.adContainer)).getChildAt(0).getVisibility());

        ScoresActivity scores = start(ScoresActivity.class);
        ((android.widget.Spinner) scores.findViewById(R.id.spinner1)).setSelection(3);
        // Selecting position 3 is expected to reload the page with lig=20 in its query. Idling the
        // main looper first runs the work queued on the main thread, such as the selection
        // callback, before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web(scores).getLastLoadedUrl().contains("?lig=20&"));

        SummaryActivity summary = start(SummaryActivity.class);
        assertEquals("http://m.tr.beinsports.com/mac-ozetleri/spor-toto-super-lig", web(summary).getLastLoadedUrl());
        // Reporting a resource load to the client is expected to make the screen load a further
        // URL containing bitmovin-ima-container.
        web(summary).getWebViewClient().onLoadResource((WebView) summary.findViewById(R.id.webview1), "http://m.tr.beinsports.com/x.js");
        assertTrue(web(summary).getLastLoadedUrl().contains("bitmovin-ima-container"));
    }

    @Test
    public void updateIsCountedDownloadedAndHandedToTheInstaller() throws Exception {
        ApiServer server = AppHarness.server();
        // The link points at the update file under static on the test server, so both the download
        // and the counter call reach ApiServer.
        UpdateActivity update = start(UpdateActivity.class, "title", "Yeni sürüm", "desc", "Ayrıntılar", "link", server.baseUrl() + "static/update.apk");
        assertEquals("Yeni sürüm", ((TextView) update.findViewById(R.id.tx_title)).getText().toString());
        update.findViewById(R.id.btn_indir).performClick();
        AppHarness.waitUntil(() -> shadowOf(update).peekNextStartedActivity() != null);
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK must be handed to the installer through a content URI under the app's share
        // authority, with read permission granted. The same file must be saved as app-debug.apk in
        // the external files dir, exactly 3000 bytes long.
        assertEquals("content://com.hs.tribuntv1.share/updates/app-debug.apk", install.getDataString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(3000, new java.io.File(update.getExternalFilesDir(null), "app-debug.apk").length());
        // requests() returns a copy of every request the server recorded, so this looks for a
        // counter_add.php request whose JSON body has type i.
        assertTrue(server.requests().stream().anyMatch(r -> r.uri.equals("/counter_add.php") && r.body.contains("\"type\":\"i\"")));
        AppHarness.waitUntil(() -> "İndirme tamamlandı.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Yükleniyor... ", ((TextView) update.findViewById(R.id.tx_progress)).getText().toString());

        // The download is pointed at port 1 on the loopback address so that it fails. The failure
        // must show the error toast and make ln_information visible.
        UpdateActivity failing = start(UpdateActivity.class, "title", "Yeni sürüm", "desc", "", "link", "http://127.0.0.1:1/update.apk");
        failing.findViewById(R.id.btn_indir).performClick();
        AppHarness.waitUntil(() -> "Hata: Lütfen tekrar deneyin.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, failing.findViewById(R.id.ln_information).getVisibility());
    }
}
