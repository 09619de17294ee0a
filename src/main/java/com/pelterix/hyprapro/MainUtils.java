/*
 * Static helpers for the driver screens: reading a scanner result Intent, routing a scanned value
 * to its leg screen, starting a scanner, splitting a time string, and sending or dispatching
 * commands through HTService by device type. No state is shared between the methods. A scan flow
 * runs launchScanner, then parseDataFromIntent on the returned Intent, then handleScannedCode with
 * the scanned value.
 */
package com.pelterix.hyprapro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.text.Html;

import androidx.activity.result.ActivityResultLauncher;

import app.core.DeviceUtils;
import app.core.AppSettings;
import app.core.PrintState;
import app.core.TypeValuePair;

import com.pelterix.common.types.Leg;
import com.pelterix.common.types.AgentRecord;
import com.pelterix.hyprapro.service.HTService;
import com.pelterix.hyprapro.ui.BarcodeScannerActivity;
import com.pelterix.views.ExpandableTextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.handlers.ReservationHandler;
import app.handlers.RoadmapHandler;
import app.handlers.AvailabilityHandler;
import app.handlers.FormHandler;
import app.handlers.MsgHandler;
import app.handlers.SoundHandler;
import app.handlers.DataHandler;
import app.handlers.DebugHandler;
import app.handlers.VehicleHandler;
import app.handlers.ActionHandler;

import app.database.VoyageTable;

public final class MainUtils {

  /**
   * Reads the serializable "data" extra as a list of string maps and wraps only the first map in a
   * TypeValuePair, because the loop returns on its first pass. A null Intent or an empty list
   * yields null.
   */
  public static TypeValuePair parseDataFromIntent(Intent data) {
    if (data == null) return null;
    @SuppressWarnings("unchecked")
    ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) data.getExtras().getSerializable("data");
    for (HashMap<String, String> entry : list) {
      return new TypeValuePair(entry);
    }
    return null;
  }

  /**
   * Returns false only when no pending leg matches the scanned value, so the caller can treat the
   * code as unknown; every match opens a screen and returns true.
   */
  public static boolean handleScannedCode(String type_value, Activity activity) {
    Leg leg = VoyageTable.findFirstPendingByReservation(type_value, activity);
    if (leg != null) {
      // sequence 28 opens the break screen
      if (leg.sequence == 28) {
        ActivityNavigator.openBreak(activity, leg.id);
        return true;
      }
      // The primary flag is checked before the contact kind; a non-primary leg whose contact kind
      // is "E" opens embarkation and any other opens disembarkation.
      if (leg.isPrimary == 1) {
        ActivityNavigator.openService(activity, leg.id);
      } else if (leg.contact.kind.equals("E")) {
        ActivityNavigator.openEmbarquement(activity, leg.id);
      } else {
        ActivityNavigator.openDebarquement(activity, leg.id);
      }
      return true;
    }
    return false;
  }

  /**
   * When DeviceUtils reports the special device type, an external scanner activity is targeted by
   * explicit package and class name with its album option off; otherwise the in-app
   * BarcodeScannerActivity runs. The result comes back through the caller's launcher callback.
   */
  public static void launchScanner(ActivityResultLauncher<Intent> resultLauncher, Context context) {
    Intent cameraStart;
    if (DeviceUtils.isSunmiDevice()) {
      cameraStart = new Intent("com.summi.scan");
      cameraStart.setClassName("com.sunmi.sunmiqrcodescanner", "com.sunmi.sunmiqrcodescanner.activity.ScanActivity");
      cameraStart.putExtra("IS_SHOW_ALBUM", false);
    } else {
      cameraStart = new Intent(context, BarcodeScannerActivity.class);
    }
    resultLauncher.launch(cameraStart);
  }

  /**
   * Takes the hour from characters 8 and 9 and the minutes from character 10 to the end, so
   * "xxxxxxxx0945" gives {9, 45}. Strings shorter than 11 characters throw
   * StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
   */
  public static int[] parseTimeParts(String time) {
    int hour = Integer.parseInt(time.substring(8, 10));
    int min = Integer.parseInt(time.substring(10));
    return new int[]{hour, min};
  }

  public static void executeAction(AgentRecord cmd, String userUid, String driverUid, HTService service) {
    service.sendCommand(userUid, driverUid, cmd.id, cmd.location);
  }

  /**
   * Matches cmd.device case-insensitively, so cmd.device must be non-null. Most kinds return their
   * handler's result; "logout" returns true with no handler, while "login", unmatched values, and
   * DBG and Vehicle return false even after their handler has run.
   */
  public static boolean dispatchCommand(String userUid, String driverUid, AgentRecord cmd, HTService service) {
    String device = cmd.device;
    if (device.equalsIgnoreCase("Reservation")) {
      ReservationHandler handler = new ReservationHandler(userUid, driverUid);
      return handler.handle(cmd, service);
    } else if (device.equalsIgnoreCase("Roadmap")) {
      RoadmapHandler handler = new RoadmapHandler(userUid);
      return handler.handle(cmd, service);
    } else if (device.equalsIgnoreCase("Availability")) {
      AvailabilityHandler handler = new AvailabilityHandler(userUid);
      return handler.handle(cmd, service);
    } else if (device.equalsIgnoreCase("Form")) {
      FormHandler handler = new FormHandler(userUid, driverUid);
      return handler.handle(cmd, service);
    } else if (device.equalsIgnoreCase("MSG")) {
      MsgHandler handler = new MsgHandler(userUid, driverUid);
      return handler.handle(cmd, service);
    } else if (device.equalsIgnoreCase("Sound")) {
      SoundHandler handler = new SoundHandler(userUid, driverUid);
      return handler.handle(cmd, service);
    } else if (device.equalsIgnoreCase("Data")) {
      DataHandler handler = new DataHandler(userUid, driverUid);
      return handler.handle(cmd, service);
    } else if (device.equalsIgnoreCase("logout")) {
      return true;
    } else if (device.equalsIgnoreCase("login")) {
      return false;
    } else if (device.equalsIgnoreCase("DBG")) {
      DebugHandler handler = new DebugHandler(userUid, driverUid, cmd.id);
      handler.execute(cmd, service);
      return false;
    } else if (device.equalsIgnoreCase("Vehicle")) {
      VehicleHandler handler = new VehicleHandler(userUid, driverUid);
      handler.handle(cmd, service);
      return false;
    } else if (device.equalsIgnoreCase("Action")) {
      ActionHandler handler = new ActionHandler(userUid, driverUid);
      return handler.handle(cmd, service);
    } else {
      return false;
    }
  }

  /**
   * Below API 24 only the one-argument Html.fromHtml exists; from API 24 on, FROM_HTML_MODE_LEGACY
   * keeps the same blank-line spacing between block elements as that older form.
   */
  public static void setHtmlText(ExpandableTextView textView, String text) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
      textView.setText(Html.fromHtml(text));
    } else {
      textView.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
    }
  }


  public static void resetApp(Context con) {
    AppSettings.reset();
    PrintState.reset();
    HTService.stop(con);
  }

  public static void vibrate2(Context context, long milliseconds) {
    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    vibrator.vibrate(milliseconds);
  }

}
