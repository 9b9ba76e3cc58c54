/*
 * setupNotifications first cancels the countdown's block of 20 ids. It stops there if no trip date
 * is saved or if countdown 2 or 3 is switched off, and otherwise sets one wake-up alarm for each
 * of the 20 days before the trip that is still ahead. The alarm's request code and the
 * notification id are the same number, firstId + days - 1, so cancelNotification can clear both
 * the pending alarm and a posted reminder. Reminder builds the text from the days extra and the
 * place saved under the countdown's key suffix.
 */
package fenvedex.tools.vacationcountdown;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;

// Trip reminders: one a day, at the trip's time, on each of the last 20 days before the trip.
// Countdown 1 ("") has the ids 0-19, countdown 2 ("CD2") 20-39, countdown 3 ("CD3") 40-59; the id tells the day.
public class NotificationHelper {
    private static final String CHANNEL = "trips";
    private static final int DAYS = 20;

    public NotificationHelper(Context context) {
    }

    public void setupNotifications(String cdID, Context context) {
        int firstId = firstId(cdID);
        // Cancelling comes before the early returns, so a cleared date or a switched-off countdown
        // still loses its old reminders.
        for (int id = firstId; id < firstId + DAYS; id++) {
            cancelNotification(context, id);
        }
        SharedPreferences sP = PreferenceManager.getDefaultSharedPreferences(context);
        if (sP.getString("eventDate" + cdID, "null").equals("null")) return;
        // For "CD2", substring(2) is "2", which makes the key "trip2Activated". Countdown 1 has no
        // such flag and is always scheduled.
        if (!cdID.isEmpty() && !sP.getBoolean("trip" + cdID.substring(2) + "Activated", false)) return;

        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        Calendar trip = tripTime(sP, cdID);
        // Worked example: a trip 5 days and 1 hour ahead has days 1 to 5 still in the future, so
        // it gets ids 0 to 4. Days 6 to 20 are already past and are skipped.
        for (int days = 1; days <= DAYS; days++) {
            Calendar at = (Calendar) trip.clone();
            at.add(Calendar.DAY_OF_MONTH, -days);
            if (at.getTimeInMillis() > System.currentTimeMillis()) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), reminder(context, cdID, days));
            }
        }
    }

    public static void cancelNotification(Context context, int id) {
        // FLAG_NO_CREATE returns null when no matching alarm exists. Intent matching ignores
        // extras, so this bare intent finds the one that reminder built with the same request
        // code.
        PendingIntent reminder = PendingIntent.getBroadcast(context, id, new Intent(context, Reminder.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (reminder != null) {
            context.getSystemService(AlarmManager.class).cancel(reminder);
            reminder.cancel();
        }
        // This also removes a reminder that has already been posted under that id.
        context.getSystemService(NotificationManager.class).cancel(id);
    }

    // the trip's date and time as the settings screens save them
    static Calendar tripTime(SharedPreferences sP, String cdID) {
        Calendar trip = Calendar.getInstance();
        // Months are stored 1 to 12 and Calendar's run 0 to 11. Seconds and milliseconds are set
        // to zero so the trip falls exactly on the minute.
        trip.set(sP.getInt("year" + cdID, 0), sP.getInt("month" + cdID, 1) - 1, sP.getInt("day" + cdID, 1),
                sP.getInt("triphour" + cdID, 0), sP.getInt("tripmin" + cdID, 0), 0);
        trip.set(Calendar.MILLISECOND, 0);
        return trip;
    }

    private static int firstId(String cdID) {
        // Worked example: "CD3" gives (3 - 1) * 20 = 40, so countdown 3 owns ids 40 to 59.
        return cdID.isEmpty() ? 0 : (Integer.parseInt(cdID.substring(2)) - 1) * DAYS;
    }

    private static PendingIntent reminder(Context context, String cdID, int days) {
        Intent intent = new Intent(context, Reminder.class).putExtra("cdID", cdID).putExtra("days", days);
        // FLAG_UPDATE_CURRENT means a new save replaces the extras of an existing PendingIntent
        // with the same request code.
        return PendingIntent.getBroadcast(context, firstId(cdID) + days - 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // posts a reminder when its alarm goes off: the place and the days left
    public static class Reminder extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String cdID = intent.getStringExtra("cdID");
            int days = intent.getIntExtra("days", 0);
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // The channel is created on each reminder. Creating a channel that already exists with
            // the same values changes nothing.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.channel), NotificationManager.IMPORTANCE_DEFAULT));
            Notification notification = new Notification.Builder(context, CHANNEL)
                    .setSmallIcon(android.R.drawable.ic_popup_reminder)
                    .setContentTitle(PreferenceManager.getDefaultSharedPreferences(context).getString("place" + cdID, ""))
                    .setContentText(context.getResources().getQuantityString(R.plurals.reminder, days, days))
                    .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                            PendingIntent.FLAG_IMMUTABLE))
                    .setAutoCancel(true)
                    .build();
            // The notification id matches the alarm's request code, so days 3 of countdown 1 posts
            // under id 2.
            manager.notify(firstId(cdID) + days - 1, notification);
        }
    }
}
