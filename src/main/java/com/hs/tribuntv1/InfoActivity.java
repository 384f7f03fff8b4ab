/*
 * Shows an about page with the installed version name and a logo that opens a fixed external link
 * through any app handling ACTION_VIEW. onCreate sets the layout, then setupViews wires the
 * toolbar and logo, then setupPage sets the title and version text.
 */
package com.hs.tribuntv1;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class InfoActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ImageView logoImage;
    /**
     * One intent is reused for every logo tap; its action and data are set again each time.
     */
    private Intent linkIntent = new Intent();

    private void setupViews(Bundle savedInstanceState) {
        // --------- UI Comp.
        toolbar = findViewById(R.id._toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // The toolbar's up arrow behaves like the Back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final LinearLayout linear1 = findViewById(R.id.linear1);
        final TextView textview1 = findViewById(R.id.textview1);
        logoImage = findViewById(R.id.imageview1);

        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View _view) {
                // ACTION_VIEW on the URI lets the system pick an app, such as a browser, to open
                // it.
                linkIntent.setAction(Intent.ACTION_VIEW);
                linkIntent.setData(Uri.parse("https://chat.example/joinchat/group"));
                startActivity(linkIntent);
            }
        });
    }

    private void showVersion() {
        String versiyon;

        try {
            // The version name comes from this package's own PackageInfo; flag 0 requests no extra
            // data.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versiyon = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versiyon = "2.1";
        }

        ((TextView) findViewById(R.id.tx_versiyon)).setText("versiyon " + versiyon);
    }

    private void setupPage() {
        setTitle("Hakkımızda");

        showVersion();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);

        setupViews(savedInstanceState);
        setupPage();
    }
}
