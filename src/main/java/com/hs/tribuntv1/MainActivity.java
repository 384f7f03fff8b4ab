/*
 * Runs the main screen: a ten-page tab pager of channel grids filled from a remote endpoint, a
 * film/series list, a search bar, a navigation drawer, banner and interstitial ads and an optional
 * counter page in a WebView. onCreate calls initialize to bind views, open the adpref settings and
 * wire D-pad keys, then apiStart, which builds the decryption passphrase, sets up ads, drawer and
 * tabs, and sends the channel and film/series requests. Each channel response reaches
 * apiRequestResponseListener, which parses the JSON array into a list field and puts a
 * ChannelGridAdapter on the matching grid. A channel click goes to openChannel, which decodes the
 * item's type and decrypts its link through the shared decodedText and getLink fields, then starts
 * a player, web or external activity. The search watcher filters whichever page is current, and
 * onResume repeats the VPN and app checks each time the screen returns.
 */
package com.hs.tribuntv1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hs.tribuntv1.Utils.AppUtils;
import com.hs.tribuntv1.Utils.HarmfulAppsDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The adapters are inner classes so their click handlers can call openChannel and startActivity
 * and use the shared decodedText field directly.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Adapter for one category's channel grid. Each item is a map whose "b" holds a Base64 name
     * and "d" a Base64 image URI, and whose "a", "c" and "f" fields are read by openChannel when
     * the cell is clicked.
     */
    public class ChannelGridAdapter extends BaseAdapter {
        ArrayList<HashMap<String, Object>> items;
        /**
         * -1 means no cell is highlighted; setSelectedPosition changes it from the grid's D-pad
         * selection listener and redraws so the chosen cell turns gold.
         */
        int selectedPosition = -1;

        public ChannelGridAdapter(ArrayList<HashMap<String, Object>> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public HashMap<String, Object> getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public ArrayList<HashMap<String, Object>> getItems() {
            return items;
        }

        public void setSelectedPosition(int pos){
            selectedPosition = pos;
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            // A recycled view keeps only its inflated layout; the click and hover listeners, text,
            // image and background are all reset below on every call, so a reused cell never shows
            // the previous channel.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_item, null);
            }

            // The listener captures this call's position and is replaced on each rebind. The D-pad
            // handler in initialize also fires it through callOnClick on a view built just for
            // that purpose.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChannel(getItems().get(position));
                }
            });

            final LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.linear1);
            // Hover gives pointer users the same gold highlight as D-pad selection. Returning
            // false leaves the event to the layout's normal hover handling.
            layout.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View view, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_HOVER_ENTER:
                            layout.setBackgroundColor(Color.parseColor("#d4af37"));
                            break;
                        case MotionEvent.ACTION_HOVER_EXIT:
                            layout.setBackgroundResource(R.drawable.grid_item_bg);
                            break;
                    }
                    return false;
                }
            });
            ImageView image = (ImageView) convertView.findViewById(R.id.imageview1);
            TextView channelName = (TextView) convertView.findViewById(R.id.textview1);
            // storeDecodedText writes the shared decodedText field instead of returning a value.
            // The name has to be read into the TextView before the image URI is decoded into the
            // same field, and a missing key sets the field to empty.
            if (items.get(position).containsKey("b")) storeDecodedText(items.get(position).get("b").toString());
            else decodedText = "";
            channelName.setText(decodedText);

            if (items.get(position).containsKey("d")) {
                storeDecodedText(items.get(position).get("d").toString());
            } else {
                decodedText = "";
            }
            // Glide loads the decoded image URI asynchronously into this cell's ImageView,
            // replacing whatever a recycled view showed before.
            Glide.with(getApplicationContext()).load(Uri.parse(decodedText)).into(image);

            boolean setColor = selectedPosition == position;
            // Padding is saved first because setting a drawable background can replace the view's
            // padding with the drawable's own. It is written back after the background swap.
            int padLeft = layout.getPaddingLeft();
            int padTop = layout.getPaddingTop();
            int padRight = layout.getPaddingRight();
            int padBottom = layout.getPaddingBottom();

            if (setColor) {
                layout.setBackgroundColor(Color.parseColor("#d4af37"));
            } else {
                layout.setBackgroundResource(R.drawable.grid_item_bg);
            }

            layout.setPadding(padLeft, padTop, padRight, padBottom);

            return convertView;
        }
    }

    
    /**
     * Pager with a fixed set of ten pages. Instead of building content per page, it moves one of
     * the ten layoutN views declared in the main layout into a fresh R.layout.empty wrapper.
     * destroyItem parks the removed wrapper in trash, so the layoutN inside it always has a parent
     * that the next instantiateItem detaches it from.
     */
    private class CategoryPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Moving the page into trash keeps its layoutN and grid attached, with adapters and
            // scroll state intact, until the pager asks for that position again.
            View view = (View)object; container.removeView(view); trash.addView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View p = inflater.inflate(R.layout.empty, null);
            LinearLayout layt = (LinearLayout)p.findViewById(R.id.linear1);

            // Position n maps to layout(n+1); for example, position 4 puts layout5 into the
            // wrapper. The default case adds an empty wrapper, but getCount never yields a
            // position above 9.
            switch (position) {
                case 0:
                    // Layout1'in önceki parent'ını kontrol edip...
                    if (layout1.getParent() != null) {
                        ViewGroup oldParent = (ViewGroup)layout1.getParent();
                        oldParent.removeView(layout1);
                    }
                    
                    // addView throws IllegalStateException for a view that still has a parent,
                    // which is why every case first detaches its layout from trash or from an
                    // earlier wrapper.
                    layt.addView(layout1);
                    container.addView(p, 0);
                    return p;
                case 1:
                    if (layout2.getParent() != null) {
                        ViewGroup oldParent = (ViewGroup)layout2.getParent();
                        oldParent.removeView(layout2);
                    }
                    layt.addView(layout2);
                    container.addView(p, 0);
                    return p;
                case 2:
                    if (layout3.getParent() != null) {
                        ViewGroup oldParent = (ViewGroup)layout3.getParent();
                        oldParent.removeView(layout3);
                    }
                    layt.addView(layout3);
                    container.addView(p, 0);
                    return p;
                case 3:
                    if (layout4.getParent() != null) {
                        ViewGroup oldParent = (ViewGroup)layout4.getParent();
                        oldParent.removeView(layout4);
                    }
                    layt.addView(layout4);
                    container.addView(p, 0);
                    return p;
                case 4:
                    if (layout5.getParent() != null) {
                        ViewGroup oldParent = (ViewGroup)layout5.getParent();
                        oldParent.removeView(layout5);
                    }
                    layt.addView(layout5);
                    container.addView(p, 0);
                    return p;
                case 5:
                    if (layout6.getParent() != null) {
                        ViewGroup oldParent = (ViewGroup)layout6.getParent();
                        oldParent.removeView(layout6);
                    }
                    layt.addView(layout6);
                    container.addView(p, 0);
                    return p;
                case 6:
                    if (layout7.getParent() != null) {
                        ViewGroup oldParent = (ViewGroup)layout7.getParent();
                        oldParent.removeView(layout7);
                    }
                    layt.addView(layout7);
                    container.addView(p, 0);
                    return p;
                case 7:
                    if (layout8.getParent() != null) {
                        ViewGroup oldParent = (ViewGroup)layout8.getParent();
                        oldParent.removeView(layout8);
                    }
                    layt.addView(layout8);
                    container.addView(p, 0);
                    return p;
                case 8:
                    if (layout9.getParent() != null) {
                        ViewGroup oldParent = (ViewGroup)layout9.getParent();
                        oldParent.removeView(layout9);
                    }
                    layt.addView(layout9);
                    container.addView(p, 0);
                    return p;
                case 9:
                    if (layout10.getParent() != null) {
                        ViewGroup oldParent = (ViewGroup)layout10.getParent();
                        oldParent.removeView(layout10);
                    }
                    layt.addView(layout10);
                    container.addView(p, 0);
                    return p;
                default:
                    container.addView(p, 0);
                    return p;
            }
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is the wrapper view itself, so an identity comparison is enough.
            return arg0 == ((View)arg1);
        }

        @Override
        public int getCount() {
            // Must stay in step with the ten layoutN fields, the page titles and the icon array in
            // setupTabs. setupTabs indexes that ten-element array by tab position, so a larger
            // count would overrun it.
            return 10;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Spor";
                case 1:
                    return "Ulusal";
                case 2:
                    return "Belgesel";
                case 3:
                    return "Sinema";
                case 4:
                    return "Film/Dizi";
                case 5:
                    return "Haber";
                case 6:
                    return "Müzik";
                case 7:
                    return "Çizgi Film";
                case 8:
                    return "Yabancı";
                case 9:
                    return "More";
                default:
                    return null;
            }
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the pager keeps no adapter state of its own across activity
            // recreation.
            return null;
        }
    }

    /**
     * Adapter for the film/series ListView. Each item carries "Title", "Link" and the "Type" that
     * loadFilmDiziList adds, and the Type decides which screen a click opens.
     */
    public class ItemListAdapter extends BaseAdapter {
        ArrayList<HashMap<String, Object>> items;
        int selectedPosition = -1;

        ItemListAdapter(ArrayList<HashMap<String, Object>> items){
            this.items = items;
        }

        public void setSelectedPosition(int pos){
            selectedPosition = pos;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() { return items.size(); }

        @Override
        public HashMap<String, Object> getItem(int position) { return items.get(position); }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.item, null);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every item in filmDiziList, and every filtered copy made from it, gets a
                    // Type of Film, Dizi or All in loadFilmDiziList, so each click hits one case.
                    // Only All passes the item's Link on, to WebActivity.
                    switch(items.get(position).get("Type").toString()){
                        case "Film":
                            Intent intent1 = new Intent(MainActivity.this, FilmlerActivity.class);
                            // CLEAR_TOP brings an existing instance of the target activity to the
                            // front and finishes the activities above it, instead of stacking a
                            // duplicate.
                            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent1);
                            break;
                        case "Dizi":
                            Intent intent2 = new Intent(MainActivity.this, DizilerActivity.class);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent2);
                            break;
                        case "All":
                            Intent i = new Intent(MainActivity.this, WebActivity.class);
                            i.putExtra("link", items.get(position).get("Link").toString());
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                            break;
                    }
                }
            });

            LinearLayout child = (LinearLayout) convertView.findViewById(R.id.linear1);
            TextView vTitle = (TextView) convertView.findViewById(R.id.tx_name);
            vTitle.setText(items.get(position).get("Title").toString());

            // item_bg_2 marks the D-pad-selected row. The padding is saved and restored around the
            // background swap, as in ChannelGridAdapter.
            boolean setColor = selectedPosition == position;
            int padLeft = child.getPaddingLeft();
            int padTop = child.getPaddingTop();
            int padRight = child.getPaddingRight();
            int padBottom = child.getPaddingBottom();


            if (setColor) {
                child.setBackgroundResource(R.drawable.item_bg_2);
            } else {
                child.setBackgroundResource(R.drawable.item_bg);
            }

            child.setPadding(padLeft, padTop, padRight, padBottom);

            return convertView;
        }
    }

    /**
     * Holding area for pager pages removed by destroyItem. Because their views stay attached here,
     * instantiateItem has to detach each layoutN before reusing it.
     */
    private LinearLayout trash;
    private WebView webView;
    private LinearLayout tabl;
    private ViewPager vp;
    private TabLayout tb;
    private LinearLayout base;
    private LinearLayout l_web;
    private TextView tx_duyuru;
    private LinearLayout layout1;
    private LinearLayout layout2;
    private LinearLayout layout3;
    private LinearLayout layout4;
    private LinearLayout layout5;
    private LinearLayout layout6;
    private LinearLayout layout7;
    private LinearLayout layout8;
    private LinearLayout layout9;
    private LinearLayout layout10;
    /**
     * Grids for pages 0–3 and 5–9, bound in initialize. Page 4 has no grid here: the search
     * watcher handles that page through gv_filmdizi.
     */
    private GridView listview1;
    private GridView listview2;
    private GridView listview3;
    private GridView listview4;
    private GridView listview6;
    private GridView listview7;
    private GridView listview8;
    private GridView listview9;
    private GridView listview10;
    /**
     * Settings store "adpref", opened in initialize and read throughout for ad unit IDs, links,
     * texts and on/off switches. The only value this class writes is "ignore", in
     * scheduleForcedAd.
     */
    private SharedPreferences adpref;
    private InterstitialAd interstitialAd;
    private LinearLayout alt_toolbar;
    private LinearLayout alt_search;
    private EditText et_search;
    private ImageView ig_close;
    private ListView gv_filmdizi;
    /**
     * Full, unfiltered film/series entries. Search builds filtered copies from this list and never
     * changes it.
     */
    private ArrayList<HashMap<String, Object>> filmDiziList;

    private ArrayList<HashMap<String, Object>> moreList = new ArrayList<>();
    private ApiRequest api;
    /**
     * Output slot of decryptLink. openChannel reads it immediately after each call, because the
     * next decryption overwrites it.
     */
    private String getLink = "";
    /**
     * Output slot of storeDecodedText, shared by keys, getView and openChannel. Each caller reads
     * it straight after decoding, so decode-and-read pairs must not be interleaved.
     */
    private String decodedText = "";
    /**
     * Passphrase built by keys() and hashed by deriveAesKey for every link decryption. apiStart
     * builds it before any grid exists, so it is ready before the first channel click.
     */
    private String key = "";

    private ArrayList<HashMap<String, Object>> list1 = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> list2 = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> list3 = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> list4 = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> list6 = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> list7 = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> list8 = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> list9 = new ArrayList<>();
    private Intent i = new Intent();
    private Intent i2 = new Intent();

    /**
     * Decodes the AppUtils key part once, then five more times in place, each round
     * Base64-decoding the previous round's text. The passphrase is the final text followed by its
     * own first seven characters: a final text of "abcdefghij" gives "abcdefghijabcdefg". The text
     * needs at least seven characters, or substring throws StringIndexOutOfBoundsException.
     */
    private void keys() {
        storeDecodedText(AppUtils.getKeyPart(""));
        for(int i = 0; i < 5; i++){
            storeDecodedText(decodedText);
        }
        key = decodedText.concat(decodedText.substring(0, 7));
    }
    /**
     * Joins the decimal serial numbers of the app's X.509 signing certificates, in the order
     * PackageManager lists them, with no separator. loadChannels sends the result as "c_no" with
     * every channel request. If any certificate fails to parse the result is "", and an unknown
     * package name also leaves it "".
     */
    private String getSignatureSerials() {
        String serial = "";
        try {
            PackageInfo info = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getOpPackageName(), PackageManager.GET_SIGNATURES);
            StringBuilder builder = new StringBuilder();
            for (Signature signature : info.signatures) {
                byte[] rawCert = signature.toByteArray();
                InputStream certStream = new ByteArrayInputStream(rawCert);
                try {
                    CertificateFactory certFactory = CertificateFactory.getInstance("X509");
                    X509Certificate x509Cert = (X509Certificate) certFactory.generateCertificate(certStream);
                    String serialNumber = x509Cert.getSerialNumber().toString();
                    builder.append(serialNumber);
                } catch (CertificateException e) {
                    return "";
                }
                // Refreshed after each certificate, so after the loop it holds every serial in
                // order: serials 123 and 456 give "123456".
                serial = builder.toString().trim();
            }
        } catch (PackageManager.NameNotFoundException ignored) {}
        return serial;
    }
    /**
     * Decodes Base64 into UTF-8 text and returns it, without touching decodedText, which is why
     * the search filter can call it safely in a loop. Only the charset exception is caught, so
     * malformed Base64 throws IllegalArgumentException to the caller.
     */
    private String decodeBase64(final String str) {
        String decoded = "";
        try {
            decoded = new String(Base64.decode(str, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException ignored) {}
        return decoded;
    }
    /**
     * Opens the system chooser, titled with title, to send link as plain text.
     */
    private void share(String link, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        startActivity(Intent.createChooser(intent, title));
    }
    /**
     * Modal error dialog whose only button finishes the activity. setCancelable(false) blocks back
     * presses and outside taps, so the user can only close the screen. onResume uses it for the
     * VPN check.
     */
    private void showDialog(String txt){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setTitle(getString(R.string.error));
        builder.setMessage(txt);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.finish();
            }
        });
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();
        // The button colour is set in onShow because getButton returns null until the dialog has
        // been shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener(){
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    alertDialog.getButton(
                        AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FED102"));
                }
            });
            alertDialog.show();
    }
    @SuppressLint("ApplySharedPref")
    private void setupADS(String ID){
        LinearLayout layout = (LinearLayout) findViewById(R.id.adContainer);
        final AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(ID);
        layout.addView(adView);
        // Starting GONE means a failed load leaves no empty space; onAdLoaded makes the banner
        // visible only after an ad arrives.
        adView.setVisibility(View.GONE);
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adView.loadAd(adRequest.build());
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {}
            @Override
            public void onAdLoaded() {
                if(adView.getVisibility() == View.GONE){
                    adView.setVisibility(View.VISIBLE);
                }
            }
        });

        interstitialAd = new InterstitialAd(this.getApplicationContext());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });

        interstitialAd.setAdUnitId(adpref.getString("gecis", ""));
        AdRequest.Builder interstitialRequest = new AdRequest.Builder();
        interstitialRequest.addTestDevice(adpref.getString("testID", ""));
        interstitialAd.loadAd(interstitialRequest.build());
    }

    /**
     * Shared callback for all nine category requests from loadChannels. The tag passed to api.send
     * comes back as category and picks which list field and grid receive the parsed JSON array. A
     * parse error or a failed request only shows a toast, and that grid gets no new adapter.
     */
    private ApiRequest.ResponseListener apiRequestResponseListener = new ApiRequest.ResponseListener() {
        @Override
        public void onSuccess(String category, String result) {
            try {
                // Server categories map to pages as follows: Vip→0, Ulusal→1, Belgesel→2,
                // SinemaTV→3, Dizi→5, Muzik→6, CizgiFilm→7, Yabanci→8 and More→9. Page 4 is filled
                // by loadFilmDiziList instead.
                switch(category) {
                    case "Vip":
                        ArrayList<HashMap<String, Object>> list = new Gson().fromJson(result.trim(), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
                        // The list field is replaced along with the adapter because the search
                        // watcher filters from these fields, not from the adapters.
                        list1 = list;
                        ChannelGridAdapter block1 = new ChannelGridAdapter(list1);
                        listview1.setAdapter(block1);
                        break;
                    case "Ulusal":
                        list = new Gson().fromJson(result.trim(), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
                        list2 = list;
                        block1 = new ChannelGridAdapter(list2);
                        listview2.setAdapter(block1);
                        break;
                    case "Belgesel":
                        list = new Gson().fromJson(result.trim(), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
                        list3 = list;
                        block1 = new ChannelGridAdapter(list3);
                        listview3.setAdapter(block1);
                        break;
                    case "SinemaTV":
                        list = new Gson().fromJson(result.trim(), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
                        list4 = list;
                        block1 = new ChannelGridAdapter(list4);
                        listview4.setAdapter(block1);
                        break;
                    case "Dizi":
                        list = new Gson().fromJson(result.trim(), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
                        list6 = list;
                        block1 = new ChannelGridAdapter(list6);
                        listview6.setAdapter(block1);
                        break;
                    case "Muzik":
                        list = new Gson().fromJson(result.trim(), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
                        list7 = list;
                        block1 = new ChannelGridAdapter(list7);
                        listview7.setAdapter(block1);
                        break;
                    case "CizgiFilm":
                        list = new Gson().fromJson(result.trim(), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
                        list8 = list;
                        block1 = new ChannelGridAdapter(list8);
                        listview8.setAdapter(block1);
                        break;
                    case "Yabanci":
                        list = new Gson().fromJson(result.trim(), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
                        list9 = list;
                        block1 = new ChannelGridAdapter(list9);
                        listview9.setAdapter(block1);
                        break;
                    case "More":
                        list = new Gson().fromJson(result.trim(), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
                        moreList = list;
                        block1 = new ChannelGridAdapter(moreList);
                        listview10.setAdapter(block1);
                        break;
                }

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Kanallar yüklenemedi", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(String category, String message) {
            Toast.makeText(getApplicationContext(), "Kanallar yüklenemedi", Toast.LENGTH_SHORT).show();
        }
    };


    /**
     * Base64-decodes text as UTF-8 into decodedText. On any exception, including malformed input,
     * decodedText keeps the value it had before the call.
     */
    private void storeDecodedText(String text){
        try {
            byte[] b = Base64.decode(text, Base64.DEFAULT);
            decodedText = new String(b, "UTF-8");
        }
        catch (Exception ignored){}
    }
    /**
     * Hashes the UTF-8 passphrase with SHA-256 and uses all 32 digest bytes as the key, so a
     * passphrase of any length yields a 256-bit AES key.
     */
    private SecretKey deriveAesKey(String k) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = k.getBytes("UTF-8");
        digest.update(bytes, 0, bytes.length);
        byte[] key = digest.digest();
        SecretKeySpec spec = new SecretKeySpec(key, "AES");
        return spec;
    }
    /**
     * Base64-decodes link2, decrypts it with the AES key derived from the passphrase and stores
     * the plaintext in getLink. The plain "AES" transformation takes the provider's default mode
     * and padding. Any exception leaves getLink unchanged.
     */
    private void decryptLink(String link2, String key) {
        try {
            SecretKey secret = deriveAesKey(key);
            Cipher c = Cipher.getInstance("AES");
            c.init(Cipher.DECRYPT_MODE, secret);
            byte[] decryptedBytes = c.doFinal(Base64.decode(link2, Base64.DEFAULT));
            getLink = new String(decryptedBytes);
        }
        catch(Exception ignored){}
    }

    /**
     * Needs a network connection; when offline it only shows a toast. It decodes the item's "c"
     * into a type label and decrypts "a" into getLink, then dispatches on the label. A label that
     * matches no case falls through the switch and nothing opens.
     */
    private void openChannel(HashMap<String, Object> data){
        if(AppUtils.isOnline(MainActivity.this)) {
            storeDecodedText(data.get("c").toString());
            decryptLink(data.get("a").toString(), key);
            // The labels are compared exactly, including case and spaces, against the decoded text
            // of "c".
            switch (decodedText) {
                case "M3U8 linki":
                    i2 = new Intent();
                    i2.putExtra("link", getLink);
                    // The optional "f" field is a second link for the same player. Decrypting it
                    // overwrites getLink, which is why "link" is put into the intent first.
                    if(data.get("f") != null){
                        decryptLink(data.get("f").toString(), key);
                        i2.putExtra("link2", getLink);
                    }
                    i2.putExtra("type", "a");
                    i2.setClass(getApplicationContext(), DefActivity.class);
                    startActivity(i2);
                    break;

                case "Jonjua kanal ismi":
                    i2 = new Intent();
                    i2.putExtra("link", getLink);
                    i2.putExtra("type", "b");
                    i2.setClass(getApplicationContext(), DefActivity.class);
                    startActivity(i2);
                    break;

                case "Web sitesi linki":
                    i = new Intent();
                    i.putExtra("link", getLink);
                    i.setClass(getApplicationContext(), WebviewwActivity.class);
                    startActivity(i);
                    break;

                case "HTML kodu":
                    // Prefixing with "data:text/html," turns the decrypted markup into a data URI
                    // that the web activity can load as a page.
                    String link2 = "data:text/html,".concat(getLink);
                    i.putExtra("link", link2);
                    i.setClass(getApplicationContext(), WebviewwActivity.class);
                    startActivity(i);
                    break;

                case "VLC":
                    if(AppUtils.isPackageInstalled(MainActivity.this, adpref.getString("vlcPackage", ""))) {
                        try {
                            Intent vlcIntent = new Intent(Intent.ACTION_VIEW);
                            vlcIntent.setPackage(adpref.getString("vlcPackage", ""));
                            vlcIntent.setDataAndType(Uri.parse(getLink), "video/*");
                            startActivity(vlcIntent);
                        }
                        catch (Exception ignored) {
                            vlcDialog();
                        }
                    }
                    else {
                        vlcDialog();
                    }
                    break;
            }
        }
        else Toast.makeText(this, "İnternet bağlantınızı kontrol edin", Toast.LENGTH_SHORT).show();
    }
    /**
     * Runs once from onCreate, after initialize has bound the views and opened adpref. keys() goes
     * first so the passphrase exists before any grid can be clicked, and setupTabs runs before the
     * requests so vp exists when the search watcher is installed.
     */
    private void apiStart(){
        keys();
        setupADS(adpref.getString("banner", ""));

        final DrawerLayout drawer = findViewById(R.id._drawer);
        ImageView ic_menu_btn = (ImageView)findViewById(R.id.ic_menu_btn);
        ic_menu_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });

        ImageView search = (ImageView)findViewById(R.id.ic_search_btn);
        search.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The search button swaps the toolbar for the search bar and focuses the field.
                // Back or the close icon reverses this through onBackPressed.
                alt_toolbar.setVisibility(View.GONE);
                alt_search.setVisibility(View.VISIBLE);
                et_search.requestFocus();
            }
        });

        NavigationView navigationView = (NavigationView)findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_facebook:
                        startActivity(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(adpref.getString("facebookLink", ""))));
                        break;
                    case R.id.nav_telegram:
                        startActivity(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(adpref.getString("telegramLink", ""))));
                        break;
                    case R.id.nav_contact:
                        startActivity(new Intent().setAction(Intent.ACTION_VIEW).setData(Uri.parse(adpref.getString("telegramLink", ""))));
                        break;
                    case R.id.nav_paylas:
                        share(adpref.getString("biziOnerin", ""), "Arkadaşlarınla Paylaş");
                        break;
                    case R.id.nav_about_us:
                        startActivity(new Intent().setClass(MainActivity.this, InfoActivity.class));
                        break;
                    case R.id.nav_mac_ozetleri:
                        startActivity(new Intent().setClass(MainActivity.this, SummaryActivity.class));
                        break;
                    case R.id.nav_puan_durumu:
                        startActivity(new Intent().setClass(MainActivity.this, ScoresActivity.class));
                        break;
                }
                final DrawerLayout drawer = findViewById(R.id._drawer);
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        });

        // setupTabs has to run before loadFilmDiziList's callback installs the search watcher,
        // because the watcher reads vp.
        setupTabs();
        loadChannels();
        showAnnouncement();
        scheduleForcedAd();
        reklam();
        loadFilmDiziList();
    }

    /**
     * When "sayac" is "true", gives the card's WebView the settings needed for the local asset
     * page, loads it and shows the card. Otherwise the card is hidden and the WebView keeps only
     * the settings from initialize.
     */
    private void setupCounter() {
        FrameLayout counterCard = (CardView)findViewById(R.id.cardview1);
        if(adpref.getString("sayac", "false").equals("true")){
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAllowContentAccess(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // From Lollipop on, mixed content is blocked by default, so the asset page could
                // not load http resources without this.
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            // The custom client keeps navigations back to the counter page inside this WebView;
            // see CounterWebViewClient.
            webView.setWebViewClient(new CounterWebViewClient(webView));
            webView.loadUrl("file:///android_asset/sayac.html");
            counterCard.setVisibility(View.VISIBLE);
        }
        else{
            counterCard.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the film/series entries, tags each with a Type based on its Link, and then, after
     * success or failure alike, installs the list adapter and the search watcher. Entries added
     * before a parse exception stay in filmDiziList. After a failed request the list stays empty.
     */
    private void loadFilmDiziList()
    {
        filmDiziList = new ArrayList<>();
        ApiRequest request = new ApiRequest(this);
        HashMap<String, Object> headers = new HashMap<>();
        headers.put("testd", "484894");
        request.setHeaders(headers);
        request.send("GET", AppUtils.baseUrl + "filmdizi_get.php", "", new ApiRequest.ResponseListener() {
            @Override
            public void onSuccess(String category, String message) {
                try {
                    ArrayList<HashMap<String, Object>> list = new Gson().fromJson(message.trim(), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());

                    for(int i = 0; i < list.size(); i ++){
                        // "[FİLM]" and "[DİZİ]" (with a dotted capital İ) route to the native film
                        // and series screens, and any other Link is opened as a web page by
                        // ItemListAdapter.
                        if( list.get(i).get("Link").toString().equals("[FİLM]")){
                            list.get(i).put("Type", "Film");
                        }
                        else if( list.get(i).get("Link").toString().equals("[DİZİ]")){
                            list.get(i).put("Type", "Dizi");
                        }
                        else{
                            list.get(i).put("Type", "All");
                        }
                        filmDiziList.add(list.get(i));
                    }
                }
                catch(Exception e){
                    Log.e("LOG", e.getMessage());
                }

                // Called even after a parse error, so the list view and search are always set up
                // once a response of either kind arrives.
                setupFilmDiziListAndSearch();

            }
            @Override
            public void onFailure(String category, String message) {
                Log.e("LOG", message);
                setupFilmDiziListAndSearch();
            }
        });
    }
    /**
     * Shows the announcement strip with the "duyuru" text when "duyuruAcik" is "true", and hides
     * it otherwise.
     */
    private void showAnnouncement(){
            if(adpref.getString("duyuruAcik", "false").equals("true")){
                tx_duyuru.setText(adpref.getString("duyuru",""));
                tx_duyuru.setSelected(true);
                l_web.setVisibility(View.VISIBLE);
            }
            else{
                l_web.setVisibility(View.GONE);
            }

    }

    @SuppressLint("ApplySharedPref")
    private void scheduleForcedAd(){
        int delaySeconds = Integer.valueOf(adpref.getString("reklamlaGirisSaati", ""));
        int skipHours = Integer.valueOf(adpref.getString("reklamlaGirisSaati2", ""));

        boolean showForcedAd = true;
        Date now = new Date();
        long lastClick = adpref.getLong("lastClick", 0);
        // A stored value of 0 means no click was recorded: the ad is allowed and "ignore" is not
        // written. Example: last click 3 hours ago with skipHours 6 gives 3 < 6, so no ad is shown
        // and "ignore" is set to true.
        if(lastClick != 0){
            Date lastClickDate = new Date(lastClick);
            int hoursSinceClick = hoursBetween(now, lastClickDate);
            if (hoursSinceClick < skipHours) showForcedAd = false;
            // commit writes synchronously, which is why the ApplySharedPref lint warning is
            // suppressed on this method.
            adpref.edit().putBoolean("ignore", !showForcedAd).commit();
        }
        if(adpref.getString("reklamlaGiris", "").equals("true") && showForcedAd){
            // The Timer runs its task on its own background thread, so starting the activity is
            // posted back to the main thread with runOnUiThread.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent();
                            i.setClass(MainActivity.this, ForcedAdActivity.class);
                            startActivity(i);
                        }
                    });

                }
            }, delaySeconds * 1000); // *1000 -> ms
        }
    }
    /**
     * Whole hours from date2 to date1, truncated toward zero by integer division. For example, 90
     * minutes gives 1, and a date2 that is 90 minutes after date1 gives -1.
     */
    private int hoursBetween(Date date1, Date date2) {

        return (int) ((date1.getTime() - date2.getTime()) / (1000 * 60 * 60));
    }
    /**
     * Keeps navigations whose URL contains "sayac.html" inside the counter WebView by loading them
     * itself and returning true. Any other URL returns false, so the WebView loads it normally.
     */
    private class CounterWebViewClient extends WebViewClient {


        private WebView mAppView;


        public CounterWebViewClient(WebView appView) {


            this.mAppView = appView;
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {


            if (url.contains("sayac.html")) {


                mAppView.loadUrl(url);


                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * Shows a custom dialog with the player's description text and logo from adpref. The download
     * button opens the "vlc" preference URL with ACTION_VIEW, and both buttons dismiss the dialog.
     */
    private void vlcDialog(){
        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.vlc_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        Button btn_indir = (Button)view.findViewById(R.id.btn_indir);
        Button btn_iptal = (Button)view.findViewById(R.id.btn_iptal);
        TextView tx_vlc_info = (TextView)view.findViewById(R.id.tx_vlc_info);
        ImageView ig_vlc_logo = (ImageView)view.findViewById(R.id.ig_vlc_logo);

        tx_vlc_info.setText(adpref.getString("vlcInfo", ""));
        Glide.with(getApplicationContext()).load(Uri.parse(adpref.getString("vlcLogo", ""))).into(ig_vlc_logo);

        btn_indir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(adpref.getString("vlc", "")));
                startActivity(i);
                dialog.dismiss();
            }
        });

        btn_iptal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    private void reklam()
    {
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = findViewById(R.id._drawer);

        if(drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawer(GravityCompat.START);
        else{
            if(alt_search.getVisibility() == View.VISIBLE){
                alt_search.setVisibility(View.GONE);
                alt_toolbar.setVisibility(View.VISIBLE);
                et_search.setText("");
            }
            else super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(tb != null){
                final int currentTab = vp.getCurrentItem();
                // select a neighbouring tab first, then return to the current one
                tb.getTabAt(vp.getCurrentItem() == 6 || vp.getCurrentItem() + 1 >= tb.getTabCount() ? 0 : vp.getCurrentItem()+1).select();
                // The neighbour is the next tab, or tab 0 when the current tab is 6 or the last
                // one: on tab 3 it picks 4, and on tab 9 it picks 0. After 200 ms the Timer thread
                // posts the reselection of currentTab back to the main thread.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            tb.getTabAt(currentTab).select();
                        }
                        });
                    }
                }, 200);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        initialize();
        apiStart();
        setupCounter();
        FirebaseMessaging.getInstance().subscribeToTopic("all");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("alll").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {}
        });
    }

    /**
     * Binds views, opens adpref and gives every channel grid and the film/series list the same
     * remote-control handling. Enter or D-pad centre clicks the selected item, selecting item 0
     * first when nothing is selected yet.
     */
    private void initialize() {
        alt_search = (LinearLayout)findViewById(R.id.alt_search);
        alt_toolbar = (LinearLayout)findViewById(R.id.alt_toolbar);
        et_search = (EditText)findViewById(R.id.et_search);
        ig_close = (ImageView)findViewById(R.id.ig_close);
        ig_close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                    onBackPressed();
            }
        });
        tabl = (LinearLayout)findViewById(R.id.tabl);
        base = (LinearLayout)findViewById(R.id.base);
        l_web = (LinearLayout)findViewById(R.id.l_web);
        tx_duyuru = (TextView)findViewById(R.id.tx_duyuru);
        layout1 = (LinearLayout)findViewById(R.id.layout1);
        layout2 = (LinearLayout)findViewById(R.id.layout2);
        layout3 = (LinearLayout)findViewById(R.id.layout3);
        layout4 = (LinearLayout)findViewById(R.id.layout4);
        layout5 = (LinearLayout)findViewById(R.id.layout5);
        layout6 = (LinearLayout)findViewById(R.id.layout6);
        layout7 = (LinearLayout)findViewById(R.id.layout7);
        layout8 = (LinearLayout)findViewById(R.id.layout8);
        layout9 = (LinearLayout)findViewById(R.id.layout9);
        layout10 = (LinearLayout)findViewById(R.id.layout10);
        trash = (LinearLayout)findViewById(R.id.trash);
        webView = (WebView)findViewById(R.id.webview1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });
        listview1 = (GridView)findViewById(R.id.listview1);
        listview2 = (GridView)findViewById(R.id.listview2);
        listview3 = (GridView)findViewById(R.id.listview3);
        listview4 = (GridView)findViewById(R.id.listview4);
        listview6 = (GridView)findViewById(R.id.listview6);
        listview7 = (GridView)findViewById(R.id.listview7);
        listview8 = (GridView)findViewById(R.id.listview8);
        listview9 = (GridView)findViewById(R.id.listview9);
        listview10 = (GridView)findViewById(R.id.listview10);
        // adpref is opened here because apiStart and setupCounter read it straight after
        // initialize returns.
        adpref = getSharedPreferences("adpref", Activity.MODE_PRIVATE);


        GridView[] views = {listview1, listview2, listview3, listview4, listview6, listview7, listview8, listview9, listview10};

        for(final GridView gridView : views){
            gridView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key-down is acted on, so one press opens one item; the matching key-up
                    // returns false and passes through.
                    if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN){
                        if(gridView.getSelectedItemPosition() == GridView.INVALID_POSITION){
                            // On an empty grid the key is not consumed, which avoids calling
                            // getView at an invalid position.
                            if(gridView.getCount() > 0) {
                                gridView.setSelection(0);
                            } else{
                                return false;
                            }
                        }
                        // Builds a throwaway cell for the selected position and fires its click
                        // listener, which opens that item; the view is never shown, and getView
                        // never uses the null parent.
                        gridView.getAdapter().getView(gridView.getSelectedItemPosition(), null, null).callOnClick();
                        return true;
                    }
                    return false;
                }
            });

            gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Keeps the adapter's highlight in step with D-pad focus. The cast holds because
                // this class only ever sets ChannelGridAdapter on these grids, and the callback
                // does not fire before an adapter exists.
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    ((ChannelGridAdapter) gridView.getAdapter()).setSelectedPosition(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        gv_filmdizi = (ListView)findViewById(R.id.gv_filmdizi);
        // Same Enter and D-pad centre handling as the channel grids, applied to the film/series
        // list.
        gv_filmdizi.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN){
                    if(gv_filmdizi.getSelectedItemPosition() == GridView.INVALID_POSITION){
                        if(gv_filmdizi.getCount() > 0) {
                            gv_filmdizi.setSelection(0);
                        } else{
                            return false;
                        }
                    }
                    gv_filmdizi.getAdapter().getView(gv_filmdizi.getSelectedItemPosition(), null, null).callOnClick();
                    return true;
                }
                return false;
            }
        });

        // Mirrors the list's D-pad selection into ItemListAdapter so the row gets the selected
        // background.
        gv_filmdizi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((ItemListAdapter) gv_filmdizi.getAdapter()).setSelectedPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Installs the film/series adapter and the single search watcher. The watcher filters only the
     * current page with a case-insensitive substring match. On every keystroke it sets a new
     * adapter over a freshly built filtered list, so the source lists are never changed.
     */
    private void setupFilmDiziListAndSearch(){
        gv_filmdizi.setAdapter(new ItemListAdapter(filmDiziList));
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(vp.getCurrentItem() == 4){
                    // Here whitespace-only input counts as empty and puts the full film/series
                    // list back.
                    if(!s.toString().trim().equals("")){
                        ArrayList<HashMap<String, Object>> templist = new ArrayList<>();
                        for(int i = 0; i < filmDiziList.size(); i++){
                            if(filmDiziList.get(i).get("Title").toString().toLowerCase().contains(s.toString().toLowerCase())) templist.add(filmDiziList.get(i));
                        }
                        gv_filmdizi.setAdapter(new ItemListAdapter(templist));
                    }
                    else gv_filmdizi.setAdapter(new ItemListAdapter(filmDiziList));
                }
                else{
                    // Both arrays are indexed by page number, with null at index 4 for the page
                    // handled above. For example, page 6 (Müzik) filters list7 into listview7.
                    ArrayList[] lists = {list1, list2, list3, list4, null, list6, list7, list8, list9, moreList};
                    ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>)lists[vp.getCurrentItem()];
                    GridView[] listnv = {listview1, listview2, listview3, listview4, null, listview6, listview7, listview8, listview9, listview10};
                    final GridView glistview = (GridView)listnv[vp.getCurrentItem()];


                    // On the channel pages only an exactly empty string puts the full list back;
                    // whitespace is searched for literally.
                    if(s.toString().equals("")) glistview.setAdapter(new ChannelGridAdapter(list));
                    else{
                        ArrayList<HashMap<String, Object>> templist = new ArrayList<>();
                        for(int i = 0; i < list.size(); i++){
                            // Channel names are stored Base64-encoded in "b", so each one is
                            // decoded on every keystroke before comparing.
                            if(decodeBase64(list.get(i).get("b").toString()).toLowerCase().contains(s.toString().toLowerCase())) templist.add(list.get(i));
                        }
                        glistview.setAdapter(new ChannelGridAdapter(templist));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * Builds the ViewPager and TabLayout in code, adds them to base and tabl, links them, and
     * gives each tab an icon and a label without all-caps. The selected tab's icon is tinted with
     * the accent colour and the others are tinted white.
     */
    private void setupTabs() {
        vp = new ViewPager(this);
        vp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        vp.setBackgroundColor(Color.TRANSPARENT);
        PagerAdapter adapter = new CategoryPagerAdapter();
        vp.setAdapter(adapter);
        vp.setCurrentItem(0);
        
        base.addView(vp);
        tb = new TabLayout(this);
        tb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tb.setupWithViewPager(vp);
        tb.setTabTextColors(Color.WHITE, AppUtils.accentColor);
        
        for (int i = 0; i < tb.getTabCount(); i++) {
            TabLayout.Tab tab = tb.getTabAt(i);
            int[] drawables = {R.drawable.ic_football_24dp, R.drawable.ic_flag_24dp, R.drawable.ic_movie_24dp, R.drawable.ic_videocam_24dp, R.drawable.ic_whatshot_24dp, R.drawable.ic_new_releases_24dp, R.drawable.ic_music_note, R.drawable.ic_toys_24dp, R.drawable.ic_language, R.drawable.ic_more_horiz};

            // One icon per page, in page order; the array has ten entries to match getCount.
            tab.setIcon(drawables[i]);

            // Reaches into TabLayout's child views, assuming child 0 is the strip of tab views and
            // child 1 of each tab view is its label.
            LinearLayout tabRoot = (LinearLayout) tb.getChildAt(0);
            TextView tabTextView = (TextView) ((LinearLayout)tabRoot.getChildAt(i)).getChildAt(1);
            tabTextView.setAllCaps(false);
        }

        // ViewPagerOnTabSelectedListener keeps the pager following the tabs. The overrides add
        // icon tinting and close the search bar on every tab change.
        tb.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(vp) {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                super.onTabUnselected(tab);
                tab.getIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                tab.getIcon().setColorFilter(AppUtils.accentColor, PorterDuff.Mode.SRC_IN);
                alt_search.setVisibility(View.GONE);
                alt_toolbar.setVisibility(View.VISIBLE);
                // Clearing the text runs the search watcher, once loadFilmDiziList has installed
                // it, for the page that is now current.
                et_search.setText("");
            }

            @Override
        public void onTabReselected(TabLayout.Tab tab) {
            super.onTabReselected(tab);
        }
        });
        // Tab 0 was already selected before the listener was added, so onTabSelected never fires
        // for it and its icon is tinted here.
        tb.getTabAt(0).getIcon().setColorFilter(AppUtils.accentColor, PorterDuff.Mode.SRC_IN);
        tb.setTabMode(TabLayout.MODE_SCROLLABLE);
        tb.setSelectedTabIndicatorColor(AppUtils.accentColor);
        tb.setBackgroundColor(Color.parseColor("#272727"));
        tabl.addView(tb);
        
    }

    /**
     * Sends nine POSTs through one ApiRequest. Each carries a "category" and the
     * signing-certificate serials as "c_no", and passes the category as the tag that
     * apiRequestResponseListener switches on. The serials are computed again for every request.
     * Each response fills only its own grid.
     */
    private void loadChannels(){
                api = new ApiRequest(MainActivity.this);
                HashMap<String, Object> p = new HashMap<>();
                p.put("category", "Vip");
                p.put("c_no", getSignatureSerials());
                api.setParams(p, 1);
                api.send("POST", AppUtils.baseUrl + "get_channels.php", "Vip", apiRequestResponseListener);

                HashMap<String, Object> p1 = new HashMap<>();
                p1.put("category", "Ulusal");
                p1.put("c_no", getSignatureSerials());
                api.setParams(p1, 1);
                api.send("POST", AppUtils.baseUrl + "get_channels.php", "Ulusal", apiRequestResponseListener);

                HashMap<String, Object> p2 = new HashMap<>();
                p2.put("category", "Belgesel");
                p2.put("c_no", getSignatureSerials());
                api.setParams(p2, 1);
                api.send("POST", AppUtils.baseUrl + "get_channels.php", "Belgesel", apiRequestResponseListener);

                HashMap<String, Object> p3 = new HashMap<>();
                p3.put("category", "SinemaTV");
                p3.put("c_no", getSignatureSerials());
                api.setParams(p3, 1);
                api.send("POST", AppUtils.baseUrl + "get_channels.php", "SinemaTV", apiRequestResponseListener);

                HashMap<String, Object> p5 = new HashMap<>();
                p5.put("category", "Dizi");
                p5.put("c_no", getSignatureSerials());
                api.setParams(p5, 1);
                api.send("POST", AppUtils.baseUrl + "get_channels.php", "Dizi", apiRequestResponseListener);

                HashMap<String, Object> p6 = new HashMap<>();
                p6.put("category", "Muzik");
                p6.put("c_no", getSignatureSerials());
                api.setParams(p6, 1);
                api.send("POST", AppUtils.baseUrl + "get_channels.php", "Muzik", apiRequestResponseListener);

                HashMap<String, Object> p7 = new HashMap<>();
                p7.put("category", "CizgiFilm");
                p7.put("c_no", getSignatureSerials());
                api.setParams(p7, 1);
                api.send("POST", AppUtils.baseUrl + "get_channels.php", "CizgiFilm", apiRequestResponseListener);

                HashMap<String, Object> p8 = new HashMap<>();
                p8.put("category", "Yabanci");
                p8.put("c_no", getSignatureSerials());
                api.setParams(p8, 1);
                api.send("POST", AppUtils.baseUrl + "get_channels.php", "Yabanci", apiRequestResponseListener);

                HashMap<String, Object> p9 = new HashMap<>();
                p9.put("category", "More");
                p9.put("c_no", getSignatureSerials());
                api.setParams(p9, 1);
                api.send("POST", AppUtils.baseUrl + "get_channels.php", "More", apiRequestResponseListener);
    }

    @Override
    public void onResume(){
        super.onResume();
        if(AppUtils.isVpnActive() && adpref.getString("checkVPN", "false").equals("true")) showDialog(getString(R.string.vpn));
        else if(adpref.getString("checkHarmfulApps", "").equals("true")){
            HarmfulAppsDialog appsDialog = new HarmfulAppsDialog(MainActivity.this);
            appsDialog.setTitle(getString(R.string.error));
            appsDialog.setMessage(getString(R.string.harmful_apps_dialog));
            appsDialog.setPackages(AppUtils.getHarmfulApps());
            appsDialog.show();
        }
    }
}
