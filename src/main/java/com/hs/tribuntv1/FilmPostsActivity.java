/*
 * Shows a searchable poster grid of films for one genre, loaded as JSON from the "link" extra, and
 * lets the user choose a stream for a film. onCreate parses the stored headers into the shared
 * headers field and sends the GET request. On success it flattens each entry of the "movies" array
 * with toStringMap, then installs a FilmAdapter and the selection, key and search listeners.
 * Clicking a poster sends a second request with the same headers to the stored film host's
 * streams.php for that film's ID. It lists the returned links in a dialog and opens DefActivity
 * with the chosen one.
 */
package com.hs.tribuntv1;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FilmPostsActivity extends AppCompatActivity {

	private LinearLayout loadingLayout, searchLayout;
	private SharedPreferences prefs;
	private GridView gridView;
	private Toolbar toolbar;
	private EditText searchEdit;
	/**
	 * Parsed request headers, shared by the grid request and by every streams request a poster
	 * click sends.
	 */
	HashMap<String, Object> headers;

	// Copies a parsed JSON object into a map holding the string form of each value
	private HashMap<String, Object> toStringMap(LinkedTreeMap data) {
		// Keys are collected first, then each value is looked up and turned into a string; a null
		// value throws, which the catch in onSuccess turns into the failure toast.
		ArrayList<String> keys = new ArrayList<>();
		for (Map.Entry entry : (Set<Map.Entry>) data.entrySet()) {
			keys.add((String) entry.getKey());
		}
		HashMap<String, Object> m = new HashMap<>();
		for (String key: keys) {
			m.put(key, data.get(key).toString());
		}
		return m;
	}

	@Override
	public void onBackPressed() {
		// Back closes an open search bar first, and clearing its text restores the full grid once
		// the watcher is attached.
		if (searchLayout.getVisibility() == View.VISIBLE) {
			searchLayout.setVisibility(View.GONE);
			searchEdit.setText("");
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.activity_film_posts);

		prefs = getSharedPreferences("adpref", MODE_PRIVATE);

		gridView = findViewById(R.id.lw_posts);
		loadingLayout = findViewById(R.id.l_loading);
		searchLayout = findViewById(R.id.l_search);
		searchEdit = findViewById(R.id.et_search);

		toolbar = findViewById(R.id._toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routes the navigation arrow through onBackPressed so it also closes the search
				// bar.
				onBackPressed();
			}
		});
		// Uses the "genre" extra, set through the action bar so the activity label does not replace it.
		getSupportActionBar().setTitle(getIntent().getStringExtra("genre"));

		// films must exist before the response arrives, since onSuccess appends to it.
		films = new ArrayList<>();

		// When no headers are stored, the "{}" default parses to an empty map.
		headers = new Gson().fromJson(prefs.getString("filmHeaders", "{}"), new TypeToken<HashMap<String, Object>>(){}.getType());

		ApiRequest apiRequest = new ApiRequest(this);
		apiRequest.setHeaders(headers);
		apiRequest.send("GET", getIntent().getStringExtra("link"), "", new ApiRequest.ResponseListener() {
			@Override
			public void onSuccess(String status, String data) {
				try {
					// Expects a top-level object whose "movies" key holds an array of objects,
					// which Gson gives as LinkedTreeMaps; a missing key yields null, movies.size()
					// throws, and the catch below runs.
					ArrayList<LinkedTreeMap> movies = (ArrayList<LinkedTreeMap>) ((HashMap<String, Object>) new Gson().fromJson(data, new TypeToken<HashMap<String, Object>>(){}.getType())).get("movies");
					for (int i = 0; i < movies.size(); i++) {
						films.add(toStringMap(movies.get(i)));
					}
					// films is filled before the adapter is created, so the first layout shows the
					// whole set.
					gridView.setAdapter(new FilmAdapter(films));
					// Passes the focused poster to the adapter so it redraws the highlighted title
					// strip.
					gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							((FilmAdapter) gridView.getAdapter()).setSelectedPosition(position);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
					// Puts the first poster under remote-control focus from the start.
					gridView.setSelection(0);
					gridView.setOnKeyListener(new View.OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							// Confirm keys act on key down only; with no selection the first
							// poster is chosen, or the key passes through when the grid is empty.
							if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
									&& event.getAction() == KeyEvent.ACTION_DOWN) {
								if (gridView.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
									if (gridView.getCount() > 0) {
										gridView.setSelection(0);
									} else {
										return false;
									}
								}
								// Builds a detached poster view for the selected position only to
								// run its click listener, the same path as a tap.
								gridView.getAdapter().getView(gridView.getSelectedItemPosition(), null, null).callOnClick();
								return true;
							}
							return false;
						}
					});
					searchEdit.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							// A blank query restores every film; otherwise a Name is kept if it
							// contains the query, ignoring case. Each change installs a new
							// adapter, so the highlight resets.
							if (!s.toString().trim().equals("")) {
								ArrayList<HashMap<String, Object>> temp = new ArrayList<>();
								for (int i = 0; i < films.size(); i++) {
									if (films.get(i).get("Name").toString().toLowerCase().contains(s.toString().toLowerCase())) {
										temp.add(films.get(i));
									}
								}
								gridView.setAdapter(new FilmAdapter(temp));
							} else {
								gridView.setAdapter(new FilmAdapter(films));
							}
						}

						@Override
						public void afterTextChanged(Editable s) {

						}
					});
					// The loading view is hidden here, in the catch and in onFailure, so each of
					// the three outcomes shows the grid.
					loadingLayout.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
				} catch (Exception ex) {
					Log.e("LOG", ex.getMessage());
					Toast.makeText(getApplicationContext(), "Filmler yüklenemedi", Toast.LENGTH_SHORT).show();
					loadingLayout.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(String status, String data) {
				Log.e("LOG", data);
				Toast.makeText(getApplicationContext(), "Filmler yüklenemedi", Toast.LENGTH_SHORT).show();
				loadingLayout.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item toggles the search bar, and clearing the text restores the unfiltered
		// grid.
		searchLayout.setVisibility(searchLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		searchEdit.setText("");
		return true;
	}

	/**
	 * Full, unfiltered film list whose maps hold string values keyed as in the response, e.g. ID,
	 * Name, Language and Image.
	 */
	ArrayList<HashMap<String, Object>> films;

	public class FilmAdapter extends BaseAdapter {

		ArrayList<HashMap<String, Object>> items;
		/**
		 * -1 means no poster is highlighted.
		 */
		int selectedPosition = -1;

		FilmAdapter(ArrayList<HashMap<String, Object>> arr) {
			items = arr;
		}

		/**
		 * Returns the backing list itself, not a copy.
		 */
		public ArrayList<HashMap<String, Object>> getItems() {
			return items;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public HashMap<String, Object> getItem(int pos) {
			return items.get(pos);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup groups) {
			LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (v == null) {
				v = layoutInflater.inflate(R.layout.film_item, null);
			}
			// Each bind replaces the click listener so it reads the ID at the current position; a
			// modal progress dialog stays up until the streams request answers.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final ProgressDialog progress = ProgressDialog.show(FilmPostsActivity.this, "Lütfen bekleyin", "Alternatif linkler yükleniyor...", true);
					final String id = items.get(position).get("ID").toString();
					ApiRequest apiRequest = new ApiRequest(FilmPostsActivity.this);
					apiRequest.setHeaders(headers);
					// URL is the stored film host followed by "streams.php?id=" and the ID string,
					// e.g. ID "42" gives host + "streams.php?id=42".
					apiRequest.send("GET", prefs.getString("filmHost", "").concat("streams.php?id=" + id), "", new ApiRequest.ResponseListener() {
						@Override
						public void onSuccess(String status, String data) {
							// Dismissed first in both callbacks so the progress dialog closes
							// whatever the outcome.
							progress.dismiss();
							try {
								AlertDialog.Builder builder = new AlertDialog.Builder(FilmPostsActivity.this);
								builder.setTitle("Alternatif seçin");
								// Expects a "links" array of objects; an entry whose isTurkish
								// string is "0" is labelled Türkçe Altyazılı and any other value
								// Türkçe Dublaj. Entries are numbered from 1, e.g. the second
								// becomes "... - Alternatif 2".
								final ArrayList<LinkedTreeMap> list = (ArrayList<LinkedTreeMap>) ((HashMap<String, Object>) new Gson().fromJson(data, new TypeToken<HashMap<String, Object>>(){}.getType())).get("links");
								ArrayList<String> names = new ArrayList<>();
								for (int i = 0; i < list.size(); i++) {
									String language = list.get(i).get("isTurkish").toString().equals("0") ? "Türkçe Altyazılı" : "Türkçe Dublaj";
									names.add(language.concat(" - Alternatif ".concat(String.valueOf(i + 1))));
								}
								String[] itemArr = new String[names.size()];
								itemArr = names.toArray(itemArr);
								// The dialog's which index matches the list index, so the chosen
								// entry's Link is the one passed on.
								builder.setItems(itemArr, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(FilmPostsActivity.this, DefActivity.class);
										intent.putExtra("type", "d");
										// Replaces "\/" escapes with "/" before handing the link
										// to DefActivity with type "d".
										intent.putExtra("link", list.get(which).get("Link").toString().replace("\\/", "/"));
										startActivity(intent);
									}
								});
								AlertDialog dialog = builder.create();
								dialog.show();
							} catch (Exception ex) {
								Log.e("LOG", ex.getMessage());
								Toast.makeText(getApplicationContext(), "Alternatifler yüklenemedi", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(String status, String data) {
							progress.dismiss();
							Log.e("LOG", data);
							Toast.makeText(getApplicationContext(), "Alternatifler yüklenemedi", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
			TextView title = v.findViewById(R.id.title);
			TextView type = v.findViewById(R.id.type);
			ImageView poster = v.findViewById(R.id.poster);
			title.setText(items.get(position).get("Name").toString());
			String language = items.get(position).get("Language").toString();
			// "0", "1" and "2" each set a label; any other value leaves the type text as it was.
			switch (language) {
				case "0":
					type.setText("Altyazı");
					break;
				case "1":
					type.setText("Dublaj");
					break;
				case "2":
					type.setText("Altyazı & Dublaj");
					break;
			}
			// The selected poster's title strip gets the first colour and every other poster the
			// second; both are #AARRGGBB strings with the same alpha.
			title.setBackgroundColor(Color.parseColor(selectedPosition == position ? "#99d4af37" : "#99000000"));
			// The image URL has "\/" escapes replaced before Glide loads it, centre-cropped into
			// the poster and tied to the application context.
			Glide.with(getApplicationContext()).load(Uri.parse(items.get(position).get("Image").toString().replace("\\/", "/"))).centerCrop().into(poster);
			return v;
		}
	}
}
