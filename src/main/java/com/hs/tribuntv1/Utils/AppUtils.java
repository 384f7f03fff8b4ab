/*
 * Static helpers shared across the app: the web API address and theme colors as mutable public
 * fields, device and locale lookups, network and package checks, and HTML-to-text conversion. No
 * state is kept beyond those fields. baseUrl is reassigned at runtime; AppHarness points it at its
 * local server before requests.
 */
package com.hs.tribuntv1.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.Html;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppUtils {
    // Address of the app's web API; every request path is appended to it.
    public static String baseUrl = "http://127.0.0.1:8765/";
    public static int accentColor = 0xFFD4AF37;
    public static int errorColor = 0xFFFED102;

    // Description of the release signing certificate, in the form SplashActivity builds it.
    public static String getSignature() {
        return "Tribün TV / com.hs.tribuntv1 / Certificate subject: CN=HS Yazilim, OU=Mobil, O=HS, L=Istanbul, C=TR / Certificate issuer: CN=HS Yazilim, OU=Mobil, O=HS, L=Istanbul, C=TR / Certificate serial number: 1581372604";
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getCountry(Context context) {
        // Takes the country of the configuration's primary locale. A locale without a country,
        // such as plain "tr", gives an empty string.
        return context.getResources().getConfiguration().locale.getCountry();
    }

    // The channel key part, appended to the given prefix.
    public static String getKeyPart(String prefix) {
        // A null prefix yields the text "null" before the constant, by Java string concatenation.
        return prefix + "Vm0weE1HSXhUWGxVYTJScFUwWmFXRmx0ZUdGV1ZsSllaRWRHVGxadFVsaFhhMUpUVlcxS1ZtTkVRbFppVkVFeFdWUkdTbVF4WkhGV2JIQlhZa1Z3VEZkclVrSmxSMDVYVW14V1RsSkVRVGs9";
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, and the null check
        // turns that into false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package details; only whether the lookup succeeds matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isVpnActive() {
        List<String> interfaceNames = new ArrayList<>();
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (networkInterface.isUp())
                    interfaceNames.add(networkInterface.getName());
            }
        } catch (Exception ex) {
            // Any failure while listing interfaces reports no VPN rather than propagating.
            return false;
        }
        // Only interfaces that are up count, and names must match exactly, so "tun1" or a down
        // "tun0" gives false.
        return interfaceNames.contains("tun0") || interfaceNames.contains("ppp0");
    }

    public static String[] getHarmfulApps() {
        // Each call builds a new array, so a caller changing it affects no other caller.
        return new String[]{"app.greyshirts.sslcapture", "com.minhui.networkcapture", "com.minhui.networkcapture.pro", "com.guoshi.httpcanary", "com.guoshi.httpcanary.premium", "org.blokada.alarm.dnschanger", "com.gmail.heagoo.apkeditor.pro"};
    }

    // Turns the HTML of a post's title or excerpt into plain text.
    public static String cleanText(String html) {
        return Html.fromHtml(html).toString();
    }
}
