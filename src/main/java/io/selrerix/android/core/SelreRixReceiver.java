/*
 * Keeps a push connection alive by reacting to three broadcasts: device unlock, a self-scheduled
 * ping and a connectivity change. All three are ignored while no network is available. The ping
 * branch re-arms a wake-up alarm for the same intent SelreRixService.rtcInterval seconds ahead, so
 * each ping schedules the next. It then has ListenerRegistry check the connection and has
 * CommonUtil2 send a keep-alive. Unlock and connectivity changes only ask ListenerRegistry to
 * connect, with the choice or delay depending on whether CommonUtil2 reports the app in the
 * foreground.
 */
package io.selrerix.android.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.selrerix.android.CommonUtil;
import io.selrerix.android.util.CommonUtil2;
import io.selrerix.android.util.Logger;

import java.util.Calendar;

public class SelreRixReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.debug("PushReceiver", "onReceive - " + action);
        
        // The network test comes before the action test, so while offline even a ping is dropped.
        // Since only the ping branch sets the next alarm, no further ping is scheduled from here.
        if (!CommonUtil.isNetworkAvailable(context.getApplicationContext())) {
            return;
        }

        if (action == null) {
        	return;
        }
        
        // On unlock, a connection is requested only when CommonUtil2 says the app is not in the
        // foreground.
        if (action.equals(Intent.ACTION_USER_PRESENT)) {
            if (!CommonUtil2.isForeground()) {
                ListenerRegistry.ensureConnected(context);
            }
        } else if (action.equals("io.selrerix.android.intent.ping")) {
            Logger.debug("PushReceiver", "onReceive");
            if (CommonUtil.isNetworkAvailable(context.getApplicationContext())) {
            	// Request code 0 with the received intent and FLAG_UPDATE_CURRENT matches the
            	// existing PendingIntent for this ping, so setting the alarm replaces the pending
            	// ping rather than adding a second one.
            	final PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // rtcInterval is added as seconds; a value of 300 would fire the next ping five
                // minutes after now.
                calendar.add(Calendar.SECOND, SelreRixService.rtcInterval);
                final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pIntent);
                
            	ListenerRegistry.ensureConnected(context);
            	CommonUtil2.sendKeepAlive(context);    
            }
        } else if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // When the extra is missing the cast yields null, and the broadcast is ignored without
            // any logging.
            final NetworkInfo networkInfo =
                            (NetworkInfo)intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                Logger.verbose("PushReceiver", "Connection state changed to - "
                                + networkInfo.toString());
                final boolean noConnectivity =
                                intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                
                // EXTRA_NO_CONNECTIVITY defaults to false when absent; when it is true, nothing at
                // all happens for this broadcast.
                if (!noConnectivity) {
                    // a new network is available, so reconnect
                    if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                        // Foreground reconnects pass a delay of 0 and background ones pass 3000,
                        // in whatever unit scheduleReconnect takes.
                        if (CommonUtil2.isForeground()) {
                        	ListenerRegistry.scheduleReconnect(context, 0);
                        } else {
                        	ListenerRegistry.scheduleReconnect(context, 3000);
                        }
                        
                    } else if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
                    	Logger.verbose("PushReceiver", "Network is disconnected.");
                    } else {
                    	Logger.verbose("PushReceiver", "other network state - " + networkInfo.getState() + ". Do nothing.");
                    }
                }
            }
        }
		
	}
}
