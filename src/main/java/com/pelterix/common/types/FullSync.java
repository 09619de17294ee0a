/*
 * Holds one full reference-data download mapped by Gson and writes it into two local SQLite
 * databases. saveAll first writes ten lists to the database opened through DatabaseHelper in one
 * transaction and closes it. It then writes the other seven lists to the database opened through
 * SevDatabaseHelper in a second transaction. Each of the 17 lists goes to exactly one DAO call.
 * The two transactions are independent: a failure in the second leaves the first committed, and a
 * failure in the first propagates before the second starts.
 */
package com.pelterix.common.types;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.annotations.SerializedName;
import com.pelterix.common.sev.types.Account;
import com.pelterix.common.sev.types.Category;
import com.pelterix.common.sev.types.Customer;
import com.pelterix.common.sev.types.NameCodePair;
import com.pelterix.common.sev.types.Option;
import com.pelterix.common.sev.types.ReceiptLine;
import com.pelterix.common.sev.types.ShapeOption;
import app.database.AvailabilityTypeDao;
import app.database.CancelReasonDao;
import app.database.ChairDao;
import app.database.DatabaseHelper;
import app.database.DestinationZones;
import app.database.DeviationReasons;
import app.database.DispatchMessageQueries;
import app.database.PosteDb;
import app.database.VadFieldCategoryDao;
import app.database.VadFieldDefinitions;
import app.database.ZoneDao;
import app.db.AgentPayeeDao;
import app.db.InvoiceDetailDefinitionDao;
import app.db.InvoiceDetailTemplateDao;
import app.db.InvoiceTemplateDao;
import app.db.ListDao;
import app.db.PaymentTypeDao;
import app.db.SevDatabaseHelper;
import app.db.TemplateRelationDao;

import java.util.ArrayList;

public class FullSync extends BaseResponse {
    @SerializedName("a")
    public ArrayList<LabelRecord2> taxLines;
    @SerializedName("b")
    public ArrayList<LocationEntry> locations;
    @SerializedName("c")
    public ArrayList<TimeWindow> cancelReasons;
    @SerializedName("d")
    public ArrayList<LocalizedItem> localizedItems;
    @SerializedName("e")
    public ArrayList<LocalizedName> chairs;
    @SerializedName("f")
    public ArrayList<Zone> zones;
    @SerializedName("i")
    public ArrayList<PointRecord> destinations;
    @SerializedName("j")
    public ArrayList<ItemRecord> dispatchMessages;
    @SerializedName("g")
    public ArrayList<Category> sevCategories;
    @SerializedName("h")
    public ArrayList<ReceiptLine> receiptLines;
    @SerializedName("l")
    public ArrayList<Account> accounts;
    @SerializedName("m")
    public ArrayList<ShapeOption> shapeOptions;
    @SerializedName("k")
    public ArrayList<Option> options;
    @SerializedName("n")
    public ArrayList<PassengerRecord> fieldDefinitions;
    /**
     * Package-private, unlike the lists above, so code outside this package can neither read nor
     * set it directly.
     */
    @SerializedName("o")
    ArrayList<Customer> customers;
    @SerializedName("p")
    ArrayList<NameCodePair> agentPayees;
    @SerializedName("q")
    ArrayList<SimpleRef> categoryEntries;

    /**
     * Each list reaches its DAO exactly as deserialized; a key missing from the JSON leaves that
     * field null.
     */
    public void saveAll(Context context) {
        SQLiteDatabase db = null;
        SQLiteOpenHelper dbHelper = null;
        try {
            dbHelper = new DatabaseHelper(context);

            db = dbHelper.getWritableDatabase();
            // Nothing is committed unless every call up to setTransactionSuccessful returns. An
            // exception skips that call, so endTransaction in the finally block rolls all ten
            // writes back before the exception leaves saveAll.
            db.beginTransaction();
            PosteDb.replacePostes(locations, db);
            AvailabilityTypeDao.saveAll(taxLines, db);
            CancelReasonDao.replaceCancelReasons(cancelReasons, db);
            DeviationReasons.saveAll(localizedItems, db);
            ChairDao.replaceChairs(chairs, db);
            ZoneDao.saveZones(zones, db);
            DestinationZones.save(destinations, db);
            DispatchMessageQueries.replaceDispatchMessages(dispatchMessages, db);
            VadFieldDefinitions.saveAll(fieldDefinitions, db);
            VadFieldCategoryDao.replaceCategories(categoryEntries, db);
            db.setTransactionSuccessful();
        } finally {
            // db is null only when opening the database failed, and then there is no transaction
            // to end.
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            if (dbHelper != null) dbHelper.close();
        }

        // Reset so that if SevDatabaseHelper or its getWritableDatabase throws, the finally block
        // below does not end or close the first, already closed database again.
        db = null;
        SQLiteOpenHelper sevHelper = null;
        try {
            sevHelper = new SevDatabaseHelper(context);
            db = sevHelper.getWritableDatabase();
            // Separate second transaction with the same all-or-nothing rule for its seven writes.
            db.beginTransaction();
            InvoiceTemplateDao.saveTemplates(sevCategories, db);
            InvoiceDetailTemplateDao.replaceAll(receiptLines, db);
            TemplateRelationDao.saveRelations(options, db);
            ListDao.saveLists(accounts, db);
            InvoiceDetailDefinitionDao.saveDefinitions(customers, db);
            AgentPayeeDao.saveAgentPayees(agentPayees, db);
            PaymentTypeDao.replacePaymentTypes(shapeOptions, db);
            db.setTransactionSuccessful();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
            if (sevHelper != null) sevHelper.close();
        }
    }
}
