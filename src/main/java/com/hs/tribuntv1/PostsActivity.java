/*
 * Lists the posts of one category fetched from a JSON API and lets the user narrow them by title.
 * onCreate reads request headers and the host from the preference file that SplashActivity fills,
 * parses the category passed in the launching intent and sends one GET request. The response
 * listener stores the parsed posts and shows them through PostAdapter. The search field, the
 * toolbar menu and the back key all route into filterPosts, which swaps in a new adapter over
 * either the full list or a filtered copy. Tapping a row opens WebActivity with that post's title,
 * id and url.
 */
package com.hs.tribuntv1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import com.hs.tribuntv1.Utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class PostsActivity extends AppCompatActivity {

	private ListView listPosts;
	private Toolbar toolbar;
	private LinearLayout loadingLayout, searchLayout;
	private EditText searchEdit;
	private ApiRequest apiClient;
	private ApiRequest.ResponseListener apiCallback;
	private SharedPreferences prefs;
	/**
	 * posts holds every post of the last successful response and stays null until then;
	 * filteredPosts is rebuilt from it on each non-empty query.
	 */
	private ArrayList<LinkedTreeMap<String, Object>> posts, filteredPosts;

	/**
	 * Adapter over post maps as Gson produced them; it keeps the list reference it is given, and
	 * the row click listener reads items, so a tap resolves against whichever list, full or
	 * filtered, is currently shown.
	 */
	public class PostAdapter extends BaseAdapter 
	{
		ArrayList<LinkedTreeMap<String, Object>> items;	
		
		public PostAdapter(ArrayList<LinkedTreeMap<String, Object>> _posts) 
		{
			items = _posts;
		}
		@Override
		public int getCount() 
		{
			return items.size();
		}

		@Override
		public LinkedTreeMap<String, Object> getItem(int _index) 
		{
			return items.get(_index);
		}

		@Override
		public long getItemId(int _index) 
		{
			// The row position doubles as the id, so ids change whenever the list is filtered.
			return _index;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// post_item is inflated only when no recycled row is offered; a reused row is refilled
			// by the steps below.
			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.post_item, null);
			}
			
            final LinearLayout layout = convertView.findViewById(R.id.linear1);
			final TextView title = convertView.findViewById(R.id.title);
			TextView description = convertView.findViewById(R.id.description);
			final TextView date = convertView.findViewById(R.id.date);
			ImageView thumbnail = convertView.findViewById(R.id.thumbnail);
			
			// Title, excerpt and date are each set only when their key exists; title and excerpt
			// pass through AppUtils.cleanText, while date is shown exactly as received.
			if (items.get(position).get("title") != null) 
			{
				title.setText(AppUtils.cleanText(items.get(position).get("title").toString()));
			}
			
			if (items.get(position).get("excerpt") != null) 
			{
				description.setText(AppUtils.cleanText(items.get(position).get("excerpt").toString()));
			}
			
			if (items.get(position).get("date") != null) 
			{
				date.setText(items.get(position).get("date").toString());
			}
			
			if (items.get(position).get("thumbnail") != null) 
			{
				// Glide loads the thumbnail asynchronously into this row's ImageView, bound to the
				// application context rather than the activity.
				Glide.with(getApplicationContext()).load(Uri.parse(items.get(position).get("thumbnail").toString())).into(thumbnail);
			}
			
			// The scale animation is loaded and started on every bind, so rows replay the 600 ms
			// effect each time they scroll back into view.
			Animation animation = AnimationUtils.loadAnimation(PostsActivity.this, R.anim.animation_scale); 
			animation.setDuration(600); 
			layout.startAnimation(animation);
			
			return convertView;
		}
	}
	
	
	@Override
	public void onBackPressed() 
	{
		// With the search bar open, back closes it and restores the full list instead of leaving
		// the screen.
		if (searchLayout.getVisibility() == View.VISIBLE)
		{
			searchLayout.setVisibility(View.GONE);
			filterPosts("");
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) 
	{
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.posts);
		// Same preference file SplashActivity writes its server config into; diziHeaders and
		// diziHost are read from it below.
		prefs = getSharedPreferences("adpref", Activity.MODE_PRIVATE);
		
		listPosts = (ListView) findViewById(R.id.lw_posts);
		toolbar = (Toolbar) findViewById(R.id._toolbar);
		loadingLayout = (LinearLayout) findViewById(R.id.l_loading);
		searchLayout = (LinearLayout) findViewById(R.id.l_search);
		searchEdit = (EditText) findViewById(R.id.et_search);
		
		searchEdit.addTextChangedListener(new TextWatcher() 
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// Every keystroke refilters; the query is trimmed and lowercased here because
				// filterPosts compares it exactly as given.
				filterPosts(s.toString().trim().toLowerCase());
			}

			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		setSupportActionBar(toolbar);
		// The toolbar arrow goes through onBackPressed, so it first closes an open search bar
		// before leaving.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		apiClient = new ApiRequest(this);
		apiCallback = new ApiRequest.ResponseListener() 
		{
			@Override
			public void onSuccess(String url, String response) {
				loadingLayout.setVisibility(View.GONE);
				listPosts.setVisibility(View.VISIBLE);
				try 
				{					
					// A parse error, a missing "status" or a failed cast ends in the catch, which
					// tells the user; the loading view is already hidden by then.
					HashMap<String, Object> data = new Gson().fromJson(response, new TypeToken<HashMap<String, Object>>(){}.getType());
					// Only a status of "ok" fills the list; any other status leaves it empty
					// without a message.
					if (data.get("status").toString().equals("ok")) 
					{
						// Gson turns a JSON array of objects inside an Object-valued map into an
						// ArrayList of LinkedTreeMap, which is what this cast relies on.
						posts = (ArrayList<LinkedTreeMap<String, Object>>) data.get("posts");
						listPosts.setAdapter(new PostAdapter(posts));
						listPosts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int pos, long id) 
							{
								Intent i = new Intent(); 
								// Values come from the current adapter's items, so after filtering
								// pos indexes the filtered list rather than posts.
								i.putExtra("title", ((PostAdapter) listPosts.getAdapter()).items.get(pos).get("title").toString());
								i.putExtra("id", ((PostAdapter) listPosts.getAdapter()).items.get(pos).get("id").toString());
								i.putExtra("link", ((PostAdapter) listPosts.getAdapter()).items.get(pos).get("url").toString());
								i.setClass(PostsActivity.this, WebActivity.class);
								startActivity(i);
							}
						});
					}
				} 
				catch (Exception e) 
				{
					Toast.makeText(getApplicationContext(), "Yazılar yüklenemedi", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(String url, String response) {
			
			}
		};
		
		try 
		{
			// If the stored headers string does not parse, the exception is swallowed and
			// setHeaders is never called.
			HashMap<String, Object> headers = new Gson().fromJson(prefs.getString("diziHeaders", ""), new TypeToken<HashMap<String, Object>>(){}.getType());
			apiClient.setHeaders(headers);
		} 
		catch (Exception e) 
		{
		
		}
		try 
		{
			// The category map needs title, id and post_count; if any is missing the exception is
			// swallowed and no request is sent. Gson stores JSON numbers as Double, so an id of 7
			// and a post_count of 25 sent as numbers appear as 7.0 and 25.0 in the query, while
			// string values pass unchanged. A count equal to post_count asks for the whole
			// category on page 1.
			HashMap<String, Object> category = new Gson().fromJson(getIntent().getStringExtra("data"), new TypeToken<HashMap<String, Object>>(){}.getType());
			getSupportActionBar().setTitle(AppUtils.cleanText(category.get("title").toString()));
			apiClient.send("GET", prefs.getString("diziHost", "") + "?json=get_category_posts&exclude=content,categories,tags,comments,custom_fields&id=" + category.get("id").toString() + "&page=1&count=" + category.get("post_count").toString(), "", apiCallback);
		} 
		catch (Exception e) 
		{
		
		}
	}
	
	@Override
	@SuppressLint("RestrictedApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.toolbar_menu, menu);
		// setOptionalIconsVisible is a restricted AppCompat call, hence the lint suppression; it
		// makes icons appear beside overflow menu items.
		if (menu instanceof MenuBuilder) {
			((MenuBuilder)menu).setOptionalIconsVisible(true);
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Any menu item toggles the search bar, and closing it also resets the list to all posts;
		// returning true marks every item as handled.
		if (searchLayout.getVisibility() == View.VISIBLE) 
		{
			searchLayout.setVisibility(View.GONE);
			filterPosts("");
		}
		else 
		{
			searchLayout.setVisibility(View.VISIBLE);
		}
		
		return true;
	}
	
	public void filterPosts(String query) 
	{
		// Nothing happens before posts have loaded or when the response held no posts.
		if (posts != null && posts.size() > 0) 
		{
			if (query.equals("")) 
			{
				// An empty query restores the full list through a fresh adapter.
				listPosts.setAdapter(new PostAdapter(posts));
			}
			else 
			{
				filteredPosts = new ArrayList<>();
				for (int i = 0; i < posts.size(); i++) 
				{
					if (posts.get(i).get("title") != null) 
					{
						// Titles are cleaned, trimmed and lowercased before a substring match, so
						// the query "gol" matches a title "Golden Goal"; posts without a title
						// never match.
						if (AppUtils.cleanText(posts.get(i).get("title").toString()).trim().toLowerCase().contains(query)) 
						{
							filteredPosts.add(posts.get(i));
						}
					}
				}
				
				listPosts.setAdapter(new PostAdapter(filteredPosts));
				
			}
		}
	}

}
