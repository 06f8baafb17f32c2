/*
 * Starts the app the way a launcher would: it asks the package manager for the package's launch
 * intent, loads the activity class that intent names and runs its full setup with that intent. The
 * activity is then taken as SettingsActivity. Its title is printed, then each list row's title,
 * followed by the summary after a dash when there is one.
 */
package com.norratix.minions.lock.minion.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start under Robolectric: Android creates the launcher activity from the manifest's
 * launcher intent; this prints what its list shows. Run with: mvn -q test -Dtest=SettingsLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsLauncher {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        SettingsActivity activity = (SettingsActivity) Robolectric.buildActivity(launcher, launch).setup().get();

        ListAdapter list = activity.getListView().getAdapter();
        System.out.println(activity.getTitle());
        for (int i = 0; i < list.getCount(); i++) {
            Preference preference = (Preference) list.getItem(i);
            System.out.println(preference.getSummary() == null ? "  " + preference.getTitle()
                    : "  " + preference.getTitle() + " - " + preference.getSummary());
        }
    }
}
