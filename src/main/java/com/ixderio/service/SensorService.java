/*
 * Started service that creates a ShakeListener when created and pauses it when destroyed, adding
 * one to AppContext.count for each start command.
 */
package com.ixderio.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixderio.app.AppContext;

public class SensorService extends Service {
	private ShakeListener mShake;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mShake = new ShakeListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppContext.count++;
	    return super.onStartCommand(intent, flags, startId); 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mShake != null)
			mShake.pause();
	}

}
