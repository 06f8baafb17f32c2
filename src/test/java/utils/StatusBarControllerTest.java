/*
 * Robolectric tests for the lock screen's status bar: each test builds MainActivity after clicking
 * a settings preference, feeds in fake phone, network or battery events, and then reads the views
 * through the static MainActivity.rootView. Signal strength is pushed straight into the telephony
 * listener; battery and network changes go out as broadcasts and are settled with
 * SettingsScreen.idle before any view is checked. The activity is finished after each test.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norratix.minions.lock.minion.screen.MainActivity;
import com.norratix.minions.lock.minion.screen.MainActivityTest;
import com.norratix.minions.lock.minion.screen.R;
import com.norratix.minions.lock.minion.screen.SettingsScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StatusBarControllerTest {

    private MainActivity lock;
    private TelephonyManager telephony;

    @Before
    public void openLockScreenWithTheStatusBarOn() {
        // The preference is clicked before the activity is built, so the setting is already in
        // place when the lock screen is set up.
        SettingsScreen.click(SettingsScreen.open(), R.string.preferences_lock_status_bar_disabled_key);
        lock = Robolectric.buildActivity(MainActivity.class).setup().get();
        telephony = (TelephonyManager) lock.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @After
    public void finishLockScreen() {
        lock.finish();
    }

    private static View view(int id) {
        // This only works once the activity from the setup method exists, since views are looked
        // up through the static root view.
        return MainActivity.rootView.findViewById(id);
    }

    private static int image(int id) {
        // Gives the resource id the drawable was loaded from, so tests can compare it with
        // R.drawable ids.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /** The number of lit signal bars after the phone reports the given GSM strength (asu). */
    private int barsFor(int asu) {
        // GSM asu becomes dBm as 2 * asu - 113, so asu 12 gives -89 and asu 20 gives -73. Asu 99
        // means unknown and becomes Integer.MAX_VALUE. The other radio types are left at their
        // defaults.
        SignalStrength strength = new SignalStrength(new CellSignalStrengthCdma(),
                new CellSignalStrengthGsm(asu == 99 ? Integer.MAX_VALUE : 2 * asu - 113, 99, Integer.MAX_VALUE),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
                new CellSignalStrengthLte(), new CellSignalStrengthNr());
        // Calls the listener the lock screen registered with the shadow telephony manager
        // directly, as if the phone had sent this report.
        PhoneStateListener listener = shadowOf(telephony).getListener();
        listener.onSignalStrengthsChanged(strength);
        int[] bars = {R.id.signal_level_1, R.id.signal_level_2, R.id.signal_level_3, R.id.signal_level_4, R.id.signal_level_5};
        int lit = 0;
        for (int bar : bars) {
            // A bar counts as lit only when its image came from signal_on.
            lit += image(bar) == R.drawable.signal_on ? 1 : 0;
        }
        return lit;
    }

    private void battery(int level, int status) {
        // The broadcast is sticky, so it can also reach a receiver that registers after it was
        // sent.
        lock.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_STATUS, status));
        SettingsScreen.idle();
    }

    private void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) lock.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set first so the receiver finds the new type when the broadcast
        // below makes it check again.
        shadowOf(connectivity).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        lock.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        SettingsScreen.idle();
    }

    @Test
    public void showsOperatorSignalWifiAndBattery() {
        assertEquals(View.VISIBLE, view(R.id.status_bar_ct).getVisibility());
        shadowOf(telephony).setNetworkOperatorName("");
        // An empty operator name together with an unknown signal should make the screen show No
        // Network.
        barsFor(99);
        assertEquals("No Network", ((TextView) view(R.id.operator_name)).getText().toString());
        shadowOf(telephony).setNetworkOperatorName("Minion Mobile");
        assertEquals(5, barsFor(20));
        assertEquals("Minion Mobile", ((TextView) view(R.id.operator_name)).getText().toString());

        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(View.VISIBLE, view(R.id.wifi_icon).getVisibility());
        battery(57, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("57%", ((TextView) view(R.id.battery_level)).getText().toString());
        assertEquals(R.drawable.battery_charge_on, image(R.id.battery_charge));
    }

    @Test
    public void gsmStrengthGivesTheBarsByItsThresholdsAndUnknownGivesNone() {
        // Pairs of asu and the expected bar count. Per this table, 12 and up gives five bars, 8 to
        // 11 gives four, 6 to 7 gives three, 3 to 5 gives two, and both 2 and the unknown 99 give
        // none.
        int[][] asuToBars = {{12, 5}, {11, 4}, {8, 4}, {7, 3}, {6, 3}, {5, 2}, {3, 2}, {2, 0}, {99, 0}};
        for (int[] pair : asuToBars) {
            assertEquals("asu " + pair[0], pair[1], barsFor(pair[0]));
        }
    }

    @Test
    public void batteryBarWidthFollowsTheLevelAndTheIconTheCharger() {
        // The full bar width is 27 dp in pixels. At 160 dpi that is 27, and 40% then gives 40 * 27
        // / 100 = 10 after integer division.
        int full = (int) (lock.getResources().getDisplayMetrics().densityDpi / 160f * 27);
        battery(40, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(40 * full / 100, view(R.id.battery_icon_bg).getLayoutParams().width);
        assertEquals(R.drawable.battery_charge, image(R.id.battery_charge));
        battery(100, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(full, view(R.id.battery_icon_bg).getLayoutParams().width);
        assertEquals(R.drawable.battery_charge_on, image(R.id.battery_charge));
    }

    @Test
    public void wifiIconHidesWithoutAWifiNetwork() {
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals(View.GONE, view(R.id.wifi_icon).getVisibility());
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(View.VISIBLE, view(R.id.wifi_icon).getVisibility());
    }

    @Test
    public void twelveHourClockShowsTwelveAtNoon() {
        StatusBarController bar = new StatusBarController(lock, true, "#1E1E1E");
        MainActivityTest.atHalfPastNoon(bar::updateClock);
        SettingsScreen.idle();
        // Half past noon must show as 12:30 PM, so noon maps to 12 and not 0 on the twelve-hour
        // clock.
        assertEquals("12:30 PM", ((TextView) view(R.id.clock)).getText().toString());
    }
}
