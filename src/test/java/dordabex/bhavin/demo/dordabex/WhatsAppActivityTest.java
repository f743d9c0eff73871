/*
 * Robolectric tests of the main screen WhatsAppActivity, always reached through the real offline
 * splash so its intent and stored defaults match a normal start. They cover the web client
 * settings, the progress bar, banner click timing, the interstitial before the lock screen, the
 * guillotine menu, rate and share links, turning the PIN lock on or off, changing the PIN, and the
 * double-back exit. Preferences that the screen reads in onCreate are written between building the
 * controller and calling setup. The tests share helpers from FirstActivityTest.
 */
package dordabex.bhavin.demo.dordabex;

import static dordabex.bhavin.demo.dordabex.FirstActivityTest.enterPin;
import static dordabex.bhavin.demo.dordabex.FirstActivityTest.idle;
import static dordabex.bhavin.demo.dordabex.FirstActivityTest.prefs;
import static dordabex.bhavin.demo.dordabex.FirstActivityTest.startedClass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.guardanis.applock.CreateLockActivity;
import com.guardanis.applock.CreateNewLockActivity;
import com.guardanis.applock.locking.LockingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppActivityTest {

    /** The main screen as the offline splash opens it, not yet created, so a test can set prefs first. */
    private static ActivityController<WhatsAppActivity> fromSplash() {
        // The offline splash also writes the MyPrefs defaults (empty ad ids, randomnumber "4")
        // that the screen reads.
        FirstActivity splash = FirstActivityTest.launch(false);
        idle(3000);
        // Without setup, onCreate has not run yet, so a test can still change prefs before the
        // screen reads them.
        return Robolectric.buildActivity(WhatsAppActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    private static WhatsAppActivity open() {
        return fromSplash().setup().get();
    }

    private static void setIds(String key, String value) {
        // commit writes synchronously, so the value is in place before the activity reads it.
        prefs("MyPrefs").edit().putString(key, value).commit();
    }

    @Test
    public void screenShowsTitleAndLoadsWebClient() {
        WhatsAppActivity main = open();
        // The test reads toolbar, title, browser and the other views as fields, so they must stay
        // visible to this package.
        assertSame(main.toolbar, main.findViewById(com.app.chat.wweb.R.id.toolbar));
        assertNotNull(main.getSupportActionBar());
        // assertSame checks that the title uses the very Typeface object held in the static
        // canaroExtraBold.
        assertSame(WhatsAppActivity.canaroExtraBold, main.title.getTypeface());
        assertNotNull(WhatsAppActivity.canaroExtraBold);
        assertEquals("https://web.whatsapp.com/", shadowOf(main.browser).getLastLoadedUrl());
        RoboWebSettings settings = (RoboWebSettings) main.browser.getSettings();
        // Only the suffix is checked; the rest of the user-agent string may vary.
        assertTrue(settings.getUserAgentString().endsWith("Gecko/20100101 Firefox/46.0"));
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getGeolocationEnabled());
    }

    @Test
    public void pageProgressShowsLatestPercentageAndHidesPast99() {
        WhatsAppActivity main = open();
        View bar = main.findViewById(com.app.chat.wweb.R.id.progress_three);
        shadowOf(main.browser).getWebChromeClient().onProgressChanged(main.browser, 30);
        shadowOf(main.browser).getWebChromeClient().onProgressChanged(main.browser, 40);
        // Each call replaces the bar's value, so 30 then 40 leaves 40, not a sum.
        assertEquals(40f, ((com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar) bar).getProgress(), 0f);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // 100 is past 99, so the bar is hidden.
        shadowOf(main.browser).getWebChromeClient().onProgressChanged(main.browser, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void bannerClickRecordsTimeAndShowsSlider() {
        ActivityController<WhatsAppActivity> controller = fromSplash();
        // Written before onCreate, so the screen reads a last banner click just over 100 seconds
        // old and keeps the slider hidden.
        setIds("last_banner_timing", Long.toString(System.currentTimeMillis() - 100001));
        WhatsAppActivity main = controller.setup().get();
        assertEquals(View.GONE, main.slider.getVisibility());

        long before = System.currentTimeMillis();
        ((LinearLayout) main.findViewById(com.app.chat.wweb.R.id.adView_wa)).getChildAt(0).performClick();
        // The click time is stored as a decimal string of epoch milliseconds, at or after the time
        // taken just before the click.
        assertTrue(Long.parseLong(prefs("MyPrefs").getString("last_banner_timing", "0")) >= before);
        assertEquals(View.VISIBLE, main.slider.getVisibility());
        // A second screen built from a plain intent also shows the slider, because the recent
        // click time is read from MyPrefs.
        assertEquals(View.VISIBLE, Robolectric.buildActivity(WhatsAppActivity.class).setup().get().slider.getVisibility());
    }

    /**
     * Writes randomnumber and the last interstitial time before onCreate, then turns the lock
     * switch on, which starts the lock flow.
     */
    private static WhatsAppActivity switchOnWithIds(String randomNumber, String lastInterstitial) {
        ActivityController<WhatsAppActivity> controller = fromSplash();
        setIds("randomnumber", randomNumber);
        setIds("last_interstial_timing", lastInterstitial);
        WhatsAppActivity main = controller.setup().get();
        main.switchCompat.setChecked(true);
        return main;
    }

    @Test
    public void interstitialStandsBeforeLockScreenUnlessClickedLately() {
        // A last interstitial time 1000 ms ago skips the ad, so the lock screen opens directly.
        WhatsAppActivity noAd = switchOnWithIds("1", Long.toString(System.currentTimeMillis() - 1000));
        assertEquals(CreateLockActivity.class.getName(), startedClass(noAd));
        // Null here proves that exactly one activity was started.
        assertNull(shadowOf(noAd).getNextStartedActivity());

        // randomnumber 1 always shows the ad; closing it opens the lock screen, once.
        WhatsAppActivity shown = switchOnWithIds("1", "0");
        // The InterstitialAd stub reports the ad closed as soon as it is shown, so the lock screen
        // opens within the same setChecked call.
        assertEquals(CreateLockActivity.class.getName(), startedClass(shown));
        assertNull(shadowOf(shown).getNextStartedActivity());
    }

    @Test
    public void hamburgerOpensMenuAndHomeClosesIt() {
        WhatsAppActivity main = open();
        // The root's second child is the menu view that the guillotine turns; -90 degrees is its
        // closed state.
        View menu = main.root.getChildAt(1);
        assertEquals(-90f, menu.getRotation(), 0f);
        main.contentHamburger.performClick();
        // 1000 ms covers the opening start delay and the rotation on the main looper.
        idle(1000);
        assertTrue(main.ga.checkView());
        assertEquals(0f, menu.getRotation(), 0f);
        main.home_l.performClick();
        idle(1000);
        assertFalse(main.ga.checkView());
        assertEquals(-90f, menu.getRotation(), 0f);
    }

    @Test
    public void rateOpensStorePage() {
        WhatsAppActivity main = open();
        main.rate_l.performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The id is com.app.chat.wweb, the package the R class uses, not the Java package of the
        // app's classes.
        assertEquals("market://details?id=com.app.chat.wweb", rate.getDataString());
    }

    @Test
    public void shareOffersStoreLink() {
        WhatsAppActivity main = open();
        main.share_l.performClick();
        // Sharing goes through Intent.createChooser, which puts the wrapped intent in EXTRA_INTENT
        // and the title in EXTRA_TITLE.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share link!", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.app.chat.wweb", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void switchOnCreatesPinAndMarksLockEnabled() {
        // The controller is kept so the screen can be paused and resumed after the PIN is created.
        ActivityController<WhatsAppActivity> controller = fromSplash().setup();
        WhatsAppActivity main = controller.get();
        main.switchCompat.setChecked(true);
        IntentForResult create = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CreateLockActivity.class.getName(), create.intent.getComponent().getClassName());
        assertEquals(9372, create.requestCode);
        // switchCondition stays unset until a PIN actually exists, so turning the switch on does
        // not by itself mark the lock enabled.
        assertFalse(prefs("conditionCheck").contains("switchCondition"));

        CreateLockActivity lock = Robolectric.buildActivity(CreateLockActivity.class, create.intent).setup().get();
        // Two digits fail the [0-9]{4,} check, and the lock screen stays open for another try.
        enterPin(lock, "12");
        assertEquals("The PIN needs at least 4 digits.", ShadowToast.getTextOfLatestToast());
        assertFalse(lock.isFinishing());
        enterPin(lock, "1234");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());

        // No result is delivered here; only pause and resume run, and the test expects
        // switchCondition to be true afterwards.
        controller.pause().resume();
        assertTrue(prefs("conditionCheck").getBoolean("switchCondition", false));
    }

    @Test
    public void switchShowsStoredStateAndTurningOffRemovesPin() {
        // The saved PIN and switchCondition are both set before the screen is created, so the
        // switch starts checked.
        LockingHelper.savePIN(RuntimeEnvironment.getApplication(), "1234");
        prefs("conditionCheck").edit().putBoolean("switchCondition", true).commit();
        WhatsAppActivity main = open();
        assertTrue(main.switchCompat.isChecked());
        // The menu is opened first, so the last check shows that turning the switch off also
        // closes it.
        main.contentHamburger.performClick();

        main.switchCompat.setChecked(false);
        assertFalse(LockingHelper.hasSavedPIN(main));
        assertFalse(prefs("conditionCheck").getBoolean("switchCondition", true));
        assertFalse(main.ga.checkView());
    }

    @Test
    public void changePinNeedsSavedPinThenCurrentOne() {
        WhatsAppActivity main = open();
        main.change_l.performClick();
        // With no saved PIN, change_l only shows a toast and starts nothing.
        assertEquals("Can't change password before enabled security password.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        LockingHelper.savePIN(main, "1234");
        main.change_l.performClick();
        IntentForResult change = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CreateNewLockActivity.class.getName(), change.intent.getComponent().getClassName());
        CreateNewLockActivity lock = Robolectric.buildActivity(CreateNewLockActivity.class, change.intent).setup().get();
        // CreateNewLockActivity first asks for the current PIN: 5678 is refused, 1234 verifies,
        // and then 5678 becomes the new PIN.
        enterPin(lock, "5678");
        assertEquals("Wrong PIN.", ShadowToast.getTextOfLatestToast());
        enterPin(lock, "1234");
        assertFalse(lock.isFinishing());
        enterPin(lock, "5678");
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        assertTrue(LockingHelper.isPINCorrect(main, "5678"));
    }

    @Test
    public void backTwiceWithin2000msExits() {
        WhatsAppActivity main = open();
        // With the menu open, the first back closes the menu as well as showing the toast.
        main.contentHamburger.performClick();
        main.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.ga.checkView());
        assertFalse(main.isFinishing());

        // Waiting the full 2000 ms ends the exit window, so the next back only shows the toast
        // again; the count of 2 proves this.
        idle(2000);
        main.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        // This back comes right after the last one, inside 2000 ms, so the screen finishes.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
