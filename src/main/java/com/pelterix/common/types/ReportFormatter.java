/*
 * Exports a report built from a VehicleInfo profile and a list of PassengerRecord entries.
 * onSetProperties must run first because it sets the separator line. onExportableValue then
 * answers each key: category keys return a heading from resolveCategory, and the matching body
 * keys return a block from buildFieldText, both selected by categoryId. Profile flags decide what
 * appears. Category 2 needs the owner flag, category 3 needs a non-zero gender, and items 10 and
 * 12 each need their own flag.
 */
package com.pelterix.common.types;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import app.config.ResourceIds;
import app.core.DateUtils;
import app.database.VadFieldCategoryDao;
import export.Exportable;
import printer.command.PrinterUtils;

public class ReportFormatter implements Exportable {
    /**
     * Source of the header values and of the flags that hide categories and items.
     */
    private VehicleInfo profile;
    /**
     * Every entry is scanned for each category block; the list is filtered by categoryId and never
     * changed.
     */
    private ArrayList<PassengerRecord> items;
    private String name;
    private Hashtable<String, String> overrides;
    /**
     * Stays null until onSetProperties runs, so export must not start before that call.
     */
    transient String separator;
    
    public ReportFormatter(VehicleInfo profile, ArrayList<PassengerRecord> items, String name) {
        this.profile = profile;
        this.items = items;
        this.name = name;
    }
    
    /**
     * Hides category 2 for non-owners with the same test buildFieldText uses, so a heading and its
     * body disappear together. Otherwise it returns the DAO label, or null when there is no
     * category at that index.
     */
    private String resolveCategory(int index, Context context) {
        if (index == 2 && !profile.isOwner()) {
            return null;
        }
        SimpleRef entry = VadFieldCategoryDao.getCategory(index, context);
        return entry != null ? entry.label : null;
    }
    
    /**
     * Builds the text block for one category: a leading separator, then each item whose categoryId
     * equals index, each closed by a separator.
     */
    private String buildFieldText(int index, Context context) {
        // Matches the owner gate in resolveCategory, so a non-owner gets neither the heading nor
        // the body of category 2.
        if (index == 2 && !profile.isOwner()) {
            return null;
        }
        ArrayList<String> lines = new ArrayList<>();
        // The block always opens with a separator, even when no item matches.
        lines.add(separator);
        for (int i = 0; i < items.size(); i++) {
            PassengerRecord item = items.get(i);
            // Only items whose categoryId equals the requested index go into this block.
            if (index == item.categoryId) {
                // Fields 10 and 12 are only printed when the matching profile flag is set
                if ((item.id == 10 && !profile.isFlagged()) || (item.id == 12 && !profile.isReadonly())) {
                    continue;
                }
                // type selects the rendering. A type not listed here adds nothing for that
                // item.
                switch (item.type) {
                    // number and list share one rendering. A null remark is replaced by the
                    // localized noValue text, and wrapLines lays out the label and value pair.
                    case "number":
                    case "list": {
                        if (item.remark == null) {
                            String data3 = context.getResources().getString(ResourceIds.noValue);
                            lines.addAll(PrinterUtils.wrapLines(item.label, data3));
                        } else {
                            lines.addAll(PrinterUtils.wrapLines(item.label, item.remark));
                        }
                        lines.add(separator);
                        break;
                    }
                    case "switch": {
                        // A remark equal to "on", in any case, shows switchOn; any other value
                        // shows switchOff. remark must be non-null here.
                        int id2 = item.remark.equalsIgnoreCase("on") ? ResourceIds.switchOn : ResourceIds.switchOff;
                        String data2 = context.getResources().getString(id2);
                        lines.addAll(PrinterUtils.wrapLines(item.label, data2));
                        lines.add(separator);
                        break;
                    }
                    // Unlike number and list, the label and value go on separate lines without
                    // wrapLines.
                    case "text": {
                        lines.add(item.label);
                        String data1 = item.remark != null ? item.remark : context.getResources().getString(ResourceIds.noValue);
                        lines.add(data1);
                        lines.add(separator);
                        break;
                    }
                    case "label": {
                        // An empty or null label adds only a separator, not a blank label line.
                        if(TextUtils.isEmpty(item.label)){
                            lines.add(separator);
                            break;
                        }
                        lines.add(item.label);
                        lines.add(separator);
                        break;
                    }
                }
            }
        }
        // Every category except 3 ends with a line holding one space, which leaves a blank-looking
        // line after the block.
        if (index!=3){
            lines.add(" ");
        }
        // For example, category 1 with separator "-" and one text item labelled Tires with remark
        // OK gives "-\nTires\nOK\n-\n ".
        return TextUtils.join("\n", lines);
    }
    
    /**
     * The report date is parsed from profile.firstName; any parse failure follows
     * DateUtils.parseCompactSecond.
     */
    public Date getEffectiveDate(){
        return DateUtils.parseCompactSecond(profile.firstName);
    }
    
    @Override
    public void onSetProperties(Hashtable<String, String> fields) {
        overrides = fields;
        // Uses the "sep-58" entry when fields holds one. A null table or a missing entry falls
        // back to a single space.
        separator = fields != null && fields.get("sep-58") != null ? overrides.get("sep-58") : " ";
    }
    
    @Override
    public Object onExportableValue(String key, Context context) {
        // Unknown keys return null. Each text key from the profile falls back to the localized
        // notSpecified string when its field is null or empty.
        switch (key) {
            case "name":
                return name;
            case "owner":
                return !TextUtils.isEmpty(profile.city) ? profile.city : context.getString(ResourceIds.notSpecified);
            case "date":
                return getEffectiveDate();
            case "plaque":
                return !TextUtils.isEmpty(profile.phone) ? profile.phone : context.getString(ResourceIds.notSpecified);
            case "email":
                return !TextUtils.isEmpty(profile.region) ? profile.region : context.getString(ResourceIds.notSpecified);
            case "acc_num":
                return !TextUtils.isEmpty(profile.postalCode) ? profile.postalCode : context.getString(ResourceIds.notSpecified);
            case "saaq_ref":
                return !TextUtils.isEmpty(profile.country) ? profile.country : context.getString(ResourceIds.notSpecified);
            case "cat-1":
                return resolveCategory(1, context);
            case "verification":
                return buildFieldText(1, context);
            case "cat-2":
                return resolveCategory(2, context);
            case "adapter":
                return buildFieldText(2, context);
            case "cat-3":
                // A gender of 0 turns off every category 3 key, including defect-date,
                // defect-signature and defect-space. A non-zero gender turns them on, and the last
                // two then return an empty string instead of null.
                return profile.gender == 0 ? null : resolveCategory(3, context);
            case "defect":
                return profile.gender == 0 ? null : buildFieldText(3, context);
            case "pocket":
                return profile.email;
            case "attes":
                return profile.lastName;
            case "defect-date":
                return profile.gender == 0 ? null : getEffectiveDate();
            case "defect-signature":
                return profile.gender == 0 ? null : "";
            case "defect-space":
                return profile.gender == 0 ? null : "";
        }
        return null;
    }
}
