/*
 * Robolectric tests for the list screens: film categories, films of one genre, series, episode
 * pages and posts of one category. Every test starts its screen through start, which loads the
 * AppHarness config and waits for the post list to turn visible. It then reads the rendered rows
 * through texts, narrows them through search, and checks the Intent that a row click launches. The
 * expected titles, links and request paths come from the config and from the ApiServer responses
 * that AppHarness supplies.
 */
package com.hs.tribuntv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    /**
     * Extras come as alternating key and value pairs, so start(X, "genre", "Aksiyon", "link", url)
     * puts two extras on the Intent. An odd count throws ArrayIndexOutOfBoundsException at
     * extras[i + 1]. The wait for a visible list is what lets callers read the rows right away.
     */
    private static <T extends Activity> T start(Class<T> screen, String... extras) throws Exception {
        AppHarness.loadConfig();
        Intent intent = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        AppHarness.waitUntil(() -> list(activity).getVisibility() == View.VISIBLE);
        return activity;
    }

    private static AdapterView<?> list(Activity activity) {
        return activity.findViewById(R.id.lw_posts);
    }

    /**
     * Builds every row afresh with a null convertView and reads the TextView with the given id, so
     * the result follows adapter order. An empty adapter gives an empty list, and an id that is
     * not a TextView throws ClassCastException.
     */
    private static List<String> texts(Activity activity, int id) {
        AdapterView<?> list = list(activity);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * Clicks the row view itself, so the row's own click listener is what runs, not an AdapterView
     * item listener. It returns null when the click starts no activity.
     */
    private static Intent click(Activity activity, int position) {
        AdapterView<?> list = list(activity);
        list.getAdapter().getView(position, null, list).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The callers assert on the list right after setText, so the screens must filter as the text
     * changes, with no extra idling.
     */
    private static void search(Activity activity, String text) {
        shadowOf(activity).clickMenuItem(R.id.search);
        ((EditText) activity.findViewById(R.id.et_search)).setText(text);
    }

    @Test
    public void filmCategoriesAreSortedSearchableAndOpenTheirGenre() throws Exception {
        FilmlerActivity films = start(FilmlerActivity.class);
        // The categories are expected in sorted order whatever order they arrive in.
        assertEquals(List.of("Film - Aksiyon", "Film - Dram", "Film - Komedi"), texts(films, R.id.tx_name));
        search(films, "dr");
        assertEquals(List.of("Film - Dram"), texts(films, R.id.tx_name));
        Intent genre = click(films, 0);
        assertEquals(FilmPostsActivity.class.getName(), genre.getComponent().getClassName());
        assertEquals("Dram", genre.getStringExtra("genre"));
        // The link is the filmHost pref plus the genre in lower case, so "Dram" becomes
        // "genre=dram".
        assertEquals(AppHarness.prefs().getString("filmHost", "?") + "show.php?type=genre&genre=dram", genre.getStringExtra("link"));
        // Back after a search must restore all three categories, which shows that back here closes
        // the search rather than the screen.
        films.onBackPressed();
        assertEquals(3, list(films).getAdapter().getCount());
    }

    @Test
    public void filmsOfAGenreLoadWithHeadersAndPlayTheChosenStream() throws Exception {
        ApiServer server = AppHarness.server();
        FilmPostsActivity films = start(FilmPostsActivity.class, "genre", "Aksiyon", "link", server.baseUrl() + "film/show.php?type=genre&genre=aksiyon");
        assertEquals("Aksiyon", ((Toolbar) films.findViewById(R.id._toolbar)).getTitle().toString());
        assertEquals(List.of("Son Kale", "Gece Operasyonu", "Sınır Hattı"), texts(films, R.id.title));
        assertEquals(List.of("Dublaj", "Altyazı", "Altyazı & Dublaj"), texts(films, R.id.type));
        // Every request to /film/show.php, not just the first, must carry the x-film-key header.
        for (ApiServer.Request request : server.requests()) {
            if (request.uri.startsWith("/film/show.php")) assertEquals("tribun", request.headers.get("x-film-key"));
        }
        search(films, "gece");
        assertEquals(List.of("Gece Operasyonu"), texts(films, R.id.title));

        // The streams dialog appears only after asynchronous work, so the test waits until it
        // exists and has a list view.
        list(films).getAdapter().getView(0, null, list(films)).performClick();
        AppHarness.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog streams = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Türkçe Altyazılı - Alternatif 2", streams.getListView().getAdapter().getItem(1));
        shadowOf(streams).clickOnItem(1);
        Intent play = shadowOf(films).getNextStartedActivity();
        assertEquals(DefActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(server.baseUrl() + "static/film/12-altyazi.mp4", play.getStringExtra("link"));
    }

    @Test
    public void seriesPageIsMatchedSearchableAndOpensEpisodes() throws Exception {
        DizilerActivity series = start(DizilerActivity.class);
        assertEquals(List.of("Kuzey Rüzgarı", "Yaz Gecesi"), texts(series, R.id.tx_name));
        search(series, "yaz");
        assertEquals(List.of("Yaz Gecesi"), texts(series, R.id.tx_name));
        Intent episodes = click(series, 0);
        assertEquals(DiziPostsActivity.class.getName(), episodes.getComponent().getClassName());
        assertEquals("Yaz Gecesi", episodes.getStringExtra("title"));
        assertEquals(AppHarness.prefs().getString("diziHostt", "?") + "yaz-gecesi/", episodes.getStringExtra("link"));
    }

    @Test
    public void episodePagesLoadUntilATitleRepeatsOrAPageIsEmpty() throws Exception {
        ApiServer server = AppHarness.server();
        DiziPostsActivity episodes = start(DiziPostsActivity.class, "title", "Kuzey Rüzgarı", "link", server.baseUrl() + "dizi/kuzey/");
        // Four episodes come from only three page requests, so the loader stops once a title
        // repeats instead of asking for every page.
        assertEquals(List.of("1. Bölüm", "2. Bölüm", "3. Bölüm", "4. Bölüm"), texts(episodes, R.id.tx_name));
        List<String> pages = new ArrayList<>();
        for (ApiServer.Request request : server.requests()) {
            if (request.uri.startsWith("/dizi/kuzey/")) pages.add(request.uri);
        }
        assertEquals(List.of("/dizi/kuzey/bolum-1", "/dizi/kuzey/bolum-2", "/dizi/kuzey/bolum-3"), pages);
        Intent play = click(episodes, 2);
        assertEquals(DefActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(server.baseUrl() + "dizi/video/kuzey-3.mp4", play.getStringExtra("link"));

        DiziPostsActivity endsOnEmptyPage = start(DiziPostsActivity.class, "title", "Yaz Gecesi", "link", server.baseUrl() + "dizi/yaz-gecesi/");
        assertEquals(List.of("1. Bölüm", "2. Bölüm", "3. Bölüm", "4. Bölüm"), texts(endsOnEmptyPage, R.id.tx_name));
        // This series ends on an empty page, and the same four titles still need exactly three
        // requests.
        assertEquals(3, server.requests().stream().filter(request -> request.uri.startsWith("/dizi/yaz-gecesi/")).count());
    }

    @Test
    public void postsOfACategoryAreCleanedSearchableAndOpenTheirPage() throws Exception {
        // The data extra is JSON, and the &amp; entity in its title must reach the toolbar as a
        // plain &.
        PostsActivity posts = start(PostsActivity.class, "data", "{\"id\": 5, \"title\": \"Spor &amp; Haber\", \"post_count\": 3}");
        assertEquals("Spor & Haber", ((Toolbar) posts.findViewById(R.id._toolbar)).getTitle().toString());
        assertEquals(List.of("Derbi – Büyük Maç", "Transfer Haberleri", "Milli Takım Kadrosu"), texts(posts, R.id.title));
        // The upper-case query still matches "Transfer Haberleri", so the search ignores case.
        search(posts, "TRANSFER");
        assertEquals(List.of("Transfer Haberleri"), texts(posts, R.id.title));
        AdapterView<?> list = list(posts);
        // This screen reacts to performItemClick on the AdapterView, unlike the other screens that
        // react to row clicks.
        list.performItemClick(null, 0, 0);
        Intent page = shadowOf(posts).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // Only the suffix is checked because the link begins with the server's base URL.
        assertTrue(page.getStringExtra("link").endsWith("static/sayfa.html?haber=102"));
    }
}
