/*
 * Replaces the whole InvoiceDetailDefinition table with one row per Customer, mapping id,
 * firstName, lastName, status, email and phone onto the definition columns.
 */
package app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.pelterix.common.sev.types.Customer;

import java.util.ArrayList;

public final class InvoiceDetailDefinitionDao {
    public static void saveDefinitions(ArrayList<Customer> items, SQLiteDatabase db) {
        db.delete("InvoiceDetailDefinition", null, null);

        if (items != null && items.size() > 0) {
            ContentValues values = new ContentValues();
            for (Customer item : items) {
                values.put("ID", item.id);
                values.put("Code", item.firstName);
                values.put("Name", item.lastName);
                values.put("IsInternal", item.status);
                values.put("Type", item.email);
                
                // One ContentValues is reused for every row, so Hint is explicitly nulled when
                // phone is empty; otherwise the previous item's Hint would carry into this row.
                if (!TextUtils.isEmpty(item.phone)) {
                    values.put("Hint", item.phone);
                } else {
                    values.putNull("Hint");
                }
                
                db.insert("InvoiceDetailDefinition", null, values);
            }
        }
    }
}
