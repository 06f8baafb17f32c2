/*
 * Opens SettingsActivity afresh for each case, works it through SettingsScreen's clicks, list
 * choices and pin-dialog answers, and checks the results. These are values in the 'lock_prefs'
 * file, the keyguard lock's state, LockscreenService starts and stops, dialogs and toasts, the
 * intents sent to other apps, and ad requests counted from log lines under the AdStandIn tag.
 * Robolectric records started activities and services in queues, so each check pops the next entry
 * in order.
 */
package com.norratix.minions.lock.minion.screen;

import static com.norratix.minions.lock.minion.screen.SettingsScreen.answerPinDialog;
import static com.norratix.minions.lock.minion.screen.SettingsScreen.choose;
import static com.norratix.minions.lock.minion.screen.SettingsScreen.click;
import static com.norratix.minions.lock.minion.screen.SettingsScreen.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import utils.LockscreenService;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Application app;
    private SettingsActivity settings;

    /**
     * Each case gets a new settings activity; the splash timing in the last case is counted from
     * this opening.
     */
    @Before
    public void openSettings() {
        app = RuntimeEnvironment.getApplication();
        settings = SettingsScreen.open();
    }

    /**
     * Counts every line logged under the AdStandIn tag, so each ad request adds one.
     */
    private static int adRequests() {
        return ShadowLog.getLogsForTag("AdStandIn").size();
    }

    /**
     * Pops the next started activity from Robolectric's queue, so each call reads a different
     * intent; with none left it throws NullPointerException.
     */
    private String startedUri() {
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    /**
     * Titles and summaries come from resources; the wallpaper list has 8 entries and the
     * background list 7, each entry looked up by its stored value.
     */
    @Test
    public void listShowsTheLockCategoryAndTheWallpaperAndBackgroundLists() {
        assertEquals("Yellow Zipper Lock Screen",
                settings.findPreference(settings.getString(R.string.prefs_cat_lock_func_key)).getTitle());
        ListPreference wallpaper = (ListPreference) settings.findPreference(settings.getString(R.string.preferences_lock_wallpaper_key));
        ListPreference background = (ListPreference) settings.findPreference(settings.getString(R.string.preferences_lock_background_key));
        assertEquals("Select wallpaper", wallpaper.getTitle());
        assertEquals("Choose your minion", wallpaper.getSummary());
        assertEquals("Select background", background.getTitle());
        assertEquals("Choose a background file", background.getSummary());
        assertEquals(8, wallpaper.getEntries().length);
        assertEquals("Crazy Minion", wallpaper.getEntries()[wallpaper.findIndexOfValue("zz_mm_0.png")]);
        assertEquals(7, background.getEntries().length);
        assertEquals("HD Wallpaper 3", background.getEntries()[background.findIndexOfValue("b3.png")]);
    }

    @Test
    public void lockSwitchDisablesTheKeyguardAndStartsTheServiceThenUndoesIt() {
        ShadowApplication shadowApp = shadowOf(app);
        // The keyguard lock is read through its Robolectric shadow to see whether it is enabled.
        ShadowKeyguardManager.ShadowKeyguardLock keyguard = Shadow.extract(settings.getKeyguardLock());
        // Drains stop records left from setup, so the later getNextStoppedService sees only the
        // stop caused by switching the lock off.
        while (shadowApp.getNextStoppedService() != null) {
        }

        // The first click saves true, disables the keyguard and starts LockscreenService; the
        // second click re-enables the keyguard and stops the service.
        click(settings, R.string.preferences_lock_enabled_key);
        assertTrue(prefs(settings).getBoolean(settings.getString(R.string.preferences_lock_enabled_key), false));
        assertFalse(keyguard.isEnabled());
        assertEquals(LockscreenService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

        click(settings, R.string.preferences_lock_enabled_key);
        assertTrue(keyguard.isEnabled());
        assertEquals(LockscreenService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void pinSwitchAsksForAPinSavesFourDigitsAndDeletesItWhenSwitchedOff() {
        String pinKey = settings.getString(R.string.preferences_lock_pin_value_key);
        // Turning the pin switch on shows the pin dialog at once.
        click(settings, R.string.preferences_lock_pin_enabled_key);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        // A valid pin shows a toast, is saved as a string and enables the change-pin entry;
        // switching off then removes the saved value and disables that entry.
        answerPinDialog("2580", AlertDialog.BUTTON_POSITIVE);
        assertEquals("Pin changed", ShadowToast.getTextOfLatestToast());
        assertEquals("2580", prefs(settings).getString(pinKey, null));
        assertTrue(settings.findPreference(settings.getString(R.string.preferences_lock_pin_change_key)).isEnabled());

        click(settings, R.string.preferences_lock_pin_enabled_key);
        assertNull(prefs(settings).getString(pinKey, null));
        assertFalse(settings.findPreference(settings.getString(R.string.preferences_lock_pin_change_key)).isEnabled());
    }

    @Test
    public void pinDialogRefusesAnythingButFourDigitsAndAsksAgain() {
        click(settings, R.string.preferences_lock_pin_enabled_key);
        // Five digits, a letter among digits, and empty input are each refused with a toast; a new
        // dialog replaces the refused one, and nothing is saved.
        for (String bad : new String[] {"12345", "12a4", ""}) {
            AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
            answerPinDialog(bad, AlertDialog.BUTTON_POSITIVE);
            assertEquals("Invalid pin!", ShadowToast.getTextOfLatestToast());
            assertNotSame(refused, ShadowAlertDialog.getLatestAlertDialog());
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertNull(prefs(settings).getString(settings.getString(R.string.preferences_lock_pin_value_key), null));
        }
    }

    @Test
    public void cancelWithoutASavedPinSwitchesThePinOff() {
        click(settings, R.string.preferences_lock_pin_enabled_key);
        // Cancelling while no pin has been saved unchecks the switch and closes the dialog.
        answerPinDialog("", AlertDialog.BUTTON_NEGATIVE);
        CheckBoxPreference pin = (CheckBoxPreference) settings.findPreference(settings.getString(R.string.preferences_lock_pin_enabled_key));
        assertFalse(pin.isChecked());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void changePinOpensThePinDialog() {
        click(settings, R.string.preferences_lock_pin_enabled_key);
        answerPinDialog("1234", AlertDialog.BUTTON_POSITIVE);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();

        // Change-pin opens a fresh dialog, and its answer overwrites the saved 1234.
        click(settings, R.string.preferences_lock_pin_change_key);
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        answerPinDialog("4321", AlertDialog.BUTTON_POSITIVE);
        assertEquals("4321", prefs(settings).getString(settings.getString(R.string.preferences_lock_pin_value_key), null));
    }

    @Test
    public void choosingAWallpaperSavesItMarksItChangedAndAsksForAnAd() {
        // The changed flag is stored as the string "true", not as a boolean, and one ad request is
        // logged.
        choose(settings, R.string.preferences_lock_wallpaper_key, "zz_kk_0.png");
        assertEquals("zz_kk_0.png", prefs(settings).getString(settings.getString(R.string.preferences_lock_wallpaper_key), null));
        assertEquals("true", prefs(settings).getString(settings.getString(R.string.preferences_lock_wallpaper_changed), null));
        assertEquals(1, adRequests());
    }

    @Test
    public void choosingABackgroundSavesItMarksItChangedAndAsksForAnAd() {
        // Same rules as the wallpaper list, applied under the background keys.
        choose(settings, R.string.preferences_lock_background_key, "b5.png");
        assertEquals("b5.png", prefs(settings).getString(settings.getString(R.string.preferences_lock_background_key), null));
        assertEquals("true", prefs(settings).getString(settings.getString(R.string.preferences_lock_background_changed), null));
        assertEquals(1, adRequests());
    }

    @Test
    public void shareButtonsOpenTwitterFacebookAndMailWithTheStoreAddress() {
        click(settings, R.string.preferences_share_key);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The store address is the Play Store URL plus ?id= and the package name, URI-encoded once
        // so it can sit inside each share link's query.
        String store = Uri.encode(settings.getString(R.string.playstore_url) + "?id=" + app.getPackageName());

        dialog.findViewById(R.id.btn_twitter).performClick();
        // Only the prefix is compared; the text after &text=, &t= and &body= is not checked.
        assertTrue(startedUri().startsWith(settings.getString(R.string.share_twitter_url) + "?url=" + store + "&text="));
        dialog.findViewById(R.id.btn_facebook).performClick();
        assertTrue(startedUri().startsWith(settings.getString(R.string.share_facebook_url) + "?u=" + store + "&t="));
        dialog.findViewById(R.id.btn_email).performClick();
        assertTrue(startedUri().startsWith("mailto:?subject=" + Uri.encode("Yellow Zipper Lock Screen") + "&body="));
    }

    @Test
    public void rateOpensTheMarketLinkOrTheWebStoreWhereNothingHandlesIt() {
        click(settings, R.string.preferences_rate_key);
        assertEquals("market://details?id=" + app.getPackageName(), startedUri());

        String web = settings.getString(R.string.playstore_url) + "?id=" + app.getPackageName();
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With a browser registered for the web address and activity checking on, starting an
        // intent that no activity resolves throws. The market link therefore fails, and the web
        // store address is started instead.
        shadowOf(app).checkActivities(true);
        click(settings, R.string.preferences_rate_key);
        assertEquals(web, startedUri());
    }

    @Test
    public void feedbackOpensAMailWithTheFeedbackSubject() {
        click(settings, R.string.preferences_feedback_key);
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        // The subject is URI-encoded inside a mailto link that has no recipient.
        assertEquals("mailto:?subject=" + Uri.encode("Feedback Yellow Zipper Lock Screen"), mail.getDataString());
    }

    @Test
    public void moreAppsAsksForAnAd() {
        click(settings, R.string.preferences_more_apps_key);
        // Opening the more-apps entry logs exactly one ad request.
        assertEquals(1, adRequests());
    }

    @Test
    public void splashIsAskedForAfterThreeSecondsWithoutAnAd() {
        // The splash request comes between 2900 and 3100 ms of looper time, with no ad shown
        // meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(0, adRequests());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, adRequests());
        assertEquals("splash show asked", ShadowLog.getLogsForTag("AdStandIn").get(0).msg);
    }
}
