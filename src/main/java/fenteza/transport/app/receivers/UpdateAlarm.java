/*
 * Schedules a repeating wake-up broadcast of the ALARM action, and on each received broadcast
 * posts a timestamped notification and starts the EsavlUpdater service while holding a partial
 * wake lock. SetAlarm and CancelAlarm both build their PendingIntent from ALARM and
 * UNIQUE_ALARM_ID, so a cancel only matches an alarm set with those same values.
 */
package fenteza.transport.app.receivers;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.pedant.SweetAlert.R;

import java.util.Calendar;
import java.util.Date;

import fenteza.transport.app.services.EsavlUpdater;

public class UpdateAlarm extends BroadcastReceiver {

    private String TAG = getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // A partial wake lock keeps the CPU running, even with the screen off, until the release
        // below, so this work completes after an alarm wakes the device.
        PowerManager.WakeLock wakeLock = ((PowerManager)context.getSystemService(Context.POWER_SERVICE)).newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK, "" );
        wakeLock.acquire();

        // build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentText(
                        "alarm fired..." + DateFormat.format("MM/dd/yyyy HH:mm", new Date()) )
                .setContentTitle("Alarm")
                .setAutoCancel(true);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each firing replace the previous notification instead of adding
        // another.
        nm.notify(1, builder.build());

        context.startService(new Intent(context, EsavlUpdater.class));

        Log.i(TAG, "onReceive");

        wakeLock.release();
    }

    public void SetAlarm(Context context) {
        Log.i(TAG, "SetAlarm");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();

        // The start is today at hour 14, with minutes and seconds kept from now; a call at
        // 09:37:12 gives 14:37:12.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY,14);


        Intent intent = new Intent(ALARM);
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so calling SetAlarm again replaces
        // the scheduled alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                UNIQUE_ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //15 * 1000 * 60 is 15 minutes
        alarmManager.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                pendingIntent);

    }

    public void CancelAlarm(Context context){
        Intent cancelIntent = new Intent(ALARM);
        // Cancelling works only because the action and request code match those used in SetAlarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, UNIQUE_ALARM_ID, cancelIntent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public static String ALARM = "fenteza.transport.app.Receivers.UpdateAlarm";

    public int UNIQUE_ALARM_ID = 13790;
}
