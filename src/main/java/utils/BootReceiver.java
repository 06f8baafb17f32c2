package utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norratix.minions.lock.minion.screen.R;

public class BootReceiver extends BroadcastReceiver {
    
    private SharedPreferences prefs;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        
        // The settings screen's preferences file, which the other receivers and the status bar
        // read too; the lock flag is read from it.
        prefs = context.getSharedPreferences("lock_prefs", Context.MODE_PRIVATE);
        Boolean lockEnabled = prefs.getBoolean(context.getString(R.string.preferences_lock_enabled_key), false);
        
        // The service is only started on boot when the lock is enabled; it defaults to false.
        if(lockEnabled)
        {
            Intent myIntent = new Intent(context, LockscreenService.class);
            context.startService(myIntent);
        }
    }
}
