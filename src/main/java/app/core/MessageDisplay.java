/*
 * Shows Alerter banners over an Activity. showActionResult builds one from an ActionResult,
 * choosing duration, colour, icon, title, text and buttons from its fields. Every other public
 * method fixes a title and background colour for one severity (error, info, success, warning). It
 * then hands off to one of three private builders, which take resource ids or plain strings and
 * show for 6000 ms. dismissIfShowing and the url button handler hide whatever banner is showing.
 */
package app.core;

import com.android.volley.VolleyError;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.config.ColorRes;
import app.config.DrawableIds;
import app.config.ResourceIds;
import app.config.StyleRes;

import com.pelterix.common.types.ActionResult;
import com.tapadoo.alerter.Alerter;


public class MessageDisplay {

    public static void showActionResult(final Activity source, final ActionResult actionResult) {
        final Alerter snack = Alerter.create(source);
        // The two duration checks can both miss. resultCode 1 with retryCount 5 goes infinite, and
        // resultCode 0 with retryCount 5 gets a timed banner. resultCode 2 with retryCount 3
        // matches neither and keeps the library's default duration.
        if (actionResult.resultCode == 1 || actionResult.retryCount <= 0) {
            snack.enableInfiniteDuration(true);
        }
        if (actionResult.resultCode == 0 && actionResult.retryCount > 0) {
            // retryCount counts seconds, so a retryCount of 5 passes 5000 ms to setDuration().
            snack.setDuration(actionResult.retryCount * 1000);
        }
        // Switching on a null String throws NullPointerException, so message must be non-null.
        // Only these four codes set a colour; any other code goes to hideIcon().
        switch (actionResult.message) {
            // Matching is exact and case-sensitive, so "ERR" or "error" falls through to default.
            case "err":
                snack.setBackgroundColorRes(ColorRes.error);
                // The status constant goes to setIcon(), the same setter that receives iconRes in
                // showSnackTextWithAction.
                snack.setIcon(ActionResult.STATUS_DECLINED);
                break;
            case "war":
                snack.setBackgroundColorRes(ColorRes.warning);
                snack.setIcon(ActionResult.STATUS_PENDING);
                break;
            case "suc":
                snack.setBackgroundColorRes(ColorRes.success);
                snack.setIcon(ActionResult.STATUS_APPROVED);
                break;
            case "inf":
                snack.setBackgroundColorRes(ColorRes.info);
                snack.setIcon(ActionResult.STATUS_VOIDED);
                break;
            default:
                // No background colour is set on this path, so Alerter's default background is
                // used.
                snack.hideIcon();
                break;
        }
        // Title and text are set only when present, so an ActionResult with no name and no
        // arguments shows a banner with neither.
        if (actionResult.name != null && actionResult.name.length() > 0) {
            snack.setTitle(actionResult.name);
        }
        if (actionResult.arguments != null && actionResult.arguments.length > 0) {
            // Each argument becomes its own line: {"Saved", "2 items"} shows as two lines.
            snack.setText(TextUtils.join("\n", actionResult.arguments));
        }
        if (actionResult.url != null && actionResult.url.length() > 0) {
            // The url string is the button's label; tapping it runs onSnackDismissed, which toasts
            // and hides the banner.
            snack.addButton(actionResult.url, StyleRes.alertButton, v -> MessageDisplay.onSnackDismissed(source, v));
        }
        if (actionResult.token != null && actionResult.token.length() > 0) {
            // The token button gets no click listener from this method.
            snack.addButton(actionResult.token, StyleRes.alertButton, null);
        }

        // show() must come last, after every setter on this snack.
        snack.show();
    }

    public static void showErrorResource(final Activity context, final int messageResId) {
        // Resource variants pass ids straight to Alerter, Message variants resolve the severity
        // title string first, and Titled variants use the caller's title as given.
        MessageDisplay.showSnackResources(context, ResourceIds.errorTitle, messageResId, ColorRes.error);
    }

    public static void showErrorResources(final Activity context, final int headerResId, final int messageResId) {
        MessageDisplay.showSnackResources(context, headerResId, messageResId, ColorRes.error);
    }

    public static void showErrorMessage(final Activity context, final String messageText) {
        // getString() resolves the title with the Activity's current configuration, so it follows
        // the device language.
        MessageDisplay.showSnackText(context, context.getResources().getString(ResourceIds.errorTitle), messageText, ColorRes.error);
    }

    public static void showErrorTitled(final Activity context, final String title, final String message) {
        MessageDisplay.showSnackText(context, title, message, ColorRes.error);
    }

    public static void showInfoResource(final Activity context, final int messageResId) {
        MessageDisplay.showSnackResources(context, ResourceIds.infoTitle, messageResId, ColorRes.info);
    }

    public static void showInfoMessage(final Activity context, final String messageText) {
        MessageDisplay.showSnackText(context, context.getResources().getString(ResourceIds.infoTitle), messageText, ColorRes.info);
    }

    public static void showInfoTitled(final Activity context, final String title, final String message) {
        MessageDisplay.showSnackText(context, title, message, ColorRes.info);
    }

    public static void showErrorDetails(final Activity context, final VolleyError error) {
        // The body text comes from VolleyManager.errorMessage for the given VolleyError, and the title is
        // the fixed request-error title.
        final String messageText = VolleyManager.errorMessage(error, context);
        MessageDisplay.showSnackTextWithAction(context, context.getResources().getString(ResourceIds.requestErrorTitle), messageText, DrawableIds.icError, ColorRes.error);
    }

    public static void showSuccessResource(final Activity context, final int messageResId) {
        MessageDisplay.showSnackResources(context, ResourceIds.successTitle, messageResId, ColorRes.success);
    }

    public static void showSuccessMessage(final Activity context, final String messageText) {
        MessageDisplay.showSnackText(context, context.getResources().getString(ResourceIds.successTitle), messageText, ColorRes.success);
    }

    public static void showSuccessTitled(final Activity context, final String title, final String message) {
        MessageDisplay.showSnackText(context, title, message, ColorRes.success);
    }

    public static void showWarningResource(final Activity context, final int messageResId) {
        MessageDisplay.showSnackResources(context, ResourceIds.warningTitle, messageResId, ColorRes.warning);
    }

    public static void showWarningMessage(final Activity context, final String messageText) {
        MessageDisplay.showSnackText(context, context.getResources().getString(ResourceIds.warningTitle), messageText, ColorRes.warning);
    }

    public static void showWarningTitled(final Activity context, final String title, final String message) {
        MessageDisplay.showSnackText(context, title, message, ColorRes.warning);
    }

    /**
     * All the shared helpers below use a fixed 6000 ms duration. Only the action variant also
     * passes an icon to setIcon().
     */
    private static void showSnackResources(final Activity context, final int headerResId, final int messageResId, final int backColor) {
        Alerter.create(context)
            .setTitle(headerResId)
            .setText(messageResId)
            .setDuration(6000)
            .setBackgroundColorRes(backColor)
            .show();
    }

    private static void showSnackText(final Activity context, final String title, final String message, final int backColor) {
        // Plain-string builder used by every Message and Titled variant; a null title or text is
        // passed on to Alerter unchanged.
        Alerter.create(context)
            .setTitle(title)
            .setText(message)
            .setDuration(6000)
            .setBackgroundColorRes(backColor)
            .show();
    }

    private static void showSnackTextWithAction(final Activity context, final String title, final String message, final int iconRes, final int backColor) {
        // Reached only from showErrorDetails, which supplies DrawableIds.icError as the icon.
        Alerter.create(context)
            .setTitle(title)
            .setText(message)
            .setDuration(6000)
            .setBackgroundColorRes(backColor)
            .setIcon(iconRes)
            .show();
    }

    public static void dismissIfShowing()
    {
        // Checking isShowing() first means hide() runs only when a banner is on screen, so this
        // does nothing otherwise.
        if (Alerter.isShowing())
        {
            Alerter.hide();
        }
    }

    /**
     * This runs as the url button handler: it shows a short toast, then calls hide().
     */
    private static void onSnackDismissed(final Activity context, final View view) {
        // The toast text is a fixed literal rather than a resource, so it is not translated.
        Toast.makeText(context, "Dismissed....", Toast.LENGTH_SHORT).show();
        Alerter.hide();
    }
}
