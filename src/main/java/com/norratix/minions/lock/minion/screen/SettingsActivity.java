/*
 * Builds the lock-screen settings screen from the preferences XML stored in the "lock_prefs" file,
 * fills the wallpaper and background pickers from inline JSON maps, and connects each preference
 * to its action. onCreate starts the ad and analytics SDKs, then runs a three-second timer that
 * shows a Facebook interstitial or falls back to a StartApp splash, and finally registers the
 * activity as the preference listener. onSharedPreferenceChanged keeps state in step: it starts or
 * stops LockscreenService together with the system keyguard, and keeps the PIN-change option and
 * the saved PIN in line with the PIN checkbox. The pickers, the "more apps" entry and the timer
 * share the two interstitial fields, which loadFacebookAds replaces after they show an ad.
 */
package com.norratix.minions.lock.minion.screen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.model.AdPreferences;
import com.startapp.android.publish.splash.SplashConfig;
import com.startapp.android.publish.splash.SplashHideListener;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import utils.LockscreenService;

public class SettingsActivity extends PreferenceActivity implements OnSharedPreferenceChangeListener, InterstitialAdListener {

    private KeyguardManager.KeyguardLock keyguardLock;
    private InterstitialAd fbAdPrimary, fbAdSecondary;
    boolean splashShown = false;
    private MyApplication app;
    private String appName;
    private StartAppAd startAppAd = new StartAppAd(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (MyApplication) getApplication();
        // The app name is read once here because the StartApp splash config in the timer's
        // onFinish needs it.
        appName = this.getResources().getString(R.string.app_name);

        // Holds the titles and summaries for the function category and the two list preferences.
        // Each is later read by key with getString, inside its own try block.
        JSONObject preferenceTexts = null;
        try {
            preferenceTexts = new JSONObject("{\"preferences_lock_wallpaper_title\":\"Select wallpaper\",\"preferences_lock_wallpaper_summary\":\"Choose your minion\",\"preferences_lock_background_title\":\"Select background\",\"preferences_lock_backgrund_summary\":\"Choose a background file\",\"prefs_cat_lock_func_title\":\"Yellow Zipper Lock Screen\"}");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // preference file name
        getPreferenceManager().setSharedPreferencesName("lock_prefs");

        // load preferences
        addPreferencesFromResource(R.xml.preferences);
        setContentView(R.layout.preferences_layout);

        // The SDKs are started before any ad object is built or shown, because the timer and the
        // preference handlers below use them.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // This first load gives the timer a primary interstitial to poll on its first tick.
        loadFacebookAds();


        // Polls once a second for up to three seconds. On a tick where fbAdPrimary has loaded,
        // it is shown, the splash is marked as shown and both ads are rebuilt.
        new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
                // splashShown stops a second show on later ticks, and it also tells onFinish to
                // skip the StartApp splash.
                if (!splashShown && fbAdPrimary.isAdLoaded()) {
                    fbAdPrimary.show();
                    splashShown = true;
                    // The reload replaces fbAdPrimary with a fresh object that hasn't loaded yet,
                    // so later ticks find isAdLoaded false.
                    loadFacebookAds();
                }

            }

            public void onFinish() {
                // Runs once, about three seconds after start, and only when no tick managed to
                // show the Facebook interstitial.
                if (!splashShown) {
                    StartAppAd.showSplash(SettingsActivity.this, savedInstanceState,
                            new SplashConfig()
                                    .setTheme(SplashConfig.Theme.OCEAN)
                                    .setAppName(appName)
                                    .setLogo(R.drawable.ic_launcher)        // resource ID
                                    .setOrientation(SplashConfig.Orientation.PORTRAIT),
                            new AdPreferences(),
                            new SplashHideListener() {
                                @Override
                                public void splashHidden() {
                                    // The check runs when the splash is hidden, against whatever
                                    // object fbAdPrimary refers to at that moment.
                                    if (fbAdPrimary.isAdLoaded()) {
                                        fbAdPrimary.show();
                                    }
                                }
                            });
                }
            }
        }.start();

        // set listener for preference changed events
        SharedPreferences prefs = getSharedPreferences("lock_prefs", MODE_PRIVATE);
        // Registration comes first, so later edits made by the PIN dialog and the checkboxes reach
        // onSharedPreferenceChanged.
        prefs.registerOnSharedPreferenceChangeListener(this);
        // The null key is harmless because the handler ignores the key and re-checks every
        // setting. This call brings the service, the keyguard and the PIN option into line with
        // the stored values as soon as the screen opens.
        this.onSharedPreferenceChanged(prefs, null);

        PreferenceCategory lockscreenFuncCat = (PreferenceCategory) findPreference(getString(R.string.prefs_cat_lock_func_key));

        try {
            lockscreenFuncCat.setTitle(preferenceTexts.getString("prefs_cat_lock_func_title"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // pinChangeListener is set by a field initialiser, which runs when the object is
        // constructed, well before onCreate. So it isn't null here even though it is declared
        // further down.
        Preference pinChange = findPreference(getString(R.string.preferences_lock_pin_change_key));
        pinChange.setOnPreferenceClickListener(pinChangeListener);

        String[] wallpaperTitles = null;

        JSONObject wallpaperNames = null;
        try {
            wallpaperNames = new JSONObject("{\"zz_mm_0.png\":\"Crazy Minion\",\"zz_ll_0.png\":\"Bunny Minion\",\"zz_nn_0.png\":\"Mono Minion Gal\",\"zz_hh_0.png\":\"Chubby Minion\",\"zz_jj_0.png\":\"Sir Minion\",\"zz_kk_0.png\":\"Confused Minion\",\"zz_gg_0.png\":\"Mono Minion Guy\",\"zz_ee_0.png\":\"Just A Minion\"}");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Titles and file names go into two arrays of the same length, one slot per JSON key
        // (eight here).
        wallpaperTitles = new String[wallpaperNames.length()];
        String[] wallpaperFiles = new String[wallpaperNames.length()];

        Iterator<String> it = wallpaperNames.keys();
        // The index advances even when a lookup fails, so titles[i] and files[i] always describe
        // the same key.
        int i=0;
        while(it.hasNext()){
            String key = it.next();
            try {
                wallpaperTitles[i] = wallpaperNames.getString(key);
                wallpaperFiles[i] = key;

            } catch (JSONException e) {
                // On a failed lookup the title becomes "nill" and the matching file slot stays
                // null.
                wallpaperTitles[i] = "nill";
                Log.e("CategoryAdapter", "category " + i + " missing/invalid.");
            }
            i++;
        }



        JSONObject backgroundNames = null;
        try {

            backgroundNames = new JSONObject("{\"b1.png\":\"HD Wallpaper 1\",\"b2.png\":\"HD Wallpaper 2\",\"b3.png\":\"HD Wallpaper 3\",\"b4.png\":\"HD Wallpaper 4\",\"b5.png\":\"HD Wallpaper 5\",\"b6.png\":\"HD Wallpaper 6\",\"b7.png\":\"HD Wallpaper 7\"}");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String[] backgroundTitles = null;
        String[] backgroundFiles = null;

        // Same pairing as the wallpaper arrays, with seven background entries.
        backgroundTitles = new String[backgroundNames.length()];
        backgroundFiles = new String[backgroundNames.length()];

        Iterator<String> it1 = backgroundNames.keys();
        int j=0;
        while(it1.hasNext()){
            String key = it1.next();
            try {
                backgroundTitles[j] = backgroundNames.getString(key);
                backgroundFiles[j] = key;

            } catch (JSONException e) {
                backgroundTitles[j] = "nill";
                Log.e("CategoryAdapter", "category " + j + " missing/invalid.");
            }
            j++;
        }


        ListPreference wallpaper = (ListPreference) findPreference(getString(R.string.preferences_lock_wallpaper_key));
        try {
            wallpaper.setTitle(preferenceTexts.getString("preferences_lock_wallpaper_title"));
            wallpaper.setSummary(preferenceTexts.getString("preferences_lock_wallpaper_summary"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Entries are what the user sees and entry values are what gets stored. Picking "Crazy
        // Minion" stores "zz_mm_0.png" under the wallpaper key.
        wallpaper.setEntries(wallpaperTitles);
        wallpaper.setEntryValues(wallpaperFiles);
        wallpaper.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Both branches run the same steps. The only difference is the value
                // wallpaperToggled is set to, so the flag just alternates with each change.
                if (!wallpaperToggled) {
                    SharedPreferences sharedPreferences = SettingsActivity.this.getSharedPreferences("lock_prefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // The "changed" marker is stored as the string "true", not as a boolean.
                    editor.putString(getString(R.string.preferences_lock_wallpaper_changed), "true");
                    editor.commit();
                    // The secondary interstitial is shown when it is ready; otherwise a StartApp
                    // ad is shown in its place. Either way, both Facebook ads are reloaded
                    // afterwards.
                    if (fbAdSecondary.isAdLoaded()) {
                        fbAdSecondary.show();
                    } else {
                        StartAppAd.showAd(SettingsActivity.this);
                    }
                    loadFacebookAds();
                    wallpaperToggled = true;
                } else {

                    SharedPreferences sharedPreferences = SettingsActivity.this.getSharedPreferences("lock_prefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(getString(R.string.preferences_lock_wallpaper_changed), "true");
                    editor.commit();
                    if (fbAdSecondary.isAdLoaded()) {
                        fbAdSecondary.show();
                    } else {
                        StartAppAd.showAd(SettingsActivity.this);
                    }
                    loadFacebookAds();
                    wallpaperToggled = false;
                }
                // Returning true lets the ListPreference save newValue, which is the chosen file
                // name.
                return true;

            }

        });

        ListPreference background = (ListPreference) findPreference(getString(R.string.preferences_lock_background_key));
        try {
            background.setTitle(preferenceTexts.getString("preferences_lock_background_title"));
            background.setSummary(preferenceTexts.getString("preferences_lock_backgrund_summary"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        background.setEntries(backgroundTitles);
        background.setEntryValues(backgroundFiles);
        background.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Same flow as the wallpaper listener: set the marker, show an ad, reload, and
                // flip backgroundToggled.
                if (!backgroundToggled) {
                    SharedPreferences sharedPreferences = SettingsActivity.this.getSharedPreferences("lock_prefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(getString(R.string.preferences_lock_background_changed), "true");
                    editor.commit();
                    if (fbAdSecondary.isAdLoaded()) {
                        fbAdSecondary.show();
                    } else {
                        StartAppAd.showAd(SettingsActivity.this);
                    }
                    loadFacebookAds();
                    backgroundToggled = true;
                } else {

                    SharedPreferences sharedPreferences = SettingsActivity.this.getSharedPreferences("lock_prefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(getString(R.string.preferences_lock_background_changed), "true");
                    editor.commit();
                    if (fbAdSecondary.isAdLoaded()) {
                        fbAdSecondary.show();
                    } else {
                        StartAppAd.showAd(SettingsActivity.this);
                    }
                    loadFacebookAds();
                    backgroundToggled = false;
                }
                return true;

            }

        });

        Preference shareApp = findPreference(getString(R.string.preferences_share_key));
        shareApp.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dialog offers three share buttons. Each builds a VIEW intent whose link
                // points to this package's store page.
                final Dialog dialog = new Dialog(SettingsActivity.this);
                dialog.setTitle("Share this app");
                dialog.setContentView(R.layout.share);
                dialog.findViewById(R.id.btn_twitter).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // The whole store link, for example playstore_url + "?id=" + package name,
                        // is encoded as one value, so its "?" and "=" don't merge into the outer
                        // "?url=...&text=" query.
                        i.setData(Uri.parse(getString(R.string.share_twitter_url) + "?url="
                                + Uri.encode(getString(R.string.playstore_url) + "?id=" + getApplicationContext().getPackageName())
                                + "&text=" + Uri.encode(getResources().getString(R.string.app_name))));
                        startActivity(i);
                    }
                });
                dialog.findViewById(R.id.btn_facebook).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(getString(R.string.share_facebook_url) + "?u="
                                + Uri.encode(getString(R.string.playstore_url) + "?id=" + getApplicationContext().getPackageName())
                                + "&t=" + Uri.encode(getResources().getString(R.string.app_name))));
                        startActivity(i);
                    }
                });
                dialog.findViewById(R.id.btn_email).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("mailto:"
                                + "?subject=" + Uri.encode(getResources().getString(R.string.app_name))
                                + "&body=" + Uri.encode(getString(R.string.playstore_url)) + "?id=" + getApplicationContext().getPackageName()));
                        startActivity(i);
                    }
                });
                dialog.show();
                // Returning false leaves the default click handling in place.
                return false;
            }
        });

        Preference rateApp = findPreference(getString(R.string.preferences_rate_key));
        rateApp.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                String packageName = getApplicationContext().getPackageName();
                try {
                    // The market: scheme is tried first. It throws ActivityNotFoundException when
                    // no app handles it, and the same intent is then reused with the web store
                    // URL.
                    i.setData(Uri.parse("market://details?id=" + packageName));
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    i.setData(Uri.parse(getString(R.string.playstore_url) + "?id=" + packageName));
                    startActivity(i);
                }
                return false;
            }
        });

        Preference sendFeedback = findPreference(getString(R.string.preferences_feedback_key));
        sendFeedback.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // Opens a mail VIEW intent whose subject is "Feedback " followed by the app name.
                i.setData(Uri.parse("mailto:" + Uri.encode("")
                        + "?subject=" + Uri.encode("Feedback " + getResources().getString(R.string.app_name))));
                startActivity(i);
                return false;
            }
        });

        Preference moreApps = findPreference(getString(R.string.preferences_more_apps_key));
        moreApps.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // This entry shows an ad rather than opening a list, using the same choice as the
                // pickers: the Facebook interstitial if it is ready, otherwise StartApp.
                if (fbAdSecondary.isAdLoaded()) {
                    fbAdSecondary.show();
                } else {
                    StartAppAd.showAd(SettingsActivity.this);
                }
                loadFacebookAds();
                return false;
            }
        });


        // This init happens in onCreate, which runs before onStart, so Flurry is initialised
        // before onStartSession is called.
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onEndSession in onStop, so each visible period of the activity counts as one
        // Flurry session.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the resume and pause lifecycle events to the StartApp ad object created with
        // this activity.
        startAppAd.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate, so the destroyed activity gets no further
        // preference callbacks.
        getSharedPreferences("lock_prefs", MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onBackPressed() {
        // StartApp sees the back press before super.onBackPressed finishes the activity.
        startAppAd.onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Each call makes two new InterstitialAd objects and replaces the fields. Anything still holding the old
     * objects keeps them; the fields from now on refer only to the new pair.
     */
    private void loadFacebookAds() {
        // The two placements come from the fb_hash and fb_hash2 resources. The primary one serves
        // the startup timer and splash; the secondary one serves the pickers and "more apps".
        fbAdPrimary = new InterstitialAd(this, getString(R.string.fb_hash));
        fbAdPrimary.setAdListener(null);
        fbAdPrimary.loadAd();

        fbAdSecondary = new InterstitialAd(this, getString(R.string.fb_hash2));
        fbAdSecondary.setAdListener(null);
        fbAdSecondary.loadAd();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Shows whichever interstitials the fields hold at that moment; the ad argument isn't
        // consulted.
        fbAdPrimary.show();
        fbAdSecondary.show();
    }

    @Override
    public void onError(Ad ad, AdError error) {

    }

    @Override
    public void onInterstitialDismissed(Ad ad) {

    }

    /**
     * Read and flipped only inside the wallpaper change listener.
     */
    private boolean wallpaperToggled = false;

    private boolean backgroundToggled = false;
    private ArrayList<String> selectedItems = new ArrayList<String>();

    /**
     * The key is ignored, so both checks below run on every change to any key in "lock_prefs".
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {

        Intent mIntent = new Intent(SettingsActivity.this, LockscreenService.class);

        // When the lock is enabled, the system keyguard is disabled and LockscreenService is
        // started; otherwise the keyguard is re-enabled and the service is stopped.
        // getKeyguardLock returns the same lock every time, so a re-enable acts on the lock that
        // was disabled.
        if (sharedPreferences.getBoolean(getString(R.string.preferences_lock_enabled_key), false)) {
            getKeyguardLock().disableKeyguard();
            SettingsActivity.this.startService(mIntent);
        } else {
            getKeyguardLock().reenableKeyguard();
            SettingsActivity.this.stopService(mIntent);
        }

        // Turning on the PIN enables the change option. If no PIN is saved yet, for example when
        // the box is ticked for the first time, the prompt opens at once.
        if (sharedPreferences.getBoolean(getString(R.string.preferences_lock_pin_enabled_key), false)) {
            findPreference(getString(R.string.preferences_lock_pin_change_key)).setEnabled(true);
            if (sharedPreferences.getString(getString(R.string.preferences_lock_pin_value_key), null) == null) {
                pinChangeListener.onPreferenceClick(null);
            }
        } else {
            // Turning off the PIN greys out the change option and deletes any saved PIN, so
            // enabling it again later asks for a new one.
            findPreference(getString(R.string.preferences_lock_pin_change_key)).setEnabled(false);
            Editor editor = sharedPreferences.edit();
            editor.remove(getString(R.string.preferences_lock_pin_value_key));
            editor.commit();
        }
    }

    /**
     * The preference argument is never read, which is why onSharedPreferenceChanged and the retry
     * path call this with null.
     */
    Preference.OnPreferenceClickListener pinChangeListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            try {
                LayoutInflater inflater = SettingsActivity.this.getLayoutInflater();
                View view = inflater.inflate(R.layout.prompt, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
                alertDialogBuilder.setView(view);
                TextView title = (TextView) view.findViewById(R.id.textView1);
                title.setText("Enter pin code (4 digits)");
                final EditText pinCodeTxt = (EditText) view.findViewById(R.id.editTextDialogUserInput);
                // Because the dialog isn't cancelable, only OK or Cancel can close it, so one of
                // the two handlers below always runs.
                alertDialogBuilder
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        String pinCode = pinCodeTxt.getText().toString();

                                        // Accepts exactly four digits. "0420" is saved; "123" and
                                        // "12a4" show "Invalid pin!" and open a new prompt.
                                        if (pinCode.length() == 4 && pinCode.matches("([0-9]{4})")) {
                                            Toast.makeText(SettingsActivity.this, "Pin changed", Toast.LENGTH_SHORT).show();
                                            // save the pinCode to preferences
                                            SharedPreferences prefs = SettingsActivity.this.getSharedPreferences("lock_prefs", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = prefs.edit();
                                            // Saving the PIN triggers onSharedPreferenceChanged
                                            // again. With the PIN enabled and a value now present,
                                            // no new prompt is opened.
                                            editor.putString(SettingsActivity.this.getString(R.string.preferences_lock_pin_value_key), pinCode);
                                            editor.commit();
                                        } else {
                                            Toast.makeText(SettingsActivity.this, "Invalid pin!", Toast.LENGTH_SHORT).show();
                                            pinChangeListener.onPreferenceClick(null);
                                        }
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // without a saved pin, the pin option is switched off again

                                        SharedPreferences prefs = SettingsActivity.this.getSharedPreferences("lock_prefs", MODE_PRIVATE);
                                        String pinCode = prefs.getString(SettingsActivity.this.getString(R.string.preferences_lock_pin_value_key), null);
                                        // setChecked(false) saves the checkbox value, which brings
                                        // onSharedPreferenceChanged's disabled branch into play
                                        // and greys out the change option.
                                        if (pinCode == null) {
                                            ((CheckBoxPreference) findPreference(SettingsActivity.this.getString(R.string.preferences_lock_pin_enabled_key))).setChecked(false);
                                        }

                                        dialog.cancel();
                                    }
                                });

                // create an alert dialog
                AlertDialog alert = alertDialogBuilder.create();
                alert.show();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    };

    /**
     * The lock is created once, then cached and reused, so disableKeyguard and reenableKeyguard
     * always act on the same KeyguardLock object.
     */
    public KeyguardManager.KeyguardLock getKeyguardLock() {
        if (keyguardLock == null) {
            KeyguardManager keyguardManager = (KeyguardManager) SettingsActivity.this.getSystemService(SettingsActivity.this.KEYGUARD_SERVICE);
            keyguardLock = keyguardManager.newKeyguardLock("keyguard");
        }
        return keyguardLock;
    }

}
