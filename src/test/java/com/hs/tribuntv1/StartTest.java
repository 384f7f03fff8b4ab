package com.hs.tribuntv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsModifiedErrorForATestCertificate() throws Exception {
        AppHarness.signWithTestCertificate();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends android.app.Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class);
        android.app.Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.modified), shadowOf(dialog).getMessage().toString());
        assertEquals("versiyon 1.0", ((TextView) splash.findViewById(R.id.tx_versiyon)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainShowsTenTabsWithIcons() throws Exception {
        AppHarness.loadConfig();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) ((android.view.ViewGroup) main.findViewById(R.id.tabl)).getChildAt(0);
        assertEquals(10, tabs.getTabCount());
        for (int i = 0; i < 10; i++) {
            assertTrue(tabs.getTabAt(i).getIcon() != null);
        }
    }
}
