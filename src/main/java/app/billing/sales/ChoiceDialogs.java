/*
 * Builds and shows single-choice dialogs for the billing screens, and reports the user's pick
 * through a ServiceDialogs.SelectionCallback. Each public show method gathers its choices from a
 * DAO or a string-array resource and may filter them. Several of them call the callback at once
 * for a one-entry list and return null instead of showing anything. Otherwise they pass a builder
 * lambda to ConfigurableDialog, whose private build method sets the title, items and buttons,
 * while click helpers turn the tapped position into the value handed to the callback. Dialogs with
 * a confirm button share an IntHolder: the item listener records the tapped position and the
 * button listener reads it.
 */
package app.billing.sales;

import android.content.DialogInterface;
import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;

import app.config.ArrayIds;
import app.config.ResourceIds;
import app.config.StyleRes;
import app.db.InvoiceDao;
import app.db.InvoiceDetailTemplateDao;
import app.db.InvoiceTemplateDao;
import app.db.PaymentTypeDao;
import app.db.RevenuAgencyDao;

import com.pelterix.common.sev.types.ReceiptLine;
import com.pelterix.common.sev.types.Category;
import com.pelterix.common.sev.types.Product;
import com.pelterix.common.sev.types.NamedValue;
import com.pelterix.common.sev.types.ShapeOption;
import com.pelterix.common.types.IntHolder;

import java.util.ArrayList;

import androidx.appcompat.app.AlertDialog;

import ui.dialogs.ConfigurableDialog;
import ui.dialogs.ServiceDialogs;

/**
 * Holds only static helpers. The object the callback receives differs per method (ShapeOption,
 * Category, NamedValue, ReceiptLine, String or int position), so callers must know which one each
 * show method delivers.
 */
public final class ChoiceDialogs {

    /**
     * Offers the payment types allowed by the template idenSeq, preselecting the one whose code
     * equals confor. The chosen ShapeOption goes to the callback.
     */
    public static ConfigurableDialog showFilteredChoice(FragmentActivity baseActivity, int idenSeq, String confor, ServiceDialogs.SelectionCallback callback) {
        // Holds all payment types in DAO order, and that order is kept in the filtered list and in
        // the dialog.
        ArrayList<ShapeOption> al = (PaymentTypeDao.getAllPaymentTypes(baseActivity));
        Category template = InvoiceTemplateDao.getTemplate(idenSeq, baseActivity);
        ArrayList<ShapeOption> refinedList;
        // A template with a null or empty description allows every payment type. Otherwise the
        // description is a ';'-separated list of codes compared case-insensitively, so "AB;cd"
        // keeps the types whose code is AB or CD.
        if (template.description != null && !template.description.isEmpty()) {
            refinedList = new ArrayList<ShapeOption>();
            String[] cl = template.description.split(";");
            for (int i = 0; i < al.size(); ++i) {
                ShapeOption pt = al.get(i);
                for (int j = 0; j < cl.length; ++j) {
                    if (cl[j].equalsIgnoreCase(pt.code)) {
                        refinedList.add(pt);
                        // The break stops a type from being added twice when a code repeats in the
                        // description.
                        break;
                    }
                }
            }
        } else {
            refinedList = al;
        }
        // With exactly one allowed type no dialog is shown: the callback gets it at once and the
        // caller receives null. An empty list still goes on to show an empty dialog.
        if (refinedList.size() == 1) {
            callback.onSelected(refinedList.get(0));
            return null;
        }
        String[] arr = new String[refinedList.size()];
        // A value of -1 means nothing is preselected. It stays -1 when confor is null or matches
        // no code, since equalsIgnoreCase returns false for null. The loop has no break, so the
        // last matching entry wins.
        int chosenIndex = -1;
        for (int i = 0; i < refinedList.size(); ++i) {
            // Labels come from each type's toString in refinedList order, so a checked position
            // indexes finalRefined directly.
            arr[i] = refinedList.get(i).toString();
            if (refinedList.get(i).code.equalsIgnoreCase(confor)) {
                chosenIndex = i;
            }
        }
        // The holder starts at the preselected index, so pressing confirm without tapping still
        // returns that type.
        IntHolder holder = new IntHolder(chosenIndex);
        // selected and finalRefined are effectively final copies that the lambda can capture,
        // because chosenIndex and refinedList are reassigned above.
        int selected = chosenIndex;
        ArrayList<ShapeOption> finalRefined = refinedList;
        return ConfigurableDialog.createAndShowSized(baseActivity.getSupportFragmentManager(), b -> {
            buildIndexedDialog(arr, selected, holder, callback, finalRefined, b);
        }, false, null, StyleRes.dialogStyle);
    }

    public static ConfigurableDialog showNamedChoice(FragmentActivity baseActivity, ServiceDialogs.SelectionCallback callback) {
        // A single template goes straight to the callback and the method returns null, while an
        // empty list still shows an empty dialog. Labels are each template's name in list order,
        // so a tap position indexes al.
        ArrayList<Category> al = InvoiceTemplateDao.getSelectableTemplates(baseActivity);
        if (al.size() == 1) {
            callback.onSelected(al.get(0));
            return null;
        }
        CharSequence[] arr = new CharSequence[al.size()];
        for (int i = 0; i < al.size(); ++i) {
            arr[i] = al.get(i).name;
        }
        return ConfigurableDialog.createAndShow(baseActivity.getSupportFragmentManager(), b -> {
            buildNamedDialog(arr, al, callback, b);
        }, false);
    }

    public static ConfigurableDialog showMultiSelect(FragmentActivity baseActivity, ServiceDialogs.SelectionCallback callback) {
        ArrayList<NamedValue> al = RevenuAgencyDao.getAllRevenuAgencies(baseActivity);
        // A null or empty agency list returns null without calling the callback, so the caller
        // gets no answer at all in that case.
        if (al == null) {
            return null;
        }
        if (al.size() == 0) {
            return null;
        }
        if (al.size() == 1) {
            callback.onSelected(al.get(0));
            return null;
        }
        String[] arr = new String[al.size()];
        for (int i = 0; i < al.size(); ++i) {
            // Labels use each agency's name in list order, matching the index that selectItemAt
            // reads.
            arr[i] = al.get(i).name;
        }
        return ConfigurableDialog.createAndShow(baseActivity.getSupportFragmentManager(), b -> {
            buildMultiDialog(arr, callback, al, b);
        }, true);
    }

    public static ConfigurableDialog showResourceChoice(FragmentActivity baseActivity, ServiceDialogs.SelectionCallback callback) {
        Resources r = baseActivity.getApplicationContext().getResources();
        // The order of this resource array must match selectAnnPsp, which maps positions 0 and 1
        // to fixed codes.
        String[] arr = r.getStringArray(ArrayIds.annPspChoices);
        return ConfigurableDialog.createAndShow(baseActivity.getSupportFragmentManager(), b -> {
            buildResourceDialog(arr, callback, b);
        }, true);
    }

    public static ConfigurableDialog showCodedChoice(FragmentActivity baseActivity, ServiceDialogs.SelectionCallback callback) {
        return ConfigurableDialog.createAndShow(baseActivity.getSupportFragmentManager(), b -> {
            // The choices array is read inside the builder, so it is loaded when the dialog is
            // built rather than here.
            buildCodedDialog(baseActivity, callback, b);
        }, true);
    }

    public static ConfigurableDialog showIndexedChoice(FragmentActivity baseActivity, int chosenIndex, ServiceDialogs.SelectionCallback callback) {
        // The holder starts at chosenIndex so the confirm button works without a new tap. The
        // callback receives an int position, not an object.
        IntHolder holder = new IntHolder(chosenIndex);
        return ConfigurableDialog.createAndShowSized(baseActivity.getSupportFragmentManager(), b -> {
            buildPositionDialog(baseActivity, chosenIndex, holder, callback, b);
        }, false, null, StyleRes.dialogStyle);
    }

    public static ConfigurableDialog showIndexedOkChoice(FragmentActivity baseActivity, int chIdx, ServiceDialogs.SelectionCallback callback) {
        // Follows the same flow as showIndexedChoice, with its own resource array and title and
        // with the plain createAndShow call.
        IntHolder hr = new IntHolder(chIdx);
        return ConfigurableDialog.createAndShow(baseActivity.getSupportFragmentManager(), b -> {
            buildIndexedOkDialog(baseActivity, chIdx, hr, callback, b);
        }, false);
    }

    public static ConfigurableDialog showAddChoice(FragmentActivity baseActivity, ServiceDialogs.SelectionCallback callback) {
        return ConfigurableDialog.createAndShow(baseActivity.getSupportFragmentManager(), b -> {
            buildAddDialog(baseActivity, callback, b);
        }, false);
    }

    public static ConfigurableDialog showEstimateChoice(FragmentActivity baseActivity, ServiceDialogs.SelectionCallback callback) {
        return ConfigurableDialog.createAndShow(baseActivity.getSupportFragmentManager(), b -> {
            buildEstimateDialog(baseActivity, callback, b);
        }, false);
    }

    public static ConfigurableDialog showSoumChoice(FragmentActivity baseActivity, ServiceDialogs.SelectionCallback callback) {
        return ConfigurableDialog.createAndShow(baseActivity.getSupportFragmentManager(), b -> {
            buildSoumDialog(baseActivity, callback, b);
        }, false);
    }

    /**
     * Offers insertable template articles not yet present among the given products, titled tv. The
     * chosen ReceiptLine goes to the callback.
     */
    public static ConfigurableDialog showFilteredItems(FragmentActivity baseActivity, int idenSeq,
                                                String tv, ArrayList<Product> al, ServiceDialogs.SelectionCallback callback) {
        // An item is skipped outright when flagA is zero and the product list is empty. Otherwise
        // an item with flagB zero is kept only if no product has a sortOrder equal to its id, and
        // an item with nonzero flagB is always kept. Example: products with sortOrder 5 and 999,
        // items 5, 99 and 7 with flagB zero, and item 12 with nonzero flagB, leave items 7 and 12.
        ArrayList<ReceiptLine> mal = InvoiceDetailTemplateDao.getInsertableItems(idenSeq, baseActivity);
        ArrayList<ReceiptLine> refinedValues = new ArrayList<>();
        for (int i = 0; i < mal.size(); ++i) {
            ReceiptLine mm = mal.get(i);
            if (mm.flagA != 0x0 || al.size() != 0) {
                if (mm.flagB == 0x00) {
                    boolean found = false;
                    for (int j = 0; j < al.size(); ++j) {
                        // item 99 also counts as present when a 999 entry exists
                        if (al.get(j).sortOrder == mm.id || (mm.id == 0x63 && al.get(j).sortOrder == 999)) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        refinedValues.add(mm);
                    }
                } else {
                    refinedValues.add(mm);
                }
            }
        }
        // A single result skips the dialog only when a callback exists. With no callback, or with
        // zero results, the dialog is shown anyway.
        if (refinedValues.size() == 1 && callback != null) {
            callback.onSelected(refinedValues.get(0));
            return null;
        }
        // Starts at -1 and is overwritten with the tapped position in confirmListSelection.
        IntHolder hr = new IntHolder(-1);
        String[] arr = new String[refinedValues.size()];
        for (int i = 0; i < refinedValues.size(); ++i) {
            arr[i] = refinedValues.get(i).displayText;
        }
        return ConfigurableDialog.createAndShow(baseActivity.getSupportFragmentManager(), b -> {
            buildFilteredDialog(tv, arr, hr, callback, refinedValues, b);
        }, false);
    }

    public static ConfigurableDialog showFilteredEntries(FragmentActivity baseActivity, int extraVal, int extraVl, int idenSeq,
                                                  String tv, ArrayList<Product> al, ServiceDialogs.SelectionCallback callback) {
        // extraVl is passed to the DAO that selects the parameters, and extraVal is the value
        // passed to InvoiceDao.hasTemplateLines. Unlike showFilteredItems, flagA is not checked
        // here.
        ArrayList<ReceiptLine> mal = InvoiceDetailTemplateDao.getAddableParameters(extraVl, idenSeq, baseActivity);
        ArrayList<ReceiptLine> refinedValues = new ArrayList<>();
        for (int i = 0; i < mal.size(); ++i) {
            ReceiptLine m_tr = mal.get(i);
            boolean found = false;
            // An item with flagB zero is dropped when a product already has its id as sortOrder,
            // and any other item is always kept.
            if (m_tr.flagB == 0x00) {
                for (int j = 0; j < al.size(); ++j) {
                    if (al.get(j).sortOrder == m_tr.id) {
                        found = true;
                        break;
                    }
                }
                // item 999 is also left out when the invoice already has template lines
                if (!found && m_tr.id == 999) {
                    // The database lookup runs only for id 999 and only when no product matched,
                    // so other items avoid the query.
                    found = InvoiceDao.hasTemplateLines(extraVal, baseActivity);
                }
                if (!found) {
                    refinedValues.add(m_tr);
                }
            } else {
                refinedValues.add(m_tr);
            }
        }
        int sz = refinedValues.size();
        // Zero results call the callback with null and one result passes it straight on, both
        // without a dialog, so callers must accept a null selection. With no callback, both cases
        // just return null.
        switch (sz) {
            case 0:
                if (callback != null) {
                    callback.onSelected(null);
                }
                return null;
            case 1:
                if (callback != null) {
                    callback.onSelected(refinedValues.get(0));
                }
                return null;
        }
        IntHolder hr = new IntHolder(-1);
        String[] arr = new String[refinedValues.size()];
        for (int i = 0; i < refinedValues.size(); ++i) {
            arr[i] = refinedValues.get(i).displayText;
        }
        return ConfigurableDialog.createAndShow(baseActivity.getSupportFragmentManager(), b -> {
            buildFilteredDialogCancel(tv, arr, hr, callback, refinedValues, b);
        }, false);
    }

    /**
     * Records the position tapped in a single-choice list for the confirm button to read later.
     */
    private static void storeSelection(IntHolder hr, DialogInterface dialog, int item) {
        hr.value = item;
    }

    private static void confirmSelection(ServiceDialogs.SelectionCallback callback, IntHolder hr, ArrayList<ShapeOption> al, DialogInterface dialog, int btn) {
        // Nothing happens while no position is recorded (value below zero), so confirming with
        // nothing preselected or tapped does not call the callback. hr.value indexes al, which has
        // the same order as the labels.
        if (callback != null && hr != null && hr.value >= 0) {
            callback.onSelected(al.get(hr.value));
            dialog.dismiss();
        }
    }

    private static void buildIndexedDialog(String[] arr, int chsidx, IntHolder hr,
                                           ServiceDialogs.SelectionCallback callback, ArrayList<ShapeOption> finalRefined, AlertDialog.Builder b) {
        b.setTitle(ResourceIds.paymentTypeTitle);
        // A chsidx of -1 shows the list with nothing checked.
        b.setSingleChoiceItems(arr, chsidx, (dialog, item) -> {
            storeSelection(hr, dialog, item);
        });
        b.setPositiveButton(ResourceIds.paymentTypeConfirm, (dialog, btn) -> {
            confirmSelection(callback, hr, finalRefined, dialog, btn);
        });
        // Cancel has no listener, so the callback is not called when the user cancels.
        b.setNegativeButton(android.R.string.cancel, null);
        b.create();
    }

    private static void selectListItem(ArrayList<Category> al, ServiceDialogs.SelectionCallback callback, DialogInterface dialog, int item) {
        // item is the tapped position, and it matches al because the labels were built from al in
        // order.
        callback.onSelected(al.get(item));
        dialog.dismiss();
    }

    private static void buildNamedDialog(CharSequence[] arr, ArrayList<Category> al, ServiceDialogs.SelectionCallback callback, AlertDialog.Builder b) {
        b.setTitle(ResourceIds.templateTitle);
        b.setItems(arr, (dialog, item) -> {
            selectListItem(al, callback, dialog, item);
        });
        b.setNegativeButton(ResourceIds.cancelLabel, null);
        b.create();
    }

    private static void selectItemAt(ServiceDialogs.SelectionCallback callback, ArrayList<NamedValue> al, DialogInterface dialog, int item) {
        callback.onSelected(al.get(item));
        dialog.dismiss();
    }

    private static void buildMultiDialog(String[] arr, ServiceDialogs.SelectionCallback callback, ArrayList<NamedValue> al, AlertDialog.Builder b) {
        // A tap picks an entry at once because there is no confirm button, and cancel leaves the
        // callback uncalled.
        b.setItems(arr, (dialog, item) -> {
            selectItemAt(callback, al, dialog, item);
        });
        b.setTitle(ResourceIds.revenuAgencyTitle);
        b.setNegativeButton(ResourceIds.cancelLabel, null);
        b.create();
    }

    private static void selectAnnPsp(ServiceDialogs.SelectionCallback callback, DialogInterface dialog, int item) {
        String result = null;
        // Position 0 gives "ANN" and 1 gives "PSP". Any other position gives null, which is still
        // passed to the callback.
        switch (item) {
            case 0:
                result = "ANN";
                break;
            case 1:
                result = "PSP";
                break;
        }
        callback.onSelected(result);
        dialog.dismiss();
    }

    private static void buildResourceDialog(String[] arr, ServiceDialogs.SelectionCallback callback, AlertDialog.Builder b) {
        b.setItems(arr, (dialog, item) -> {
            selectAnnPsp(callback, dialog, item);
        });
        b.setTitle(ResourceIds.annPspTitle);
        b.setNegativeButton(ResourceIds.cancelLabel, null);
        b.create();
    }

    private static void selectCode(ServiceDialogs.SelectionCallback callback, DialogInterface dialog, int item) {
        String result = null;
        // Positions 0 to 3 map to fixed codes that must follow the order of codedChoices. Any
        // other position passes null to the callback.
        switch (item) {
            case 0:
                result = "RPR";
                break;
            case 1:
                result = "DUP";
                break;
            case 2:
                result = "ANN";
                break;
            case 3:
                result = "PSP";
                break;
        }
        callback.onSelected(result);
        dialog.dismiss();
    }

    /**
     * No title or cancel button is set, so the list alone makes up this dialog.
     */
    private static void buildCodedDialog(FragmentActivity baseActivity, ServiceDialogs.SelectionCallback callback, AlertDialog.Builder b) {
        Resources res = baseActivity.getApplicationContext().getResources();
        String[] vals = res.getStringArray(ArrayIds.codedChoices);
        b.setItems(vals, (dialog, item) -> {
            selectCode(callback, dialog, item);
        });
        b.create();
    }

    private static void storeSelectionIndex(IntHolder Holder, DialogInterface dialog, int i) {
        Holder.value = i;
    }

    private static void confirmSelectionIndex(ServiceDialogs.SelectionCallback callback, IntHolder Holder,
                                              DialogInterface dialog, int which) {
        // Passes the stored position itself, not an element, so the meaning of each index rests
        // with the positionChoices array and the caller.
        if (callback != null && Holder != null && Holder.value >= 0) {
            callback.onSelected((int) (Holder.value));
            dialog.dismiss();
        }
    }

    private static void buildPositionDialog(FragmentActivity baseActivity, int chsidx, IntHolder Holder,
                                            ServiceDialogs.SelectionCallback callback, AlertDialog.Builder b) {
        b.setTitle(ResourceIds.positionTitle);
        Resources myResources = baseActivity.getApplicationContext().getResources();
        String[] templates = myResources.getStringArray(ArrayIds.positionChoices);
        // The choices come from the positionChoices array, and chsidx preselects one of them, or
        // none when it is -1.
        b.setSingleChoiceItems(templates, chsidx, (dialog, i) -> {
            storeSelectionIndex(Holder, dialog, i);
        });
        b.setPositiveButton(ResourceIds.positionConfirm, (dialog, which) -> {
            confirmSelectionIndex(callback, Holder, dialog, which);
        });
        b.setNegativeButton(android.R.string.cancel, null);
        b.create();
    }

    private static void storeChosenIndex(IntHolder hr, DialogInterface dialog, int d) {
        hr.value = d;
    }

    /**
     * Follows the same rule as confirmSelectionIndex: the callback runs only after a non-negative
     * position is recorded.
     */
    private static void confirmChosenIndex(ServiceDialogs.SelectionCallback callback, IntHolder hr, DialogInterface dialog, int which) {
        if (callback != null && hr != null && hr.value >= 0) {
            callback.onSelected((int) (hr.value));
            dialog.dismiss();
        }
    }

    /**
     * Builds the same layout as buildPositionDialog, but from the indexedOkChoices array and its
     * own title and confirm label.
     */
    private static void buildIndexedOkDialog(FragmentActivity baseActivity, int chsidx, IntHolder hr, ServiceDialogs.SelectionCallback callback, AlertDialog.Builder b) {
        b.setTitle(ResourceIds.indexedOkTitle);
        Resources myResources = baseActivity.getApplicationContext().getResources();
        String[] templates = myResources.getStringArray(ArrayIds.indexedOkChoices);
        b.setSingleChoiceItems(templates, chsidx, (dialog, d) -> {
            storeChosenIndex(hr, dialog, d);
        });
        b.setPositiveButton(ResourceIds.indexedOkConfirm, (dialog, which) -> {
            confirmChosenIndex(callback, hr, dialog, which);
        });
        b.setNegativeButton(android.R.string.cancel, null);
        b.create();
    }

    private static void selectAddOrRefer(ServiceDialogs.SelectionCallback callback, DialogInterface dialog, int item) {
        String result = null;
        // Position 0 gives "RFER" and 1 gives "ADDI", and this order must match referOrAddChoices.
        // Other positions pass null.
        switch (item) {
            case 0:
                result = "RFER";
                break;
            case 1:
                result = "ADDI";
                break;
        }
        callback.onSelected(result);
        dialog.dismiss();
    }

    private static void buildAddDialog(FragmentActivity baseActivity, ServiceDialogs.SelectionCallback callback, AlertDialog.Builder b) {
        Resources res = baseActivity.getApplicationContext().getResources();
        String[] vals = res.getStringArray(ArrayIds.referOrAddChoices);
        b.setItems(vals, (dialog, item) -> {
            selectAddOrRefer(callback, dialog, item);
        });
        b.create();
    }

    private static void selectEstimate(ServiceDialogs.SelectionCallback callback, DialogInterface dialog, int item) {
        String result = null;
        // Position 0 gives "RFER" and 1 gives "ESTM", matching the order of
        // referOrEstimateChoices. Other positions pass null.
        switch (item) {
            case 0:
                result = "RFER";
                break;
            case 1:
                result = "ESTM";
                break;
        }
        callback.onSelected(result);
        dialog.dismiss();
    }

    private static void buildEstimateDialog(FragmentActivity baseActivity, ServiceDialogs.SelectionCallback callback, AlertDialog.Builder b) {
        Resources res = baseActivity.getApplicationContext().getResources();
        String[] vals = res.getStringArray(ArrayIds.referOrEstimateChoices);
        b.setItems(vals, (dialog, item) -> {
            selectEstimate(callback, dialog, item);
        });
        b.create();
    }

    private static void selectSoum(ServiceDialogs.SelectionCallback callback, DialogInterface dialog, int item) {
        String result = null;
        // Position 0 gives "RFER" and 1 gives "SOUM", matching the order of referOrSoumChoices.
        // Other positions pass null.
        switch (item) {
            case 0:
                result = "RFER";
                break;
            case 1:
                result = "SOUM";
                break;
        }
        callback.onSelected(result);
        dialog.dismiss();
    }

    private static void buildSoumDialog(FragmentActivity baseActivity, ServiceDialogs.SelectionCallback callback, AlertDialog.Builder b) {
        Resources res = baseActivity.getApplicationContext().getResources();
        String[] vals = res.getStringArray(ArrayIds.referOrSoumChoices);
        b.setItems(vals, (dialog, item) -> {
            selectSoum(callback, dialog, item);
        });
        b.create();
    }

    private static void confirmListSelection(IntHolder hr, ServiceDialogs.SelectionCallback callback, ArrayList<ReceiptLine> refinedValues, DialogInterface dialog, int btn) {
        // btn is the tapped list position from setItems, not a button id. It is stored in hr and
        // picks from refinedValues, whose order matches arr.
        hr.value = btn;
        if (callback != null && btn >= 0) {
            callback.onSelected(refinedValues.get(btn));
        }
        // The dialog is dismissed even when callback is null, so any tap closes it.
        dialog.dismiss();
    }

    private static void buildFilteredDialog(String tv, String[] arr, IntHolder hr, ServiceDialogs.SelectionCallback callback, ArrayList<ReceiptLine> refinedValues, AlertDialog.Builder b) {
        b.setTitle(tv);
        b.setItems(arr, (dialog, btn) -> {
            confirmListSelection(hr, callback, refinedValues, dialog, btn);
        });
        b.setNegativeButton(ResourceIds.cancelLabel, null);
        b.create();
    }

    /**
     * Unlike confirmListSelection, this dismisses the dialog only when a callback exists.
     */
    private static void confirmFilteredSelection(IntHolder hr, ServiceDialogs.SelectionCallback callback, ArrayList<ReceiptLine> refinedValues, DialogInterface dialog, int btn) {
        hr.value = btn;
        if (callback != null && btn >= 0) {
            callback.onSelected(refinedValues.get(btn));
            dialog.dismiss();
        }
    }

    private static void buildFilteredDialogCancel(String tv, String[] arr, IntHolder hr, ServiceDialogs.SelectionCallback callback, ArrayList<ReceiptLine> refinedValues, AlertDialog.Builder b) {
        b.setTitle(tv);
        b.setItems(arr, (dialog, btn) -> {
            confirmFilteredSelection(hr, callback, refinedValues, dialog, btn);
        });
        // Cancel uses the platform label rather than ResourceIds.cancelLabel and calls nothing.
        b.setNegativeButton(android.R.string.cancel, null);
        b.create();
    }
}
