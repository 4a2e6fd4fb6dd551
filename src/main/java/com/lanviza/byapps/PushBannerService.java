/*
 * Runs as a foreground service that shows a reminder notification with a stop action, and keeps at
 * most one receiver registered that is built from the latest push message's extras. onCreate posts
 * notification 8, whose stop action sends FR_NOTI_STOP back into onStartCommand. onStartCommand
 * either stops the service and clears that notification, or swaps in a new PushReceiver listening
 * for screen-on and an "isAlive" broadcast. onDestroy unregisters any receiver still held.
 * isInForeground is a static helper for other callers.
 */
package com.lanviza.byapps;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.List;

public class PushBannerService extends Service {
    /**
     * Receiver registered by the last message intent, or null; onStartCommand unregisters the old
     * one before registering a new one, and onDestroy releases it.
     */
    private BroadcastReceiver receiver;
    /**
     * Action carried by the stop PendingIntent; onStartCommand compares incoming actions against
     * it to tell a stop request from a new message.
     */
    static final String FR_NOTI_STOP = "co.kr.byapps.reminder.stop";

    public PushBannerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Intent stopIntent=new Intent(this,PushBannerService.class);
        stopIntent.setAction(PushBannerService.FR_NOTI_STOP);
        // Tapping the notification's stop action delivers stopIntent to this service's
        // onStartCommand; with request code 0 and FLAG_UPDATE_CURRENT, repeated calls reuse and
        // update one PendingIntent.
        PendingIntent pstopIntent=PendingIntent.getService(PushBannerService.this,0,stopIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        // From Android O a notification needs a channel, so the framework builder uses channel
        // "reminder"; older versions use the compat builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(this, "reminder")
                    .setSmallIcon(R.drawable.ic_alert)
                    .setContentTitle(getString(R.string.settings_menu_reminder))
                    .setContentText(getString(R.string.settings_menu_reminder_noti))
                    .setAutoCancel(true);

            Notification.Action action = new Notification.Action.Builder(Icon.createWithResource(this, 0), getString(R.string.stop), pstopIntent).build();
            builder = builder.addAction(action);
            Notification notification = builder.build();
            // Id 8 must match the id cancelled in onStartCommand so the stop action removes this
            // same notification.
            startForeground(8, notification);
        }else{
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_alert)
                    .setContentTitle(getString(R.string.settings_menu_reminder))
                    .setContentText(getString(R.string.settings_menu_reminder_noti))
                    .setPriority(Notification.PRIORITY_MIN)
                    .setAutoCancel(true);

            builder.addAction(0, getString(R.string.stop), pstopIntent);
            startForeground(8, builder.build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // A receiver registered on this Context must be unregistered before the service is
            // destroyed, or the system reports it as leaked.
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stop request: stops this service and cancels notification 8; any exception is swallowed
        // so the command returns normally.
        if(intent != null && intent.getAction() != null && intent.getAction().equals(FR_NOTI_STOP)){
            try{
                stopService(new Intent(getApplicationContext(), PushBannerService.class));
                AppUtils.cancelNotification(getApplicationContext(),8);
            }catch(Exception ignored){

            }
        }else if (intent != null && intent.hasExtra("msg")) {
            // getStringExtra returns null for absent keys, so only "msg" is known to be present
            // here.
            String msg = intent.getStringExtra("msg");
            String url = intent.getStringExtra("openurl");
            String img = intent.getStringExtra("imgurl");
            String openType = intent.getStringExtra("openType");
            String textColor = intent.getStringExtra("textColor");
            String pushCheckIdx = intent.getStringExtra("pushCheckIdx");
            // Unregistering the previous receiver first leaves only the newest message listening;
            // otherwise each message's receiver would fire.
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
            receiver = new PushReceiver(PushBannerService.this, msg, url, img, openType, textColor, pushCheckIdx);
            IntentFilter filter = new IntentFilter("com.androidhuman.action.isAlive");
            // A higher priority puts this receiver ahead of lower-priority receivers when the
            // action is sent as an ordered broadcast.
            filter.setPriority(20180731);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            registerReceiver(receiver, filter);
        }

        // A restart by the system can pass a null intent, which the null checks above route to
        // neither branch.
        return super.onStartCommand(intent, flags, startId);
    }

    // On Lollipop and later relies on the application's flag; earlier versions inspect the top task.
    static boolean isInForeground(Context context) {
        String packageName = context.getPackageName();
        ActivityManager m = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the application's appEnabled flag is the only signal; false
            // falls through to return false.
            if (ByappsApplication.appEnabled) {
                return true;
            }
        } else {
            // getRunningTasks(1) yields just the top task; its top activity counts as foreground
            // when its name contains the phone or contacts app or this package.
            List<ActivityManager.RunningTaskInfo> taskInfo = m.getRunningTasks(1);
            ComponentName componentInfo = taskInfo.get(0).topActivity;
            if (componentInfo.toString().contains("com.android.phone") || componentInfo.toString().contains("com.android.contacts") || componentInfo.toString().contains(packageName)) {
                return true;
            }
        }
        return false;
    }
}
