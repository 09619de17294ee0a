// Stand-in for the Alerter library (com.tapadoo.alerter, not served): shows the alert as a plain
// banner (icon, title, text, buttons) on top of the activity's window, added on the main thread,
// hidden after its duration or on a tap, with only the members the app calls.
package com.tapadoo.alerter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class Alerter {
    private static WeakReference<View> current = new WeakReference<>(null);

    private final Activity activity;
    private CharSequence title;
    private CharSequence text;
    private int backgroundColorRes;
    private int iconRes;
    private boolean showIcon = true;
    private boolean infinite;
    private long duration = 3000;
    private final List<Button> buttons = new ArrayList<>();

    private Alerter(Activity activity) {
        this.activity = activity;
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    public static boolean isShowing() {
        View view = current.get();
        return view != null && view.getParent() != null;
    }

    /**
     * The banner is removed at once, without the library's exit animation.
     */
    public static void hide() {
        View view = current.get();
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        current = new WeakReference<>(null);
    }

    public Alerter setTitle(int titleRes) {
        return setTitle(activity.getString(titleRes));
    }

    public Alerter setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public Alerter setText(int textRes) {
        return setText(activity.getString(textRes));
    }

    public Alerter setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public Alerter setBackgroundColorRes(int colorRes) {
        this.backgroundColorRes = colorRes;
        return this;
    }

    public Alerter setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public Alerter hideIcon() {
        this.showIcon = false;
        return this;
    }

    public Alerter setDuration(long millis) {
        this.duration = millis;
        return this;
    }

    public Alerter enableInfiniteDuration(boolean infinite) {
        this.infinite = infinite;
        return this;
    }

    public Alerter addButton(CharSequence label, int style, View.OnClickListener onClick) {
        Button button = new Button(new ContextThemeWrapper(activity, style), null, 0);
        button.setText(label);
        button.setOnClickListener(onClick);
        buttons.add(button);
        return this;
    }

    /**
     * The banner appears without the library's entry animation and is removed when its duration
     * ends.
     */
    public void show() {
        LinearLayout alert = new LinearLayout(activity);
        alert.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        alert.setPadding(pad, pad, pad, pad);
        if (backgroundColorRes != 0) {
            alert.setBackgroundColor(activity.getResources().getColor(backgroundColorRes, activity.getTheme()));
        }
        if (showIcon && iconRes != 0) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(iconRes);
            alert.addView(icon);
        }
        if (title != null) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextColor(0xFFFFFFFF);
            titleView.setTextSize(18);
            alert.addView(titleView);
        }
        if (text != null) {
            TextView textView = new TextView(activity);
            textView.setText(text);
            textView.setTextColor(0xFFFFFFFF);
            alert.addView(textView);
        }
        for (Button button : buttons) {
            alert.addView(button);
        }
        alert.setOnClickListener(v -> hide());
        alert.setTag(Alerter.class);
        current = new WeakReference<>(alert);
        // as the library does, the banner is added on the main thread, whichever thread shows it
        // (a web page's bridge calls come on their own thread), in place of the banner of the same
        // screen; a banner shown meanwhile on another screen leaves it
        new Handler(Looper.getMainLooper()).post(() -> {
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            for (int i = decor.getChildCount() - 1; i >= 0; i--) {
                if (decor.getChildAt(i).getTag() == Alerter.class) {
                    decor.removeViewAt(i);
                }
            }
            decor.addView(alert, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
            if (!infinite) {
                alert.postDelayed(() -> {
                    if (alert.getParent() == decor) {
                        decor.removeView(alert);
                    }
                }, duration);
            }
        });
    }
}
