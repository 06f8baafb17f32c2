/*
 * Reacts to call-state broadcasts. Ringing or off-hook closes the lock screen through
 * MainActivity.exitLockScreen, and the next other state after a ringing call reopens MainActivity.
 * wasRinging carries state between broadcasts on this one registered instance.
 */
package utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.norratix.minions.lock.minion.screen.MainActivity;

public class PhoneStateReceiver extends BroadcastReceiver {

	/**
	 * Set only on RINGING, so an outgoing call, which goes off-hook without ringing, does not
	 * reopen the lock screen when it ends.
	 */
	boolean wasRinging = false;
	boolean callInProgress = false; 
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try
		{
			// A broadcast without a "state" extra makes getStringExtra return null; the resulting
			// NullPointerException is swallowed by the catch below, so such a broadcast is
			// ignored.
			if (intent.getStringExtra("state")
					.equals(TelephonyManager.EXTRA_STATE_RINGING))
			{
				MainActivity.exitLockScreen();
				wasRinging = true;
			}
			else if (intent.getStringExtra("state")
					.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
			{
				MainActivity.exitLockScreen();
			}
			else
			{
				if(wasRinging)
				{
					Intent myIntent = new Intent(context, MainActivity.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    myIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    context.startActivity(myIntent); 					
					wasRinging = false;					
				}
			}
		}
		catch (Exception e){
			
		}
	}

}
