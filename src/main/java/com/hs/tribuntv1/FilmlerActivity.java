/*
 * Loads a list of film genres from a server, sorts them by title and shows them in a list that can
 * be searched and driven with a remote's direction pad. The request URL is built from the
 * "filmHost" preference, and the reply's "movies" entries are copied into the shared films list.
 * Both the unfiltered adapter and the search filter read that list. Each row's click listener
 * opens FilmPostsActivity for that entry, and the key listener reuses it for Enter and DPAD
 * center. The search bar is toggled from the options menu and closed by Back, which also clears
 * the query.
 */
package com.hs.tribuntv1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FilmlerActivity extends AppCompatActivity {

    /**
     * Full sorted list of entries, filled once by loadMenu; search results are subsets holding the
     * same map objects.
     */
    ArrayList<HashMap<String, Object>> films;
    private SharedPreferences prefs;

    private Toolbar _toolbar;
    private LinearLayout l_loading;
    private LinearLayout l_search;

    private ListView lw_posts;
    private EditText et_search;

    /**
     * Sends one GET request. On a successful parse its callback fills films, installs the adapter
     * and the list's key, selection and search listeners, then swaps the loading view for the
     * list. The listeners are attached only on a successful parse, so until then typing in the
     * search box filters nothing.
     */
    private void loadMenu() {

        ApiRequest api_request = new ApiRequest(this);

        api_request.send("GET", prefs.getString("filmHost", "") + "menu.php", "", new ApiRequest.ResponseListener() {
            @Override
            public void onSuccess(String tag, String message) {
                try {

                    // The reply must be a JSON object; Gson turns its nested arrays into ArrayList
                    // and nested objects into LinkedTreeMap, which the cast below relies on.
                    HashMap<String, Object> stringMap = new Gson().fromJson(message, (new TypeToken<HashMap<String, Object>>() {
                    }).getType());

                    ArrayList<LinkedTreeMap<String, Object>> mapArr = (ArrayList<LinkedTreeMap<String, Object>>) stringMap.get("movies");
                    // Titles are compared with String.compareTo, so the order is case-sensitive:
                    // "Zorro" sorts before "amelie" because uppercase letters come first. A
                    // missing "movies" key or an entry without "Title" throws here and ends in the
                    // catch below.
                    Collections.sort(mapArr, new Comparator<LinkedTreeMap<String, Object>>() {
                        @Override
                        public int compare(final LinkedTreeMap<String, Object> object1, final LinkedTreeMap<String, Object> object2) {
                            return object1.get("Title").toString().compareTo(object2.get("Title").toString());
                        }
                    });

                    for (int i = 0; i < mapArr.size(); i++) {
                        mapArr.get(i).put("Type", "film");
                        films.add(toStringMap(mapArr.get(i)));
                    }

                    lw_posts.setAdapter(new FilmAdapter(films));
                    // Rows open their target through the click listener set in getView, so the key
                    // handler fires that listener instead of relying on the list's item click.
                    lw_posts.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View v, int keyCode, KeyEvent event) {
                            // DPAD center or Enter on key down clicks the selected row
                            if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                                // With no row selected, the first row is selected before
                                // clicking. An empty list leaves the key unhandled.
                                if (lw_posts.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
                                    if (lw_posts.getCount() > 0) {
                                        lw_posts.setSelection(0);
                                    } else {
                                        return false;
                                    }
                                }
                                // A new row view is built for the selected position only to reach
                                // the click listener getView attaches; the view itself is not
                                // shown.
                                lw_posts.getAdapter().getView(lw_posts.getSelectedItemPosition(), null, null).callOnClick();
                                return true;
                            }
                            return false;
                        }
                    });
                    // Keeps the adapter's highlighted row in step with focus movement; each call
                    // redraws the list.
                    lw_posts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            ((FilmAdapter) lw_posts.getAdapter()).setSelectedPosition(position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    et_search.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // A query of only spaces shows the full list. Otherwise titles are
                            // matched case-insensitively as substrings against the untrimmed text,
                            // so "ring" matches "The Ring".
                            if (!s.toString().trim().equals("")) {
                                ArrayList<HashMap<String, Object>> searchResult = new ArrayList<>();

                                for (int i = 0; i < films.size(); i++) {
                                    if ((films.get(i).get("Title").toString()).toLowerCase().contains(s.toString().toLowerCase())) {
                                        searchResult.add(films.get(i));
                                    }
                                }

                                // A fresh adapter is set on every change, so its highlighted
                                // position starts again at -1.
                                lw_posts.setAdapter(new FilmAdapter(searchResult));
                            } else {
                                lw_posts.setAdapter(new FilmAdapter(films));
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });
                } catch (Exception ex) {
                    // Any exception from parsing, sorting or setting up the list lands here, and
                    // the loading view is still hidden below.
                    Log.e("LOG", ex.getMessage());
                    Toast.makeText(getApplicationContext(), "Kategoriler yüklenemedi", Toast.LENGTH_SHORT).show();
                }

                // Reached after both the success path and the caught-exception path, so the
                // loading view is hidden whether or not the reply could be used.
                l_loading.setVisibility(View.GONE);
                lw_posts.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String tag, String message) {
                Log.e("LOG", message);
                Toast.makeText(getApplicationContext(), "Kategoriler yüklenemedi", Toast.LENGTH_SHORT).show();
                l_loading.setVisibility(View.GONE);
                lw_posts.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Adapter over a given list of entries, drawing each as a labelled row with a highlight on the
     * selected position. It keeps the caller's list reference, so the full-list adapter and films
     * are the same object.
     */
    public class FilmAdapter extends BaseAdapter {
        ArrayList<HashMap<String, Object>> films;
        int selectedPosition = -1;

        FilmAdapter(ArrayList<HashMap<String, Object>> films) {
            this.films = films;
        }

        public ArrayList<HashMap<String, Object>> getFilms() {
            return films;
        }

        public void setSelectedPosition(int pos) {
            selectedPosition = pos;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return films.size();
        }

        @Override
        public HashMap<String, Object> getItem(int position) {
            return films.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Recycled row views are reused, which is why the click listener and background below
            // are reset on every call.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item, null);
            }
            // The listener captures this call's position, so a recycled view opens the entry it
            // now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(FilmlerActivity.this, FilmPostsActivity.class);
                    intent.putExtra("genre", getFilms().get(position).get("Title").toString());
                    // The genre's DataUrl is appended to the query path first and the host is
                    // prefixed after, e.g. host "h/" and DataUrl "x" give
                    // "h/show.php?type=genre&genre=x".
                    intent.putExtra("link", prefs.getString("filmHost", "") + "show.php?type=genre&genre=".concat(getFilms().get(position).get("DataUrl").toString()));
                    // If FilmPostsActivity is already in the task, the activities above it are
                    // closed instead of another copy being stacked on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });

            final TextView tx_name = convertView.findViewById(R.id.tx_name);

            LinearLayout linear1 = convertView.findViewById(R.id.linear1);

            tx_name.setText("Film - ".concat(films.get(position).get("Title").toString()));

            boolean selected = (selectedPosition == position);
            // Padding is saved because setting a background drawable can replace the view's
            // padding with the drawable's own; it is restored right after.
            int old_padding_left = linear1.getPaddingLeft();
            int old_padding_top = linear1.getPaddingTop();
            int old_padding_right = linear1.getPaddingRight();
            int old_padding_bottom = linear1.getPaddingBottom();

            linear1.setBackgroundResource(selected ? R.drawable.item_bg_2 : R.drawable.item_bg);
            linear1.setPadding(old_padding_left, old_padding_top, old_padding_right, old_padding_bottom);

            return convertView;
        }
    }

    /**
     * Flattens one parsed JSON object into a map of strings by calling toString on each value.
     * Gson reads JSON numbers into Double, so a value of 5 becomes "5.0".
     */
    private HashMap<String, Object> toStringMap(LinkedTreeMap hashMap) {
        ArrayList<String> keys = new ArrayList<String>();
        Set<Map.Entry> set = hashMap.entrySet();

        for (Map.Entry me : set)
            keys.add(me.getKey().toString());

        HashMap<String, Object> _result = new HashMap<>();
        for (String key : keys)
            _result.put(key, hashMap.get(key).toString());

        return _result;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search bar; clearing the text fires the search watcher, which
        // restores the full list if it has been attached.
        if (l_search.getVisibility() == View.VISIBLE) {
            l_search.setVisibility(View.GONE);
            et_search.setText("");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filmler);

        prefs = getSharedPreferences("adpref", Activity.MODE_PRIVATE);

        lw_posts = (ListView) findViewById(R.id.lw_posts);
        l_loading = (LinearLayout) findViewById(R.id.l_loading);
        l_search = (LinearLayout) findViewById(R.id.l_search);
        et_search = (EditText) findViewById(R.id.et_search);
        _toolbar = (Toolbar) findViewById(R.id._toolbar);
        setSupportActionBar(_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The list must exist before loadMenu, because its success callback appends to it.
        films = new ArrayList<>();
        loadMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item toggles the search bar, and the query is cleared on both opening and
        // closing.
        l_search.setVisibility(l_search.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        et_search.setText("");
        return true;
    }
}
