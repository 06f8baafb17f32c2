/*
 * Starts LockscreenService before each case, then sends system broadcasts through the application
 * and checks what follows. Screen-off starts MainActivity only with the lock on, boot starts the
 * service only with the lock on, and a call that rings or is answered ends an open lock screen.
 * Broadcasts are delivered by running the main looper, and effects are read from Robolectric's
 * queues of started activities and services.
 */
package utils;

import static com.norratix.minions.lock.minion.screen.Exits.exits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.norratix.minions.lock.minion.screen.MainActivity;
import com.norratix.minions.lock.minion.screen.R;
import com.norratix.minions.lock.minion.screen.SettingsScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private Application app;

    @Before
    public void startTheService() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(LockscreenService.class).create().startCommand(0, 1);
    }

    /**
     * Turns the lock on through the settings list, then clears the services and activities that
     * doing so started, so later reads see only a broadcast's effects.
     */
    private void switchLockOn() {
        SettingsScreen.click(SettingsScreen.open(), R.string.preferences_lock_enabled_key);
        shadowOf(app).clearStartedServices();
        shadowOf(app).clearNextStartedActivities();
    }

    /**
     * Idling the main looper delivers the broadcast; the result is the next started activity, or
     * null when none was started.
     */
    private Intent broadcast(Intent intent) {
        app.sendBroadcast(intent);
        SettingsScreen.idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void screenOffWithTheLockOnStartsTheLockScreen() {
        switchLockOn();
        Intent started = broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // An activity started from a receiver's non-activity context must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void onlyScreenOffWithTheLockOnStartsTheLockScreen() {
        // With the lock still off, screen-off starts nothing; screen-on, handed straight to the
        // receiver, starts nothing even with the lock on.
        assertNull(broadcast(new Intent(Intent.ACTION_SCREEN_OFF)));
        switchLockOn();
        new LockscreenIntentReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bootStartsTheServiceOnlyWithTheLockOn() {
        // Services started during setup are cleared, so only a start caused by the boot broadcast
        // is seen.
        shadowOf(app).clearStartedServices();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());

        switchLockOn();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(LockscreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /**
     * Opens a lock screen and sends a phone-state broadcast with the given state, or with no state
     * when it is null. It then checks that an exit goes with the activity finishing and its root
     * view detached, and that no exit goes with neither.
     */
    private boolean callEndsLockScreen(String state) {
        MainActivity lock = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent call = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        if (state != null) {
            call.putExtra(TelephonyManager.EXTRA_STATE, state);
        }
        boolean exited = exits(() -> broadcast(call));
        assertEquals(exited, lock.isFinishing());
        assertEquals(exited, !MainActivity.rootView.isAttachedToWindow());
        lock.finish();
        return exited;
    }

    @Test
    public void ringingCallEndsTheLockScreen() {
        assertTrue(callEndsLockScreen(TelephonyManager.EXTRA_STATE_RINGING));
    }

    @Test
    public void answeredCallEndsTheLockScreenAndABroadcastWithoutStateChangesNothing() {
        assertTrue(callEndsLockScreen(TelephonyManager.EXTRA_STATE_OFFHOOK));
        // A phone-state broadcast carrying no state leaves the lock screen open.
        assertFalse(callEndsLockScreen(null));
    }
}
