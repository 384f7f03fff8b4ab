/*
 * Tests ForcedAdActivity under Robolectric after the server's config has been stored in prefs and
 * a test certificate set as the app's signature. The first test walks the login button through its
 * ad states; the second checks the no-ad countdown that closes the activity. The main looper is
 * idled after each step so that posted work runs before the assertions.
 */
package com.hs.tribuntv1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ForcedAdActivityTest {
    private ForcedAdActivity start() throws Exception {
        AppHarness.loadConfig();
        ForcedAdActivity gate = Robolectric.buildActivity(ForcedAdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return gate;
    }

    @Test
    public void buttonWalksLoadingSeeAdAndLoginAfterAnAdClick() throws Exception {
        ForcedAdActivity gate = start();
        Button login = gate.findViewById(R.id.btn_giris);
        // The button starts enabled and labelled see_ad.
        assertEquals(gate.getString(R.string.see_ad), login.getText().toString());
        assertTrue(login.isEnabled());

        login.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No ad is loaded in the test, so a click shows the fail_closed toast and the label stays
        // see_ad.
        assertEquals(gate.getString(R.string.fail_closed), ShadowToast.getTextOfLatestToast());
        assertEquals(gate.getString(R.string.see_ad), login.getText().toString());

        // Back does not finish the gate while no ad has been clicked.
        gate.onBackPressed();
        assertFalse(gate.isFinishing());

        java.lang.reflect.Field field = ForcedAdActivity.class.getDeclaredField("rewardedAd");
        field.setAccessible(true);
        long before = System.currentTimeMillis();
        ((InterstitialAd) field.get(gate)).getAdListener().onAdLeftApplication();
        assertTrue(AppHarness.prefs().getLong("lastClick", 0) >= before);
        assertEquals(gate.getString(R.string.login), login.getText().toString());
        login.performClick();
        assertTrue(gate.isFinishing());
    }

    @Test
    public void noAdCountdownClosesAfterThreeMinutes() throws Exception {
        ForcedAdActivity gate = start();
        Button noAd = gate.findViewById(R.id.btn_reklamsiz_giris);
        noAd.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the dialog is confirmed, two minutes are not enough to close the activity. One
        // more minute and a second later the label reads 00:00, lastClick is stored and the
        // activity is finishing, so the countdown lies between two and three minutes plus a
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertFalse(gate.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1).plusSeconds(1));
        assertEquals("00:00", noAd.getText().toString());
        assertTrue(AppHarness.prefs().getLong("lastClick", 0) > 0);
        assertTrue(gate.isFinishing());
    }
}
