/*
 * Bound service that only logs when a client binds and hands back a plain Binder that offers no
 * methods.
 */
package com.ralsato.recipes;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class C2DMService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		Log.e("C2DM", "I was awakend by C2DM!");
		return new Binder();
	}
}
