/*
 * An Application subclass that starts each process with no saved password or login response and
 * turns on Crashlytics collection. It also tracks through the process lifecycle whether the app is
 * in the foreground. Most static logout helpers go through clearSession to reset app state and
 * login data, then open LoginActivity in a fresh task, adapting to the caller. An Activity caller
 * finishes itself and plays a transition, an HTService caller starts the login screen directly,
 * and any other context only clears the session. reloginFromService keeps the stored password,
 * resets AppSettings and passes relogin and limited_access flags to the login screen.
 */
package com.pelterix.hyprapro;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.core.AppSettings;
import app.core.LoginPrefs;
import app.billing.sales.SessionWindow;

import com.pelterix.hyprapro.login.LoginActivity;
import com.pelterix.hyprapro.service.HTService;

public class MyApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();

        // The application context outlives every activity, so holding it in a static does not keep
        // any activity alive.
        MyApplication.appContext = getApplicationContext();
        LoginPrefs.getInstance(this);

        // Every cold start drops the password and the login response, so the user has to log in
        // again.
        LoginPrefs.clearPassword(this);
        LoginPrefs.getInstance(this).clearLoginResponse();

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onStart(LifecycleOwner owner) {
                // onStart fires when the first activity becomes visible. onStop fires after a
                // short delay once the last visible activity stops.
                MyApplication.inForeground = true;
            }
            @Override
            public void onStop(LifecycleOwner owner) {
                MyApplication.inForeground = false;
                // Leaving the foreground also resets the SessionWindow.
                SessionWindow.reset();
            }
        });
    }

    /**
     * Only the lifecycle observer writes this flag, and it stays false until an activity first
     * starts.
     */
    public static boolean inForeground;

    public static void logoutToLogin(Activity activity, String prevActivity) {
        clearSession(activity, true);

        Intent intent = new Intent(activity, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the existing back stack, so Back cannot return
        // to screens from before the logout.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // prevActivity becomes the extra's key, with the value 1. An empty string adds no extra,
        // and null would throw NullPointerException.
        if (!prevActivity.equals("")) {
            intent.putExtra(prevActivity, 1);
        }

        activity.startActivity(intent);
        // Calling finish and then the transition override applies the left animations to this
        // activity as it leaves.
        activity.finish();
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    public static void logoutFromContext(Context context, String prevActivity) {
        // Which path runs depends on the context type. An HTService starts the login screen
        // itself, while an application context only clears the session and shows nothing.
        if (context instanceof Activity) {
            logoutToLogin((Activity) context, prevActivity);
        } else {
            if (context instanceof HTService) {
                logoutFromService((HTService) context, prevActivity);
            } else {
                // Process is logging out from application context
                clearSession(context, true);
            }
        }
    }

    public static void logoutFromService(HTService service, String prevActivity) {
        clearSession(service, true);

        Intent intent = new Intent(service, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (!prevActivity.equals("")) {
            intent.putExtra(prevActivity, 1);
        }

        // The service has no finish or transition step; it only starts the login screen.
        service.startActivity(intent);
    }

    public static void logoutWithCustomMessage(Activity activity, String customMessage) {
        clearSession(activity, true);

        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The custom extra is added only when the message is non-empty.
        if (!TextUtils.isEmpty(customMessage)) {
            intent.putExtra("custom", customMessage);
        }

        activity.startActivity(intent);
        activity.finish();
        activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    public static void reloginFromService(HTService service) {
        boolean limitedAccess = false;

        // limitedAccess has to be read before clearSession clears the login response. If there is
        // no stored response, it stays false.
        if (LoginPrefs.getInstance(service).getLoginResponse() != null) {
            limitedAccess = LoginPrefs.getInstance(service).getLoginResponse().enabled;
        }

        // Passing false keeps the stored password for the relogin.
        clearSession(service, false);
        // Only the relogin path also resets AppSettings; the logout paths shown here leave them
        // alone.
        AppSettings.reset();

        Intent intent = new Intent(service, LoginActivity.class);
        intent.putExtra("relogin", true);
        intent.putExtra("limited_access", limitedAccess);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        service.startActivity(intent);
    }

    private static void clearSession(Context context, boolean clearPassword) {
        // HTService.active is set to true before MainUtils.resetApp runs, and the login response
        // is cleared afterwards.
        HTService.active = true;
        MainUtils.resetApp(context);

        LoginPrefs.getInstance(context).clearLoginResponse();

        // The password is removed only on the logout paths; relogin passes false and keeps it.
        if (clearPassword) {
            LoginPrefs.clearPassword(context);
        }
    }
}
