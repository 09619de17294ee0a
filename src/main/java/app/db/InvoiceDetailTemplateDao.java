/*
 * Stores and reads invoice detail template rows in an SQLite table, mapping each row to and from a
 * ReceiptLine. replaceAll rebuilds the whole table from a list. The readers run a query, usually
 * joined to the definition table for its name, internal flag and hint, and pass the cursor to
 * readTemplate for one row or readTemplates for many. Most lookups come in pairs: the Context
 * overload opens a fresh SevDatabaseHelper, delegates to the SQLiteDatabase overload and closes
 * both in finally, so a caller that already holds an open database can call the database overload
 * directly. Apart from isUnitAmountCalculated, the query overloads catch exceptions, log them and
 * return null (-1 for the count), so null covers failure as well as, for single-row lookups, no
 * match.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelterix.common.sev.types.ReceiptLine;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Holds no fields, so every method works only on the database, context or cursor passed in and
 * keeps no state between calls.
 */
public final class InvoiceDetailTemplateDao {
    /**
     * Replaces the table contents with the given lines: all existing rows are deleted first, then
     * one row is inserted per line. The field-to-column pairs here match the ones readTemplate and
     * readTemplates read back, so a change on one side has to be made on the other. The delete and
     * the inserts run as separate statements unless the caller has a transaction open on this
     * database.
     */
    public static void replaceAll(ArrayList<ReceiptLine> receiptLines, SQLiteDatabase database) {
        // Runs before the null check, so a null or empty list leaves the table empty rather than
        // untouched.
        database.delete("InvoiceDetailTemplate", null, null);

        if (receiptLines == null || receiptLines.size() <= 0) {
            return;
        }

        for (ReceiptLine t : receiptLines) {
            ContentValues values = new ContentValues();

            values.put("ID", t.id);
            // ParentID comes from rank and SevTemplateID from count; the lookups below filter on
            // both, and the item queries treat a ParentID of 0 as a root.
            values.put("ParentID", t.rank);
            values.put("SevTemplateID", t.count);
            values.put("Code", t.label);
            values.put("TaxScope", t.description);
            values.put("TaxScopeStatus", t.altDescription);
            values.put("Quantity", t.quantity);
            values.put("UnitAmount", t.price);

            values.put("IsDefault", t.kind);
            values.put("IsBasicItem", t.flagA);
            values.put("CanAddMultiple", t.flagB);
            values.put("MustIncludePrecision", t.flagC);
            values.put("Region", t.flagD);
            // The key is bracketed because Order is an SQL keyword and the key goes into the
            // generated INSERT as written; the readers look the column up as plain Order because
            // that is its name in a result set.
            values.put("[Order]", t.total);

            // These three flags feed the permission lookups and the addable-item queries, which
            // count only the value 1 as allowed.
            values.put("ProCanAdd", t.flagE);
            values.put("ProCanEdit", t.flagF);
            values.put("ProCanDelete", t.flagG);

            values.put("QuantityStatus", t.note);
            values.put("QuantityDecimals", t.precision);

            // Optional values are put only when present: a null, or for these text columns an
            // empty string, leaves the column out of the insert, so it takes the column's default.
            if (t.text != null && !t.text.isEmpty()) {
                values.put("QuantityRegEx", t.text);
            }
            if (t.amount != null) {
                values.put("QuantityMinValue", t.amount);
            }
            if (t.discount != null) {
                values.put("QuantityMaxValue", t.discount);
            }

            // UnitAmountApplicable is always written, while UnitAmountCalculated is optional;
            // isUnitAmountCalculated later treats a missing value the same as any value other than
            // 1.
            values.put("UnitAmountApplicable", t.status);
            if (t.groupId != null) {
                values.put("UnitAmountCalculated", t.groupId);
            }
            values.put("UnitAmountStatus", t.title);
            if (t.weight != null) {
                values.put("UnitAmountMinValue", t.weight);
            }
            if (t.totalAmount != null) {
                values.put("UnitAmountMaxValue", t.totalAmount);
            }

            values.put("TaxIncludedOnNew", t.orderType);

            if (t.printName != null) {
                values.put("AmountType", t.printName);
            }

            if (t.template != null && !t.template.isEmpty()) {
                values.put("DescriptionDisplayFormat", t.template);
            }
            if (t.lineTemplate != null && !t.lineTemplate.isEmpty()) {
                values.put("WhatToShow", t.lineTemplate);
            }

            if (t.altName != null) {
                values.put("ExtraType", t.altName);
            }
            if (t.subItemsSpec != null) {
                values.put("ExtraData", t.subItemsSpec);
            }

            // AutoSelect and Mandatory are filled from minCount and maxCount;
            // getAutoSelectParameters and getMandatoryParameters select only rows where these
            // equal 1.
            values.put("AutoSelect", t.minCount);
            values.put("Mandatory", t.maxCount);

            values.put("IgnoreQuantityInTotalAmount", t.level);

            if (t.pattern != null) {
                values.put("RegularExpression", t.pattern);
            }

            // SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing; the
            // result is not checked, so the loop goes on with the next line.
            database.insert("InvoiceDetailTemplate", null, values);
        }
    }

    /**
     * Opens its own helper and readable database for one lookup and closes them in finally after
     * the result has been computed. Nothing is caught, so a failure opening the database or
     * running the query reaches the caller.
     */
    public static boolean isUnitAmountCalculated(int sevTemplateId, int invoiceDetailDefinitionId, Context context) {
        SQLiteDatabase database = null;
        SQLiteOpenHelper openHelper = null;

        try {
            openHelper = new SevDatabaseHelper(context);

            database = openHelper.getReadableDatabase();

            return isUnitAmountCalculated(sevTemplateId, invoiceDetailDefinitionId, database);
        } finally {
            // The database is closed before the helper that created it; the null checks cover the
            // helper constructor or getReadableDatabase throwing before assignment.
            if (database != null) database.close();
            if (openHelper != null) openHelper.close();
        }
    }

    /**
     * Returns true only when a row matches both the template and the definition ID and its
     * UnitAmountCalculated value is 1. No row, a NULL, or any other number such as 0 or 2 gives
     * false. It queries the table alone, so no definition row is needed, and exceptions are not
     * caught here.
     */
    public static boolean isUnitAmountCalculated(int sevTemplateId, int invoiceDetailDefinitionId, SQLiteDatabase database) {
        Cursor cursor = null;

        try {
            String query = String.format("select [UnitAmountCalculated] from [%s] where [SevTemplateID]=? and [ID]=?",
                    "InvoiceDetailTemplate");

            // rawQuery takes only string arguments, so the ints are turned into text; they bind in
            // placeholder order, template first and ID second.
            cursor = database.rawQuery(query, new String[]{sevTemplateId + "", invoiceDetailDefinitionId + ""});

            if (cursor == null || cursor.getCount() == 0) {
                return false;
            }
            // With duplicate rows for the same pair, only the first row the query returns is
            // looked at.
            cursor.moveToFirst();

            int unitAmountCalculatedIndex = cursor.getColumnIndex("UnitAmountCalculated");

            if (!cursor.isNull(unitAmountCalculatedIndex)) {
                return cursor.getInt(unitAmountCalculatedIndex) == 1;
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Builds a ReceiptLine from the first row of the cursor, or returns null when the cursor is
     * null or has no rows; any further rows are ignored. Besides the template columns it needs the
     * Description, IsInternal and Hint columns that the joined queries add, because getColumnIndex
     * returns -1 for a missing column and reading that index fails. The cursor is left open for
     * the caller to close.
     */
    public static ReceiptLine readTemplate(Cursor cursor) {
        ReceiptLine template = null;

        if (cursor != null && cursor.getCount() != 0) {
            // Moves to the first row itself, so the cursor's position before the call does not
            // matter.
            cursor.moveToFirst();

            template = new ReceiptLine();
            // Each index is looked up by name at the point of reading, so the order of the columns
            // in the query does not matter.
            template.id = cursor.getInt(cursor.getColumnIndex("ID"));
            template.rank = cursor.getInt(cursor.getColumnIndex("ParentID"));
            template.count = cursor.getInt(cursor.getColumnIndex("SevTemplateID"));
            template.label = cursor.getString(cursor.getColumnIndex("Code"));
            template.description = cursor.getString(cursor.getColumnIndex("TaxScope"));
            template.altDescription = cursor.getString(cursor.getColumnIndex("TaxScopeStatus"));
            template.quantity = cursor.getDouble(cursor.getColumnIndex("Quantity"));
            template.price = cursor.getDouble(cursor.getColumnIndex("UnitAmount"));
            template.kind = cursor.getInt(cursor.getColumnIndex("IsDefault"));
            template.flagA = cursor.getShort(cursor.getColumnIndex("IsBasicItem"));
            template.flagB = cursor.getShort(cursor.getColumnIndex("CanAddMultiple"));
            template.flagC = cursor.getShort(cursor.getColumnIndex("MustIncludePrecision"));
            template.flagD = cursor.getShort(cursor.getColumnIndex("Region"));
            // Looked up as Order without brackets, the name the column carries in IDT.* results.
            template.total = cursor.getInt(cursor.getColumnIndex("Order"));

            template.flagE = cursor.getShort(cursor.getColumnIndex("ProCanAdd"));
            template.flagF = cursor.getShort(cursor.getColumnIndex("ProCanEdit"));
            template.flagG = cursor.getShort(cursor.getColumnIndex("ProCanDelete"));

            template.note = cursor.getString(cursor.getColumnIndex("QuantityStatus"));
            template.precision = cursor.getShort(cursor.getColumnIndex("QuantityDecimals"));
            // Nullable columns are tested with isNull first so the boxed fields get null; the
            // plain getters used for the other columns would turn a NULL into 0.
            template.text = !cursor.isNull(cursor.getColumnIndex("QuantityRegEx"))
                    ? cursor.getString(cursor.getColumnIndex("QuantityRegEx")) : null;
            template.amount = !cursor.isNull(cursor.getColumnIndex("QuantityMinValue"))
                    ? cursor.getDouble(cursor.getColumnIndex("QuantityMinValue")) : null;
            template.discount = !cursor.isNull(cursor.getColumnIndex("QuantityMaxValue"))
                    ? cursor.getDouble(cursor.getColumnIndex("QuantityMaxValue")) : null;

            template.status = cursor.getShort(cursor.getColumnIndex("UnitAmountApplicable"));
            // UnitAmountCalculated is read into groupId as a short, the same field replaceAll
            // writes to that column.
            template.groupId = !cursor.isNull(cursor.getColumnIndex("UnitAmountCalculated"))
                    ? cursor.getShort(cursor.getColumnIndex("UnitAmountCalculated")) : null;
            template.title = cursor.getString(cursor.getColumnIndex("UnitAmountStatus"));
            template.weight = !cursor.isNull(cursor.getColumnIndex("UnitAmountMinValue"))
                    ? cursor.getDouble(cursor.getColumnIndex("UnitAmountMinValue")) : null;
            template.totalAmount = !cursor.isNull(cursor.getColumnIndex("UnitAmountMaxValue"))
                    ? cursor.getDouble(cursor.getColumnIndex("UnitAmountMaxValue")) : null;

            template.orderType = cursor.getShort(cursor.getColumnIndex("TaxIncludedOnNew"));

            template.printName = !cursor.isNull(cursor.getColumnIndex("AmountType"))
                    ? cursor.getString(cursor.getColumnIndex("AmountType")) : null;
            template.template = !cursor.isNull(cursor.getColumnIndex("DescriptionDisplayFormat"))
                    ? cursor.getString(cursor.getColumnIndex("DescriptionDisplayFormat")) : null;
            template.lineTemplate = !cursor.isNull(cursor.getColumnIndex("WhatToShow"))
                    ? cursor.getString(cursor.getColumnIndex("WhatToShow")) : null;

            template.altName = !cursor.isNull(cursor.getColumnIndex("ExtraType"))
                    ? cursor.getString(cursor.getColumnIndex("ExtraType")) : null;
            template.subItemsSpec = !cursor.isNull(cursor.getColumnIndex("ExtraData"))
                    ? cursor.getString(cursor.getColumnIndex("ExtraData")) : null;

            template.minCount = cursor.getShort(cursor.getColumnIndex("AutoSelect"));
            template.maxCount = cursor.getShort(cursor.getColumnIndex("Mandatory"));

            template.level = cursor.getShort(cursor.getColumnIndex("IgnoreQuantityInTotalAmount"));

            template.pattern = !cursor.isNull(cursor.getColumnIndex("RegularExpression"))
                    ? cursor.getString(cursor.getColumnIndex("RegularExpression")) : null;

            // These three come from the definition table through the query's join and aliases;
            // replaceAll writes none of them.
            template.displayText = cursor.getString(cursor.getColumnIndex("Description"));
            // active is true only for an IsInternal of exactly 1; a NULL reads as 0 and gives
            // false.
            template.active = cursor.getShort(cursor.getColumnIndex("IsInternal")) == 1;
            template.tag = !cursor.isNull(cursor.getColumnIndex("Hint"))
                    ? cursor.getString(cursor.getColumnIndex("Hint")) : null;
        }

        return template;
    }

    /**
     * Maps every row of the cursor to a ReceiptLine with the same column-to-field rules as
     * readTemplate, and returns an empty list, never null, for a null or empty cursor. Column
     * indexes are resolved once before the loop, since a cursor's columns are the same for every
     * row. The caller closes the cursor.
     */
    public static ArrayList<ReceiptLine> readTemplates(Cursor cursor) {
        ArrayList<ReceiptLine> templates = new ArrayList<>();

        if (cursor != null && cursor.getCount() != 0) {
            // Starts from the first row whatever the cursor's position; the do-while reads that
            // row before moveToNext is first called and stops when it returns false after the last
            // row.
            cursor.moveToFirst();

            // A missing column gives -1 here and fails only when read in the loop, so a query
            // without the Description, IsInternal and Hint columns fails on its first row.
            int iDIndex = cursor.getColumnIndex("ID");
            int parentIDIndex = cursor.getColumnIndex("ParentID");
            int sevTemplateIdIndex = cursor.getColumnIndex("SevTemplateID");
            int codeIndex = cursor.getColumnIndex("Code");
            int taxScopeIndex = cursor.getColumnIndex("TaxScope");
            int taxScopeStatusIndex = cursor.getColumnIndex("TaxScopeStatus");
            int quantityIndex = cursor.getColumnIndex("Quantity");
            int unitAmountIndex = cursor.getColumnIndex("UnitAmount");
            int isDefaultIndex = cursor.getColumnIndex("IsDefault");
            int proCanAddIndex = cursor.getColumnIndex("ProCanAdd");
            int proCanEditIndex = cursor.getColumnIndex("ProCanEdit");
            int proCanDeleteIndex = cursor.getColumnIndex("ProCanDelete");
            int isBasicItemIndex = cursor.getColumnIndex("IsBasicItem");
            int canAddMultipleIndex = cursor.getColumnIndex("CanAddMultiple");
            int mustIncludePrecisionIndex = cursor.getColumnIndex("MustIncludePrecision");
            int regionIndex = cursor.getColumnIndex("Region");
            int orderIndex = cursor.getColumnIndex("Order");
            int quantityStatusIndex = cursor.getColumnIndex("QuantityStatus");
            int quantityDecimalsIndex = cursor.getColumnIndex("QuantityDecimals");
            int quantityRegExIndex = cursor.getColumnIndex("QuantityRegEx");
            int quantityMinValueIndex = cursor.getColumnIndex("QuantityMinValue");
            int quantityMaxValueIndex = cursor.getColumnIndex("QuantityMaxValue");
            int unitAmountApplicableIndex = cursor.getColumnIndex("UnitAmountApplicable");
            int unitAmountCalculatedIndex = cursor.getColumnIndex("UnitAmountCalculated");
            int unitAmountStatusIndex = cursor.getColumnIndex("UnitAmountStatus");
            int unitAmountMinValueIndex = cursor.getColumnIndex("UnitAmountMinValue");
            int unitamountMaxValueIndex = cursor.getColumnIndex("UnitAmountMaxValue");
            int taxIncludedOnNewIndex = cursor.getColumnIndex("TaxIncludedOnNew");
            int amountTypeIndex = cursor.getColumnIndex("AmountType");
            int descriptionDisplayFormatIndex = cursor.getColumnIndex("DescriptionDisplayFormat");
            int whatToShowIndex = cursor.getColumnIndex("WhatToShow");
            int extraTypeIndex = cursor.getColumnIndex("ExtraType");
            int extraDataIndex = cursor.getColumnIndex("ExtraData");
            int autoSelectIndex = cursor.getColumnIndex("AutoSelect");
            int mandatoryIndex = cursor.getColumnIndex("Mandatory");
            int ignoreQuantityInTotalAmount = cursor.getColumnIndex("IgnoreQuantityInTotalAmount");
            int regularExpressionIndex = cursor.getColumnIndex("RegularExpression");
            int descriptionIndex = cursor.getColumnIndex("Description");
            int isInternalIndex = cursor.getColumnIndex("IsInternal");
            int hintIndex = cursor.getColumnIndex("Hint");

            do {
                ReceiptLine template = new ReceiptLine();
                template.id = cursor.getInt(iDIndex);
                template.rank = cursor.getInt(parentIDIndex);
                template.count = cursor.getInt(sevTemplateIdIndex);
                template.label = cursor.getString(codeIndex);
                template.description = cursor.getString(taxScopeIndex);
                template.altDescription = cursor.getString(taxScopeStatusIndex);
                template.quantity = cursor.getDouble(quantityIndex);
                template.price = cursor.getDouble(unitAmountIndex);
                template.kind = cursor.getInt(isDefaultIndex);
                template.flagA = cursor.getShort(isBasicItemIndex);
                template.flagB = cursor.getShort(canAddMultipleIndex);
                template.flagC = cursor.getShort(mustIncludePrecisionIndex);
                template.flagD = cursor.getShort(regionIndex);
                template.total = cursor.getInt(orderIndex);

                template.flagE = cursor.getShort(proCanAddIndex);
                template.flagF = cursor.getShort(proCanEditIndex);
                template.flagG = cursor.getShort(proCanDeleteIndex);

                template.note = cursor.getString(quantityStatusIndex);
                template.precision = cursor.getShort(quantityDecimalsIndex);
                // Same null handling as readTemplate: boxed fields get null for a NULL, while the
                // plain getters give 0.
                template.text = !cursor.isNull(quantityRegExIndex) ? cursor.getString(quantityRegExIndex) : null;
                template.amount = !cursor.isNull(quantityMinValueIndex) ? cursor.getDouble(quantityMinValueIndex) : null;
                template.discount = !cursor.isNull(quantityMaxValueIndex) ? cursor.getDouble(quantityMaxValueIndex) : null;

                template.status = cursor.getShort(unitAmountApplicableIndex);
                template.groupId = !cursor.isNull(unitAmountCalculatedIndex) ? cursor.getShort(unitAmountCalculatedIndex) : null;
                template.title = cursor.getString(unitAmountStatusIndex);
                template.weight = !cursor.isNull(unitAmountMinValueIndex) ? cursor.getDouble(unitAmountMinValueIndex) : null;
                template.totalAmount = !cursor.isNull(unitamountMaxValueIndex) ? cursor.getDouble(unitamountMaxValueIndex) : null;

                template.orderType = cursor.getShort(taxIncludedOnNewIndex);

                template.printName = !cursor.isNull(amountTypeIndex) ? cursor.getString(amountTypeIndex) : null;
                template.template = !cursor.isNull(descriptionDisplayFormatIndex) ? cursor.getString(descriptionDisplayFormatIndex) : null;
                template.lineTemplate = !cursor.isNull(whatToShowIndex) ? cursor.getString(whatToShowIndex) : null;

                template.altName = !cursor.isNull(extraTypeIndex) ? cursor.getString(extraTypeIndex) : null;
                template.subItemsSpec = !cursor.isNull(extraDataIndex) ? cursor.getString(extraDataIndex) : null;

                template.minCount = cursor.getShort(autoSelectIndex);
                template.maxCount = cursor.getShort(mandatoryIndex);

                template.level = cursor.getShort(ignoreQuantityInTotalAmount);

                // getString already returns null for a NULL, so this gives the same result as
                // readTemplate's isNull form.
                template.pattern = cursor.getString(regularExpressionIndex);

                // Under getAllTemplates' left join, a template with no definition row gives null
                // here, false for active and null for tag.
                template.displayText = cursor.getString(descriptionIndex);
                template.active = cursor.getShort(isInternalIndex) == 1;
                template.tag = !cursor.isNull(hintIndex) ? cursor.getString(hintIndex) : null;

                templates.add(template);
            } while (cursor.moveToNext());
        }

        return templates;
    }


    /*
     * returns nullable single ReceiptLine corresponding to given sevTemplateId and id
     * see logs for failures
     * */
    public static ReceiptLine findTemplate(int sevTemplateId, int id, Context context) {
        // Same open, delegate and close pattern as isUnitAmountCalculated; errors while opening
        // the database are not caught and reach the caller.
        SQLiteDatabase database = null;
        SQLiteOpenHelper openHelper = null;

        try {
            openHelper = new SevDatabaseHelper(context);

            database = openHelper.getReadableDatabase();

            return findTemplate(sevTemplateId, id, database);
        } finally {
            if (database != null) database.close();
            if (openHelper != null) openHelper.close();
        }
    }

    /*
     * returns nullable single ReceiptLine corresponding to given sevTemplateId and id
     * see logs for failures
     * */
    public static ReceiptLine findTemplate(int sevTemplateId, int id, SQLiteDatabase database) {
        Cursor cursor = null;

        try {
            String query = null;
            // The inner join drops a template row whose ID has no definition row, so such a
            // template is not found and the result is null. The definition Name is aliased to
            // Description for readTemplate.
            String joinFormat = "select IDT.*, " +
                    "L.[Name] as [Description], " +
                    "L.[IsInternal], " +
                    "L.[Hint] " +
                    "from [%s] IDT " +
                    "inner join [%s] L on " +
                    "IDT.[ID] = L.[ID] " +
                    "where " +
                    "IDT.[SevTemplateID]=? and " +
                    "IDT.[ID]=?";
            // String.format only fills in the fixed table names; the caller's values go through
            // the ? placeholders.
            query = String.format(joinFormat, "InvoiceDetailTemplate", "InvoiceDetailDefinition");

            cursor = database.rawQuery(query, new String[]{sevTemplateId + "", id + ""});

            // readTemplate copies what it needs into a new object, so the returned line stays
            // usable after the cursor is closed in finally.
            return readTemplate(cursor);
        } catch (Exception ex) {
            // Any exception is logged and the method falls through to return null, the same value
            // as no match.
            Log.e("HypraPro", null, ex);
        } finally {
            if (cursor != null) cursor.close();
        }

        return null;
    }

    /*
     * returns nullable hashtable contain add, edit, delete permission for root item corresponding to given sevTemplateId and id
     * see logs for failures
     * */
    public static Hashtable<String, Boolean> getRootPermissions(int sevTemplateId, int id, Context context) {
        SQLiteDatabase database = null;
        SQLiteOpenHelper openHelper = null;

        try {
            openHelper = new SevDatabaseHelper(context);

            database = openHelper.getReadableDatabase();

            return getRootPermissions(sevTemplateId, id, database);
        } finally {
            if (database != null) database.close();
            if (openHelper != null) openHelper.close();
        }
    }

    /*
 * returns nullable hashtable contain add, edit, delete permission for root item corresponding to given sevTemplateId and id
 * see logs for failures
 * */
    public static Hashtable<String, Boolean> getRootPermissions(int sevTemplateId, int id, SQLiteDatabase database) {
        Cursor cursor = null;

        try {
            // A root row here is one whose ParentID is 0 or negative; rows with a positive
            // ParentID are children and are looked up by getChildPermissions. Only this table is
            // queried, so no definition row is needed.
            String query = String.format("select [ProCanAdd], [ProCanEdit], [ProCanDelete] from [%s] where [SevTemplateID]=? and [ID]=? and [ParentID] <= 0",
                    "InvoiceDetailTemplate");

            cursor = database.rawQuery(query, new String[]{sevTemplateId + "", id + ""});

            // No matching row gives null, as does an exception below, so callers can't tell the
            // two apart from the result.
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();

            Hashtable<String, Boolean> permissions = new Hashtable<>();

            // A flag counts as granted only when it is exactly 1, and a NULL reads as 0. Example:
            // ProCanAdd 1, ProCanEdit 0 and ProCanDelete NULL give add true, edit false and delete
            // false.
            permissions.put("add", cursor.getShort(cursor.getColumnIndex("ProCanAdd")) == 1);
            permissions.put("edit", cursor.getShort(cursor.getColumnIndex("ProCanEdit")) == 1);
            permissions.put("delete", cursor.getShort(cursor.getColumnIndex("ProCanDelete")) == 1);

            return permissions;
        } catch (Exception ex) {
            Log.e("HypraPro", null, ex);
        } finally {
            // finally runs on the early null return as well, so the cursor is closed on every
            // path.
            if (cursor != null) cursor.close();
        }

        return null;
    }

    /*
     * returns nullable hashtable contain add, edit, delete permission for child item corresponding to given sevTemplateId and id
     * see logs for failures
     * */
    public static Hashtable<String, Boolean> getChildPermissions(int sevTemplateId, int id, int parenId, Context context) {
        SQLiteDatabase database = null;
        SQLiteOpenHelper openHelper = null;

        try {
            openHelper = new SevDatabaseHelper(context);

            database = openHelper.getReadableDatabase();

            return getChildPermissions(sevTemplateId, id, parenId, database);
        } finally {
            if (database != null) database.close();
            if (openHelper != null) openHelper.close();
        }
    }

    /*
     * returns nullable hashtable contain add, edit, delete permission for child item corresponding to given sevTemplateId and id
     * see logs for failures
     * */
    public static Hashtable<String, Boolean> getChildPermissions(int sevTemplateId, int id, int parentId, SQLiteDatabase database) {
        Cursor cursor = null;

        try {
            // Unlike getRootPermissions, the parent must match exactly, so the same ID under
            // another parent is a different row; the arguments bind as template, ID, then parent.
            String query = String.format("select [ProCanAdd], [ProCanEdit], [ProCanDelete] from [%s] where [SevTemplateID]=? and [ID]=? and [ParentID]=?",
                    "InvoiceDetailTemplate");

            cursor = database.rawQuery(query, new String[]{sevTemplateId + "", id + "", parentId + ""});

            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }
            cursor.moveToFirst();

            Hashtable<String, Boolean> permissions = new Hashtable<>();

            permissions.put("add", cursor.getShort(cursor.getColumnIndex("ProCanAdd")) == 1);
            permissions.put("edit", cursor.getShort(cursor.getColumnIndex("ProCanEdit")) == 1);
            permissions.put("delete", cursor.getShort(cursor.getColumnIndex("ProCanDelete")) == 1);

            return permissions;
        } catch (Exception ex) {
            Log.e("HypraPro", null, ex);
        } finally {
            if (cursor != null) cursor.close();
        }

        return null;
    }

    /**
     * returns nullable list of all templates, see logs for failures
     */
    public static ArrayList<ReceiptLine> getAllTemplates(SQLiteDatabase database) {
        Cursor cursor = null;

        try {
            // Reads every template row with the definition columns, kept by a left join even when
            // no definition row exists. A database error is logged and gives null, while an empty
            // table gives an empty list.
            String query = String.format("select IDT.*, L.[Name] as [Description], L.[IsInternal], L.[Hint] from [%s] IDT left join [%s] L on IDT.[ID] = L.[ID]",
                    "InvoiceDetailTemplate", "InvoiceDetailDefinition");

            cursor = database.rawQuery(query, new String[]{});

            return readTemplates(cursor);
        } catch (Exception ex) {
            Log.e("HypraPro", null, ex);
        } finally {
            if (cursor != null) cursor.close();
        }

        return null;
    }

    /*
        * returns nullable arraylist of default records corresponding to given SevTemplateId
        * see logs for failures
        * */
    public static ArrayList<ReceiptLine> getDefaultTemplates(int sevTemplateId, Context context) {
        SQLiteDatabase database = null;
        SQLiteOpenHelper openHelper = null;

        try {
            openHelper = new SevDatabaseHelper(context);

            database = openHelper.getReadableDatabase();

            return getDefaultTemplates(sevTemplateId, database);
        } finally {
            if (database != null) database.close();
            if (openHelper != null) openHelper.close();
        }
    }

    /*
            * returns nullable arraylist of default records corresponding to given SevTemplateId
            * see logs for failures
            * */
    public static ArrayList<ReceiptLine> getDefaultTemplates(int sevTemplateId, SQLiteDatabase database) {
        Cursor cursor = null;

        try {
            // Matches rows of the given template and also of template 0, so a row with
            // SevTemplateID 0 comes back for every template: with sevTemplateId 5 the filter is in
            // (5, 0), and with 0 it is just 0. Only IsDefault 1 rows that have a definition row
            // are kept. Rows sort by Region, then definition Type, then Order, which sets the
            // order of the returned list.
            String joinFormat = "select IDT.*, " +
                    "L.[Name] as [Description], " +
                    "L.[IsInternal], " +
                    "L.[Hint] " +
                    "from [%s] IDT " +
                    "inner join [%s] L on " +
                    "IDT.[ID] = L.[ID] " +
                    "where " +
                    "IDT.[SevTemplateID] in (?, 0) and " +
                    "IDT.[IsDefault]=1 " +
                    "order by " +
                    "IDT.[Region] asc, L.[Type] asc, IDT.[Order] asc";
            String query = String.format(joinFormat, "InvoiceDetailTemplate", "InvoiceDetailDefinition");

            cursor = database.rawQuery(query, new String[]{sevTemplateId + ""});

            // No matching default rows gives an empty list; null comes only from a logged
            // exception.
            return readTemplates(cursor);
        } catch (Exception ex) {
            Log.e("HypraPro", null, ex);
        } finally {
            if (cursor != null) cursor.close();
        }

        return null;
    }

    /*
    * returns nullable arraylist of auto select parameters corresponding to given SevTemplateId and item
    * see logs for failures
    * */
    public static ArrayList<ReceiptLine> getAutoSelectParameters(int sevTemplateId, int rootItemId, Context context) {
        SQLiteDatabase database = null;
        SQLiteOpenHelper openHelper = null;

        try {
            openHelper = new SevDatabaseHelper(context);

            database = openHelper.getReadableDatabase();

            return getAutoSelectParameters(sevTemplateId, rootItemId, database);
        } finally {
            if (database != null) database.close();
            if (openHelper != null) openHelper.close();
        }
    }

    /*
            * returns nullable arraylist of auto select parameters corresponding to given SevTemplateId and item
            * see logs for failures
            * */
    public static ArrayList<ReceiptLine> getAutoSelectParameters(int sevTemplateId, int rootItemId, SQLiteDatabase database) {
        Cursor cursor = null;

        try {
            // Only the given template is matched, not template 0. Children of rootItemId with
            // AutoSelect 1 and definition Type P come back sorted by Order; no match gives an
            // empty list and an exception gives null.
            String joinFormat = "select IDT.*, " +
                    "L.[Name] as [Description], " +
                    "L.[IsInternal], " +
                    "L.[Hint] " +
                    "from [%s] IDT " +
                    "inner join [%s] L on " +
                    "IDT.[ID] = L.[ID] " +
                    "where " +
                    "IDT.[SevTemplateID] = ? and " +
                    "IDT.[ParentID] = ? and " +
                    "[AutoSelect]=1 and " +
                    "L.[Type]='P' " +
                    "order by " +
                    "IDT.[Order] asc";

            String query = String.format(joinFormat, "InvoiceDetailTemplate", "InvoiceDetailDefinition");

            cursor = database.rawQuery(query, new String[]{sevTemplateId + "", rootItemId + ""});

            return readTemplates(cursor);
        } catch (Exception ex) {
            Log.e("HypraPro", null, ex);
        } finally {
            if (cursor != null) cursor.close();
        }

        return null;
    }

    /*
    * returns nullable arraylist of insertable items, ProCanAdd=1 and Type=I and Parent=0
    * see logs for failures
    * */
    public static ArrayList<ReceiptLine> getInsertableItems(int sevTemplateId, Context context) {
        SQLiteDatabase database = null;
        SQLiteOpenHelper openHelper = null;

        try {
            openHelper = new SevDatabaseHelper(context);

            database = openHelper.getReadableDatabase();

            return getInsertableItems(sevTemplateId, database);
        } finally {
            if (database != null) database.close();
            if (openHelper != null) openHelper.close();
        }
    }

    /*
            * returns nullable arraylist of insertable items, ProCanAdd=1 and Type=I and Parent=0
            * see logs for failures
            * */
    public static ArrayList<ReceiptLine> getInsertableItems(int sevTemplateId, SQLiteDatabase database) {
        Cursor cursor = null;

        try {
            String joinFormat = "select IDT.*, " +
                    "L.[Name] as [Description], " +
                    "L.[IsInternal], " +
                    "L.[Hint] " +
                    "from [%s] IDT " +
                    "inner join [%s] L on " +
                    "IDT.[ID] = L.[ID] " +
                    "where " +
                    "IDT.[SevTemplateID] in (?, 0) and " +
                    "IDT.[ParentID] = 0 and " +
                    "L.[Type]='I' and " +
                    "IDT.[ProCanAdd]=1 " +
                    "order by " +
                    "IDT.[Order] asc";

            String query = String.format(joinFormat, "InvoiceDetailTemplate", "InvoiceDetailDefinition");

            cursor = database.rawQuery(query, new String[]{sevTemplateId + ""});

            return readTemplates(cursor);
        } catch (Exception ex) {
            Log.e("HypraPro", null, ex);
        } finally {
            if (cursor != null) cursor.close();
        }

        return null;
    }

    /*
     * returns nullable arraylist of addable root items, ProCanAdd=1 and Type=I and Parent=0
     * see logs for failures
     * */
    public static ArrayList<ReceiptLine> getAddableRootItems(int sevTemplateId, Context context) {
        SQLiteDatabase database = null;
        SQLiteOpenHelper openHelper = null;

        try {
            openHelper = new SevDatabaseHelper(context);

            database = openHelper.getReadableDatabase();

            return getAddableRootItems(sevTemplateId, database);
        } finally {
            if (database != null) database.close();
            if (openHelper != null) openHelper.close();
        }
    }

    /*
            * returns nullable arraylist of addable root items, ProCanAdd=1 and Type=I and Parent=0
            * see logs for failures
            * */
    public static ArrayList<ReceiptLine> getAddableRootItems(int sevTemplateId, SQLiteDatabase database) {
        Cursor cursor = null;

        try {
            // only root items that have the child with ID 107 in the same template
            String joinFormat = "select IDT.*, " +
                    "L.[Name] as [Description], " +
                    "L.[IsInternal], " +
                    "L.[Hint] " +
                    "from [%s] IDT " +
                    "inner join [%s] L on " +
                    "IDT.[ID] = L.[ID] " +
                    "inner join [%s] IDT2 on " +
                    "IDT.[ID] = IDT2.[ParentID] " +
                    "where " +
                    "IDT.[SevTemplateID]=? and " +
                    "IDT.[ProCanAdd]=1 and " +
                    "IDT.[ParentID] = 0 and " +
                    "L.[Type]='I' and " +
                    "IDT2.[SevTemplateID]= ? and " +
                    "IDT2.[ID] = ? " +
                    "order by " +
                    "IDT.[Order] asc ";
            // Only the given template is matched, not template 0 as in getInsertableItems. With no
            // DISTINCT, a root that has more than one matching child row is listed once per such
            // row.
            String query = String.format(joinFormat, "InvoiceDetailTemplate", "InvoiceDetailDefinition", "InvoiceDetailTemplate");

            // The values bind in placeholder order: the outer template, the inner template, then
            // the child ID; the template ID is passed twice because both copies of the table are
            // filtered by it.
            cursor = database.rawQuery(query, new String[]{sevTemplateId + "", sevTemplateId + "", "107"});

            return readTemplates(cursor);
        } catch (Exception ex) {
            Log.e("HypraPro", null, ex);
        } finally {
            if (cursor != null) cursor.close();
        }

        return null;
    }

    /*
    * returns nullable single ReceiptLine corresponding to given sevTemplateId and id, Type=I
    * see logs for failures
    * */
    public static ReceiptLine findItem(int sevTemplateId, int id, Context context) {
        SQLiteDatabase database = null;
        SQLiteOpenHelper openHelper = null;

        try {
            openHelper = new SevDatabaseHelper(context);

            database = openHelper.getReadableDatabase();

            return findItem(sevTemplateId, id, database);
        } finally {
            if (database != null) database.close();
            if (openHelper != null) openHelper.close();
        }
    }

    /*
            * returns nullable single ReceiptLine corresponding to given sevTemplateId and id, Type=I
            * see logs for failures
            * */
    public static ReceiptLine findItem(int sevTemplateId, int id, SQLiteDatabase database) {
        Cursor cursor = null;

        try {
            // Same lookup as findTemplate with the extra condition that the definition Type is I,
            // so a row of another Type with the same IDs gives null. ParentID is not checked.
            String joinFormat = "select IDT.*, " +
                    "L.[Name] as [Description], " +
                    "L.[IsInternal], " +
                    "L.[Hint] " +
                    "from [%s] IDT " +
                    "inner join [%s] L on " +
                    "IDT.[ID] = L.[ID] " +
                    "where " +
                    "IDT.[SevTemplateID]=? and " +
                    "IDT.[ID]=? and " +
                    "L.[Type]='I'";
            String query = String.format(joinFormat, "InvoiceDetailTemplate", "InvoiceDetailDefinition");

            cursor = database.rawQuery(query, new String[]{sevTemplateId + "", id + ""});

            return readTemplate(cursor);
        } catch (Exception ex) {
            Log.e("HypraPro", null, ex);
        } finally {
            if (cursor != null) cursor.close();
        }

        return null;
    }

    /*
    * returns nullable arraylist of mandatory parameters corresponding to given SevTemplateId and root item
    * see logs for failures
    * */
    public static ArrayList<ReceiptLine> getMandatoryParameters(int sevTemplateId, int rootItemId, Context context) {
        SQLiteDatabase database = null;
        SQLiteOpenHelper openHelper = null;

        try {
            openHelper = new SevDatabaseHelper(context);

            database = openHelper.getReadableDatabase();

            return getMandatoryParameters(sevTemplateId, rootItemId, database);
        } finally {
            if (database != null) database.close();
            if (openHelper != null) openHelper.close();
        }
    }

    /*
            * returns nullable arraylist of mandatory parameters corresponding to given SevTemplateId and root item
            * see logs for failures
            * */
    public static ArrayList<ReceiptLine> getMandatoryParameters(int sevTemplateId, int rootItemId, SQLiteDatabase database) {
        Cursor cursor = null;

        try {
            // Same shape as getAutoSelectParameters but filtered on Mandatory 1: children of
            // rootItemId in exactly the given template whose definition Type is P, ordered by
            // Order.
            String joinFormat = "select IDT.*, " +
                    "L.[Name] as [Description], " +
                    "L.[IsInternal], " +
                    "L.[Hint] " +
                    "from [%s] IDT " +
                    "inner join [%s] L on " +
                    "IDT.[ID] = L.[ID] " +
                    "where " +
                    "IDT.[SevTemplateID] = ? and " +
                    "IDT.[ParentID] = ? and " +
                    "[Mandatory]=1 and " +
                    "L.[Type]='P' " +
                    "order by " +
                    "IDT.[Order] asc";

            String query = String.format(joinFormat, "InvoiceDetailTemplate", "InvoiceDetailDefinition");

            cursor = database.rawQuery(query, new String[]{sevTemplateId + "", rootItemId + ""});

            return readTemplates(cursor);
        } catch (Exception ex) {
            Log.e("HypraPro", null, ex);
        } finally {
            if (cursor != null) cursor.close();
        }

        return null;
    }

    /*
    * returns long, number of addable children for the given root item
    * see logs for failures
    * */
    public static long countAddableChildren(int sevTemplateId, int rootItemId, Context context) {
        SQLiteDatabase database = null;
        SQLiteOpenHelper openHelper = null;

        try {
            openHelper = new SevDatabaseHelper(context);

            database = openHelper.getReadableDatabase();

            return countAddableChildren(sevTemplateId, rootItemId, database);
        } finally {
            if (database != null) database.close();
            if (openHelper != null) openHelper.close();
        }
    }

    /*
            * returns long, number of addable children for the given root item, -1 on failure
            * see logs for failures
            * */
    public static long countAddableChildren(int sevTemplateId, int rootItemId, SQLiteDatabase database) {
        try {
            // Counts rows of the table alone, with no definition join, so a child with no
            // definition row, or of any Type, counts when ProCanAdd is 1. Example: three children
            // of the root with ProCanAdd 1, 1 and 0 give 2.
            return DatabaseUtils.queryNumEntries(database, "InvoiceDetailTemplate",
                    "[SevTemplateID]=? and " +
                            "[ParentID]=? and " +
                            "[ProCanAdd]=1",
                    new String[]{sevTemplateId + "", rootItemId + ""});
        } catch (Exception ex) {
            Log.e("HypraPro", null, ex);
        }

        // -1 marks a failure, kept apart from a real count of 0; the Context overload passes it
        // through, but errors while opening the database reach its caller instead.
        return -1;
    }


    /*
    * returns nullable arraylist of addable parameters for the given sevTemplateId and root item id
    * see logs for failures
    * */
    public static ArrayList<ReceiptLine> getAddableParameters(int sevTemplateId, int rootItemId, Context context) {
        SQLiteDatabase database = null;
        SQLiteOpenHelper openHelper = null;

        try {
            openHelper = new SevDatabaseHelper(context);

            database = openHelper.getReadableDatabase();

            return getAddableParameters(sevTemplateId, rootItemId, database);
        } finally {
            if (database != null) database.close();
            if (openHelper != null) openHelper.close();
        }
    }

    /*
            * returns nullable arraylist of addable parameters for the given sevTemplateId and root item id
            * see logs for failures
            * */
    public static ArrayList<ReceiptLine> getAddableParameters(int sevTemplateId, int rootItemId, SQLiteDatabase database) {
        Cursor cursor = null;

        try {
            // Children of rootItemId in exactly the given template whose definition Type is P and
            // whose ProCanAdd is 1, ordered by Order; no match gives an empty list.
            String joinFormat = "select IDT.*, L.[Name] as [Description], L.[IsInternal], L.[Hint] from [%s] IDT inner join [%s] L on IDT.[ID] = L.[ID] where IDT.[SevTemplateID]=? and IDT.[ParentID]=? and L.[Type]='P' and IDT.[ProCanAdd]=1 order by IDT.[Order] asc";
            String query = String.format(joinFormat, "InvoiceDetailTemplate", "InvoiceDetailDefinition");

            cursor = database.rawQuery(query, new String[]{sevTemplateId + "", rootItemId + ""});

            return readTemplates(cursor);
        } catch (Exception ex) {
            Log.e("HypraPro", null, ex);
        } finally {
            if (cursor != null) cursor.close();
        }

        return null;
    }

    /*
     * returns nullable single ReceiptLine corresponding to given sevTemplateId, parent and id
     * see logs for failures
     * */
    public static ReceiptLine findParameter(int sevTemplateId, int parentId, int id, Context context) {
        SQLiteDatabase database = null;
        SQLiteOpenHelper openHelper = null;

        try {
            openHelper = new SevDatabaseHelper(context);

            database = openHelper.getReadableDatabase();

            return findParameter(sevTemplateId, parentId, id, database);
        } finally {
            if (database != null) database.close();
            if (openHelper != null) openHelper.close();
        }
    }

    /*
     * returns nullable single ReceiptLine corresponding to given sevTemplateId, parent and id
     * see logs for failures
     * */
    public static ReceiptLine findParameter(int sevTemplateId, int parentId, int id, SQLiteDatabase database) {
        Cursor cursor = null;

        try {
            // The second join ties the row to its parent: IDT.ParentID must equal the ID of a row
            // with ID parentId in the same template, so the parameter is found only when that
            // parent row exists. The definition Type must be P. If the parent row is duplicated
            // the join repeats the result, but readTemplate uses only the first row.
            String query = "select IDT.*, " +
                    "L.[Name] as [Description], " +
                    "L.[IsInternal], " +
                    "L.[Hint] " +
                    String.format("from [%s] IDT ", "InvoiceDetailTemplate") +
                    String.format("inner join [%s] L on IDT.[ID] = L.[ID] ", "InvoiceDetailDefinition") +
                    String.format("inner join [%s] IDT2 on IDT.[ParentID] = IDT2.[ID] ", "InvoiceDetailTemplate") +
                    "where " +
                    "IDT.[ID]=? and " +
                    "IDT.[SevTemplateID]=? and " +
                    "IDT2.[SevTemplateID]=? and " +
                    "IDT2.[ID]= ? and " +
                    "L.[Type]='P'";

            // The arguments bind in placeholder order, which here puts id first, then the template
            // twice, then parentId; reordering the conditions means reordering this array.
            cursor = database.rawQuery(query, new String[]{"" + id, "" + sevTemplateId, "" + sevTemplateId, parentId + ""});

            return readTemplate(cursor);
        } catch (Exception ex) {
            Log.e("HypraPro", null, ex);
        } finally {
            if (cursor != null) cursor.close();
        }

        return null;
    }

}
