/*
 * Collects a show's episodes from the page given in the "link" extra. Each page URL is link plus
 * the "diziSuffix2" preference plus the page number, and every request sends headers parsed as
 * JSON from "diziHeaderss". pageLoadCallback pulls episodes out with the "diziRegex2" pattern,
 * rebuilds the list adapter and requests the next page while shouldLoad stays true; addItem, an
 * empty page and the failure paths clear it and reveal the list. Choosing an episode opens
 * DefActivity with the episode's absolute link.
 */
package com.hs.tribuntv1;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lists the episodes of one show, requesting pages 1, 2, 3 and so on until a repeated title
 * appears or a page has no episodes.
 */
public class DiziPostsActivity
extends AppCompatActivity {
    private Toolbar toolbar;
    private LinearLayout loadingLayout;
    private ListView postsList;
    private SharedPreferences prefs;
    /**
     * Page to request next; starts at 1 in onCreate and goes up by one after each successful page.
     */
    int pageNumber;
    /**
     * Cleared by a repeated title, an empty page or any failure; checked before each next request.
     */
    boolean shouldLoad;
    /**
     * Each item maps "title" to the trimmed name and "link" to the "diziHostt" prefix plus the
     * trimmed path; every adapter created shares this list.
     */
    ArrayList<HashMap<String, Object>> postItems;
    private ApiRequest.ResponseListener pageLoadCallback = new ApiRequest.ResponseListener(){

        @Override
        public void onSuccess(String url, String response) {
            try {
                // The pattern comes from preferences, and the code reads group 1 as the link path
                // and group 3 as the title; a pattern that fails to compile ends up in the catch
                // block.
                Matcher episodeMatcher = Pattern.compile(DiziPostsActivity.this.prefs.getString("diziRegex2", "")).matcher(response);
                while (episodeMatcher.find()) {
                    // When addItem clears shouldLoad on a repeated title, the loop still runs on,
                    // and later titles on this page that are not repeats are still added.
                    DiziPostsActivity.this.addItem(episodeMatcher.group(3), episodeMatcher.group(1));
                }
                // A page without episodes is past the last one: paging stops there too.
                if (!episodeMatcher.find(0)) {
                    DiziPostsActivity.this.loadingLayout.setVisibility(View.GONE);
                    DiziPostsActivity.this.postsList.setVisibility(View.VISIBLE);
                    DiziPostsActivity.this.shouldLoad = false;
                }
                // A new adapter is set for every page, so the list shows all items collected so
                // far and the highlight starts again at -1.
                DiziPostsActivity.this.postsList.setAdapter(new DiziPostsAdapter(DiziPostsActivity.this.postItems));
                // The key and selection listeners are replaced on every page; only the latest ones
                // are active.
                DiziPostsActivity.this.postsList.setOnKeyListener(new View.OnKeyListener(){

                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        boolean handled = false;
                        // D-pad centre or Enter on key down opens the selected item.
                        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                            // With nothing selected, Enter selects the first row, or returns false
                            // when the list is empty.
                            if (DiziPostsActivity.this.postsList.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
                                if (DiziPostsActivity.this.postsList.getCount() > 0) {
                                    DiziPostsActivity.this.postsList.setSelection(0);
                                } else {
                                    return false;
                                }
                            }
                            // Builds a throwaway row view for the selected position and fires its
                            // click listener, which opens the player for that item.
                            DiziPostsActivity.this.postsList.getAdapter().getView(DiziPostsActivity.this.postsList.getSelectedItemPosition(), null, null).callOnClick();
                            handled = true;
                        }
                        return handled;
                    }
                });
                DiziPostsActivity.this.postsList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

                    // Forwards the focused position so getView draws that row with the highlighted
                    // background.
                    @Override
                    public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                        ((DiziPostsAdapter)DiziPostsActivity.this.postsList.getAdapter()).setSelectedPosition(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapter) {

                    }
                });
                // Incremented before the check, so after page 1 succeeds the next request asks for
                // page 2.
                DiziPostsActivity.this.pageNumber++;
                // Keep requesting the next page until a duplicate title or an empty page stops
                // loading.
                if (DiziPostsActivity.this.shouldLoad) {
                    ApiRequest ar = new ApiRequest(DiziPostsActivity.this);
                    // Headers are parsed again from the same preference for each request; the "{}"
                    // default gives an empty header map.
                    ar.setHeaders(new Gson().fromJson(DiziPostsActivity.this.prefs.getString("diziHeaderss", "{}"), new TypeToken<HashMap<String, Object>>(){}.getType()));
                    ar.send("GET", DiziPostsActivity.this.getIntent().getStringExtra("link").concat(DiziPostsActivity.this.prefs.getString("diziSuffix2", "")).concat(String.valueOf(DiziPostsActivity.this.pageNumber)), "", DiziPostsActivity.this.pageLoadCallback);
                }
            }
            catch (Exception e) {
                // Any exception, such as a bad pattern or a missing map value, stops paging and
                // shows whatever was collected.
                Log.e("LOG", e.getMessage());
                Toast.makeText(DiziPostsActivity.this.getApplicationContext(), "Bölümler yüklenemedi", Toast.LENGTH_SHORT).show();
                DiziPostsActivity.this.loadingLayout.setVisibility(View.GONE);
                DiziPostsActivity.this.postsList.setVisibility(View.VISIBLE);
                DiziPostsActivity.this.shouldLoad = false;
            }
        }

        @Override
        public void onFailure(String url, String error) {
            // Same stop sequence as the catch block; the list keeps the adapter set by earlier
            // pages, or stays empty if the first page failed.
            Log.e("LOG", error);
            Toast.makeText(DiziPostsActivity.this.getApplicationContext(), "Bölümler yüklenemedi", Toast.LENGTH_SHORT).show();
            DiziPostsActivity.this.loadingLayout.setVisibility(View.GONE);
            DiziPostsActivity.this.postsList.setVisibility(View.VISIBLE);
            DiziPostsActivity.this.shouldLoad = false;
        }
    };

    private void addItem(String episodeName, String episodeLink) {
        // A title already in the list ends paging: the repeat is skipped, the list is shown and
        // shouldLoad is cleared.
        if (this.containsItem(this.postItems, "title", episodeName)) {
            this.loadingLayout.setVisibility(View.GONE);
            this.postsList.setVisibility(View.VISIBLE);
            this.shouldLoad = false;
        } else {
            HashMap<String, Object> postItem = new HashMap<String, Object>();
            // Relative episode paths become absolute by prefixing the "diziHostt" preference.
            postItem.put("link", this.prefs.getString("diziHostt", "").concat(episodeLink.trim()));
            postItem.put("title", episodeName.trim());
            this.postItems.add(postItem);
        }
    }

    private boolean containsItem(ArrayList<HashMap<String, Object>> items, String key, String value) {
        for (int i = 0; i < items.size(); ++i) {
            // Linear scan over all stored items, comparing each item's value for key, as a string,
            // with an exact case-sensitive equals.
            if (!items.get(i).get(key).toString().equals(value)) continue;
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_dizi_posts);
        this.postsList = (ListView)this.findViewById(R.id.lw_posts);
        this.loadingLayout = (LinearLayout)this.findViewById(R.id.l_loading);
        this.toolbar = (Toolbar)this.findViewById(R.id._toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                DiziPostsActivity.this.onBackPressed();
            }
        });
        this.toolbar.setTitle(this.getIntent().getStringExtra("title"));
        // State is set before the first request because the callback reads and updates these
        // fields.
        this.shouldLoad = true;
        this.pageNumber = 1;
        this.postItems = new ArrayList<HashMap<String, Object>>();
        // prefs must be loaded before the request is built, since the headers and the URL suffix
        // come from it.
        this.prefs = this.getSharedPreferences("adpref", MODE_PRIVATE);
        ApiRequest episodeRequest = new ApiRequest(this);
        episodeRequest.setHeaders(new Gson().fromJson(this.prefs.getString("diziHeaderss", "{}"), new TypeToken<HashMap<String, Object>>(){}.getType()));
        // Requests page 1; later pages are chained from pageLoadCallback.
        episodeRequest.send("GET", this.getIntent().getStringExtra("link").concat(this.prefs.getString("diziSuffix2", "")).concat(String.valueOf(this.pageNumber)), "", this.pageLoadCallback);
    }

    /**
     * Row adapter over the shared item list that draws the row at selectedPosition with a
     * different background.
     */
    public class DiziPostsAdapter
    extends BaseAdapter {
        ArrayList<HashMap<String, Object>> items;
        /**
         * -1 matches no row, so nothing is highlighted until a selection arrives.
         */
        int selectedPosition = -1;

        DiziPostsAdapter(ArrayList<HashMap<String, Object>> array) {
            this.items = array;
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            // Redraws every row so the old highlight clears and the new one appears.
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public HashMap<String, Object> getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater)DiziPostsActivity.this.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (view == null) {
                view = inflater.inflate(R.layout.item, null);
            }
            // A new listener is set at each bind and captures this position, so a reused row opens
            // the item it now shows.
            view.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    Intent i = new Intent(DiziPostsActivity.this, DefActivity.class);
                    i.putExtra("type", "c");
                    i.putExtra("link", items.get(position).get("link").toString());
                    // An existing player activity is reused instead of stacked.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    DiziPostsActivity.this.startActivity(i);
                }
            });
            // The shown name drops the show title and " izle" from the stored title; with title
            // "Show", "Show Episode 5 izle" is shown as "Episode 5".
            LinearLayout linearLayout = (LinearLayout)view.findViewById(R.id.linear1);
            ((TextView)view.findViewById(R.id.tx_name)).setText(this.items.get(position).get("title").toString().replace(DiziPostsActivity.this.getIntent().getStringExtra("title"), "").replace(" izle", "").trim());
            // Compares with the last position reported by onItemSelected.
            boolean selected = this.selectedPosition == position;
            int paddingLeft = linearLayout.getPaddingLeft();
            int paddingTop = linearLayout.getPaddingTop();
            int paddingRight = linearLayout.getPaddingRight();
            int paddingBottom = linearLayout.getPaddingBottom();
            // Changing the background resets padding, so it is restored afterwards.
            linearLayout.setBackgroundResource(selected ? R.drawable.item_bg_2 : R.drawable.item_bg);
            linearLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            return view;
        }
    }

}
