/*
 * A DialogFragment that builds its dialog either through the plain DialogFragment path or, when a
 * DialogConfigurator is given, from an AlertDialog.Builder that the configurator fills in. The
 * layout, theme and animation ids are stored at construction: a null theme falls back to the
 * shared default dialog theme, while a null layout or animation means none is applied.
 * createAndShow and createAndShowSized build an instance, show it under the tag "dialog" and then
 * set whether it can be cancelled.
 */
package ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.config.StyleRes;
import androidx.appcompat.app.AlertDialog;

public class ConfigurableDialog extends DialogFragment {
    /**
     * Null means no custom content view; onCreateView then defers to the superclass.
     */
    Integer layoutRes = null;
    /**
     * Null selects the plain DialogFragment dialog instead of an AlertDialog.
     */
    DialogConfigurator configurator = null;
    Integer themeRes;
    Integer animationRes;
    public interface DialogConfigurator {
        void configure(AlertDialog.Builder alertDialogBuilder);
    }

    public ConfigurableDialog() {
        // The no-argument form gives the default theme and no layout, animation or configurator.
        this(null, null, null);
    }

    public ConfigurableDialog(Integer layout, Integer theme, Integer animation) {
        if (layout != null) {
            layoutRes = layout;
        }
        themeRes = theme == null ? StyleRes.defaultDialogTheme : theme;
        if (animation != null) {
            animationRes = animation;
        }
    }

    public ConfigurableDialog(DialogConfigurator dialogConfigurator, Integer layout, Integer theme, Integer animation) {
        if (layout != null) {
            layoutRes = layout;
        }
        themeRes = theme == null ? StyleRes.defaultDialogTheme : theme.intValue();
        if (animation != null) {
            animationRes = animation;
        }
        configurator = dialogConfigurator;
    }

    public static ConfigurableDialog createAndShow(FragmentManager fragmentManager, DialogConfigurator dialogConfigurator, boolean cancelable) {
        ConfigurableDialog configurableDialog = new ConfigurableDialog(dialogConfigurator, null, null, null);
        configurableDialog.show(fragmentManager, "dialog");
        // The flag decides whether back presses and outside touches can close the dialog.
        configurableDialog.setCancelable(cancelable);
        return configurableDialog;
    }

    public static ConfigurableDialog createAndShowSized(FragmentManager fragmentManager, DialogConfigurator dialogConfigurator, boolean cancelable, Integer layout, Integer theme) {
        ConfigurableDialog configurableDialog = new ConfigurableDialog(dialogConfigurator, layout, theme, null);
        configurableDialog.show(fragmentManager, "dialog");
        configurableDialog.setCancelable(cancelable);
        return configurableDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder alertDialogBuilder;
        Dialog dialog;
        if (configurator == null) {
            dialog = super.onCreateDialog(bundle);
        } else {
            // The builder uses themeRes, which both constructors always set.
            alertDialogBuilder = new AlertDialog.Builder(getContext(), themeRes);
            configurator.configure(alertDialogBuilder);
            dialog = alertDialogBuilder.create();
        }
        if (animationRes != null) {
            // Set on the window attributes before the dialog is shown, so its enter animation uses
            // it.
            dialog.getWindow().getAttributes().windowAnimations = animationRes;
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Integer layout = layoutRes;
        if (layout != null) {
            return layoutInflater.inflate(layout.intValue(), viewGroup, false);
        }
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both must be set for setStyle to apply the theme; with no layout, only the configurator
        // path uses themeRes.
        if (layoutRes == null || themeRes == null) {
            return;
        }
        setStyle(0, themeRes.intValue());
    }

    protected static void removePreviousDialog(FragmentManager fragmentManager, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment previous = fragmentManager.findFragmentByTag(tag);
        if (previous != null) {
            transaction.remove(previous);
        }
        // As in BaseDialogFragment, this commits and pushes a back stack entry even when no
        // fragment had the tag.
        transaction.addToBackStack(null).commit();
    }
}
