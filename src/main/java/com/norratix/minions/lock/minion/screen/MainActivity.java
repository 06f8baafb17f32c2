/*
 * Shows a full-screen lock overlay that is added straight to the WindowManager, separate from the
 * activity's own window. The overlay has a clock, a weekday strip and a downward drag gesture that
 * steps the background through 13 wallpaper frames. onCreate builds the overlay, calls
 * loadSettingsAndWallpaper for preferences, sounds and frames, and then installs the drag
 * listener; a long enough drag unlocks at once or first opens a four-digit pin pad. Unlocking runs
 * through playUnlockSoundAndExit to exitWithAd, which counts exits in preferences and shows an
 * interstitial on every adInterval-th exit before ending the process. Two background threads post
 * clock and period refreshes to the UI thread, while touchStarted, unlockReady, pinActive and
 * enteredDigits are shared by the touch listeners, onBackPressed and updatePinSteps.
 */
package com.norratix.minions.lock.minion.screen;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.StartAppAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MediaPlayer.OnCompletionListener so the end of the unlock sound can trigger
 * exitWithAd, and InterstitialAdListener for the interstitial created in onCreate.
 */
@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
public class MainActivity extends Activity implements MediaPlayer.OnCompletionListener, InterstitialAdListener {

    /**
     * Created and loaded by initInterstitialAd at the start of onCreate; exitWithAd shows it only
     * if isAdLoaded reports true at that moment.
     */
    private InterstitialAd interstitialAd;


    /**
     * Builds the interstitial from the placement string in resource fb_hash3 and starts loading
     * it. The listener is set to null, so within this class readiness is checked later through
     * isAdLoaded in exitWithAd.
     */
    private void initInterstitialAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_hash3));

        interstitialAd.setAdListener(null);

        interstitialAd.loadAd();
    }

    /**
     * Errors are ignored; when no interstitial has loaded, exitWithAd falls back to startAppAd
     * instead.
     */
    @Override
    public void onError(com.facebook.ads.Ad arg0, com.facebook.ads.AdError arg1) {

    }

    /**
     * Shows the interstitial as soon as a load-complete callback arrives, independent of the exit
     * counter used by exitWithAd.
     */
    @Override
    public void onAdLoaded(com.facebook.ads.Ad arg0) {

        interstitialAd.show();
    }

    /**
     * Closing the interstitial ends the whole process, which is the same final step every exit
     * path reaches.
     */
    @Override
    public void onInterstitialDismissed(com.facebook.ads.Ad arg0) {
        System.exit(0);
    }




    /**
     * Bound to this activity; onPause and onResume forward to it, and exitWithAd uses it when the
     * interstitial is not loaded.
     */
    private StartAppAd startAppAd  = new StartAppAd(this);
    /**
     * exitWithAd shows an ad only when the stored exit count is a multiple of this. With 100, a
     * stored count of 99 becomes 100, 100 % 100 is 0, the counter is reset to 0 and an ad is
     * shown, so one exit in every 100 gets an ad.
     */
    int adInterval = 100;

    /**
     * Assigned in loadSettingsAndWallpaper, so onCreate must call that method before it attaches
     * touchListener to this view.
     */
    private FrameLayout container = null;  //the container for the whole lock screen
    /**
     * Looked up in two places: loadSettingsAndWallpaper hides it when the pin is disabled, and the
     * ACTION_UP handler shows it when the pin pad opens.
     */
    private RelativeLayout pinContainer = null; //the pin container

    /**
     * Created in loadSettingsAndWallpaper and started only when the status-bar preference is true;
     * onDestroy calls unregisterReceivers on it.
     */
    private utils.StatusBarController statusBarTinter;

    /**
     * Swapped between wallpaperFrames during a drag. Frame 0 is put back when a drag is abandoned
     * and when the pin pad is cancelled.
     */
    public ImageView background; //reference to the background ImageView

    /**
     * Backdrop of container, decoded from the background preference; R.drawable.b1 is used
     * whenever decoding throws.
     */
    private Drawable wallpaperDrawable;

    Bundle savedState;
    /**
     * Read from pinContainer when the pad opens; its width and right margin are then both set to
     * screenWidth.
     */
    FrameLayout.LayoutParams pinContainerParams;

    /**
     * Read from lock_prefs. When it is false, a completed drag unlocks directly and updatePinSteps
     * does nothing.
     */
    private boolean pinEnabled = false;
    /**
     * True only while the pin pad is showing; onBackPressed acts only in that state.
     */
    private boolean pinActive = false;
    /**
     * Holds the tapped digits in entry order. The pin is checked when exactly four digits have
     * been entered, and the stack is cleared after a wrong pin or a cancel.
     */
    private Stack<Integer> enteredDigits = new Stack<Integer>();
    /**
     * Compared by string equality with the four entered digits, so only a four-character stored
     * value can ever match.
     */
    private String pinValue = "0000";

    /**
     * Set from the time-format preference; any value other than "24" selects 12-hour display with
     * an AM/PM label.
     */
    private boolean use24HourFormat = true; //use 24-hour format

    /**
     * Set only by ACTION_MOVE, and true only while the finger is in the last two of the 13 height
     * bands; moving back up into an earlier band clears it again.
     */
    private boolean unlockReady = false; //the unlock action has been detected
    /**
     * Set only when ACTION_DOWN lands in the top-centre start zone, so drags that begin elsewhere
     * never change frames or unlock.
     */
    private boolean touchStarted = false; //a ACTION_DOWN event has been detected
    /**
     * Both flags come from preferences, and loadSettingsAndWallpaper forces them to false when a
     * wallpaper asset cannot be opened.
     */
    private boolean soundEnabled = false;
    private boolean vibrateEnabled = false;
    /**
     * Static so that the static exitLockScreen can reach and finish this instance.
     */
    static public Context currentActivity;
    /**
     * Root of the overlay added in onCreate; exitLockScreen, playUnlockSoundAndExit and exitWithAd
     * each remove it from windowManager.
     */
    static public ViewGroup rootView;

    private TextView bigClock;
    private TextView periodLabel;
    private TextView dateLabel;
    Typeface robotoLight;
    Typeface robotoBold;
    ImageView cancelButton;
    ImageView lockImage;
    /**
     * Both threads are checked in onResume; a thread is replaced only when it is null or no longer
     * alive.
     */
    private Thread clockThread;
    private Thread periodThread;

    /**
     * The touch bands are screenHeight/13 pixels high, using integer division, so a few pixels at
     * the bottom can fall outside every band.
     */
    public int screenHeight;
    private int screenWidth;

    /**
     * Seven labels in on-screen order; position i shows the weekday held in dayOrder[i].
     */
    TextView[] dayLabels;
    /**
     * Monday-first by default. onCreate rewrites it to Sunday-first when the default locale's
     * calendar starts the week on Sunday.
     */
    int[] dayOrder = new int[] {
            Calendar.MONDAY,
            Calendar.TUESDAY,
            Calendar.WEDNESDAY,
            Calendar.THURSDAY,
            Calendar.FRIDAY,
            Calendar.SATURDAY,
            Calendar.SUNDAY
    };

    /**
     * Position of today within dayOrder; it stays 0 if no entry matches.
     */
    int selectedDayIndex;

    /**
     * Filenames taken from the JSON in onCreate; loadSettingsAndWallpaper turns each one into an
     * entry of soundIds.
     */
    public ArrayList<String> soundFiles = new ArrayList<String>();
    /**
     * Raw resource ids, one per sound file. An entry is 0 when getIdentifier finds no matching
     * resource, and playUnlockSoundAndExit skips playback for 0.
     */
    ArrayList<Integer> soundIds = new ArrayList<Integer>();

    /**
     * Frames 0 to 12. Frame 0 is the resting image, and frame k is shown while the finger is in
     * height band k.
     */
    public ArrayList<Bitmap> wallpaperFrames = new ArrayList<Bitmap>();
    /**
     * Static for the same reason as rootView: exitLockScreen is static and must remove the overlay
     * through it.
     */
    static WindowManager windowManager;
    protected WindowManager.LayoutParams windowParams;

    
    /**
     * Only forwards to the superclass; no request code is handled here.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Forwards focus changes and calls handleWindowFocus only when focus is gained.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            handleWindowFocus();
        }
    }

    @SuppressLint("NewApi")
    public void handleWindowFocus() {

    }

    /**
     * Builds the overlay, fills the weekday strip, loads the sound list, then settings and frames,
     * and finally attaches the drag listener. These steps must stay in this order because the
     * listener uses views and frames set up earlier.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The interstitial starts loading before the overlay is built.
        initInterstitialAd();
        // Opens the preference file that exitWithAd uses for its exit counter.
        SharedPreferences preferences = getSharedPreferences("your_prefs", Activity.MODE_PRIVATE);
        preferences.edit();
        savedState  = savedInstanceState;
        // Published before anything else so that exitLockScreen can finish this instance.
        currentActivity = this;

        // Used for the 13 height bands of the drag and for the start zone.
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();

        Display display = getWindowManager().getDefaultDisplay();
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2){
                Point size = new Point();
                display.getSize(size);
                screenWidth = size.x;
            }else{
                screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
            }

            // screenWidth ends up as the display's getWidth value on every API level; the start
            // zone and the pin pad width use it.
            screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();

		/*
		 * *****************************
		 * WINDOW MANAGER CODE TO CREATE THE LOCKSCREEN *******************
		 */
		windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);

        // Portrait sensor orientation for the overlay is requested only above API 17.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) windowParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

        windowParams.gravity = Gravity.BOTTOM;

		// Taken from the application context; exitLockScreen, playUnlockSoundAndExit and
		// exitWithAd remove the overlay through this same instance.
		windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

		// Inflated with a null parent, so windowParams, not the layout's own root parameters,
		// decide the overlay's size and placement.
		rootView = (ViewGroup) ((LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.activity_lockscreen, null);
		// The overlay is on screen from here until one of the exit paths removes it.
		windowManager.addView(rootView, windowParams);

        // The ids must stay in on-screen order, because the loops below fade labels by their
        // distance from today's index.
        dayLabels = new TextView[]{
                (TextView) rootView.findViewById(R.id.monday),
                (TextView) rootView.findViewById(R.id.tuesday),
                (TextView) rootView.findViewById(R.id.wednesday),
                (TextView) rootView.findViewById(R.id.thursday),
                (TextView) rootView.findViewById(R.id.friday),
                (TextView) rootView.findViewById(R.id.saturday),
                (TextView) rootView.findViewById(R.id.sunday)
        };

        robotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        // Rotates the strip to start on Sunday while keeping the seven labels in the same places.
        if(cal.getFirstDayOfWeek() == Calendar.SUNDAY){
            dayOrder[0] = Calendar.SUNDAY;
            dayOrder[1] = Calendar.MONDAY;
            dayOrder[2] = Calendar.TUESDAY;
            dayOrder[3] = Calendar.WEDNESDAY;
            dayOrder[4] = Calendar.THURSDAY;
            dayOrder[5] = Calendar.FRIDAY;
            dayOrder[6] = Calendar.SATURDAY;
        }

        Typeface robotoThin = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");

        robotoBold = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");
        // Each label shows the shortest weekday-name form of the day at its position in dayOrder.
        dayLabels[0].setText(DateUtils.getDayOfWeekString(dayOrder[0], DateUtils.LENGTH_SHORTEST));
        dayLabels[0].setTypeface(robotoLight);
        dayLabels[1].setText(DateUtils.getDayOfWeekString(dayOrder[1],DateUtils.LENGTH_SHORTEST));
        dayLabels[1].setTypeface(robotoLight);
        dayLabels[2].setText(DateUtils.getDayOfWeekString(dayOrder[2],DateUtils.LENGTH_SHORTEST));
        dayLabels[2].setTypeface(robotoLight);
        dayLabels[3].setText(DateUtils.getDayOfWeekString(dayOrder[3],DateUtils.LENGTH_SHORTEST));
        dayLabels[3].setTypeface(robotoLight);
        dayLabels[4].setText(DateUtils.getDayOfWeekString(dayOrder[4],DateUtils.LENGTH_SHORTEST));
        dayLabels[4].setTypeface(robotoLight);
        dayLabels[5].setText(DateUtils.getDayOfWeekString(dayOrder[5],DateUtils.LENGTH_SHORTEST));
        dayLabels[5].setTypeface(robotoLight);
        dayLabels[6].setText(DateUtils.getDayOfWeekString(dayOrder[6],DateUtils.LENGTH_SHORTEST));
        dayLabels[6].setTypeface(robotoLight);

        // Finds today's position, makes it bold and shows the first child of its parent as a
        // marker. Labels on both sides fade with distance: alpha starts at 0.8 and drops by 0.2
        // while it is above 0.3. For Monday at index 0 in Monday-first order, labels 1 to 6 get
        // about 0.8, 0.6, 0.4, 0.2, 0.2 and 0.2.
        selectedDayIndex = 0;
        for(int i = 0; i < dayOrder.length; i++){
            if(dayOrder[i] == Calendar.getInstance().get(Calendar.DAY_OF_WEEK)){
                selectedDayIndex = i;
                dayLabels[selectedDayIndex].setTypeface(robotoBold);
                ((ViewGroup)dayLabels[selectedDayIndex].getParent()).getChildAt(0).setVisibility(View.VISIBLE);
                float alphaLabel = 0.8f;
                for(int  j = selectedDayIndex-1; j>=0; j--){
                    dayLabels[j].setAlpha(alphaLabel);
                    if(alphaLabel > 0.3f) {
                        alphaLabel -= 0.2f;
                    }
                }

                alphaLabel = 0.8f;
                for(int  j = selectedDayIndex + 1; j<=6; j++){
                    dayLabels[j].setAlpha(alphaLabel);
                    if(alphaLabel > 0.3f) {
                        alphaLabel -= 0.2f;
                    }
                }

                break;
            }
        }

        app = (MyApplication) getApplication();

        JSONObject json = null;
        try {
            json = new JSONObject("{\"sound_1\":\"unlock_1.mp3\",\"sound_2\":\"unlock_2.mp3\",\"sound_3\":\"unlock_3.mp3\",\"sound_4\":\"unlock_4.mp3\",\"sound_5\":\"unlock_5.mp3\"}");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Every value string becomes a soundFiles entry, and a key whose value cannot be read is
        // logged and skipped. This must happen before loadSettingsAndWallpaper, which resolves
        // soundFiles into soundIds.
        Iterator<?> keys = json.keys();
        while( keys.hasNext() ){
            String key = (String)keys .next();
            try {

                String value = json.getString(key);
                soundFiles.add(value);
            } catch (JSONException e) {

                Log.e("CategoryAdapter", "sound "+key+" missing/invalid.");
            }
        }

        // Must run before the listener is attached, because it assigns container and background
        // and fills wallpaperFrames, all of which the listener uses.
        loadSettingsAndWallpaper();

        String fontPath = "fonts/";
        String fontOne1 = fontPath + "Helvetica LT 45 Light.ttf";
        String fontOne4 = fontPath + "HLUL_.ttf";

        Typeface newFont = Typeface.createFromAsset(getAssets(), fontOne4);

        // The big clock uses the thin face and the date uses the light face; updateClock fills
        // both views later.
        bigClock = (TextView)rootView.findViewById(R.id.clock_big);
        bigClock.setTypeface(robotoThin);


        newFont = Typeface.createFromAsset(getAssets(), fontOne1);

        dateLabel = (TextView)rootView.findViewById(R.id.date);
        dateLabel.setTypeface(robotoLight);

        periodLabel = (TextView)rootView.findViewById(R.id.period);
        periodLabel.setTypeface(robotoThin);


        // Drives the unlock gesture. DOWN arms it, MOVE picks a frame by height band and sets
        // unlockReady, and UP either unlocks or resets. It returns false, so the touch is not
        // consumed here.
        touchListener = new View.OnTouchListener() {


            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Start zone is y in (0, 2h/13] and x in (3w/8, 5w/8). For 1920x1080 that
                        // is y up to 294 and x between 405 and 675, using integer division.
                        if(event.getY() > 0 && event.getY() <= screenHeight/13*2 && event.getX() > screenWidth/8*3 && event.getX() < screenWidth/8*5) {
                            touchStarted = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Unlocks only when the drag started in the start zone and its last MOVE
                        // fell in band 11 or 12.
                        if(unlockReady && touchStarted) {
                            if(pinEnabled) {
                                // Detaches the drag listener so touches on the pin pad do not
                                // change frames; onBackPressed reattaches touchListener.
                                container.setOnTouchListener(null);
                                pinContainer = (RelativeLayout)rootView.findViewById(R.id.pin_container);
                                pinActive = true;
                                pinContainerParams = (FrameLayout.LayoutParams) pinContainer.getLayoutParams();
                                pinContainerParams.width = screenWidth;
                                pinContainerParams.rightMargin = screenWidth;
                                pinContainer.setLayoutParams(pinContainerParams);
                                pinContainer.setVisibility(View.VISIBLE);
                                RelativeLayout clockContainer = (RelativeLayout)rootView.findViewById(R.id.clock_container);
                                clockContainer.setVisibility(View.GONE);

                                // DOWN dims the button; UP restores it, reads its label as a
                                // digit, pushes it and updates the indicators. Every Button under
                                // pin_btn_container must have a plain integer label, or parseInt
                                // throws.
                                View.OnTouchListener pinButtonListener = new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        Button btn = (Button)v;

                                        if(event.getAction() == MotionEvent.ACTION_DOWN){
                                            v.setAlpha(0.5f);

                                        }
                                        else if(event.getAction() == MotionEvent.ACTION_UP){
                                            v.setAlpha(1f);

                                            int digit = Integer.parseInt((String)btn.getText());


                                            enteredDigits.add(digit);
                                            updatePinSteps();

                                            // Four digits trigger the check; taps 1, 2, 3, 4 give
                                            // "1234". A match unlocks after 500 ms. A mismatch
                                            // shows "Wrong pin!" and clears after 500 ms, and taps
                                            // made during that wait are cleared with the rest.
                                            if(enteredDigits.size() == 4){
                                                String enteredPin = stackToString(enteredDigits);

                                                ImageView step = (ImageView)MainActivity.rootView.findViewById(R.id.pin_step_4);
                                                step.setImageResource(R.drawable.pin_step_on);

                                                if(enteredPin.equals(pinValue)) {
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            playUnlockSoundAndExit();
                                                        }
                                                    }, 500);

                                                }
                                                else {
                                                    showOverlayMessage("Wrong pin!");

                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            enteredDigits.clear();
                                                            updatePinSteps();
                                                        }
                                                    }, 500);
                                                }
                                            }

                                        }
                                        // Consumes the event so the button also receives the
                                        // matching ACTION_UP.
                                        return true;
                                    }
                                };

                                String fontPath = "fonts/";
                                Typeface robotoThin = Typeface.createFromAsset(getAssets(), fontPath + "Roboto-Thin.ttf");

                                // Only views whose runtime class name is exactly
                                // android.widget.Button are matched; a subclass is not picked up.
                                for(View button: findChildrenByClassName((ViewGroup)MainActivity.rootView.findViewById(R.id.pin_btn_container), Button.class.getName()))
                                {
                                    Button currentBtn = (Button) button;
                                    currentBtn.setTypeface(robotoThin);
                                    currentBtn.setOnTouchListener(pinButtonListener);
                                }

                                TextView pinHeaderLabel = (TextView)rootView.findViewById(R.id.enter_passcode);
                                pinHeaderLabel.setTypeface(robotoLight);

                                cancelButton = (ImageView) rootView.findViewById(R.id.cancel_btn);
                                cancelButton.setVisibility(View.VISIBLE);
                                lockImage = (ImageView) rootView.findViewById(R.id.imageView1);
                                lockImage.setVisibility(View.INVISIBLE);
                                // Cancel takes the same path as the back key, which undoes all of
                                // the pad setup above.
                                cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        onBackPressed();
                                    }
                                });
                            }
                            else {
                                // Without a pin, a completed drag unlocks at once.
                                playUnlockSoundAndExit();
                            }


                        }
                        else {

                            // An abandoned or too-short drag disarms the gesture and puts back the
                            // resting frame.
                            touchStarted = false;

                            background.setImageBitmap(wallpaperFrames.get(0));
                        }
                        break;

                    // Band k covers (k*h/13, (k+1)*h/13] and shows frame k. For h = 1920 the band
                    // height is 147, so frame 11 shows for y in (1617, 1764] and frame 12 for
                    // (1764, 1911]. y at or below 147, or above 1911, matches no band and leaves
                    // the frame and unlockReady unchanged.
                    case MotionEvent.ACTION_MOVE:

                        if(event.getY() > screenHeight/13 && event.getY() <= screenHeight/13*2 && touchStarted) {
                            background.setImageBitmap(wallpaperFrames.get(1));
                            unlockReady = false;
                        }

                        if(event.getY() > screenHeight/13*2 && event.getY() <= screenHeight/13*3 && touchStarted) {
                            background.setImageBitmap(wallpaperFrames.get(2));
                            unlockReady = false;
                        }

                        if(event.getY() > screenHeight/13*3 && event.getY() <= screenHeight/13*4 && touchStarted) {
                            background.setImageBitmap(wallpaperFrames.get(3));
                            unlockReady = false;
                        }
                        if(event.getY() > screenHeight/13*4 && event.getY() <= screenHeight/13*5 && touchStarted) {
                            background.setImageBitmap(wallpaperFrames.get(4));
                            unlockReady = false;
                        }
                        if(event.getY() > screenHeight/13*5 && event.getY() <= screenHeight/13*6 && touchStarted) {
                            background.setImageBitmap(wallpaperFrames.get(5));
                            unlockReady = false;
                        }
                        if(event.getY() > screenHeight/13*6 && event.getY() <= screenHeight/13*7 && touchStarted) {
                            background.setImageBitmap(wallpaperFrames.get(6));
                            unlockReady = false;
                        }
                        if(event.getY() > screenHeight/13*7 && event.getY() <= screenHeight/13*8 && touchStarted) {
                            background.setImageBitmap(wallpaperFrames.get(7));
                            unlockReady = false;
                        }
                        if(event.getY() > screenHeight/13*8 && event.getY() <= screenHeight/13*9 && touchStarted) {
                            background.setImageBitmap(wallpaperFrames.get(8));
                            unlockReady = false;
                        }
                        if(event.getY() > screenHeight/13*9 && event.getY() <= screenHeight/13*10 && touchStarted) {
                            background.setImageBitmap(wallpaperFrames.get(9));
                            unlockReady = false;
                        }
                        if(event.getY() > screenHeight/13*10 && event.getY() <= screenHeight/13*11 && touchStarted) {
                            background.setImageBitmap(wallpaperFrames.get(10));
                            unlockReady = false;
                        }
                        // Only the last two bands set unlockReady to true; every earlier band sets
                        // it back to false.
                        if(event.getY() > screenHeight/13*11 && event.getY() <= screenHeight/13*12 && touchStarted) {
                            background.setImageBitmap(wallpaperFrames.get(11));
                            unlockReady = true;
                        }
                        if(event.getY() > screenHeight/13*12 && event.getY() <= screenHeight/13*13 && touchStarted) {
                            background.setImageBitmap(wallpaperFrames.get(12));
                            unlockReady = true;
                        }


                        break;
                }
                return false;
            }
        };

        // From here, drags on the container drive the unlock gesture.
        container.setOnTouchListener(touchListener);

    }



    /**
     * Kept as a field so onBackPressed can reattach it after the pin pad closes.
     */
    private View.OnTouchListener touchListener;

    /**
     * Reads lock_prefs, resolves sound ids, decodes the wallpaper and its 13 drag frames, sets the
     * status-bar mode and backdrop, and hides the pin pad when no pin is set. It must run after
     * soundFiles is filled.
     */
    @SuppressLint("NewApi")
    public void loadSettingsAndWallpaper() {

        container = (FrameLayout)rootView.findViewById(R.id.container);

        background = (ImageView)rootView.findViewById(R.id.bgr);

        SharedPreferences sharedPreferences = getSharedPreferences("lock_prefs", MODE_PRIVATE);

        pinEnabled = sharedPreferences.getBoolean(getString(R.string.preferences_lock_pin_enabled_key), false);
        pinValue = sharedPreferences.getString(getString(R.string.preferences_lock_pin_value_key), "0000");

        String timeFormatValue = sharedPreferences.getString(getString(R.string.preferences_time_format_key), "24");
        use24HourFormat = timeFormatValue.equals("24");

        soundEnabled = sharedPreferences.getBoolean(getString(R.string.preferences_sound_key), false);
        // Each filename loses its extension and is looked up as a raw resource, so "unlock_3.mp3"
        // becomes "unlock_3". A name without a dot makes substring throw, which turns sound off.
        // When soundFiles is empty, only unlock_1 is used.
        if(soundEnabled){
                if(soundFiles != null && !soundFiles.isEmpty() && soundFiles.size() > 0) {
                    for(String filename : soundFiles) {
                        try {
                            String justFilename = filename.substring(0, filename.lastIndexOf('.'));
                            int rawId = this.getResources().getIdentifier(justFilename, "raw", this.getPackageName());
                            soundIds.add(rawId);
                        }
                        catch(Exception ex) {
                            soundEnabled = false;
                            ex.printStackTrace();
                        }
                    }
                }
                else {
                    int rawId = this.getResources().getIdentifier("unlock_1", "raw", this.getPackageName());
                    soundIds.add(rawId);
                }
        }


        vibrateEnabled = sharedPreferences.getBoolean(getString(R.string.preferences_vibrate_key), false);


        String wallpaperName = sharedPreferences.getString(getString(R.string.preferences_lock_wallpaper_key), getString(R.string.preferences_lock_wallpaper_default));
        Bitmap wallpaper = null;

        Display display = getWindowManager().getDefaultDisplay();

        // If the wallpaper asset cannot be opened, feedback is turned off and the unlock exit runs
        // at once.
        try {
            wallpaper = utils.BitmapUtil.decodeSampledBitmap(Math.max(display.getWidth(), display.getHeight()), display.getWidth() * display.getHeight(), getAssets().open("wallpapers/" + wallpaperName), null);
        } catch (IOException e) {
            e.printStackTrace();
            vibrateEnabled = false;
            soundEnabled = false;
            playUnlockSoundAndExit();
        }
        background.setImageBitmap(wallpaper);

        // Drops the last five characters of the wallpaper name and appends 0 to 12 plus ".png".
        // "theme1.png" gives theme0.png to theme12.png, so the name must be one character followed
        // by ".png".
        String wallpaperPrefix = wallpaperName.substring(0, wallpaperName.length() - 5);
        // Thirteen frames, one for each height band used by the drag listener.
        for(int i=0; i < 13; i++) {
            String frameName = wallpaperPrefix + Integer.toString(i) + ".png";
            try {
                Bitmap frame = null;
                frame = utils.BitmapUtil.decodeSampledBitmap(Math.max(display.getWidth(), display.getHeight()), display.getWidth() * display.getHeight(), getAssets().open("wallpapers/" + frameName), null);
                wallpaperFrames.add(frame);
            } catch (IOException e) {
                vibrateEnabled = false;
                soundEnabled = false;
                playUnlockSoundAndExit();
                e.printStackTrace();
            }
        }

        statusBarTinter = new utils.StatusBarController(this, false, "#1E1E1E");


        // A true value shows the status-bar container, adds fullscreen to the activity window and
        // starts the tinter; false shows the transparent container instead. These window flags act
        // on the activity window, not on the overlay.
        boolean statusBarVisible = sharedPreferences.getBoolean(getString(R.string.preferences_lock_status_bar_disabled_key), false);
        if(!statusBarVisible){

            rootView.findViewById(R.id.status_bar_ct).setVisibility(View.GONE);
            rootView.findViewById(R.id.status_bar_transparent_ct).setVisibility(View.VISIBLE);

            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {


            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            statusBarTinter.registerReceivers();
            statusBarTinter.start();

            rootView.findViewById(R.id.status_bar_ct).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.status_bar_transparent_ct).setVisibility(View.GONE);

        }

        // Any failure, not only IOException, falls back to the bundled b1 drawable.
        String backgroundName = sharedPreferences.getString(getString(R.string.preferences_lock_background_key), getString(R.string.preferences_lock_background_default));
        try {
            Bitmap backgroundBmp = utils.BitmapUtil.decodeSampledBitmap(Math.max(display.getWidth(), display.getHeight()), display.getWidth() * display.getHeight(), getAssets().open("wallpapers/" + backgroundName), null);
            wallpaperDrawable = new BitmapDrawable(getResources(), backgroundBmp);
        }
        catch(Exception ex) {

            wallpaperDrawable = getResources().getDrawable(R.drawable.b1);
        }
        container.setBackground(wallpaperDrawable);

        // The pin pad stays hidden when no pin is set; otherwise it waits for a completed drag to
        // show it.
        if(!pinEnabled) {
            pinContainer = (RelativeLayout)rootView.findViewById(R.id.pin_container);
            pinContainer.setVisibility(View.GONE);
        }
        else if(pinEnabled) {

        }
    }

    /**
     * The menu key is consumed; every other key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Needs onCreate to have set windowManager, rootView and currentActivity. removeView throws if
     * the overlay is no longer attached, so this must not run after another exit path has removed
     * it.
     */
    public static void exitLockScreen() {

        windowManager.removeView(rootView);

        ((MainActivity) currentActivity).finish();
        System.exit(0);
    }

    /**
     * Reverses the pin pad setup: it disarms the gesture, clears the digits, restores frame 0 and
     * the clock, and reattaches touchListener. super is not called, so back never closes the
     * activity.
     */
    @Override
    public void onBackPressed() {

        if(pinActive) {

            touchStarted = false;
            unlockReady = false;

            pinActive = false;
            enteredDigits.clear();
            updatePinSteps();
            pinContainer.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            lockImage.setVisibility(View.VISIBLE);
            background.setImageBitmap(wallpaperFrames.get(0));
            RelativeLayout clockContainer = (RelativeLayout)rootView.findViewById(R.id.clock_container);
            clockContainer.setVisibility(View.VISIBLE);

            container.setOnTouchListener(touchListener);
        }

    }

    private MyApplication app;

    @Override
    protected void onStop(){
        super.onStop();
    }
    /**
     * Pauses the fallback ad and asks the system to dismiss its keyguard and show this window when
     * locked. It also disables the keyguard through a KeyguardLock, as onResume does.
     */
    @Override
    protected void onPause(){
        super.onPause();


        startAppAd.onPause();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock =  keyguardManager.newKeyguardLock("keyguard");
        keyguardLock.disableKeyguard();

    }
    /**
     * Unregisters the tinter's receivers, which exist only after loadSettingsAndWallpaper has run.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();

        statusBarTinter.unregisterReceivers();
    }



    /**
     * Walks the tree depth-first and matches by exact runtime class name. Matches found inside a
     * child group are added before the child itself.
     */
    private static ArrayList<View> findChildrenByClassName(ViewGroup parent, String searchedClassName) {

        ArrayList<View> found = new ArrayList<View>();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                ArrayList<View> childResult =  findChildrenByClassName((ViewGroup)child, searchedClassName);
                found.addAll(childResult);
            }

            String name = child.getClass().getName();
            if (name != null && name.equals(searchedClassName)) {
                found.add(child);
            }
        }
        return found;
    }






    /**
     * Vibrates for 50 ms if enabled, then plays one random sound id or goes straight to
     * exitWithAd. With sound, the overlay is removed and the activity finished right away, and the
     * exit waits for playback to complete.
     */
    public void playUnlockSoundAndExit() {
        if(vibrateEnabled) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(50);
        }

        if(soundEnabled) {
            int soundIndex = randomSoundIndex();
            int soundId = soundIds.get(soundIndex);
            if(soundIds.size() == 1) {
                soundId = soundIds.get(0);
            }

            // An id of 0 means getIdentifier found no raw resource, so the unlock ends without
            // sound.
            if(soundId != 0){
                MediaPlayer mPlayer = MediaPlayer.create(MainActivity.this,soundId);
                // create() returns null for an unusable resource; the unlock then ends as it does
                // without sound.
                if(mPlayer==null) {
                    exitWithAd();
                    return;
                }
                // This release listener is replaced when setOnCompletionListener(this) is called
                // below, so only onCompletion of this activity runs when playback ends.
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                if(mPlayer!=null) {
                    mPlayer.start();
                }

                // The overlay disappears while the sound keeps playing. exitWithAd later checks
                // getWindowToken, so it does not remove the view a second time.
                windowManager.removeView(rootView);
                mPlayer.setOnCompletionListener(this);
                finish();
            }
            else{
                exitWithAd();
            }
        }


        else{
            exitWithAd();
        }
    }

    /**
     * Reached when the unlock sound ends; it performs the delayed exit.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        exitWithAd();
    }

    /**
     * Returns a uniform index in [0, size-1]; with five ids, nextInt(5) gives 0 to 4. An empty
     * soundIds makes nextInt(0) throw IllegalArgumentException.
     */
    public int randomSoundIndex() {
        int min = 0;
        int max = soundIds.size() - 1;

        Random rand = new Random();

        int randomNum = rand.nextInt((max - min) + 1) + min;

        return randomNum;
    }

    /**
     * Makes the overlay visible and disables the keyguard. A live clock or period thread gets an
     * immediate refresh, and a dead or missing one is replaced by a new thread.
     */
    @Override
    public void onResume(){
        super.onResume();
        startAppAd.onResume();

        rootView.setVisibility(View.VISIBLE);

        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Activity.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock =  keyguardManager.newKeyguardLock("keyguard");
        keyguardLock.disableKeyguard();

        if(clockThread != null && clockThread.isAlive()) {
            updateClock();
        }
        else {
            clockThread = new ClockRefreshThread();
            clockThread.start();
        }

        if(periodThread != null && periodThread.isAlive()) {
            refreshPeriod();
        }
        else {
            periodThread = new PeriodRefreshThread();
            periodThread.start();
        }

    }

    /**
     * Indicator k is on when more than k-1 digits are entered. With two digits, steps 1 and 2 are
     * on and 3 and 4 are off. Nothing changes when the pin is disabled.
     */
    @SuppressLint("NewApi")
    public void updatePinSteps() {
        if(pinEnabled){
            if(enteredDigits.size() > 0){
                ImageView step = (ImageView)MainActivity.rootView.findViewById(R.id.pin_step_1);
                step.setImageResource(R.drawable.pin_step_on);
            }
            else {
                ImageView step = (ImageView)MainActivity.rootView.findViewById(R.id.pin_step_1);
                step.setImageResource(R.drawable.pin_step_off);
            }

            if(enteredDigits.size() > 1){
                ImageView step2 = (ImageView)MainActivity.rootView.findViewById(R.id.pin_step_2);
                step2.setImageResource(R.drawable.pin_step_on);
            }
            else {
                ImageView step = (ImageView)MainActivity.rootView.findViewById(R.id.pin_step_2);
                step.setImageResource(R.drawable.pin_step_off);
            }

            if(enteredDigits.size() > 2){
                ImageView step = (ImageView)MainActivity.rootView.findViewById(R.id.pin_step_3);
                step.setImageResource(R.drawable.pin_step_on);
            }
            else {
                ImageView step = (ImageView)MainActivity.rootView.findViewById(R.id.pin_step_3);
                step.setImageResource(R.drawable.pin_step_off);
            }

            if(enteredDigits.size() > 3){
                ImageView step = (ImageView)MainActivity.rootView.findViewById(R.id.pin_step_4);
                step.setImageResource(R.drawable.pin_step_on);
            }
            else {
                ImageView step = (ImageView)MainActivity.rootView.findViewById(R.id.pin_step_4);
                step.setImageResource(R.drawable.pin_step_off);
            }
        }
    }

    /**
     * Stack iteration runs from the first pushed item to the last, so pushes 1, 2, 3, 4 give
     * "1234". An empty stack gives "".
     */
    private static String stackToString(Stack<Integer> stack) {
        Iterator iterator = stack.iterator();
        String result = "";

        while( iterator.hasNext() ) {
            result += Integer.toString((Integer)iterator.next());
        }
        return result;
    }



    /**
     * Each pass posts updateClock to the UI thread and then sleeps until just past the next whole
     * minute. The loop stops once the activity is finishing, and an interrupt ends it without
     * output.
     */
    public class ClockRefreshThread extends Thread {
        public void run() {
            final Activity activity = MainActivity.this;
            try {
                while (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            MainActivity.this.updateClock();
                        }
                    });


                    long msPassed = new Date().getTime();
                    // If the epoch time modulo 60000 is 45000, leftMs is 15000 and the sleep lasts
                    // 16000 ms.
                    long leftMs = 60000 - msPassed % 60000;

                    // wake up one second after the next full minute
                    Thread.sleep(leftMs+1000);


                }
            } catch (InterruptedException e) {
            }

        }
    }

    /**
     * Posts refreshPeriod to the UI thread every 90 ms until the activity is finishing or the
     * thread is interrupted.
     */
    public class PeriodRefreshThread extends Thread {
        public void run() {
            final Activity activity = MainActivity.this;
            try {
                while (!activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            MainActivity.this.refreshPeriod();
                        }
                    });


                    Thread.sleep(90);


                }
            } catch (InterruptedException e) {
            }

        }
    }

    /**
     * Writes the time, the AM/PM label and the date into the overlay; it must run on the UI
     * thread, which is why both threads post it.
     */
    private void updateClock() {
        int hours = 0;
        // HOUR gives 0 to 11, so 12 o'clock in 12-hour mode is turned from 0 into 12.
        if(use24HourFormat) {
            hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        }
        else {
            // (5 + 11) % 12 + 1 = 5, so every hour other than 0 passes through unchanged.
            hours = (Calendar.getInstance().get(Calendar.HOUR) + 11) % 12 + 1;
        }
        int minutes = Calendar.getInstance().get(Calendar.MINUTE);
        int period = Calendar.getInstance().get(Calendar.AM_PM);

        // Full month name followed by the day of the month without a leading zero.
        CharSequence currentDate = DateFormat.format("MMMM d", new Date());

        // 24-hour mode zero-pads both fields and hides the period, so 9:05 shows as "09:05".
        // 12-hour mode shows "9:05" with AM or PM.
        if(use24HourFormat) {
            bigClock.setText(String.format("%02d:%02d", hours, minutes));
            periodLabel.setVisibility(View.GONE);
        }
        else {
            bigClock.setText(String.format("%d:%02d", hours, minutes));
            periodLabel.setText(period == Calendar.AM ? "AM" : "PM");
            periodLabel.setVisibility(View.VISIBLE);
        }

        dateLabel.setText(currentDate);
    }

    private void refreshPeriod() {

    }

    /**
     * Adds a temporary white label to the overlay, places it once layout has measured it, fades it
     * in over 1 s and out over 1 s, and then removes it from rootView.
     */
    private void showOverlayMessage(String message) {

        final TextView messageView = new TextView(getApplicationContext());
        messageView.setText(message);
        messageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setBackgroundColor(Color.WHITE);
        messageView.setTextColor(Color.BLACK);
        messageView.setTypeface(robotoLight);

        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // Stays invisible until it has been positioned, so it never appears briefly at its default
        // position.
        messageView.setVisibility(View.INVISIBLE);


        rootView.addView(messageView);

        final AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1.0f);
        fadeIn.setDuration(1000);
        // Keeps the final alpha after the animation ends, so the label stays fully shown until the
        // fade-out starts.
        fadeIn.setFillAfter(true);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
                fadeOut.setDuration(1000);
                fadeOut.setFillAfter(true);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Removing the view after the fade-out keeps repeated wrong pins from
                        // piling up labels.
                        rootView.removeView(messageView);
                    }
                });

                messageView.startAnimation(fadeOut);
            }
        });

        // Posted so the view has been measured and getWidth is real. With screenWidth 1080 and a
        // label 200 px wide, the left margin is 440. If the cast or the title lookup fails, the
        // label keeps its default position.
        messageView.post(new Runnable() {
            @Override
            public void run() {

                try {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) messageView.getLayoutParams();
                    layoutParams.setMargins(screenWidth / 2 - messageView.getWidth() / 2, (int) (1.1f * rootView.findViewById(R.id.title_container).getHeight()), 0, 0);
                }
                catch(Exception ex) {
                }
                messageView.setPadding(8, 8, 8, 8);
                messageView.requestLayout();
                messageView.setVisibility(View.VISIBLE);
                messageView.startAnimation(fadeIn);

            }
        });

    }

    /**
     * Increments the exit counter stored in your_prefs. On a multiple of adInterval it resets the
     * counter, removes the overlay if it is still attached and shows an ad; otherwise it ends the
     * process at once.
     */
    void exitWithAd() {
        SharedPreferences preferences = getSharedPreferences("your_prefs", Activity.MODE_PRIVATE);
        int exitCount = preferences.getInt("times", 0);
        exitCount++;
        SharedPreferences.Editor e = preferences.edit();
        e.putInt("times", exitCount);
        // commit writes synchronously, so the new count is saved before System.exit can end the
        // process.
        e.commit();
        if(exitCount%adInterval==0){
            e.putInt("times", 0);
            e.commit();
            // The overlay would cover the ad. The sound path has removed it already.
            if(rootView.getWindowToken()!=null) {
                windowManager.removeView(rootView);
            }
            // The preloaded interstitial is preferred; otherwise startAppAd is shown. Hiding,
            // clicking or a failed display of that ad all end the process, while a successful
            // display waits for it to be hidden.
            if (interstitialAd.isAdLoaded()){
                interstitialAd.show();
            }
            else {

                startAppAd.showAd(new AdDisplayListener() {

                    @Override
                    public void adHidden(Ad arg0) {
                        System.exit(0);
                    }

                    @Override
                    public void adDisplayed(Ad arg0) {

                    }

                    @Override
                    public void adClicked(Ad arg0) {
                        System.exit(0);
                    }

                    @Override
                    public void adNotDisplayed(Ad arg0) {
                        System.exit(0);
                    }
                });
            }
        }
        else {

            System.exit(0);
        }
    }

}
