/*
 * Runs a foreground service that shows an ongoing notification with a session's remaining time
 * while a SessionTimeoutTimer runs. onCreate promotes the service with notification id 102, first
 * built for 600 seconds, then creates the timer with this service and starts it. buildNotification
 * creates the channel and a shared builder on its first successful call; later calls only replace
 * the remaining-time text. onDestroy cancels the timer and notification 102, and removing the
 * app's task stops the service so that cleanup runs.
 */
package com.brilaria.session;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.brilaria.daolmini.R;
import com.brilaria.ui.MainActivity;

import app.notice.SessionTimeoutTimer;

import java.util.Locale;

public class SessionService extends Service {
	
	// default attribute value.
	public static final int DEFAULT_VALUE = 0;
	
	/**
	 * Null until onCreate; onDestroy checks for null before cancelling.
	 */
	public SessionTimeoutTimer sessionTimer = null;
	
	/**
	 * Created once by buildNotification and reused, so later calls keep the title, icon and tap
	 * intent and change only the content text.
	 */
	public NotificationCompat.Builder notificationBuilder = null;

	@Override
    public final IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }
	
	@Override
    public final void onCreate() {
        super.onCreate();
        // The same id 102 is cancelled in onDestroy; 600 seconds first shows as "10:00".
        startForeground(102, buildNotification(600));
        
        sessionTimer = new SessionTimeoutTimer(this);
        sessionTimer.start();
    }

	@Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

	@Override
    public final boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
	
	@Override
    public final void onDestroy() {
		// The null check covers a destroy that happens before onCreate created the timer.
		if ( sessionTimer != null ) sessionTimer.cancel();
		NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if ( mNM != null ) mNM.cancel(102);
        super.onDestroy();
    }
	
	@Override
	public final void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Stopping here when the user removes the task leads to onDestroy, which cancels the timer
        // and the notification.
        stopSelf();
    }
	
	public final Notification buildNotification(long leftSeconds) {
    	Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android 12 (API S) a PendingIntent must state its mutability, so FLAG_MUTABLE is
        // passed there; older versions get FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, DEFAULT_VALUE, intent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        if ( notificationBuilder == null ) {
        	NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        	// If there is no NotificationManager, null is returned and the builder stays null, so
        	// the next call tries the setup again.
        	if ( mNM == null ) return null;
        	
        	// Create the notification channel.
            NotificationChannel channel = new NotificationChannel("session_service_channel", "Session Service Channel", NotificationManager.IMPORTANCE_DEFAULT);
            mNM.createNotificationChannel(channel);
        	
        	notificationBuilder = new NotificationCompat.Builder(this, "session_service_channel");
        	notificationBuilder.setSmallIcon(R.mipmap.ic_alarm_white);
        	notificationBuilder.setContentIntent(pendingIntent);
        	notificationBuilder.setOngoing(true);
        	// With only-alert-once, the frequent text updates do not sound or vibrate again.
        	notificationBuilder.setOnlyAlertOnce(true);
        	
	        String msg = getString(R.string.connected_session_will_be_terminated);
	        notificationBuilder.setContentTitle(msg);
        }
        
        // Minutes are not padded and seconds are padded to two digits: 600 gives "10:00" and 65
        // gives "1:05".
        String msg = String.format(Locale.getDefault(), "%s:  %d:%02d", getString(R.string.remained_time), leftSeconds/60, leftSeconds%60);
        notificationBuilder.setContentText(msg);
        
        return notificationBuilder.build();
    }
}
