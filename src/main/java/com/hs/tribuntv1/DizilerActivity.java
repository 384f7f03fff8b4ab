/*
 * Shows a searchable list of series fetched from a host whose address, headers, path suffix and
 * match pattern are all read from the "adpref" preferences. onCreate wires the views and toolbar,
 * then loadShows sends one GET request. Its success callback turns each pattern match into a
 * title/link map in the shared shows list and installs a ShowAdapter. Only then does it attach the
 * key, selection and search listeners, so search has no effect until a response has been parsed.
 * Picking a row, by touch or by the centre/enter key, starts DiziPostsActivity with that row's
 * title and link.
 */
package com.hs.tribuntv1;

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
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DizilerActivity extends AppCompatActivity {

	private LinearLayout loadingLayout, searchLayout;
	private SharedPreferences prefs;
	private ListView listView;
	private Toolbar toolbar;
	private EditText searchEdit;

	/**
	 * Back first closes an open search bar. Once the list has loaded, clearing the text fires the
	 * search watcher, which puts the full list back. The activity is left only when the bar is
	 * already hidden.
	 */
	@Override
	public void onBackPressed() {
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
		setContentView(R.layout.activity_diziler);

		prefs = getSharedPreferences("adpref", MODE_PRIVATE);

		listView = findViewById(R.id.lw_posts);
		loadingLayout = findViewById(R.id.l_loading);
		searchLayout = findViewById(R.id.l_search);
		searchEdit = findViewById(R.id.et_search);

		toolbar = findViewById(R.id._toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// The navigation arrow goes through onBackPressed, so it also closes the search bar before
		// leaving.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// shows must exist before loadShows runs, because the response callback appends to it and
		// the search filter reads it.
		shows = new ArrayList<>();

		loadShows();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main_menu, menu);
		return true;
	}

	/**
	 * Any menu item toggles the search bar, since the item is never checked; clearing the text on
	 * each toggle restores the unfiltered list.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		searchLayout.setVisibility(searchLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		searchEdit.setText("");
		return true;
	}

	/**
	 * Full, unfiltered list of parsed series, each map holding Title, Link and Type "dizi";
	 * filtered adapters get new lists that hold these same map objects.
	 */
	ArrayList<HashMap<String, Object>> shows;

	private void loadShows() {
		ApiRequest apiRequest = new ApiRequest(DizilerActivity.this);
		// Headers come from a JSON object string in prefs, parsed into a map; when nothing is
		// stored the "{}" default gives an empty map.
		apiRequest.setHeaders(new Gson().fromJson(prefs.getString("diziHeaderss", "{}"), new TypeToken<HashMap<String, Object>>(){}.getType()));
		// The URL is the stored host followed by the stored suffix.
		apiRequest.send("GET", prefs.getString("diziHostt", "") + prefs.getString("diziSuffix1", ""), "", new ApiRequest.ResponseListener() {
			@Override
			public void onSuccess(String status, String data) {
				try {
					// Each match yields group 1 as the relative link and group 3 as the title
					Matcher matcher = Pattern.compile(prefs.getString("diziRegex1", "")).matcher(data);
					while (matcher.find()) {
						HashMap<String, Object> map = new HashMap<>();
						map.put("Title", matcher.group(3).trim());
						// Link is the stored host plus the trimmed group 1, e.g. host H and group
						// 1 " a/b " give H + "a/b".
						map.put("Link", prefs.getString("diziHostt", "").concat(matcher.group(1).trim()));
						map.put("Type", "dizi");
						shows.add(map);
					}
					// The adapter is created only after every match is added, so the list appears
					// complete.
					listView.setAdapter(new ShowAdapter(shows));
					listView.setOnKeyListener(new View.OnKeyListener() {
						@Override
						public boolean onKey(View v, int keyCode, KeyEvent event) {
							// Confirm keys from a remote are handled on key down only; with
							// nothing selected the first row is chosen, or the key passes through
							// when the list is empty.
							if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
									&& event.getAction() == KeyEvent.ACTION_DOWN) {
								if (listView.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
									if (listView.getCount() > 0) {
										listView.setSelection(0);
									} else {
										return false;
									}
								}
								// Builds a detached row view for the selected position only to
								// fire its click listener, which opens the same screen a tap
								// would.
								listView.getAdapter().getView(listView.getSelectedItemPosition(), null, null).callOnClick();
								return true;
							}
							return false;
						}
					});
					// Passes the focused row to the adapter so it redraws with the highlight
					// background.
					listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							((ShowAdapter) listView.getAdapter()).setSelectedPosition(position);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
					searchEdit.addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							// A blank query restores the full list; otherwise each title is kept
							// if it contains the query, ignoring case, e.g. "ev" keeps "Yeni Ev".
							// Every change installs a new adapter, so the highlight resets to
							// none.
							if (!s.toString().trim().equals("")) {
								ArrayList<HashMap<String, Object>> temp = new ArrayList<>();
								for (int i = 0; i < shows.size(); i++) {
									if (shows.get(i).get("Title").toString().toLowerCase().contains(s.toString().toLowerCase())) {
										temp.add(shows.get(i));
									}
								}
								listView.setAdapter(new ShowAdapter(temp));
							} else {
								listView.setAdapter(new ShowAdapter(shows));
							}
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});
				} catch (Exception ex) {
					// A pattern with fewer than three groups throws on group(3) and lands here;
					// rows added before the throw stay in shows.
					Log.e("LOG", ex.getMessage());
					Toast.makeText(getApplicationContext(), "Diziler yüklenemedi", Toast.LENGTH_SHORT).show();
				}
				// Runs after both a parsed and a failed response body, so the loading view gives
				// way to the list either way.
				loadingLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(String status, String data) {
				Log.e("LOG", data);
				Toast.makeText(getApplicationContext(), "Diziler yüklenemedi", Toast.LENGTH_SHORT).show();
				loadingLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Row adapter over the list it is handed, plus a highlighted position where -1 means none.
	 */
	public class ShowAdapter extends BaseAdapter {

		ArrayList<HashMap<String, Object>> items;
		int selectedPosition = -1;

		ShowAdapter(ArrayList<HashMap<String, Object>> arr) {
			items = arr;
		}

		/**
		 * notifyDataSetChanged rebinds the visible rows so both the old and the new highlight
		 * update.
		 */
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
			// A recycled row is reused when given; the click listener is replaced on each bind so
			// it captures the current position.
			LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (v == null) {
				v = layoutInflater.inflate(R.layout.item, null);
			}
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(DizilerActivity.this, DiziPostsActivity.class);
					intent.putExtra("title", items.get(position).get("Title").toString());
					intent.putExtra("link", items.get(position).get("Link").toString());
					// FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing
					// DiziPostsActivity in the task instead of stacking another copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			});
			LinearLayout linearLayout = v.findViewById(R.id.linear1);
			TextView name = v.findViewById(R.id.tx_name);
			name.setText(items.get(position).get("Title").toString());
			boolean isSelected = selectedPosition == position;
			// Changing the background resource resets padding, so it is restored afterwards
			int paddingLeft = linearLayout.getPaddingLeft(), paddingTop = linearLayout.getPaddingTop(),
					paddingRight = linearLayout.getPaddingRight(), paddingBottom = linearLayout.getPaddingBottom();
			// The selected row uses item_bg_2, every other row item_bg.
			linearLayout.setBackgroundResource(isSelected ? R.drawable.item_bg_2 : R.drawable.item_bg);
			linearLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			return v;
		}
	}
}
