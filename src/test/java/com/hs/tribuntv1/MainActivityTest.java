/*
 * Robolectric tests for the main screen. start loads the config with optional key and value
 * overrides, then waits until all nine channel grids and the film and series list have adapters.
 * The helpers build a single cell, read its name, click it and return the Intent that click
 * started. The tests cover grid contents, how each channel type opens, search, the drawer, the
 * announcement and counter card, ads, the timed forced ad and push messages. Several tests compare
 * against values read back from AppHarness.prefs(), so they follow whatever config is loaded.
 */
package com.hs.tribuntv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The index order matters: channelGridsFillWithDecodedNames pairs each id with the expected
     * count at the same position.
     */
    private static final int[] GRIDS = {R.id.listview1, R.id.listview2, R.id.listview3, R.id.listview4, R.id.listview6, R.id.listview7, R.id.listview8, R.id.listview9, R.id.listview10};

    /**
     * overrides go to loadConfig as key and value pairs, such as "sayac", "false". The wait
     * condition stays false while any grid or the gv_filmdizi list still lacks an adapter.
     */
    private MainActivity start(String... overrides) throws Exception {
        AppHarness.loadConfig(overrides);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.waitUntil(() -> {
            for (int id : GRIDS) {
                if (((GridView) main.findViewById(id)).getAdapter() == null) return false;
            }
            return ((ListView) main.findViewById(R.id.gv_filmdizi)).getAdapter() != null;
        });
        return main;
    }

    /**
     * Inflates a new cell with a null convertView on each call, so clicks and reads never share a
     * view.
     */
    private static View cell(MainActivity main, int grid, int position) {
        GridView view = main.findViewById(grid);
        return view.getAdapter().getView(position, null, view);
    }

    private static String cellName(MainActivity main, int grid, int position) {
        return ((TextView) cell(main, grid, position).findViewById(R.id.textview1)).getText().toString();
    }

    /**
     * Returns null when the click starts no activity, as when it shows a dialog or a toast
     * instead.
     */
    private static Intent open(MainActivity main, int grid, int position) {
        cell(main, grid, position).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * The cast to AdapterView lets one helper count both the GridViews and the gv_filmdizi
     * ListView.
     */
    private static int count(MainActivity main, int list) {
        return ((android.widget.AdapterView<?>) main.findViewById(list)).getAdapter().getCount();
    }

    @Test
    public void channelGridsFillWithDecodedNames() throws Exception {
        MainActivity main = start();
        // Paired by index with GRIDS, so listview1 expects three channels and each other grid
        // expects two.
        int[] counts = {3, 2, 2, 2, 2, 2, 2, 2, 2};
        for (int i = 0; i < GRIDS.length; i++) {
            assertEquals(counts[i], count(main, GRIDS[i]));
        }
        assertEquals("Tribün Spor 1", cellName(main, R.id.listview1, 0));
        assertEquals("Çizgi Macera", cellName(main, R.id.listview8, 1));
    }

    @Test
    public void openingAChannelFollowsItsType() throws Exception {
        MainActivity main = start();
        // The first channel opens DefActivity with a primary link and a backup in link2.
        Intent m3u8 = open(main, R.id.listview1, 0);
        assertEquals(DefActivity.class.getName(), m3u8.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/static/live/tribun-spor-1.m3u8", m3u8.getStringExtra("link"));
        assertEquals("http://127.0.0.1:8765/static/live/tribun-spor-1-yedek.m3u8", m3u8.getStringExtra("link2"));

        Intent jonjua = open(main, R.id.listview1, 2);
        assertEquals(DefActivity.class.getName(), jonjua.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/static/jonjua/arena-spor", jonjua.getStringExtra("link"));

        Intent web = open(main, R.id.listview1, 1);
        assertEquals(WebviewwActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/static/kanal.html?k=tribun-spor-2", web.getStringExtra("link"));

        // Inline HTML content opens in the web screen as a data: URL.
        Intent html = open(main, R.id.listview3, 0);
        assertEquals(WebviewwActivity.class.getName(), html.getComponent().getClassName());
        assertTrue(html.getStringExtra("link").startsWith("data:text/html,<h1>Belgesel Dünyası</h1>"));

        // With no matching player package installed, the click starts nothing and shows a dialog
        // instead. Its button opens the URL held in the vlc pref.
        assertNull(open(main, R.id.listview4, 0));
        AlertDialog vlc = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(AppHarness.prefs().getString("vlcInfo", "?"), ((TextView) vlc.findViewById(R.id.tx_vlc_info)).getText().toString());
        vlc.findViewById(R.id.btn_indir).performClick();
        assertEquals(AppHarness.prefs().getString("vlc", "?"), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void vlcChannelOpensTheInstalledVlcAppAndOfflineOpensNothing() throws Exception {
        MainActivity main = start();
        PackageInfo vlcApp = new PackageInfo();
        vlcApp.packageName = "org.videolan.vlc";
        shadowOf(main.getPackageManager()).installPackage(vlcApp);
        Intent vlc = open(main, R.id.listview9, 0);
        assertEquals("org.videolan.vlc", vlc.getPackage());
        assertEquals("http://127.0.0.1:8765/static/live/world-news.ts", vlc.getDataString());
        assertEquals("video/*", vlc.getType());

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline, so a click starts nothing and only shows the
        // toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull(open(main, R.id.listview1, 0));
        assertEquals("İnternet bağlantınızı kontrol edin", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchNarrowsTheCurrentTabAndBackClosesIt() throws Exception {
        MainActivity main = start();
        EditText search = main.findViewById(R.id.et_search);
        main.findViewById(R.id.ic_search_btn).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.alt_search).getVisibility());
        // The upper-case query matches "Tribün Spor 2", so the search ignores case. An empty query
        // brings back all three channels.
        search.setText("SPOR 2");
        assertEquals(1, count(main, R.id.listview1));
        assertEquals("Tribün Spor 2", cellName(main, R.id.listview1, 0));
        search.setText("yok böyle kanal");
        assertEquals(0, count(main, R.id.listview1));
        search.setText("");
        assertEquals(3, count(main, R.id.listview1));

        // The TabLayout is child 0 of the tabl container. Selecting tab 4 shows the film and
        // series list, and the search then filters that tab.
        TabLayout tabs = (TabLayout) ((android.view.ViewGroup) main.findViewById(R.id.tabl)).getChildAt(0);
        tabs.getTabAt(4).select();
        main.findViewById(R.id.ic_search_btn).performClick();
        search.setText("dizi");
        assertEquals(1, count(main, R.id.gv_filmdizi));
        // The first back press only closes the search. It restores the toolbar and the full list,
        // and the activity does not finish.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.alt_search).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.alt_toolbar).getVisibility());
        assertEquals(3, count(main, R.id.gv_filmdizi));
        assertFalse(main.isFinishing());
    }

    @Test
    public void filmDiziRowsOpenTheirScreens() throws Exception {
        MainActivity main = start();
        ListView list = main.findViewById(R.id.gv_filmdizi);
        String[] opens = {FilmlerActivity.class.getName(), DizilerActivity.class.getName(), WebActivity.class.getName()};
        for (int i = 0; i < opens.length; i++) {
            list.getAdapter().getView(i, null, list).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(opens[i], next.getComponent().getClassName());
            if (i == 2) {
                assertEquals(com.hs.tribuntv1.Utils.AppUtils.baseUrl + "static/sayfa.html?konu=vizyon", next.getStringExtra("link"));
            }
        }
    }

    @Test
    public void drawerOpensItsItemsAndBackClosesIt() throws Exception {
        MainActivity main = start();
        DrawerLayout drawer = main.findViewById(R.id._drawer);
        main.findViewById(R.id.ic_menu_btn).performClick();
        // The drawer slides through computeScroll, so each step advances the main looper by one 16
        // ms frame and scrolls. It gives up after 200 frames, about 3.2 s, and the assertion then
        // reports failure.
        for (int i = 0; i < 200 && !drawer.isDrawerOpen(androidx.core.view.GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(androidx.core.view.GravityCompat.START));
        main.onBackPressed();
        for (int i = 0; i < 200 && drawer.isDrawerVisible(androidx.core.view.GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerVisible(androidx.core.view.GravityCompat.START));
        assertFalse(main.isFinishing());

        NavigationView nav = main.findViewById(R.id.nav_view);
        Map<Integer, String> links = new HashMap<>();
        links.put(R.id.nav_facebook, AppHarness.prefs().getString("facebookLink", "?"));
        links.put(R.id.nav_telegram, AppHarness.prefs().getString("telegramLink", "?"));
        // The contact item is expected to open the same telegramLink as the telegram item.
        links.put(R.id.nav_contact, AppHarness.prefs().getString("telegramLink", "?"));
        // HashMap order is unspecified, but that does not matter because each click uses up
        // exactly one started Intent.
        for (Map.Entry<Integer, String> link : links.entrySet()) {
            nav.getMenu().performIdentifierAction(link.getKey(), 0);
            assertEquals(link.getValue(), shadowOf(main).getNextStartedActivity().getDataString());
        }
        nav.getMenu().performIdentifierAction(R.id.nav_paylas, 0);
        // Sharing goes through a chooser, so the real share Intent and its text sit inside
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(AppHarness.prefs().getString("biziOnerin", "?"), share.getStringExtra(Intent.EXTRA_TEXT));
        int[] items = {R.id.nav_about_us, R.id.nav_mac_ozetleri, R.id.nav_puan_durumu};
        Class<?>[] screens = {InfoActivity.class, SummaryActivity.class, ScoresActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void announcementAndCounterCardFollowTheConfig() throws Exception {
        MainActivity shown = start();
        assertEquals(AppHarness.prefs().getString("duyuru", "?"), ((TextView) shown.findViewById(R.id.tx_duyuru)).getText().toString());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.l_web).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.cardview1).getVisibility());
        assertEquals("file:///android_asset/sayac.html", shadowOf((android.webkit.WebView) shown.findViewById(R.id.webview1)).getLastLoadedUrl());

        // Turning off duyuruAcik and sayac hides both the announcement area and the counter card.
        MainActivity hidden = start("duyuruAcik", "false", "sayac", "false");
        assertEquals(View.GONE, hidden.findViewById(R.id.l_web).getVisibility());
        assertEquals(View.GONE, hidden.findViewById(R.id.cardview1).getVisibility());
    }

    @Test
    public void loadedAdsShowTheBannerAndTheInterstitial() throws Exception {
        AppHarness.loadConfig();
        // The activity is only created, so the wrapped listener is in place before start and
        // resume run. The private interstitialAd field is read through reflection.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        InterstitialAd interstitial = (InterstitialAd) field.get(controller.get());
        AdListener app = interstitial.getAdListener();
        boolean[] closed = {false};
        // The wrapper passes onAdLoaded on to the app's own listener and records onAdClosed.
        // closed can only turn true through that callback.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                app.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                closed[0] = true;
            }
        });
        MainActivity main = controller.start().resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed[0]);
        android.view.ViewGroup ads = main.findViewById(R.id.adContainer);
        // Child 0 of adContainer is expected to be visible once the ads have loaded.
        assertEquals(View.VISIBLE, ads.getChildAt(0).getVisibility());
    }

    @Test
    public void forcedAdOpensAfterItsDelayUnlessClickedRecently() throws Exception {
        // With the forced ad turned on, the screen has to start ForcedAdActivity on its own after
        // its delay.
        MainActivity main = start("reklamlaGiris", "true", "reklamlaGirisSaati", "1");
        AppHarness.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ForcedAdActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A lastClick stored one hour back keeps the forced ad from opening, and the screen sets
        // the ignore pref to true instead.
        AppHarness.prefs().edit().putLong("lastClick", System.currentTimeMillis() - 3600 * 1000).commit();
        MainActivity recent = start("reklamlaGiris", "true", "reklamlaGirisSaati", "1");
        // The real-time sleep followed by an idle gives any delayed launch a chance to run before
        // the test checks that none did.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(recent).getNextStartedActivity());
        assertTrue(AppHarness.prefs().getBoolean("ignore", false));
    }

    @Test
    public void pushTopicIsAllAndMessagesOpenTheirLink() throws Exception {
        start();
        // The subscription must be the exact topic "all"; the near-miss "alll" must not be among
        // the topics.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("all"));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("alll"));

        MyMessagingService service = Robolectric.setupService(MyMessagingService.class);
        Map<String, String> data = new HashMap<>();
        data.put("title", "Gol!");
        data.put("body", "Derbide ilk gol geldi");
        data.put("url", "http://127.0.0.1:8765/static/sayfa.html?haber=101");
        // A message with a url gets a content Intent that views that URL.
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(0);
        assertEquals("Gol!", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Derbide ilk gol geldi", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(data.get("url"), shadowOf(posted.contentIntent).getSavedIntent().getDataString());

        // Both notifications use id 0, so the second replaces the first. Without a url, it falls
        // back to opening SplashActivity.
        data.remove("url");
        service.onMessageReceived(new RemoteMessage(data));
        Intent splash = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
    }
}
