/*
 * Keeps one process-wide instance that owns a NotificationChannels. Each show method fills a
 * SearchCriteria as a bag of notification fields, which buildNotification maps onto a builder:
 * keyword to title, zip to text, maxResults to small icon, city to subtext, firstName to content
 * info, lastName to ticker, includeAll to auto-cancel and sortDescending to ongoing. Posts use
 * fixed ids: 101 untagged for GPS status, and a shared tag with 103 for generic and 104 for
 * roadmap notifications.
 */
package com.pelterix.hyprapro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.core.PendingIntentFactory;

import com.pelterix.common.types.SearchCriteria;

import app.config.LocationHelper;
import app.audio.ActivityResolver;

// Builds and posts the GPS status, roadmap and generic notifications.
public class NotificationHelper {
  /**
   * Set once in the private constructor; every builder and the NotificationManager come from it.
   */
  NotificationChannels channels = null;

  /**
   * On API 24 and later the title is the status string, before that the app name. The on flag
   * picks the on or off icon and text, msg adds a start or end ticker, and the notification stays
   * ongoing and not auto-cancelled.
   */
  private SearchCriteria buildStatusData(Context context, boolean on, boolean msg) {
    SearchCriteria data = new SearchCriteria();
    Resources resources = context.getResources();
    data.keyword = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
        resources.getString(R.string.notification_title_status) :
        context.getResources().getString(R.string.app_name);
    data.sortDescending = true;
    data.includeAll = false;
    if (on) {
      data.maxResults = R.drawable.gps_on;
      data.zip = resources.getString(R.string.gps_monitoring_on);
      if (msg) {
        data.lastName = resources.getString(R.string.gps_monitoring_start);
      }
    } else {
      data.maxResults = R.drawable.gps_off;
      data.zip = resources.getString(R.string.gps_monitoring_off);
      if (msg) {
        data.lastName = resources.getString(R.string.gps_monitoring_end);
      }
    }
    return data;
  }

  /**
   * Optional fields are applied only when their has check passes; color, ongoing and auto-cancel
   * are always set from data, replacing the createBuilder defaults, and a null intent leaves no
   * content intent.
   */
  private Notification buildNotification(SearchCriteria data, PendingIntent intent) {
    NotificationCompat.Builder builder = this.channels.createBuilder(data.keyword, data.zip);
    if (data.hasLimit()) builder.setSmallIcon(data.maxResults);
    if (data.hasCity()) builder.setSubText(data.city);
    if (data.hasFirstName()) builder.setContentInfo(data.firstName);
    if (data.hasLastName()) builder.setTicker(data.lastName);
    builder.setColor(ContextCompat.getColor(getChannels(), R.color.primary))
        .setAutoCancel(data.includeAll)
        .setOngoing(data.sortDescending);
    if (intent != null) {
      builder.setContentIntent(intent);
    }

    return builder.build();
  }

  private static NotificationHelper instance = null;

  private NotificationHelper(Context context) {
    channels = new NotificationChannels(context);
  }

  /**
   * Returns the singleton instance.
   */
  public synchronized static NotificationHelper getInstance(Context con) {
    // Only the first caller's context is kept; context arguments on later calls are ignored.
    if (instance == null) {
      instance = new NotificationHelper(con);
    }
    return instance;
  }

  private NotificationChannels getChannels() {
    return channels;
  }

  /**
   * Removes every notification this app has posted, including the ongoing GPS status.
   */
  public void cancelAll2() {
    channels.getNotificationManager().cancelAll();
  }

  public Notification buildGpsNotification(boolean on, boolean msg) {
    Context con = channels.getApplicationContext();
    // The notification is built but not posted here, so a caller can post it itself, as
    // showGpsNotification does with id 101.
    Intent intent = new Intent(con, ActivityResolver.resolveActivity(con));
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

    PendingIntent pendingIntent = PendingIntentFactory.getImmutableActivity(con, 0, intent);

    SearchCriteria data = buildStatusData(con, on, msg);
    return buildNotification(data, pendingIntent);
  }

  public void showRoadmapNotification(String title, String message, boolean msg) {
    // Now we need a PendingIntent for use with the notification builder:
    // the Activity Class that we want to launch
    // and a PendingIntent to carry the Intent with.
    Context con = channels.getApplicationContext();
    Intent intent = new Intent(con, com.pelterix.hyprapro.ui.RoadmapActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

    PendingIntent pendingIntent = PendingIntentFactory.getImmutableActivity(con, 0, intent);

    SearchCriteria data = new SearchCriteria();
    // Before API 24 the app name becomes the title, the roadmap title the text and the message the
    // subtext; from API 24 the title and message are used directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      data.keyword = title;
      data.zip = message;
    } else {
      data.keyword = con.getResources().getString(R.string.app_name);
      data.zip = title;
      data.city = message;
    }
    data.maxResults = R.drawable.confirm_tournee;
    if (msg) {
      data.lastName = con.getResources().getString(R.string.confirm_tournee);
    }
    postNotification(data, pendingIntent, "com.pelterix.hyprapro.Notifications", 104);
    // The sound plays after posting, whether or not msg is set.
    LocationHelper.playNotificationSound(con);
  }

  //show the notification on state bar.
  public void showGpsNotification(boolean on, boolean msg) {
    //Build a new notification
    Notification notification = buildGpsNotification(on, msg);
    NotificationManager manager = this.channels.getNotificationManager();
    // Untagged id 101 means each call replaces the same status notification in place.
    manager.notify(101, notification);
  }

  public void showNotification(String title, String text, int icon, Class activity, boolean msg) {
    Context con = channels.getApplicationContext();
    PendingIntent pendingIntent = null;
    // With no activity the notification has no content intent, so tapping it opens nothing.
    if (activity != null) {
      Intent intent = new Intent(con, activity);
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
      pendingIntent = PendingIntentFactory.getImmutableActivity(con, 0, intent);
    }


    SearchCriteria data = new SearchCriteria();
    // From API 24 keyword is left unset, and the title argument reaches the notification only as
    // ticker text when msg is true.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      data.keyword = con.getResources().getString(R.string.app_name);
    }

    data.zip = text;
    data.maxResults = icon;
    if (msg) {
      data.lastName = title;
    }
    postNotification(data, pendingIntent, "com.pelterix.hyprapro.Notifications", 103);
  }

  /**
   * The tag and id pair identifies the notification, so tagged ids 103 and 104 never clash with
   * the untagged 101.
   */
  public void postNotification(SearchCriteria data, PendingIntent pendingIntent, String tag, int id) {

    Notification notification = buildNotification(data, pendingIntent);
    NotificationManager manager = channels.getNotificationManager();
    // Cancel first, then post the notification again
    manager.cancel(tag, id);
    manager.notify(tag, id, notification);
  }
}
