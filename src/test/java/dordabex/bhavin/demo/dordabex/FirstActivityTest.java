/*
 * Robolectric tests of the splash screen FirstActivity, started from the launcher intent with a
 * set signing certificate and the network on or off. Offline, the tests expect the splash to wait
 * 3000 ms, store default ad ids and open WhatsAppActivity. If a PIN is saved, it first asks for
 * the PIN through UnlockActivity. Online, the address cannot be decoded, so the splash ends in an
 * error dialog with retry and exit buttons. The static helpers are also used by
 * WhatsAppActivityTest, and each test starts with fresh preferences.
 */
package dordabex.bhavin.demo.dordabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.guardanis.applock.UnlockActivity;
import com.guardanis.applock.locking.LockingHelper;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstActivityTest {

    /**
     * These bytes are used as the package's signing certificate; the first test expects the stored
     * key to be the Base64 of their MD5 digest.
     */
    static final byte[] CERTIFICATE = {0x30, 0x01, 0x02, 0x03, 0x04};

    /** Starts the app from its launcher intent as the device would: the package signed, the network on or off. */
    static FirstActivity launch(boolean online) {
        Context app = RuntimeEnvironment.getApplication();
        // The signatures are set before the activity is built, so the splash's certificate read
        // sees CERTIFICATE.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature(CERTIFICATE)};
        if (!online) {
            // With no active network, ConnectionDetector.isConnectingToInternet returns false,
            // which sends the splash down its offline path.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        // Starting from the launcher intent also checks that the manifest names FirstActivity as
        // the launcher.
        Intent start = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, post-create, resume and visible, so the splash's delayed
        // work is already posted when this returns.
        return Robolectric.buildActivity(FirstActivity.class, start).setup().get();
    }

    static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task due by then, which
        // lets tests step through postDelayed timers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * This pops the started intent, so a second call sees the next one, or fails on null if there
     * is none.
     */
    static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Types a PIN into a lock screen (a digits field and a button) and presses its button. */
    static void enterPin(Activity lock, String pin) {
        // The first child of content is the PinActivity layout, with the EditText at index 0 and
        // the OK button at index 1.
        ViewGroup layout = (ViewGroup) ((ViewGroup) lock.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText(pin);
        layout.getChildAt(1).performClick();
    }

    @Test
    public void launchShowsSplashAndStoresCertificateKey() throws Exception {
        FirstActivity splash = launch(false);
        assertEquals(FirstActivity.class.getName(), splash.getIntent().getComponent().getClassName());
        TextView content = (TextView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Web Chat", content.getText().toString());
        // A 16-byte MD5 digest always gives 24 Base64 characters with padding.
        String expected = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(CERTIFICATE));
        assertEquals(expected, prefs("certificatedata").getString("certificatedatakey", null));
    }

    @Test
    public void offlineStartStoresDefaultsAndOpensMainScreenAfterDelay() {
        // The start time is taken before launch, so any clock time spent during launch counts
        // toward the 3000 ms mark.
        long start = SystemClock.uptimeMillis();
        FirstActivity splash = launch(false);
        // For example, if launch took 0 ms of clock time, this idles 2999 ms, one short of the
        // delay, so nothing has started and no ids are stored yet.
        idle(2999 - (SystemClock.uptimeMillis() - start));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertFalse(prefs("MyPrefs").contains("randomnumber"));
        // The last millisecond reaches 3000 ms and fires the splash's delayed task.
        idle(1);
        SharedPreferences ids = prefs("MyPrefs");
        // Offline, the ad ids are stored as empty strings and randomnumber as "4".
        assertEquals("", ids.getString("banner", null));
        assertEquals("", ids.getString("key", null));
        assertEquals("4", ids.getString("randomnumber", null));
        assertEquals(WhatsAppActivity.class.getName(), startedClass(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineStartWithPinUnlocksBeforeMainScreen() {
        // A saved PIN makes the splash ask for it before it opens the main screen.
        LockingHelper.savePIN(RuntimeEnvironment.getApplication(), "2468");
        FirstActivity splash = launch(false);
        idle(3000);
        IntentForResult unlockIntent = shadowOf(splash).getNextStartedActivityForResult();
        // 9372 is the request code the splash passes to startActivityForResult for the unlock
        // screen.
        assertEquals(9372, unlockIntent.requestCode);
        assertEquals(UnlockActivity.class.getName(), unlockIntent.intent.getComponent().getClassName());
        assertFalse(splash.isFinishing());

        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class, unlockIntent.intent).setup().get();
        enterPin(unlock, "1111");
        assertEquals("Wrong PIN.", ShadowToast.getTextOfLatestToast());
        assertFalse(unlock.isFinishing());
        enterPin(unlock, "2468");
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());

        // receiveResult finds the request code from the intent that was started for a result and
        // delivers RESULT_OK to the splash's onActivityResult.
        shadowOf(splash).receiveResult(unlockIntent.intent, Activity.RESULT_OK, null);
        assertEquals(WhatsAppActivity.class.getName(), startedClass(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void cancelledUnlockOnlyClosesSplash() {
        LockingHelper.savePIN(RuntimeEnvironment.getApplication(), "2468");
        FirstActivity splash = launch(false);
        idle(3000);
        // getNextStartedActivity also returns intents started for a result, so the same intent can
        // be passed to receiveResult below.
        Intent unlockIntent = shadowOf(splash).getNextStartedActivity();
        UnlockActivity unlock = Robolectric.buildActivity(UnlockActivity.class, unlockIntent).setup().get();
        // Back on PinActivity sets no result, so Activity's default RESULT_CANCELED is what is
        // returned.
        unlock.onBackPressed();
        assertTrue(unlock.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unlock).getResultCode());

        shadowOf(splash).receiveResult(unlockIntent, Activity.RESULT_CANCELED, null);
        // A cancelled unlock finishes the splash without opening WhatsAppActivity.
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }

    /**
     * Polls up to 200 times, each time idling 10 ms of looper time and sleeping 50 ms of real
     * time, so background threads get up to about 10 s to post their results back.
     */
    private static AlertDialog awaitDialog(AlertDialog previous) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle(10);
            // Comparing with previous skips a dialog that was already handled, so a retry must
            // produce a new one.
            if (ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing()) {
                return (AlertDialog) ShadowDialog.getLatestDialog();
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no error dialog");
    }

    @Test
    public void onlineStartWithHiddenAddressShowsErrorDialog() throws Exception {
        // Online, AESHelper.decrypt always throws, so the splash has no address to call and the
        // test expects the error dialog.
        FirstActivity splash = launch(true);
        AlertDialog dialog = awaitDialog(null);
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Error!! ", title.getText().toString());
        // The dialog is not cancelable, so only its buttons can dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());

        // The positive button retries, which fails the same way and shows a new dialog.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog retried = awaitDialog(dialog);
        assertNotSame(dialog, retried);
        assertFalse(splash.isFinishing());

        retried.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle(0) runs the tasks due now, so the finish triggered by the negative button is seen.
        idle(0);
        assertTrue(splash.isFinishing());
    }
}
