/*
 * Sync response that writes its contents into local SQLite tables. persistAll replaces the whole
 * local data set, persistForUid refreshes only what belongs to one agency id, and createTables
 * empties the same tables. In both persist methods each section acts on its own tables: a present
 * section is written, and an absent one mostly clears the matching rows. The status value goes to
 * login preferences first.
 */
package com.pelterix.common.sev.types;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.LoginPrefs;
import app.db.MandataireDao;
import app.db.MandataireLastTrxInfoDao;
import app.db.RevenuAgencyDao;
import app.db.SevDatabaseHelper;
import app.db.SevInfoDao;
import app.db.TaxDefinitionStore;
import app.db.TaxRateStore;
import app.db.TransactionErrorStore;
import app.db.UserReportDao;
import app.db.UserReportTaxStore;

import com.pelterix.common.types.BaseResponse;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class SyncPayload extends BaseResponse {

    @SerializedName("a")
    public ArrayList<InvoiceHeader> invoices = null;

    @SerializedName("b")
    public ArrayList<Slot> items = null;

    @SerializedName("c")
    public ArrayList<Rate> payments = null;

    @SerializedName("d")
    public Operation customer = null;

    @SerializedName("e")
    ArrayList<Token> stockRecords = null;

    @SerializedName("f")
    public ArrayList<ProductInfo> products = null;

    @SerializedName("g")
    public LineBundle lines = null;

    @SerializedName("h")
    public StatusCode status2 = null;

    /**
     * Clears every row from the seven tables the persist methods fill, and closes the database
     * even if a step throws.
     */
    public static void createTables(Context context){
        SQLiteOpenHelper helper = null;
        SQLiteDatabase db = null;
        try{
            helper = new SevDatabaseHelper(context);
            db = helper.getWritableDatabase();

            TransactionErrorStore.clearAllRows(db);
            UserReportDao.deleteAll(db);
            MandataireDao.clearMandataire(db);
            MandataireLastTrxInfoDao.clearLastTrxInfo(db);
            SevInfoDao.deleteAll(db);
            TaxRateStore.clearAllRows(db);
            TaxDefinitionStore.clearAllRows(db);
        }finally{
            if(db != null)
                db.close();

            if(helper != null)
                helper.close();
        }
    }

    public void persistAll(Context context){
        SQLiteDatabase db = null;
        SQLiteOpenHelper helper = null;
        try {
            // Saved before the database opens, so it stays stored even if a later step fails.
            LoginPrefs.getInstance(context).saveSevSet(status2);

            helper = new SevDatabaseHelper(context);
            db = helper.getWritableDatabase();

            // Only a non-empty list replaces these rows, with true as the flag; a null or empty
            // list leaves the table as it was.
            if(invoices != null && invoices.size() > 0)
                TransactionErrorStore.replaceAll(invoices, true, db);

            // Present items replace the whole report table, and the payments list is passed as is
            // alongside them. Absent items just empty the table.
            if(items != null) {
                UserReportDao.deleteAll(db);
                UserReportDao.insertAgencyRevenues(items, false, db);
                UserReportTaxStore.insertAll(payments, db);
            }else {
                UserReportDao.deleteAll(db);
            }

            if(customer != null){
                MandataireDao.saveMandataire(customer, db);

                // When the response has no stock records, one is built for each stored revenue
                // agency, with that agency's key, an expiry of zero and no user; three agencies
                // give three records.
                if(stockRecords == null){
                    ArrayList<NamedValue> agencies = RevenuAgencyDao.queryAllRevenuAgencies(db);
                    stockRecords = new ArrayList<Token>();
                    for(int i = 0, ii = agencies.size(); i < ii; ++i){
                        Token stock = new Token();
                        stock.token = agencies.get(i).key;
                        stock.expiresAt = 0;
                        stock.userId = null;
                        stockRecords.add(stock);
                    }
                }

                // Merged under the customer's id. With no customer, both customer tables are
                // cleared instead.
                MandataireLastTrxInfoDao.mergeAllLastTrxInfos(customer.id, stockRecords, db);
            } else {
                MandataireDao.clearMandataire(db);
                MandataireLastTrxInfoDao.clearLastTrxInfo(db);
            }

            SevInfoDao.saveSevInfos(products, db);

            // lines supplies the tax definitions and discounts supplies the tax rates; a null
            // bundle clears both tables.
            if(lines != null){
                TaxDefinitionStore.replaceAll(lines.lines, db);
                TaxRateStore.replaceAll(lines.discounts, db);
            }else{
                TaxDefinitionStore.clearAllRows(db);
                TaxRateStore.clearAllRows(db);
            }
        } finally {
            if (db != null)
                db.close();

            if (helper != null)
                helper.close();
        }


    }


    /**
     * Follows the same flow as persistAll but is scoped to one agency id. Invoice rows for that id
     * are deleted before the replace, report rows are added without clearing the table, and
     * default stock records carry just that id.
     */
    public void persistForUid(Context context, String agencyUid){

        SQLiteDatabase db = null;
        SQLiteOpenHelper helper = null;
        try {
            LoginPrefs.getInstance(context).saveSevSet(status2);

            helper = new SevDatabaseHelper(context);
            db = helper.getWritableDatabase();

            if(invoices != null && invoices.size() > 0){
                // Removes only this agency's rows, then replaces them with false as the flag,
                // where persistAll passes true.
                TransactionErrorStore.deleteByAgencyId(agencyUid, db);
                TransactionErrorStore.replaceAll(invoices, false, db);
            }

            if(items != null) {
                // Passes true here where persistAll passes false. With no items, only this
                // agency's report rows are deleted.
                UserReportDao.insertAgencyRevenues(items, true, db);
                UserReportTaxStore.insertAll(payments, db);
            }else
                UserReportDao.deleteByAgency(agencyUid, db);

            if(customer != null){
                MandataireDao.saveMandataire(customer, db);

                if(stockRecords == null){
                    // A single default record carries this agency id, with an expiry of zero and
                    // no user.
                    stockRecords = new ArrayList<Token>();
                    Token stockRecord = new Token();
                    stockRecord.token = agencyUid;
                    stockRecord.expiresAt = 0;
                    stockRecord.userId = null;
                    stockRecords.add(stockRecord);
                }

                MandataireLastTrxInfoDao.mergeAllLastTrxInfos(customer.id, stockRecords, db);
            } else {
                MandataireDao.clearMandataire(db);
                MandataireLastTrxInfoDao.clearLastTrxInfo(db);
            }

            SevInfoDao.saveSevInfos(products, db);

            if(lines != null){
                TaxDefinitionStore.replaceAll(lines.lines, db);
                TaxRateStore.replaceAll(lines.discounts, db);
            }else{
                TaxDefinitionStore.clearAllRows(db);
                TaxRateStore.clearAllRows(db);
            }
        } finally {
            if (db != null)
                db.close();

            if (helper != null)
                helper.close();
        }
    }
}
