/*
 * Template for dialog fragments whose subclass supplies a layout id and fills in optional hooks.
 * onCreateView sets the title if one is given, inflates the layout, then calls configureWindow,
 * bindViews and populateViews in that order, so views are looked up before they are filled. The
 * static helpers show a fragment under the fixed tag "dialog", one of them first removing the
 * fragment already holding that tag.
 */
package ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.config.StyleRes;

public abstract class BaseDialogFragment extends DialogFragment {
    protected abstract int getLayoutId();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Style 0 is the normal dialog style; the theme comes from the shared config.
        setStyle(0, StyleRes.defaultFragmentTheme);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The superclass result is discarded; the layout inflated below is returned instead.
        super.onCreateView(layoutInflater, viewGroup, bundle);
        String title = getTitleText();
        if (title != null) {
            getDialog().setTitle(title);
        }
        View view = layoutInflater.inflate(getLayoutId(), viewGroup, false);
        configureWindow();
        bindViews(view);
        populateViews();
        return view;
    }

    protected String getTitleText() {
        return null;
    }

    protected void configureWindow() {
    }

    protected void bindViews(View view) {
    }

    protected void populateViews() {
    }

    protected static DialogFragment showFragment(DialogFragment fragment, FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        removePreviousDialog(fragmentManager, "dialog");
        fragment.show(fragmentManager, "dialog");
        return fragment;
    }

    protected static DialogFragment showFragmentKeepingPrevious(DialogFragment fragment, FragmentActivity activity) {
        fragment.show(activity.getSupportFragmentManager(), "dialog");
        return fragment;
    }

    protected static void removePreviousDialog(FragmentManager fragmentManager, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment previous = fragmentManager.findFragmentByTag(tag);
        if (previous != null) {
            transaction.remove(previous);
        }
        // Commits even when no fragment was found, and each call adds a back stack entry.
        transaction.addToBackStack(null).commit();
    }
}
