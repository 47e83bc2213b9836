package com.mb.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started service that does nothing: while it runs, the system keeps the app's process, so the
 * dialer opens without a cold start.
 */
public class EmptyService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
