/*
 * Static helpers that open a store page for an app and that build, without showing, AlertDialogs
 * with one or two buttons, a custom view or a tinted icon. Each builder takes the given theme or,
 * when it is 0, the shared default alert theme, and sets the window animation only when a non-zero
 * id is passed. The Res variants look up resource ids and then delegate to the String-taking
 * builders, so both paths share the same button and animation rules.
 */
package ui.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import app.config.ColorRes;
import app.config.StyleRes;
import app.core.DeviceUtils;

public class DialogFactory {
    public static void openAppStore(String packageName, FragmentActivity activity) {
        // On devices flagged by DeviceUtils this only shows a toast and opens nothing.
        if (DeviceUtils.isSunmiDevice()) {
            Toast.makeText(activity, "Not implemented fo Sunmi!!!!!", Toast.LENGTH_LONG).show();
            return;
        }

        // If the https fallback also finds no activity, its ActivityNotFoundException reaches the
        // caller.
        try {
            // 先尝试使用 market协议
            activity.startActivity(new Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("market://details?id=" + packageName)
            ));
        } catch (android.content.ActivityNotFoundException e) {
            // 如果失败，再使用HTTP协议打开谷歌应用商店
            activity.startActivity(new Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
            ));
        }
    }
    public static void openStoreForOwnApp(FragmentActivity activity) {
        if (DeviceUtils.isSunmiDevice()) {
            // On flagged devices a device-specific market URI is tried first, and the method
            // returns at once if an activity accepts it.
            try {
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://woyou.market/appUpdate"));
                // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the launched screen out of the back
                // stack and the recents list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                activity.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                // falls back to the regular store below
            }
        }
        // Same market-then-https sequence as openAppStore, without the toast-only branch.
        String packageName = activity.getPackageName();
        try {
            // 先尝试使用 market协议
            activity.startActivity(new Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("market://details?id=" + packageName)
            ));
        } catch (android.content.ActivityNotFoundException e) {
            // 如果失败，再使用HTTP协议打开谷歌应用商店
            activity.startActivity(new Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
            ));
        }
    }

    /**
     * A zero title or message id becomes an empty string instead of a resource lookup; e.g.
     * titleRes 0 with messageRes R gives title "" and message getString(R).
     */
    public static AlertDialog createTwoButtonDialogRes(Context context, int titleRes, int messageRes, int positiveText, DialogInterface.OnClickListener positiveListener, int negativeText, DialogInterface.OnClickListener negativeListener, int windowAnimations, int theme) {
        Resources resources = context.getResources();
        return createTwoButtonDialog(
                context,
                titleRes == 0 ? "" : resources.getString(titleRes),
                messageRes != 0 ? resources.getString(messageRes) : "",
                positiveText,
                positiveListener,
                negativeText,
                negativeListener,
                windowAnimations,
                theme);
    }

    public static AlertDialog createTwoButtonDialogWithMessage(Context context, int titleRes, String message, int positiveText, DialogInterface.OnClickListener positiveListener, int negativeText, DialogInterface.OnClickListener negativeListener, int windowAnimations, int theme) {
        Resources resources = context.getResources();
        // Only the title is looked up; the message string passes through unchanged.
        return createTwoButtonDialog(context, titleRes == 0 ? "" : resources.getString(titleRes), message, positiveText, positiveListener, negativeText, negativeListener, windowAnimations, theme);
    }

    public static AlertDialog createTwoButtonDialog(Context context, String title, String message, int positiveText, DialogInterface.OnClickListener positiveListener, int negativeText, DialogInterface.OnClickListener negativeListener, int windowAnimations, int theme) {
        AlertDialog.Builder builder;
        // A theme of 0 counts as unset, so callers pass 0 to get the default alert theme.
        if (theme == 0) {
            builder = new AlertDialog.Builder(context, StyleRes.defaultAlertTheme);
        } else {
            builder = new AlertDialog.Builder(context, theme);
        }
        // The positive button is always added; only the negative one depends on a non-zero text
        // id.
        builder.setTitle(title).setMessage(message).setPositiveButton(positiveText, positiveListener);
        if (negativeText != 0) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        AlertDialog dialog = builder.create();
        if (windowAnimations != 0) {
            // Set on the created dialog's window attributes, before the caller shows it.
            dialog.getWindow().getAttributes().windowAnimations = windowAnimations;
        }
        return dialog;
    }

    public static AlertDialog createViewDialogRes(Context context, int titleRes, View view, int positiveText, DialogInterface.OnClickListener positiveListener, int negativeText, DialogInterface.OnClickListener negativeListener, int windowAnimations, int theme) {
        // Unlike createTwoButtonDialogRes, a zero title id maps to null, and createViewDialog then
        // sets no title.
        return createViewDialog(context, titleRes != 0 ? context.getResources().getString(titleRes) : null, view, positiveText, positiveListener, negativeText, negativeListener, windowAnimations, theme);
    }

    public static AlertDialog createViewDialog(Context context, String title, View view, int positiveText, DialogInterface.OnClickListener positiveListener, int negativeText, DialogInterface.OnClickListener negativeListener, int windowAnimations, int theme) {
        AlertDialog.Builder builder;
        if (theme != 0) {
            builder = new AlertDialog.Builder(context, theme);
        } else {
            builder = new AlertDialog.Builder(context, StyleRes.defaultAlertTheme);
        }

        if (title != null) {
            builder.setTitle(title);
        }

        // The view becomes the dialog's content; the positive button is always added.
        builder.setView(view).setPositiveButton(positiveText, positiveListener);

        if (negativeText != 0) {
            builder.setNegativeButton(negativeText, negativeListener);
        }

        AlertDialog dialog = builder.create();
        if (windowAnimations != 0) {
            dialog.getWindow().getAttributes().windowAnimations = windowAnimations;
        }
        return dialog;
    }

    public static AlertDialog createOneButtonDialogRes(Context context, int titleRes, int messageRes, int positiveText, DialogInterface.OnClickListener onClickListener, int windowAnimations, int theme) {
        // The title id is handed on as an int for setTitle to resolve; only the message is looked
        // up here, with 0 giving "".
        return createOneButtonDialog(context, titleRes, messageRes == 0 ? "" : context.getResources().getString(messageRes), positiveText, onClickListener, windowAnimations, theme);
    }

    public static AlertDialog createIconDialog(Context context, int titleRes, String message, int iconRes, int positiveText, DialogInterface.OnClickListener onClickListener, int windowAnimations, int theme) {
        AlertDialog.Builder builder;
        if (theme != 0) {
            builder = new AlertDialog.Builder(context, theme);
        } else {
            builder = new AlertDialog.Builder(context, StyleRes.defaultAlertTheme);
        }

        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }

        // The plain resource icon is set first and then replaced by a tinted copy of the same
        // drawable.
        if (iconRes != 0) {
            builder.setIcon(iconRes);
            // mutate gives this drawable its own state, so the tint does not change other uses of
            // the icon resource.
            Drawable drawable = context.getDrawable(iconRes).mutate();
            // The tint colour comes from the shared config, looked up with no theme.
            drawable.setTint(ResourcesCompat.getColor(context.getResources(), ColorRes.defaultTint, null));
            builder.setIcon(drawable);
        }

        // The message is set even when empty, and the positive button is always added.
        builder.setMessage(message).setPositiveButton(positiveText, onClickListener);
        AlertDialog dialog = builder.create();
        if (windowAnimations != 0) {
            dialog.getWindow().getAttributes().windowAnimations = windowAnimations;
        }
        return dialog;
    }

    /**
     * Builds the same dialog as createIconDialog, minus the icon.
     */
    public static AlertDialog createOneButtonDialog(Context context, int titleRes, String message, int positiveText, DialogInterface.OnClickListener onClickListener, int windowAnimations, int theme) {
        AlertDialog.Builder builder;
        if (theme != 0) {
            builder = new AlertDialog.Builder(context, theme);
        } else {
            builder = new AlertDialog.Builder(context, StyleRes.defaultAlertTheme);
        }

        // A zero title id leaves the dialog without a title.
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }

        builder.setMessage(message).setPositiveButton(positiveText, onClickListener);
        AlertDialog dialog = builder.create();
        if (windowAnimations != 0) {
            dialog.getWindow().getAttributes().windowAnimations = windowAnimations;
        }
        return dialog;
    }
}
