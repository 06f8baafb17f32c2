/*
 * Declares the app's Application subclass, which adds nothing to Application.
 */
package com.norratix.minions.lock.minion.screen;

import android.app.Application;

public class MyApplication extends Application {
}
