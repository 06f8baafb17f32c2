/*
 * Draws a status bar inside MainActivity.rootView: carrier name and signal bars from a
 * PhoneStateListener, battery percent and bar width from battery broadcasts, a Wi-Fi icon from
 * network-state broadcasts, and an optional clock refreshed each minute by a background thread.
 * The constructor binds views and applies the font and colour. start attaches the signal listener
 * and clock once, and registerReceivers and unregisterReceivers pair the broadcasts with the
 * host's lifecycle. rootView must already hold these views when the constructor runs.
 */
package utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norratix.minions.lock.minion.screen.MainActivity;
import com.norratix.minions.lock.minion.screen.R;

import java.util.Calendar;
import java.util.Date;

public class StatusBarController {
	private Activity activity;
	private TextView operatorNameView;
	private TextView batteryLevelView;
	private View batteryIconView;
	private TextView clockView;
	private ImageView wifiIconView;
	/**
	 * Full-charge width of the battery bar in pixels, set in start. Until then it is 0, and a
	 * battery update drawn earlier gives a zero-width bar.
	 */
	private int batteryBarWidth;
	public String textColor = "";

	private int batteryLevel;
	private boolean wifiConnected;
	private boolean is24HourFormat;
	private boolean showClock;

	/**
	 * Guards start so the signal listener and the clock thread are created only once per instance.
	 */
	private boolean started = false;
	private SignalStrengthListener signalListener;

	public StatusBarController(Activity activity, boolean showClock, String textColor) {
		
		this.textColor = textColor;
		this.activity = activity;
		this.showClock = showClock;

		Typeface uiFont = Typeface.createFromAsset(this.activity.getAssets(),
				"fonts/Helvetica LT 55 Roman.ttf");
		operatorNameView = (TextView) MainActivity.rootView.findViewById(R.id.operator_name);
		operatorNameView.setTypeface(uiFont);
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as a
		// missing '#', so textColor must be a form like "#FFFFFF".
		operatorNameView.setTextColor(Color.parseColor(this.textColor));
		wifiIconView = (ImageView) MainActivity.rootView.findViewById(R.id.wifi_icon);
		batteryLevelView = (TextView) MainActivity.rootView.findViewById(R.id.battery_level);
		batteryLevelView.setTypeface(uiFont);
		batteryLevelView.setTextColor(Color.parseColor(this.textColor));
		batteryIconView = MainActivity.rootView.findViewById(R.id.battery_icon);
		clockView = (TextView) MainActivity.rootView.findViewById(R.id.clock);
		if (this.showClock) {
			clockView.setTypeface(uiFont);
			clockView.setTextColor(Color.parseColor(this.textColor));
		} else {
			// GONE rather than INVISIBLE, so a hidden clock takes no space in the layout.
			clockView.setVisibility(View.GONE);
		}

	}

	public void registerReceivers() {
		
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
		// battery state at once and the battery view fills in without waiting for a change.
		activity.registerReceiver(batteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		activity.registerReceiver(wifiReceiver, new IntentFilter(
				WifiManager.NETWORK_STATE_CHANGED_ACTION));
	}

	
	public void unregisterReceivers() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. Catching it lets this run before registerReceivers or twice in a row.
		try {
			activity.unregisterReceiver(batteryReceiver);
		} catch (IllegalArgumentException iae) {				
		}

		try {
			activity.unregisterReceiver(wifiReceiver);
		} catch (IllegalArgumentException iae) {
		}

		if (signalListener != null) {
			((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
					.listen(signalListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	public void start() {
		SharedPreferences prefs = activity.getSharedPreferences("lock_prefs", Context.MODE_PRIVATE);
		
		if (!started) {	
			
			TelephonyManager telephonyManager = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			signalListener = new SignalStrengthListener();
			telephonyManager.listen(signalListener,
									PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
			
			// Converts 27 dp to pixels (densityDpi / 160 * 27); for example, 480 dpi gives 3 * 27
			// = 81 px.
			batteryBarWidth = (int) (activity.getResources().getDisplayMetrics().densityDpi / 160f * 27);
			
			if (this.showClock) {
				// The stored format defaults to "24", and any other stored value selects the
				// 12-hour clock.
				is24HourFormat = prefs.getString(activity.getString(R.string.preferences_time_format_key), "24").equals("24");
				updateClock();
				// updateClock runs once before the thread starts so the clock shows at once rather
				// than after the first sleep.
				new ClockUpdater().start();
			}
			started = true;
		}
	}

	public class ClockUpdater extends Thread {
		@Override
		public void run() {
			try {
				while (!activity.isFinishing()) {					
					updateClock();
					// At 12:00:45.300, now % 60000 is 45300, so the thread sleeps 60000 - 45300 +
					// 1000 = 15700 ms and wakes at 12:01:01, one second past the minute change.
					// isFinishing is checked only between sleeps.
					Thread.sleep(60000 - (new Date().getTime() % 60000) + 1000); // make sure we have a new minute
				}
			} catch (InterruptedException e) {
			}
		}
	}

	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
			boolean isPlugged = false;
			// Plugged is judged from the charge status, not the plug type, so a full battery shows
			// the charging icon.
			if (status == BatteryManager.BATTERY_STATUS_CHARGING ||
					status == BatteryManager.BATTERY_STATUS_FULL) {
				isPlugged = true;
			}
			batteryLevel = level;
			updateBatteryView(level, isPlugged);
		}
	};

	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connManager.getActiveNetworkInfo();

			// Only an active network of type Wi-Fi shows the icon; no active network at all hides
			// it.
			if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				setWifiVisible(true);
			} else {
				setWifiVisible(false);
			}
		}
	};

	private void updateBatteryView(int level, boolean plugged) {
		batteryLevelView.setText(Integer.toString(batteryLevel) + "%");
		View view = MainActivity.rootView.findViewById(R.id.battery_icon_bg);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)view.getLayoutParams();
		// Integer arithmetic truncates: level 45 with an 81 px full width gives 45 * 81 / 100 = 36
		// px.
		lp.width = level * batteryBarWidth / 100;
		view.setLayoutParams(lp);
		ImageView imv = (ImageView)MainActivity.rootView.findViewById(R.id.battery_charge);
		if (plugged) {
			imv.setImageResource(R.drawable.battery_charge_on);
		} else {
			imv.setImageResource(R.drawable.battery_charge);
		}
	}
	/**
	 * Bar i is lit when level >= i, so 0 turns all five off and 5 lights them all.
	 */
	private void updateSignalBars(int level) {
		((ImageView)MainActivity.rootView.findViewById(R.id.signal_level_1)).setImageResource((level >= 1)?R.drawable.signal_on:R.drawable.signal_off);
		((ImageView)MainActivity.rootView.findViewById(R.id.signal_level_2)).setImageResource((level >= 2)?R.drawable.signal_on:R.drawable.signal_off);
		((ImageView)MainActivity.rootView.findViewById(R.id.signal_level_3)).setImageResource((level >= 3)?R.drawable.signal_on:R.drawable.signal_off);
		((ImageView)MainActivity.rootView.findViewById(R.id.signal_level_4)).setImageResource((level >= 4)?R.drawable.signal_on:R.drawable.signal_off);
		((ImageView)MainActivity.rootView.findViewById(R.id.signal_level_5)).setImageResource((level >= 5)?R.drawable.signal_on:R.drawable.signal_off);
	}
	
	private void setWifiVisible(boolean visible) {
		wifiConnected = visible;
		wifiIconView.setVisibility(visible?View.VISIBLE:View.GONE);
	}

	public void updateClock() {
		final int hour;
		// In 12-hour mode, HOUR 0 maps to (0 + 11) % 12 + 1 = 12, and HOUR 5 maps to 16 % 12 + 1 =
		// 5.
		if  (is24HourFormat) {
			hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		} else {
			// HOUR gives 0 for noon and midnight, which the 12-hour clock shows as 12.
			hour = (Calendar.getInstance().get(Calendar.HOUR) + 11) % 12 + 1;
		}

		final int minute = Calendar.getInstance().get(Calendar.MINUTE);
		final int am_pm = Calendar.getInstance().get(Calendar.AM_PM);

		// updateClock is called from ClockUpdater's thread, and views may only be changed on the
		// UI thread, so the text is posted there.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (is24HourFormat) {
					clockView.setText(String.format("%02d:%02d", hour, minute));
				} else {
					// The hour is not zero-padded in 12-hour mode, e.g. "9:05 PM", while 24-hour
					// mode pads both parts, e.g. "09:05".
					clockView.setText(String.format("%d:%02d %s", hour, minute, (am_pm == Calendar.AM)?"AM":"PM"));
				}
			}
		});
	}

	public final class SignalStrengthListener extends PhoneStateListener {
		@Override
		public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
			// A null or empty operator name is shown as "No Network".
			String providerName = tm.getNetworkOperatorName();		
			if (providerName == null || providerName.length() == 0) {
				providerName = "No Network";
			}			
			operatorNameView.setText(providerName);

			int gsmSignalStrength = signalStrength.getGsmSignalStrength();
			if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {

				// LTE level is read from the ninth field of the toString() output
				String signals = signalStrength.toString();
				try {
					// Index 8 is taken after splitting on single spaces. Short output or a
					// non-number there is caught below and leaves the bars as they were.
					String lteLevelString = signals.split(" ")[8];
					int lteLevel = Integer.parseInt(lteLevelString);
					// The LTE value maps as follows: above 96 gives no bars, 29-96 gives 5, 21-28
					// gives 4, 13-20 gives 3, 8-12 gives 2 and 2-7 gives 1. Below 2 the bars are
					// not updated; for example, 25 gives 4 bars.
					if (lteLevel > 96) {
						
						updateSignalBars(0);
	
					} else if (lteLevel >= 29) {
						
						updateSignalBars(5);
	
					} else if (lteLevel >= 21) {
						
						updateSignalBars(4);
	
					} else if (lteLevel >= 13) {
						
						updateSignalBars(3);
					} else if (lteLevel >= 8) {
						
						updateSignalBars(2);
					} else if (lteLevel >= 2) {
						
						updateSignalBars(1);
					}
				} catch (Exception e) {
					// Something went wrong here... No signal display...
				}
			} else {

			    
				// 99 is the GSM "unknown" value and shows no bars, as do 0-2. Otherwise 12 and up
				// gives 5 bars, 8-11 gives 4, 6-7 gives 3 and 3-5 gives 2; for example, 10 gives 4
				// bars.
				if (gsmSignalStrength > 2 && gsmSignalStrength != 99) {
					if (gsmSignalStrength >= 12) {
						
						updateSignalBars(5);
					} else if (gsmSignalStrength >= 8) {
						
						updateSignalBars(4);
					} else if (gsmSignalStrength >= 6) {
						
						updateSignalBars(3);
					} else if (gsmSignalStrength >= 3) {
						
						updateSignalBars(2);
					} else {
						
						updateSignalBars(1);
					}
				}else{
					
					updateSignalBars(0);
				}
			}
		}
	}
}
