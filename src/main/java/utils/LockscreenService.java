/*
 * Runs as a started, unbound service that registers a screen-off receiver and a phone-state
 * receiver while it is alive. BootReceiver starts it when the lock flag is set. START_STICKY asks
 * the system to recreate the service after killing it.
 */
package utils;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

public class LockscreenService extends Service {

	private BroadcastReceiver lockscreenReceiver;
	private BroadcastReceiver phoneStateReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so clients can only start the service.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Removes the two receivers registered in onStartCommand, so onStartCommand must have run
		// first.
		unregisterReceiver(lockscreenReceiver);
		unregisterReceiver(phoneStateReceiver);
	}


	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start command builds and registers new receiver instances and stores them in the
		// fields that onDestroy unregisters.
		IntentFilter screenOffFilter = new IntentFilter();
		screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
		lockscreenReceiver = new LockscreenIntentReceiver();
		registerReceiver(lockscreenReceiver, screenOffFilter);
		IntentFilter phoneStateFilter = new IntentFilter();
		phoneStateFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		phoneStateReceiver = new PhoneStateReceiver();
		registerReceiver(phoneStateReceiver, phoneStateFilter);
		return START_STICKY;
	}

}
