/*
 * Robolectric tests for start-up, covering application init, the splash signature check and config
 * fetch, the update and maintenance branches, the harmful-app and tunnel-interface checks, the
 * launch counter and the main screen tabs. splash() signs the package with the test certificate
 * before building the activity, so every splash also shows the modified dialog, and
 * newerVersionOpensTheUpdateScreen relies on that. Tests drive private methods by name through
 * AppHarness.call. Many tests start their own ApiServer with overrides and stop it at the end.
 */
package com.hs.tribuntv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.hs.tribuntv1.Utils.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import apiserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The test certificate must be in place before the build, since the signature check runs
     * during setup.
     */
    private SplashActivity splash() throws Exception {
        AppHarness.signWithTestCertificate();
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Reads the newest dialog's message and throws NullPointerException if no dialog has been
     * shown.
     */
    private static String latestDialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Idling after the click lets any work the button posted to the main looper run before the
     * test asserts.
     */
    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void applicationStartsWhenThePlayServicesProviderCannotBeUpdated() {
        assertTrue(app instanceof MyApplication);
        // Standard error is captured so the test can check the printed exception. The finally
        // block restores it even if onCreate throws.
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed));
        try {
            app.onCreate();
        } finally {
            System.setErr(err);
        }
        // The exception name must appear in the output while onCreate still returns normally.
        assertTrue(printed.toString().contains("GooglePlayServicesNotAvailableException"));
    }

    @Test
    public void launcherShowsModifiedErrorForATestCertificate() throws Exception {
        AppHarness.signWithTestCertificate();
        // The activity is resolved from the package's launcher Intent, so whichever activity the
        // launcher declares is the one tested.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(app.getString(R.string.modified), latestDialogMessage());
        assertEquals("versiyon 1.0", ((TextView) splash.findViewById(R.id.tx_versiyon)).getText().toString());
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void configLandsInPrefsAsStrings() throws Exception {
        AppHarness.server();
        SplashActivity splash = splash();
        // fetchConfig is called by name, and the vlcPackage key marks that the prefs have been
        // written. Every config value must then sit in the prefs unchanged as a string.
        AppHarness.call(splash, "fetchConfig");
        AppHarness.waitUntil(() -> AppHarness.prefs().contains("vlcPackage"));
        assertEquals(AppHarness.config(), AppHarness.prefs().getAll());
    }

    @Test
    public void failedConfigRequestShowsTheLoadToast() throws Exception {
        SplashActivity splash = splash();
        // Port 1 on the loopback address is unreachable, so the config request fails and the load
        // toast must show.
        AppUtils.baseUrl = "http://127.0.0.1:1/";
        AppHarness.call(splash, "fetchConfig");
        AppHarness.waitUntil(() -> "Yüklenirken bir sorun oluştu".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newerVersionOpensTheUpdateScreen() throws Exception {
        ApiServer own = AppHarness.serverWith("bakimda", "true");
        SplashActivity splash = splash();
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // A versionCode of 0 makes the installed app older than the version the config announces.
        installed.versionCode = 0;
        AppHarness.call(splash, "fetchConfig");
        AppHarness.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent update = shadowOf(splash).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("Yeni sürüm hazır", update.getStringExtra("title"));
        assertTrue(update.getStringExtra("desc").startsWith("Yeni sürümde"));
        assertEquals(AppUtils.baseUrl + "static/update.apk", update.getStringExtra("link"));
        assertTrue(splash.isFinishing());
        // The test waits past the splash delay. The latest dialog is still the modified one, which
        // shows that the finished splash skipped the maintenance dialog even though bakimda is
        // true.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        // The finished splash shows no maintenance dialog after its delay.
        assertEquals(app.getString(R.string.modified), latestDialogMessage());
        own.stop();
    }

    @Test
    public void maintenanceDialogButtonsCloseTheApp() throws Exception {
        ApiServer own = AppHarness.serverWith("bakimda", "true");
        SplashActivity splash = splash();
        AppHarness.call(splash, "fetchConfig");
        AppHarness.waitUntil(() -> latestDialogMessage().equals(AppHarness.prefs().getString("bakimdaText", "?")));
        // The negative button opens the announcements page in a browser and finishes the splash.
        click(AlertDialog.BUTTON_NEGATIVE);
        Intent link = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(own.baseUrl() + "static/sayfa.html?konu=duyurular", link.getDataString());
        assertTrue(splash.isFinishing());

        SplashActivity second = splash();
        // The private maintenance flag is set directly and showMaintenanceOrContinue is called,
        // which reaches the dialog without a fetch. The positive button then only finishes.
        java.lang.reflect.Field maintenance = SplashActivity.class.getDeclaredField("maintenance");
        maintenance.setAccessible(true);
        maintenance.set(second, true);
        AppHarness.call(second, "showMaintenanceOrContinue");
        click(AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(second).getNextStartedActivity());
        assertTrue(second.isFinishing());
        own.stop();
    }

    @Test
    public void installedHarmfulAppStopsStartUp() throws Exception {
        ApiServer own = AppHarness.serverWith("checkHarmfulApps", "true");
        PackageInfo capture = new PackageInfo();
        capture.packageName = "com.guoshi.httpcanary";
        // The package is installed before the splash is built, so the check finds it, and the
        // dialog message names it.
        shadowOf(app.getPackageManager()).installPackage(capture);
        SplashActivity splash = splash();
        AppHarness.call(splash, "fetchConfig");
        AppHarness.waitUntil(() -> latestDialogMessage().contains("com.guoshi.httpcanary"));
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        // No /counter_add.php request was made, so start-up stopped before counting the launch.
        assertTrue(own.requests().stream().noneMatch(request -> request.uri.equals("/counter_add.php")));
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        own.stop();
    }

    @Test
    public void upTunnelInterfaceShowsTheVpnErrorAndStopsStartUp() throws Exception {
        ApiServer own = AppHarness.serverWith("checkVPN", "true");
        SplashActivity splash = splash();
        // The static mock gives a single interface that is up and named tun0. It holds only inside
        // the try block, so fetchConfig must run there.
        NetworkInterface tunnel = Mockito.mock(NetworkInterface.class);
        Mockito.when(tunnel.isUp()).thenReturn(true);
        Mockito.when(tunnel.getName()).thenReturn("tun0");
        try (MockedStatic<NetworkInterface> interfaces = Mockito.mockStatic(NetworkInterface.class)) {
            interfaces.when(NetworkInterface::getNetworkInterfaces).thenReturn(Collections.enumeration(Collections.singletonList(tunnel)));
            AppHarness.call(splash, "fetchConfig");
            AppHarness.waitUntil(() -> latestDialogMessage().equals(app.getString(R.string.vpn)));
        }
        // The two sleep and idle rounds let delayed work run out before the test checks that no
        // next screen opened.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        own.stop();
    }

    @Test
    public void launchIsCountedThenMainOpens() throws Exception {
        // Both checks are on, but nothing triggers them, so start-up continues. The last request
        // must be the counter call.
        ApiServer own = AppHarness.serverWith("checkHarmfulApps", "true", "checkVPN", "true");
        SplashActivity splash = splash();
        AppHarness.call(splash, "fetchConfig");
        AppHarness.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        ApiServer.Request counter = own.requests().get(own.requests().size() - 1);
        assertEquals("/counter_add.php", counter.uri);
        // The body is JSON with the date as dd.MM.yyyy, the time as two digits, a colon and two
        // digits, the device id, the country and type "g".
        Map<?, ?> sent = new Gson().fromJson(counter.body, Map.class);
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), sent.get("date"));
        assertTrue(((String) sent.get("time")).matches("\\d\\d:\\d\\d"));
        assertEquals(AppUtils.getDeviceId(app), sent.get("device_id"));
        assertEquals(AppUtils.getCountry(app), sent.get("country"));
        assertEquals("g", sent.get("type"));
        own.stop();
    }

    @Test
    public void failedCounterStillOpensMain() throws Exception {
        ApiServer own = AppHarness.serverWith();
        SplashActivity splash = splash();
        AppHarness.call(splash, "fetchConfig");
        AppHarness.waitUntil(() -> AppHarness.prefs().contains("vlcPackage"));
        // The server stops after the config is saved, so the counter request fails, and
        // MainActivity must open anyway.
        own.stop();
        AppHarness.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainShowsTenTabsWithIcons() throws Exception {
        AppHarness.loadConfig();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) ((android.view.ViewGroup) main.findViewById(R.id.tabl)).getChildAt(0);
        // The main screen must show exactly ten tabs, and each one must have a non-null icon.
        assertEquals(10, tabs.getTabCount());
        for (int i = 0; i < 10; i++) {
            assertTrue(tabs.getTabAt(i).getIcon() != null);
        }
    }
}
