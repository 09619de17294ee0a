/*
 * Shows service pickers and confirm or notice dialogs for a FragmentActivity. The picker methods
 * drop null or empty lists, turn ServiceInfo items into ServiceEntry rows where needed and open a
 * non-cancellable ServiceListFragment that reports the choice to the given listener. The dialog
 * methods pass ConfigurableDialog.createAndShow a lambda that fills the AlertDialog.Builder with
 * title, message and buttons, and each dialog is non-cancellable, so back presses and outside taps
 * do not close it. Button handlers run the optional callback first and then dismiss or cancel the
 * dialog.
 */
package ui.dialogs;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.config.ResourceIds;

import com.pelterix.common.types.ServiceInfo;

import java.util.ArrayList;

import androidx.appcompat.app.AlertDialog;

public class ServiceDialogs {
    /**
     * onPositive runs for the confirm button and onNegative for the decline button, each before
     * the dialog closes.
     */
    public interface ChoiceCallback {
        void onNegative();

        void onPositive();
    }

    /**
     * Runs when the single OK button is pressed, just before the dialog is dismissed.
     */
    public interface DismissCallback {
        void onDismiss();
    }

    public interface SelectionCallback {
        void onSelected(Object obj);
    }

    /**
     * A null callback is allowed; the dialog is dismissed either way.
     */
    private static void handlePositiveClick(final ChoiceCallback callback, final DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onPositive();
        }
        dialog.dismiss();
    }

    /**
     * Uses cancel rather than dismiss, so any cancel listener on the dialog also fires.
     */
    private static void handleNegativeClick(final ChoiceCallback callback, final DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onNegative();
        }
        dialog.cancel();
    }

    private static void buildConfirmDialog(String title, String message, final ChoiceCallback callback, AlertDialog.Builder alertDialogBuilder) {
        alertDialogBuilder.setTitle(title).setMessage(message).setPositiveButton(ResourceIds.confirmLabel, (dialog, i) -> handlePositiveClick(callback, dialog, i)).setNegativeButton(android.R.string.no, (dialog, i) -> handleNegativeClick(callback, dialog, i)).create();
    }

    private static void handlePositiveClickDismiss(final ChoiceCallback callback, final DialogInterface dialog, int i) {
        if (callback != null) {
            callback.onPositive();
        }
        dialog.dismiss();
    }

    /**
     * Same steps as handleNegativeClick, used by the resource-id dialog.
     */
    private static void handleNegativeClickCancel(final ChoiceCallback callback, final DialogInterface dialog, int i) {
        if (callback != null) {
            callback.onNegative();
        }
        dialog.cancel();
    }

    private static void buildDialogRes(Integer titleRes, Integer messageRes, final ChoiceCallback callback, AlertDialog.Builder alertDialogBuilder) {
        // Title and message are resource ids; the positive and negative labels come from
        // ResourceIds.
        alertDialogBuilder.setTitle(titleRes).setMessage(messageRes).setPositiveButton(ResourceIds.confirmLabel, (dialog, i) -> handlePositiveClickDismiss(callback, dialog, i)).setNegativeButton(ResourceIds.declineLabel, (dialog, i) -> handleNegativeClickCancel(callback, dialog, i)).create();
    }

    private static void handleDismissClick(final DismissCallback callback, final DialogInterface dialog, int i) {
        if (callback != null) {
            callback.onDismiss();
        }
        dialog.dismiss();
    }

    private static void buildDismissDialog(String title, String message, final DismissCallback callback, AlertDialog.Builder alertDialogBuilder) {
        // A single OK button, labelled with the platform's ok string, closes the dialog after the
        // callback.
        alertDialogBuilder.setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, (dialog, which) -> handleDismissClick(callback, dialog, which)).create();
    }

    private static void handleDismissClickOk(final DismissCallback callback, final DialogInterface dialog, int i) {
        if (callback != null) {
            callback.onDismiss();
        }
        dialog.dismiss();
    }

    private static void buildDismissDialogRes(Integer titleRes, Integer messageRes, final DismissCallback callback, AlertDialog.Builder alertDialogBuilder) {
        alertDialogBuilder.setTitle(titleRes).setMessage(messageRes).setPositiveButton(android.R.string.ok, (dialog, which) -> handleDismissClickOk(callback, dialog, which)).create();
    }

    public static void showServiceList(FragmentActivity activity, ArrayList<ServiceEntry> items, ServiceListFragment.ItemSelectionListener itemSelectionListener) {
        // Null or empty lists return without showing anything, so the listener is never called.
        if (items == null || items.size() == 0) {
            return;
        }
        // The fragment shows itself; the returned instance is not kept here.
        ServiceListFragment.newInstance(activity,
                activity.getString(ResourceIds.selectionTitle),
                null,
                items,
                itemSelectionListener);
    }

    public static ConfigurableDialog showConfirmDialogRes(FragmentActivity activity, Integer titleRes, Integer messageRes, ChoiceCallback choiceCallback) {
        // The lambda runs later, inside onCreateDialog, so the ids are read when the dialog is
        // built.
        return ConfigurableDialog.createAndShow(activity.getSupportFragmentManager(), builder -> buildDialogRes(titleRes, messageRes, choiceCallback, builder), false);
    }

    public static ConfigurableDialog showConfirmDialog(FragmentActivity activity, String title, String message, ChoiceCallback choiceCallback) {
        // String variant of the confirm dialog; its negative label is the platform's no string
        // rather than ResourceIds.declineLabel.
        return ConfigurableDialog.createAndShow(activity.getSupportFragmentManager(), builder -> buildConfirmDialog(title, message, choiceCallback, builder), false);
    }

    public static ConfigurableDialog showDismissDialogRes(FragmentActivity activity, Integer titleRes, Integer messageRes, DismissCallback dismissCallback) {
        // Same flow with resource ids and a single OK button.
        return ConfigurableDialog.createAndShow(activity.getSupportFragmentManager(), builder -> buildDismissDialogRes(titleRes, messageRes, dismissCallback, builder), false);
    }

    public static ConfigurableDialog showDismissDialog(FragmentActivity activity, String title, String message, DismissCallback dismissCallback) {
        return ConfigurableDialog.createAndShow(activity.getSupportFragmentManager(), builder -> buildDismissDialog(title, message, dismissCallback, builder), false);
    }

    public static void showServiceInfoList(FragmentActivity activity, ArrayList<ServiceInfo> services, ServiceListFragment.ItemSelectionListener itemSelectionListener) {
        if (services == null || services.size() == 0) {
            return;
        }
        ArrayList<ServiceEntry> entries = new ArrayList<>();
        // Each ServiceInfo maps to an entry with its id as code and its name as label, keeping
        // list order.
        for (int i = 0; i < services.size(); i++) {
            ServiceInfo serviceInfo = services.get(i);
            entries.add(new ServiceEntry(serviceInfo.getServiceId(), serviceInfo.getServiceName()));
        }
        // Titled with the service-selection string rather than the generic selection title.
        ServiceListFragment.newInstance(activity,
                activity.getString(ResourceIds.serviceSelectionTitle),
                null,
                entries,
                itemSelectionListener);
    }

    /**
     * Builds the same entries and title as showServiceInfoList.
     */
    public static void showServiceInfoChooser(FragmentActivity activity, ArrayList<ServiceInfo> services, ServiceListFragment.ItemSelectionListener itemSelectionListener) {
        if (services == null || services.size() == 0) {
            return;
        }
        ArrayList<ServiceEntry> entries = new ArrayList<>();
        for (int i = 0; i < services.size(); i++) {
            ServiceInfo serviceInfo = services.get(i);
            entries.add(new ServiceEntry(serviceInfo.getServiceId(), serviceInfo.getServiceName()));
        }
        ServiceListFragment.newInstance(activity,
                activity.getString(ResourceIds.serviceSelectionTitle),
                null,
                entries,
                itemSelectionListener);
    }
}
