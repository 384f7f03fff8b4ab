package com.hs.tribuntv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final int[] GRIDS = {R.id.listview1, R.id.listview2, R.id.listview3, R.id.listview4, R.id.listview6, R.id.listview7, R.id.listview8, R.id.listview9, R.id.listview10};

    private MainActivity start(String... overrides) throws Exception {
        AppHarness.loadConfig(overrides);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHarness.waitUntil(() -> {
            for (int id : GRIDS) {
                if (((GridView) main.findViewById(id)).getAdapter() == null) return false;
            }
            return true;
        });
        return main;
    }

    private static String cellName(MainActivity main, int grid, int position) {
        GridView view = main.findViewById(grid);
        return ((TextView) view.getAdapter().getView(position, null, view).findViewById(R.id.textview1)).getText().toString();
    }

    @Test
    public void channelGridsFillWithDecodedNames() throws Exception {
        MainActivity main = start();
        int[] counts = {3, 2, 2, 2, 2, 2, 2, 2, 2};
        for (int i = 0; i < GRIDS.length; i++) {
            assertEquals(counts[i], ((GridView) main.findViewById(GRIDS[i])).getAdapter().getCount());
        }
        assertEquals("Tribün Spor 1", cellName(main, R.id.listview1, 0));
        assertEquals("Çizgi Macera", cellName(main, R.id.listview8, 1));
    }

    @Test
    public void openingAChannelFollowsItsType() throws Exception {
        MainActivity main = start();
        GridView spor = main.findViewById(R.id.listview1);
        spor.getAdapter().getView(0, null, spor).performClick();
        Intent m3u8 = shadowOf(main).getNextStartedActivity();
        assertEquals(DefActivity.class.getName(), m3u8.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/static/live/tribun-spor-1.m3u8", m3u8.getStringExtra("link"));
        assertEquals("http://127.0.0.1:8765/static/live/tribun-spor-1-yedek.m3u8", m3u8.getStringExtra("link2"));
    }
}
