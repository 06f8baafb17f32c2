/*
 * Disables the system keyguard on every broadcast it receives. If the broadcast is a screen-off
 * and the lock flag in "lock_prefs" is set, it also brings up MainActivity. LockscreenService
 * registers it for screen-off only.
 */
package utils;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norratix.minions.lock.minion.screen.MainActivity;
import com.norratix.minions.lock.minion.screen.R;

public class LockscreenIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    	SharedPreferences prefs = context.getSharedPreferences("lock_prefs", Context.MODE_PRIVATE); 
	    KeyguardManager keyguardManager= (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
	    KeyguardManager.KeyguardLock keyguardLock =  keyguardManager.newKeyguardLock("keyguard");
	    // The keyguard is disabled before the flag is read, so this happens even when the lock is
	    // off.
	    keyguardLock.disableKeyguard();
        
    	Boolean lockEnabled = prefs.getBoolean(context.getString(R.string.preferences_lock_enabled_key), false);
        
        if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)&& lockEnabled) {
            Intent myIntent = new Intent(context, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already on top instead of stacking a
            // second one. NEW_TASK is required because a receiver's context is not an Activity.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(myIntent);     
        }        
    }

}
