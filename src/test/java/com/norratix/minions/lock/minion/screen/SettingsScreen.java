package com.norratix.minions.lock.minion.screen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Drives the settings screen as a user does: list clicks, list dialogs and the pin dialog. */
public final class SettingsScreen {

    private SettingsScreen() {
    }

    public static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    public static SharedPreferences prefs(SettingsActivity settings) {
        // Mode 0 is MODE_PRIVATE; this is the file the settings screen writes to.
        return settings.getSharedPreferences("lock_prefs", 0);
    }

    /**
     * Clicks the list row whose key matches, the way a tap would, then runs the queued work. It
     * fails the test if no row has that key.
     */
    public static void click(SettingsActivity settings, int keyId) {
        ListView list = settings.getListView();
        String key = settings.getString(keyId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                // The view argument is null, since the list handles the click by position.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("no preference " + key);
    }

    /** Opens a list preference and picks the entry with the given value. */
    public static void choose(SettingsActivity settings, int keyId, String value) {
        // The click opens the list dialog; the entry is then picked by the position of its value.
        click(settings, keyId);
        ListPreference list = (ListPreference) settings.findPreference(settings.getString(keyId));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView()
                .performItemClick(null, list.findIndexOfValue(value), 0);
        idle();
    }

    /** Types into the open pin dialog and presses one of its buttons. */
    public static void answerPinDialog(String pin, int button) {
        // Acts on the newest alert dialog, so it must be called while the pin dialog is the last
        // one opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(pin);
        dialog.getButton(button).performClick();
        idle();
    }

    /** Switches the pin on in the settings and saves the given pin through the dialog. */
    public static void setPin(String pin) {
        // Opens its own settings screen, so it can be called before the lock screen under test is
        // opened.
        SettingsActivity settings = open();
        click(settings, R.string.preferences_lock_pin_enabled_key);
        answerPinDialog(pin, AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Runs everything already queued on the main looper without moving the clock.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
