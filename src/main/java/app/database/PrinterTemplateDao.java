package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelterix.common.types.PrinterTemplate;

import java.util.ArrayList;

/**
 * Printer templates related queries and actions.
 */
public final class PrinterTemplateDao {

    // region Read

    /**
     * Reads the printer template.
     *
     * @param c the cursor
     * @return the template
     */
    public static PrinterTemplate readPrinterTemplate(Cursor c) {
        // Only the first row is read; a null or empty cursor gives null.
        PrinterTemplate template = null;
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();

            template = new PrinterTemplate();
            template.id = c.getString(c.getColumnIndex("ID"));
            template.category = c.getString(c.getColumnIndex("Category"));
            template.template = c.getString(c.getColumnIndex("Template"));
        }

        return template;
    }

    /**
     * Reads the printer templates.
     *
     * @param c the cursor
     * @return the list of templates
     */
    public static ArrayList<PrinterTemplate> readPrinterTemplates(Cursor c) {
        // A null or empty cursor gives an empty list, never null.
        ArrayList<PrinterTemplate> templates = new ArrayList<>();
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            // Get the column indexes
            int idxId = c.getColumnIndex("ID");
            int idxCategory = c.getColumnIndex("Category");
            int idxTemplate = c.getColumnIndex("Template");

            do {
                PrinterTemplate template = new PrinterTemplate();
                template.id = c.getString(idxId);
                template.category = c.getString(idxCategory);
                template.template = c.getString(idxTemplate);

                templates.add(template);
            } while (c.moveToNext());
        }

        return templates;
    }

    /**
     * Gets the printer template with the specified identity from the sqlite db.
     *
     * @param id      the template identity
     * @param context the application context
     * @return the printer template
     */
    public static PrinterTemplate getPrinterTemplate(String id, Context context) {
        SQLiteOpenHelper database = null;
        SQLiteDatabase db = null;
        try {
            database = new DatabaseHelper(context);
            db = database.getReadableDatabase();
            return queryPrinterTemplate(id, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Queries the printer template with the specified identity from the sqlite db.
     *
     * @param id the template identity
     * @param db the database
     * @return the printer template
     */
    public static PrinterTemplate queryPrinterTemplate(String id, SQLiteDatabase db) {
        Cursor c = null;
        try {
            c = db.rawQuery(String.format("select * from [%s] where [ID] = ?",
                    "PrinterTemplate"),
                    new String[]{id});

            return readPrinterTemplate(c);

        } catch (Exception e) {
            // An error returns null, the same as a template that is not found.
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Queries the printer templates from the sqlite db.
     *
     * @param db the database
     * @return the list of all printer templates
     */
    public static ArrayList<PrinterTemplate> queryPrinterTemplates(SQLiteDatabase db) {
        Cursor c = null;
        try {
            c = db.rawQuery(String.format("select * from [%s]",
                    "PrinterTemplate"),
                    null);

            return readPrinterTemplates(c);

        } catch (Exception e) {
            // An error returns null, while an empty table returns an empty list.
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    // endregion

    // region Insert

    /**
     * Saves the printer templates to the sqlite db.
     *
     * @param templates the template
     * @param clear     flag to clear all existing templates first
     * @param context   the application context
     */
    public static void savePrinterTemplates(ArrayList<PrinterTemplate> templates, boolean clear, Context context) {
        SQLiteOpenHelper database = null;
        SQLiteDatabase db = null;
        try {
            database = new DatabaseHelper(context);
            db = database.getWritableDatabase();

            // Insert errors are not caught here; they propagate after the finally block closes the
            // database.
            insertPrinterTemplates(templates, clear, db);
        } finally {
            if (db != null) {
                db.close();
            }
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Inserts the list of printer templates to the sqlite db.
     *
     * @param templates the templates
     * @param clear     flag to clear all existing templates first
     * @param db        database
     */
    public static void insertPrinterTemplates(ArrayList<PrinterTemplate> templates, boolean clear, SQLiteDatabase db) {

        if (clear) {
            // With clear false, rows are appended to the existing ones.
            db.delete("PrinterTemplate", null, null);
        }

        if (templates != null) {
            // One ContentValues is reused; all three keys are overwritten each pass, so no value
            // carries over from the previous template.
            ContentValues values = new ContentValues();

            for (int i = 0; i < templates.size(); i++) {
                PrinterTemplate template = templates.get(i);
                values.put("ID", template.id);
                values.put("Category", template.category);
                values.put("Template", template.template);

                // SQLiteDatabase.insert returns -1 on failure rather than throwing, and the result
                // is not checked.
                db.insert("PrinterTemplate", null, values);
            }
        }
    }

    // endregion
}
