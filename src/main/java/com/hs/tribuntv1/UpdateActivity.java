/*
 * Shows an update's title and description from the launching Intent, then downloads and installs
 * the APK named by its "link" extra. A button tap swaps the info panel for the progress panel and
 * posts a counter record. Whether that post succeeds or fails, a DownloadTask then streams the
 * file into the app's external files directory and reports progress as a percentage. installApk
 * then hands the file to the package installer and closes this screen. The apkLink field carries
 * the link from the UI thread to the background download.
 */
package com.hs.tribuntv1;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.hs.tribuntv1.Utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class UpdateActivity extends AppCompatActivity {
    ProgressBar progressBar;
    TextView progressText;
    TextView titleView;
    TextView descriptionView;
    LinearLayout infoLayout;
    LinearLayout downloadLayout;
    Button downloadButton;
    /**
     * Set in populateFromIntent and read on the background thread by DownloadTask.
     */
    String apkLink;
    /**
     * DownloadTask is a non-static inner class, so it reads and updates this activity's fields and
     * views directly.
     */
    public class DownloadTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... arg0) {
            boolean result = false;
            try {
                URL url = new URL(apkLink);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();

                // The trailing "/" lets getApkUri append the file name directly.
                String filePath = getApplicationContext().getExternalFilesDir(null).getAbsolutePath() +"/";
                File fileParent = new File(filePath);

                if(!fileParent.exists()){
                    fileParent.mkdirs();
                }

                // The fixed name "app-debug.apk" must match the one getApkUri builds; any earlier
                // copy is deleted first.
                File file = new File(fileParent, "app-debug.apk");
                if(file.exists()){
                    file.delete();
                }

                try (FileOutputStream fos = new FileOutputStream(file);
                     InputStream is = connection.getInputStream()) {
                    // getContentLength returns -1 when the server sends no length.
                    int lengthOfFile = connection.getContentLength();
                    byte[] buffer = new byte[1024];
                    int count = 0;
                    int progress = 0;
                    while ((count = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, count);
                        progress += count;
                        // A length of -1 (not sent) leaves the bar indeterminate.
                        if (lengthOfFile > 0) {
                            // The 100L forces long arithmetic. For example, 30,000,000 bytes × 100
                            // would overflow an int, whereas 512,000 of 2,048,000 bytes gives 25.
                            publishProgress((int) (progress*100L/lengthOfFile));
                        }
                    }
                }
                // installApk is called from the background thread. It starts the installer and
                // finishes the activity, and onPostExecute still runs afterwards to show its toast
                // through the application context.
                installApk(filePath);
                result = true;
            }
            catch (MalformedURLException e) {
                Log.e("VIPMAX","Update Error: " + e.toString());
            }
            catch (IOException e) {
                Log.e("VIPMAX", e.toString());
                e.printStackTrace();
            }

            return result;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            infoLayout.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);
            if(result){
                Toast.makeText(getApplicationContext(), "İndirme tamamlandı." , Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(getApplicationContext(), "Hata: Lütfen tekrar deneyin." , Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {

            super.onProgressUpdate(progress);
            // The first update switches the bar from indeterminate to a 0–100 scale.
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            progressBar.setProgress(progress[0]);
            // The ternary binds before the concatenation, so at 100% only the first message shows;
            // below that the percentage is appended, as in "İndiriliyor... 25%".
            String progressResult = progress[0] > 99 ? "Yükleniyor... " : "İndiriliyor... " + progress[0] + "%";
            progressText.setText(progressResult);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This repeats the panel swap the button already made.
            infoLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
        }
    }
    private void installApk(String path) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(getApkUri(path), "application/vnd.android.package-archive");
        // NEW_TASK and CLEAR_TASK open the installer in a fresh task, and the read grant lets the
        // installer open a content URI.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(i);
        finish();
    }
    private Uri getApkUri(String path){
        // Before API 24 a plain file URI is passed. From API 24, exposing file URIs to another app
        // throws FileUriExposedException, so a FileProvider URI is used instead. Its authority,
        // the package name plus ".share", must match a provider declared for the app.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(new File(path + "app-debug.apk"));
        }
        return FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".share", new File(path + "app-debug.apk"));
    }
    /**
     * The date and time are formatted in the device's default zone and locale as dd.MM.yyyy and
     * HH:mm. Both callbacks start the download, so a failed counter post never blocks the update.
     */
    private void sendCounter(){
        java.util.Date dt = new java.util.Date();

        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("dd.MM.yyyy");
        java.text.SimpleDateFormat sdf2 = new java.text.SimpleDateFormat("HH:mm");
        HashMap<String, Object> paramx = new HashMap<String, Object>();
        paramx.put("date" , sdf.format(dt));
        paramx.put("time" , sdf2.format(dt));
        paramx.put("device_id" , AppUtils.getDeviceId(this));
        paramx.put("country" , AppUtils.getCountry(this));
        paramx.put("type" , "i");
        ApiRequest apiRequest = new ApiRequest(this);
        apiRequest.setParams(paramx, 1);
        apiRequest.send("POST", AppUtils.baseUrl+"counter_add.php", "", new ApiRequest.ResponseListener() {
            @Override
            public void onSuccess(String url, String response) {
                new UpdateActivity.DownloadTask().execute();
            }

            @Override
            public void onFailure(String url, String response) {
                new UpdateActivity.DownloadTask().execute();
            }
        });
    }
    private void bindViews(){
        titleView = findViewById(R.id.tx_title);
        descriptionView = findViewById(R.id.tx_description);
        downloadButton = findViewById(R.id.btn_indir);
        progressBar = findViewById(R.id.progressBar);
        progressText = findViewById(R.id.tx_progress);
        infoLayout = findViewById(R.id.ln_information);
        downloadLayout = findViewById(R.id.ln_download);
    }
    private void populateFromIntent(){
        titleView.setText(getIntent().getStringExtra("title"));
        descriptionView.setText(getIntent().getStringExtra("desc"));
        Linkify.addLinks(descriptionView, Linkify.WEB_URLS);
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
        // Stored for DownloadTask; without this extra the download fails inside its try block.
        apkLink = getIntent().getStringExtra("link");
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panels swap before the counter request so progress shows while it is
                // pending.
                infoLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                sendCounter();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        // bindViews must come first because populateFromIntent writes into those views.
        bindViews();
        populateFromIntent();
    }
}
