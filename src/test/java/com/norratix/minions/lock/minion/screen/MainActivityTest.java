/*
 * Opens MainActivity under Robolectric and checks the lock screen through its view tree: the
 * clock, date and weekday row, the wallpaper frame chosen by the band a vertical swipe is in, and
 * the unlock that ends in System.exit, caught through Exits. It also covers the pin pad, sound,
 * vibration, the unlock counter and ad requests. Settings are put in place through SettingsScreen
 * before the activity opens. The helpers read views through the static MainActivity.rootView, send
 * touch events to it and shift the default time zone or locale for one run. The last case checks
 * BitmapUtil's downsampled decoding.
 */
package com.norratix.minions.lock.minion.screen;

import static com.norratix.minions.lock.minion.screen.Exits.exits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import utils.BitmapUtil;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Source of the 'your_prefs' file whose 'times' entry counts unlocks.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity lock;

    /**
     * Finishes the last opened lock screen after each case; a case that opens two finishes the
     * first one itself.
     */
    @After
    public void finishLockScreen() {
        if (lock != null) {
            lock.finish();
        }
    }

    /**
     * Runs the activity's full setup lifecycle and keeps it in lock for the helpers and the
     * cleanup.
     */
    private MainActivity open() {
        lock = Robolectric.buildActivity(MainActivity.class).setup().get();
        return lock;
    }

    /**
     * Lookups go through the static MainActivity.rootView, not through lock, so they see whatever
     * tree that field holds when called.
     */
    private static View view(int id) {
        return MainActivity.rootView.findViewById(id);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Samples only the centre pixel; the images compared are told apart by that one colour, such
     * as 0xFFFDD835 for wallpaper frame 0.
     */
    private static int pixel(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * The cast means a bgr image whose drawable is not a BitmapDrawable would fail here with
     * ClassCastException.
     */
    private static Bitmap shownFrame() {
        return ((BitmapDrawable) ((ImageView) view(R.id.bgr)).getDrawable()).getBitmap();
    }

    /**
     * Robolectric's shadow keeps the resource id a drawable was loaded from, so the result
     * compares with R.drawable ids such as pin_step_on.
     */
    private static int shownImage(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private static void touch(int action, float x, float y) {
        // Down time, event time and meta state are all 0; the event is recycled only after
        // dispatch to the root returns.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        MainActivity.rootView.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Splits the screen height into 13 bands and returns the middle of band i: with a height of
     * 1300, band(1) is 100 + 50 = 150 and band(12) is 1250. Thirteen bands match the thirteen
     * wallpaper frames checked below.
     */
    private float band(int i) {
        return lock.screenHeight / 13 * i + lock.screenHeight / 26;
    }

    /** Presses at x in the first band, drags down band by band to toBand and releases there. */
    private void swipe(float x, int toBand) {
        touch(MotionEvent.ACTION_DOWN, x, band(1));
        // The loop starts at band 1, so toBand 12 sends twelve moves, one in each band from 1 to
        // 12, before the release.
        for (int i = 1; i <= toBand; i++) {
            touch(MotionEvent.ACTION_MOVE, x, band(i));
        }
        touch(MotionEvent.ACTION_UP, x, band(toBand));
    }

    /**
     * Releases in band 12, the lowest of the thirteen, from the horizontal middle of the root
     * view.
     */
    private void swipeToUnlock() {
        swipe(MainActivity.rootView.getWidth() / 2f, 12);
    }

    /**
     * For each digit, finds the views under the pin button container whose text contains it, takes
     * the first match and sends it a press and a release at (1, 1) in its own coordinates; a digit
     * with no matching view throws IndexOutOfBoundsException.
     */
    private static void press(String digits) {
        for (char digit : digits.toCharArray()) {
            ArrayList<View> found = new ArrayList<View>();
            view(R.id.pin_btn_container).findViewsWithText(found, String.valueOf(digit), View.FIND_VIEWS_WITH_TEXT);
            MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
            MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0);
            found.get(0).dispatchTouchEvent(down);
            found.get(0).dispatchTouchEvent(up);
        }
    }

    /**
     * Formats the current hour, taken from the given Calendar field, and the minute with the
     * format.
     */
    private static String clock(int hourField, String format) {
        Calendar now = Calendar.getInstance();
        return String.format(format, now.get(hourField), now.get(Calendar.MINUTE));
    }

    /** Runs the action with the default time zone set so that it is now half past twelve, PM. */
    public static void atHalfPastNoon(Runnable action) {
        TimeZone zone = TimeZone.getDefault();
        // The offset is 12.5 hours (45000000 ms) minus the time since midnight UTC, so local time
        // comes out as 12:30. At 03:00 UTC the offset is 45000000 - 10800000 = 34200000 ms; at
        // 20:00 UTC it is 45000000 - 72000000 = -27000000 ms.
        TimeZone.setDefault(new SimpleTimeZone((int) (45000000L - System.currentTimeMillis() % 86400000L), "noon"));
        try {
            action.run();
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    private static void idleFor(long ms) {
        // Advances the paused main looper's clock by ms and runs each task that falls due; this is
        // how delayed work, such as the exit after a right pin, is reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void showsFrameZeroBackgroundClockDateAndWeekdays() {
        // Read before open() and again after it, so a minute that turns over between the two reads
        // still matches one of them; by default the clock is 24-hour and the period label is
        // hidden.
        String before = clock(Calendar.HOUR_OF_DAY, "%02d:%02d");
        open();
        String shown = text(R.id.clock_big);
        assertTrue(shown.equals(before) || shown.equals(clock(Calendar.HOUR_OF_DAY, "%02d:%02d")));
        assertEquals(View.GONE, view(R.id.period).getVisibility());
        assertEquals(DateFormat.format("MMMM d", new Date()).toString(), text(R.id.date));
        // The centre colours of frame 0 and of the container background identify the wallpaper and
        // background shown when nothing has been chosen; 13 frames are loaded, one per swipe band.
        assertEquals(0xFFFDD835, pixel(shownFrame()));
        assertEquals(13, lock.wallpaperFrames.size());
        assertEquals(0xFF263238, pixel(((BitmapDrawable) view(R.id.container).getBackground()).getBitmap()));
        assertEquals(View.GONE, view(R.id.status_bar_ct).getVisibility());
        assertEquals(View.GONE, view(R.id.pin_container).getVisibility());
        // Only the presence of some text is checked for the seven labels, not which day names they
        // hold.
        for (int i = 0; i < 7; i++) {
            assertFalse(lock.dayLabels[i].getText().toString().isEmpty());
        }
    }

    @Test
    public void weekdayRowFollowsTheLocaleAndMarksToday() {
        Locale locale = Locale.getDefault();
        try {
            // With the US locale the week starts on Sunday; with France it starts on Monday.
            Locale.setDefault(Locale.US);
            open();
            assertEquals(Calendar.SUNDAY, lock.dayOrder[0]);
            assertEquals(Calendar.SATURDAY, lock.dayOrder[6]);
            // The first activity is finished before open() replaces lock, so the checks below run
            // on the French-ordered one.
            lock.finish();

            Locale.setDefault(Locale.FRANCE);
            open();
            assertEquals(Calendar.MONDAY, lock.dayOrder[0]);
            assertEquals(Calendar.SUNDAY, lock.dayOrder[6]);
        } finally {
            Locale.setDefault(locale);
        }
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        for (int i = 0; i < 7; i++) {
            TextView label = lock.dayLabels[i];
            // The marker is the first child of the label's parent; on other days it stays in the
            // layout as INVISIBLE.
            View marker = ((ViewGroup) label.getParent()).getChildAt(0);
            boolean isToday = lock.dayOrder[i] == today;
            assertEquals(isToday ? View.VISIBLE : View.INVISIBLE, marker.getVisibility());
            assertEquals(isToday, label.getTypeface() == lock.robotoBold);
            int distance = Math.abs(i - lock.selectedDayIndex);
            // Alpha falls by 0.2 per step of distance from the selected day: 0.8 at distance 1,
            // 0.6 at 2 and 0.4 at 3, with a floor of 0.2 from distance 4 on. Today's label is
            // fully opaque.
            float alpha = isToday ? 1f : Math.max(0.2f, 0.8f - 0.2f * (distance - 1));
            assertEquals(alpha, label.getAlpha(), 0.01f);
        }
    }

    @Test
    public void swipeShowsEachBandsFrameAndUnlocksInTheLowestBands() {
        open();
        // Each move into band i must show frame i, compared by identity, so the displayed bitmap
        // must be the very object held in wallpaperFrames.
        touch(MotionEvent.ACTION_DOWN, MainActivity.rootView.getWidth() / 2f, band(1));
        for (int i = 1; i <= 12; i++) {
            touch(MotionEvent.ACTION_MOVE, MainActivity.rootView.getWidth() / 2f, band(i));
            assertSame(lock.wallpaperFrames.get(i), shownFrame());
        }
        // Releasing in band 12 exits; the unlock count then reads 1, and at that count nothing is
        // logged under the AdStandIn tag.
        assertTrue(exits(() -> touch(MotionEvent.ACTION_UP, MainActivity.rootView.getWidth() / 2f, band(12))));
        assertEquals(1, app.getSharedPreferences("your_prefs", 0).getInt("times", 0));
        assertTrue(ShadowLog.getLogsForTag("AdStandIn").isEmpty());
    }

    @Test
    public void swipeFromOutsideTheTopMiddleOrReleasedHighNeverUnlocks() {
        open();
        // A press 5 px from the left edge changes no frame even when dragged down to band 12, and
        // it does not unlock.
        assertFalse(exits(() -> swipe(5, 12)));
        assertSame(lock.wallpaperFrames.get(0), shownFrame());

        float middle = MainActivity.rootView.getWidth() / 2f;
        // Passing band 12 but releasing in band 10 does not unlock, and the release puts frame 0
        // back.
        assertFalse(exits(() -> {
            touch(MotionEvent.ACTION_DOWN, middle, band(1));
            touch(MotionEvent.ACTION_MOVE, middle, band(12));
            touch(MotionEvent.ACTION_MOVE, middle, band(10));
            touch(MotionEvent.ACTION_UP, middle, band(10));
        }));
        assertSame(lock.wallpaperFrames.get(0), shownFrame());
    }

    @Test
    public void pinSetInTheSettingsUnlocksThePinPad() {
        // A pin saved through the settings dialog makes the swipe open the pin pad instead of
        // exiting.
        SettingsScreen.setPin("2580");
        open();
        swipeToUnlock();
        assertEquals(View.VISIBLE, view(R.id.pin_container).getVisibility());
        assertEquals(View.GONE, view(R.id.clock_container).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.cancel_btn).getVisibility());

        // Each digit lights one more step image: after three digits step 3 is on and step 4 is
        // still off.
        press("258");
        assertEquals(R.drawable.pin_step_on, shownImage(R.id.pin_step_3));
        assertEquals(R.drawable.pin_step_off, shownImage(R.id.pin_step_4));
        press("0");
        assertEquals(R.drawable.pin_step_on, shownImage(R.id.pin_step_4));
        // The exit after the fourth right digit comes from delayed work that runs within 500 ms of
        // looper time.
        assertTrue(exits(() -> idleFor(500)));
    }

    /**
     * The wrong-pin message is found as the root's last child, a TextView with exactly that text.
     */
    private boolean wrongPinShown() {
        ViewGroup root = MainActivity.rootView;
        View last = root.getChildAt(root.getChildCount() - 1);
        return last instanceof TextView && ((TextView) last).getText().toString().equals("Wrong pin!");
    }

    @Test
    public void wrongPinIsCheckedOnTheFourthDigitAndClearsTheSteps() {
        SettingsScreen.setPin("2580");
        open();
        swipeToUnlock();
        // The pin is checked only on the fourth digit, so three wrong digits show no message.
        press("111");
        assertFalse(wrongPinShown());
        press("1");
        assertTrue(wrongPinShown());
        // After a wrong pin no exit comes within 500 ms, and every step image is back to off.
        assertFalse(exits(() -> idleFor(500)));
        assertEquals(R.drawable.pin_step_off, shownImage(R.id.pin_step_1));
        assertEquals(R.drawable.pin_step_off, shownImage(R.id.pin_step_4));
    }

    @Test
    public void cancelAndBackReturnToTheSwipe() {
        SettingsScreen.setPin("2580");
        open();
        swipeToUnlock();
        press("2");
        // Cancel hides the pad, brings back the clock and the swipe image, and clears the one step
        // entered.
        view(R.id.cancel_btn).performClick();
        assertEquals(View.GONE, view(R.id.pin_container).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.clock_container).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.imageView1).getVisibility());
        assertEquals(R.drawable.pin_step_off, shownImage(R.id.pin_step_1));

        swipeToUnlock();
        assertEquals(View.VISIBLE, view(R.id.pin_container).getVisibility());
        // Back acts as cancel while the pad is shown.
        lock.onBackPressed();
        assertEquals(View.GONE, view(R.id.pin_container).getVisibility());

        // A press and release in band 1 with no drag does not reopen the pad.
        touch(MotionEvent.ACTION_DOWN, MainActivity.rootView.getWidth() / 2f, band(1));
        touch(MotionEvent.ACTION_UP, MainActivity.rootView.getWidth() / 2f, band(1));
        assertEquals(View.GONE, view(R.id.pin_container).getVisibility());
    }

    @Test
    public void unlockVibratesPlaysASoundAndEndsWhenTheSoundDoes() {
        // Sound and vibration are both switched on in the settings first.
        SettingsActivity settings = SettingsScreen.open();
        SettingsScreen.click(settings, R.string.preferences_sound_key);
        SettingsScreen.click(settings, R.string.preferences_vibrate_key);
        // Registers each raw resource unlock_1 to unlock_5 with the shadow media player as a 300
        // ms clip with no preparation delay, so whichever one is played can be prepared and
        // played.
        for (int n = 1; n <= 5; n++) {
            int id = app.getResources().getIdentifier("unlock_" + n, "raw", app.getPackageName());
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id),
                    new ShadowMediaPlayer.MediaInfo(300, 0));
        }
        open();
        // With sound on, the swipe does not exit at once. It vibrates for 50 ms, and once the
        // looper runs it detaches the root view and finishes the activity. The exit comes later
        // and is reached by advancing the looper 1000 ms.
        assertFalse(exits(this::swipeToUnlock));
        assertEquals(50, shadowOf((Vibrator) app.getSystemService(Vibrator.class)).getMilliseconds());
        SettingsScreen.idle();
        assertFalse(MainActivity.rootView.isAttachedToWindow());
        assertTrue(lock.isFinishing());
        assertTrue(exits(() -> idleFor(1000)));
    }

    @Test
    public void unlockWithASoundThatCannotPlayStillEnds() {
        // Sound is on here but no media info is registered, so playback cannot run, and the swipe
        // still exits right away.
        SettingsScreen.click(SettingsScreen.open(), R.string.preferences_sound_key);
        open();
        assertTrue(exits(this::swipeToUnlock));
    }

    @Test
    public void everyHundredthUnlockAsksForAnAdAndStartsTheCountAgain() {
        // Starting from 99 stored unlocks, the next unlock is the hundredth: the count resets to 0
        // and an interstitial request is logged before the exit.
        app.getSharedPreferences("your_prefs", 0).edit().putInt("times", 99).commit();
        open();
        assertTrue(exits(this::swipeToUnlock));
        assertEquals(0, app.getSharedPreferences("your_prefs", 0).getInt("times", -1));
        assertEquals("interstitial show asked", ShadowLog.getLogsForTag("AdStandIn").get(0).msg);
        // Running the looper afterwards also removes the root view from the window.
        SettingsScreen.idle();
        assertFalse(MainActivity.rootView.isAttachedToWindow());
    }

    @Test
    public void menuKeyDoesNothing() {
        open();
        // Returning true means the menu key is consumed, and the activity keeps running with its
        // view attached.
        assertTrue(lock.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertFalse(lock.isFinishing());
        assertTrue(MainActivity.rootView.isAttachedToWindow());
    }

    @Test
    public void settingsChosenOnTheSettingsScreenAreTheOnesTheLockScreenShows() {
        SettingsActivity settings = SettingsScreen.open();
        // Picks 12-hour time, another wallpaper and background, and clicks the status-bar option,
        // all saved before the lock screen opens.
        SettingsScreen.choose(settings, R.string.preferences_time_format_key, "12");
        SettingsScreen.choose(settings, R.string.preferences_lock_wallpaper_key, "zz_kk_0.png");
        SettingsScreen.choose(settings, R.string.preferences_lock_background_key, "b5.png");
        SettingsScreen.click(settings, R.string.preferences_lock_status_bar_disabled_key);

        // Only open() and the first looper run happen under the shifted zone, so the clock reads
        // 12:30 PM; the visibility and colour checks run after the zone is restored.
        atHalfPastNoon(() -> {
            open();
            SettingsScreen.idle();
            assertEquals("12:30", text(R.id.clock_big));
            assertEquals("PM", text(R.id.period));
        });
        assertEquals(View.VISIBLE, view(R.id.period).getVisibility());
        assertEquals(0xFF43A047, pixel(shownFrame()));
        assertEquals(0xFF311B92, pixel(((BitmapDrawable) view(R.id.container).getBackground()).getBitmap()));
        // With the status-bar option clicked, the solid status bar shows and the transparent one
        // is gone.
        assertEquals(View.VISIBLE, view(R.id.status_bar_ct).getVisibility());
        assertEquals(View.GONE, view(R.id.status_bar_transparent_ct).getVisibility());
    }

    @Test
    public void wallpaperLargerThanTheScreenIsDecodedSmaller() throws IOException {
        // A solid blue PNG of 2000 by 1000 decoded with these arguments comes back 500 wide, a
        // quarter of the source, and is still blue at its centre.
        Bitmap photo = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Bitmap decoded = BitmapUtil.decodeSampledBitmap(470, 320 * 470, new ByteArrayInputStream(png.toByteArray()), null);
        assertEquals(500, decoded.getWidth());
        assertEquals(Color.BLUE, pixel(decoded));
    }
}
