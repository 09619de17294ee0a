/*
 * Keeps each day's roadmap in the local SQLite database: a Roadmap row keyed by date, plus the
 * voyages, reservations, stock records and beneficiaries tied to it, which are spread across
 * several DAO classes. Save paths first delete the day's existing data through
 * deleteRoadmapForDate and then insert the new bundle, all in one transaction, joining the
 * caller's transaction when there is one. Queries find a day by formatting a Date with
 * DateUtils.formatCompactDay and matching that string as a prefix of the reservation Start text.
 * Methods taking a Context open and close their own DatabaseHelper; the others use the caller's
 * database and leave it open.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.core.DateUtils;

import com.pelterix.common.types.DateRecord;
import com.pelterix.common.types.ScheduleBundle;
import com.pelterix.common.types.StockItem;
import com.pelterix.common.types.SyncBatch;
import com.pelterix.common.types.TripPage;
import com.pelterix.common.types.Voyage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class RoadmapDao {

    /**
     * Empties the roadmap, voyage, reservation and info-perception tables; deep also clears the
     * GPS, allowed-car, availability and driver-confirmation tables. There is no catch, so an
     * exception propagates. When this method owns the transaction, the skipped
     * setTransactionSuccessful makes endTransaction roll back every delete.
     */
    public static void clearAll(boolean deep, SQLiteDatabase db) {
        boolean wasInTransaction = false;
        try {
            wasInTransaction = db.inTransaction();
            if (!wasInTransaction) {
                db.beginTransaction();
            }

            db.delete("Roadmap", null, null);
            db.delete("Voyage", null, null);
            db.delete("Reservation", null, null);
            db.delete("InfoPerceptionReservation", null, null);
            db.delete("InfoPerceptionVoyage", null, null);
            db.delete("InfoPerceptionBeneficiary", null, null);

            if (deep) {
                db.delete("GpsOnOff", null, null);
                db.delete("AllowedCars", null, null);
                db.delete("Availability", null, null);
                db.delete("DriverConfirmView", null, null);
            }

            if (!wasInTransaction) {
                db.setTransactionSuccessful();
            }
        } finally {
            if (db != null && !wasInTransaction) {
                db.endTransaction();
            }
        }
    }

    /**
     * Opens a writable database just for this update and closes it and the helper afterwards, even
     * when the update throws.
     */
    public static int confirmDay(Date day, Context ctx) {
        SQLiteDatabase readableDb = null;
        DatabaseHelper dbHelper = null;
        try {
            dbHelper = new DatabaseHelper(ctx);
            readableDb = dbHelper.getWritableDatabase();
            return updateConfirmed(day, readableDb);
        } finally {
            if (readableDb != null) {
                readableDb.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * Sets Confirmed to 1 on every Roadmap row whose Date equals the formatted day and returns how
     * many rows changed, so 0 means no roadmap exists for that day.
     */
    public static int updateConfirmed(Date day, SQLiteDatabase db) {
        String dateStr = DateUtils.formatCompactDay(day);

        ContentValues cv = new ContentValues();
        cv.put("Confirmed", 1);
        return db.update("Roadmap", cv, "[Date]=?", new String[]{dateStr});
    }

    /**
     * Treats uid as a day in the format DateUtils.parseCompactDay reads, then deletes that day's
     * data through the date path.
     */
    public static void deleteRoadmapByUid(String uid, SQLiteDatabase db) {
        Date day = DateUtils.parseCompactDay(uid);
        deleteRoadmapForDate(day, db);
    }

    /**
     * Does nothing when queryRoadmapUid returns its empty-string result for a day with no roadmap.
     * Otherwise rdUid keeps the roadmap UID after the Roadmap row is deleted and is used for two
     * lookups. The day's voyage UIDs are removed from VoyageTable, VoyageStore and BeneficiaryDao,
     * and its reservation UIDs from ReservationDao and ReservationStore. It opens no transaction,
     * so callers that need all these deletes to succeed or fail together must wrap it in one, as
     * the save methods do.
     */
    public static void deleteRoadmapForDate(Date day, SQLiteDatabase db) {
        String rdUid = queryRoadmapUid(day, db);
        if (rdUid != null && rdUid.length() > 0) {
            db.delete("Roadmap", "[UID]=?", new String[]{rdUid});

            ArrayList<String> rvLst = VoyageTable.listUidsByRoadmap(rdUid, db);
            if (rvLst != null && rvLst.size() > 0) {
                VoyageTable.deleteByUids(rvLst, db);
                VoyageStore.deleteVoyages(rvLst, db);
                BeneficiaryDao.deleteByVoyages(rvLst, db);
            }

            ArrayList<String> rsvLst = ReservationDao.getUidsByRoadmap(rdUid, db);
            if (rsvLst != null && rsvLst.size() > 0) {
                ReservationDao.deleteReservations(rsvLst, db);
                ReservationStore.deleteReservations(rsvLst, db);
            }
        }
    }

    /**
     * Compares [Date] with beforeDay as text, so the cut-off follows the sort order of that string
     * form. Roadmap rows whose Date equals beforeDay are kept.
     */
    public static void deleteBeforeDate(String beforeDay, SQLiteDatabase db) {
        db.delete("Roadmap", "[Date]<?", new String[]{beforeDay});
        ReservationDao.deleteReservationsStartedBefore(beforeDay, db);
        VoyageTable.deleteVoyagesBefore(beforeDay, db);
    }

    /**
     * Only checks whether a row exists; LIMIT 1 stops the query after the first match.
     */
    public static boolean existsByUid(String rdUid, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String selectQry = "select [UID] from Roadmap where UID=? LIMIT 1";
            cursor = db.rawQuery(selectQry, new String[]{rdUid});
            return cursor != null && cursor.getCount() != 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null, not an empty list, when no reservation starts with the day string; otherwise
     * it returns a list ordered by Start and pre-sized to the row count. The trailing % makes LIKE
     * a prefix match, and any % or _ inside day would also act as a wildcard.
     */
    public static ArrayList<Voyage> getReservationsOnDay(String day, SQLiteDatabase db) {
        ArrayList<Voyage> reservations = null;
        Cursor cursor = null;
        try {
            String select = String.format("select * from [%1$s] where [Start] like ? order by [Start] asc",
                    "Reservation");
            cursor = db.rawQuery(select, new String[]{day + "%"});

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();

                reservations = new ArrayList<>(cursor.getCount());
                do {
                    reservations.add(ReservationDao.readReservation(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return reservations;
    }

    public static ArrayList<Voyage> getReservationsOnDate(Date day, SQLiteDatabase db) {
        String dateStr = DateUtils.formatCompactDay(day);
        return getReservationsOnDay(dateStr, db);
    }

    public static ArrayList<Voyage> loadUnconfirmedReservations(Date day, Context ctx) {
        SQLiteDatabase readableDb = null;
        DatabaseHelper dbHelper = null;
        try {
            dbHelper = new DatabaseHelper(ctx);
            readableDb = dbHelper.getReadableDatabase();
            return getUnconfirmedReservations(day, readableDb);
        } finally {
            if (readableDb != null) {
                readableDb.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * Returns null when nothing matches, like getReservationsOnDay, but keeps only rows with
     * Confirmed=0. The formatted day is placed straight into the SQL text, and %% in the format
     * pattern becomes the single % that makes LIKE a prefix match.
     */
    public static ArrayList<Voyage> getUnconfirmedReservations(Date day, SQLiteDatabase db) {
        ArrayList<Voyage> reservations = null;
        Cursor cursor = null;
        try {
            String startDay = DateUtils.formatCompactDay(day);

            String select = String.format("select * from [%1$s] where [Confirmed]=0 and [Start] like '%2$s%%' order by [Start] asc",
                    "Reservation", startDay);
            cursor = db.rawQuery(select, null);

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();

                reservations = new ArrayList<>(cursor.getCount());
                do {
                    reservations.add(ReservationDao.readReservation(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return reservations;
    }

    /**
     * Builds a TripPage with every reservation starting today, plus older ones that still need
     * work. Older rows, those before today's string followed by "0000", qualify if they are not
     * completed. They also qualify if they are completed with HasInfoPerception set but their
     * InfoPerceptionReservation row is unsubmitted or missing; the left join turns a missing row
     * into a null Submitted. Unlike the day queries, the list is empty rather than null when
     * nothing matches.
     */
    public static TripPage getPendingReservations(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            Date today = Calendar.getInstance().getTime();
            String todayStr = DateUtils.formatCompactDay(today);

            // NOTE: Get all reservations from today
            // IF some due reservations are still incomplete OR they are complete and the passenger haven't been reported, get those too.
            String select = String.format("select R.* from [%1$s] R left join [%2$s] I on R.[UID]=I.[ReservationUID] where R.[Start] like '%3$s%%' or " +
                    "(R.[Start] < '%3$s0000' and (R.[IsCompleted]=0 or (R.[HasInfoPerception] = 1 and R.[IsCompleted] = 1 and (I.[Submitted] = 0 or I.[Submitted] is null)))) order by R.[Start] asc",
                    "Reservation", "InfoPerceptionReservation", todayStr);
            cursor = db.rawQuery(select, null);

            ArrayList<Voyage> results = new ArrayList<>();
            boolean hasOld = false;
            if (cursor != null && cursor.getCount() != 0) {
                int startIndex = cursor.getColumnIndex("Start");

                cursor.moveToFirst();

                do {
                    // NOTE: find out if there are old reservations
                    String start = cursor.getString(startIndex);
                    // hasOld becomes true as soon as one row's Start does not begin with today's
                    // string, which means the row came from the older branch of the query. If
                    // every row starts today, it stays false.
                    if (!hasOld && !start.startsWith(todayStr)) {
                        hasOld = true;
                    }

                    results.add(ReservationDao.readReservation(cursor));
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }

            int cursorCount = results.size();
            // getPendingReservationPage reads this hasOld flag back through isHasMore on the
            // returned page.
            TripPage result = new TripPage(results, hasOld, cursorCount);
            return result;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Filters getPendingReservations for display. An item with status 1 is kept only when its gate
     * is 1 and ReservationStore has a stock record whose minStock is not 1; every item whose
     * status is not 1 is kept. hasMore is then recomputed to mean that at least one kept item
     * departs yesterday. That count is taken only when the unfiltered page reported old items.
     */
    public static TripPage getPendingReservationPage(SQLiteDatabase db) {
        // NOTE: get pending
        TripPage pendingPack = getPendingReservations(db);

        ArrayList<Voyage> pendingResult = pendingPack.getItems();
        if (pendingResult == null) {
            return pendingPack;
        }

        boolean hasOld = pendingPack.isHasMore();

        Calendar cl = Calendar.getInstance();
        cl.add(Calendar.DAY_OF_YEAR, -1);
        String yesterday = DateUtils.formatCompactDay(cl.getTime());

        ArrayList<Voyage> modifiedResult = new ArrayList<>();
        int oldCount = 0;
        boolean needsMoreHeader = false;
        for (int i = 0; i < pendingResult.size(); i++) {
            Voyage item = pendingResult.get(i);
            if (item.details.gate == 1 && item.status == 1) {
                StockItem itemExtra = ReservationStore.findReservation(item.reservationUid, db);
                if (itemExtra != null && itemExtra.minStock != 1) {
                    modifiedResult.add(item);

                    // Example: hasOld is true and three items are kept, one departing yesterday
                    // and two today, so oldCount ends at 1 and hasMore is true. An item older than
                    // yesterday is kept but never counted.
                    if (hasOld) {
                        if (item.departureTime.startsWith(yesterday)) {
                            oldCount++;
                        }
                    }
                }
            } else if (item.status != 1) {
                modifiedResult.add(item);
                if (hasOld) {
                    if (item.departureTime.startsWith(yesterday)) {
                        oldCount++;
                    }
                }
            }
        }

        pendingPack.setItems(modifiedResult);

        pendingPack.setHasMore(oldCount > 0 || needsMoreHeader);

        return pendingPack;
    }

    public static String findRoadmapUid(Date day, Context ctx) {
        SQLiteDatabase readableDb = null;
        DatabaseHelper dbHelper = null;
        try {
            dbHelper = new DatabaseHelper(ctx);
            readableDb = dbHelper.getReadableDatabase();
            return queryRoadmapUid(day, readableDb);
        } finally {
            if (readableDb != null) {
                readableDb.close();
            }
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * Returns the empty string, not null, when no Roadmap row has that date, and the first row's
     * UID when several do.
     */
    public static String queryRoadmapUid(Date day, SQLiteDatabase db) {
        String uid = "";

        Cursor cursor = null;
        try {
            String dateStr = DateUtils.formatCompactDay(day);
            String select = String.format("select [UID] from [%s]  where [Date] = ?", "Roadmap");
            cursor = db.rawQuery(select, new String[]{dateStr});
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                uid = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return uid;
    }

    /**
     * Binds dateCode as given, so the date lookups find this row only when dateCode equals
     * DateUtils.formatCompactDay of that day.
     */
    public static void insertRoadmap(DateRecord rd, SQLiteDatabase db) {
        SQLiteStatement stmt = null;
        try {
            stmt = db.compileStatement("insert into Roadmap(UID, Date, Confirmed) VALUES (?, ?, ?)");
            stmt.bindString(1, rd.uid);
            stmt.bindString(2, rd.dateCode);
            stmt.bindLong(3, rd.confirmed);

            stmt.execute();
        } finally {
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Replaces one day's data with the batch, taking the day from header.getDate(). A null batch
     * or header returns without touching the database. Without a caller transaction, the delete
     * and all six inserts commit together. If any of them throws, they roll back together and the
     * exception propagates.
     */
    public static void saveSyncBatch(SyncBatch roadmapPack, SQLiteDatabase db) {
        if (roadmapPack == null) {
            return;
        }

        if (roadmapPack.header == null) {
            return;
        }

        Date day = roadmapPack.header.getDate();

        boolean wasInTransaction = false;
        try {
            wasInTransaction = db.inTransaction();
            if (!wasInTransaction) {
                db.beginTransaction();
            }

            // NOTE: Remove everything for that day
            deleteRoadmapForDate(day, db);

            // INSERT roadmap
            insertRoadmap(roadmapPack.header, db);

            // INSERT Voyages
            VoyageTable.insertVoyages(roadmapPack.voyages, db);

            // INSERT Reservations
            ReservationDao.insertReservations(roadmapPack.reservations, db);

            // REFRESH Stock Reservations
            ReservationStore.insertReservations(roadmapPack.stockReservations, db);

            // REFRESH Stock Voyages
            VoyageStore.insertVoyages(roadmapPack.stockVoyages, db);

            // REFRESH Stock Beneficiaries
            BeneficiaryDao.insertAll(roadmapPack.stockBeneficiaries, db);

            if (!wasInTransaction) {
                db.setTransactionSuccessful();
            }
        } finally {
            if (db != null && !wasInTransaction) {
                db.endTransaction();
            }
        }
    }

    /**
     * Applies each bundle the way saveSyncBatch does. When the caller holds no transaction, each
     * bundle gets its own, so a failure rolls back only that bundle, ends the loop through the
     * exception and leaves earlier bundles committed. wasInTransaction is checked again on each
     * pass because the previous bundle's transaction has already ended.
     */
    public static void saveRoadmapPackages(ArrayList<ScheduleBundle> roadmapLst, SQLiteDatabase db) {
        if ((roadmapLst == null) || (roadmapLst.size() <= 0)) {
            return;
        }

        boolean wasInTransaction = false;
        for (int rdIndex = 0; rdIndex < roadmapLst.size(); rdIndex++) {
            try {
                ScheduleBundle roadmapPack = roadmapLst.get(rdIndex);
                Date roadmapDate = roadmapPack.roadmap.getDate();

                wasInTransaction = db.inTransaction();
                if (!wasInTransaction) {
                    db.beginTransaction();
                }

                // NOTE: Remove everything for that day
                deleteRoadmapForDate(roadmapDate, db);

                // INSERT Roadmap
                insertRoadmap(roadmapPack.roadmap, db);

                // INSERT Trips
                VoyageTable.insertVoyages(roadmapPack.voyages, db);

                // INSERT Reservations
                ReservationDao.insertReservations(roadmapPack.reservations, db);

                // REFRESH Stock Reservations
                ReservationStore.insertReservations(roadmapPack.stockReservations, db);

                // REFRESH Stock Voyages
                VoyageStore.insertVoyages(roadmapPack.stockVoyages, db);

                // REFRESH Stock Beneficiaries
                BeneficiaryDao.insertAll(roadmapPack.stockBeneficiaries, db);

                if (!wasInTransaction) {
                    db.setTransactionSuccessful();
                }
            } finally {
                if (db != null && !wasInTransaction) {
                    db.endTransaction();
                }
            }
        }
    }

    // Returns 1 if the day's roadmap is confirmed, 0 if not, 2 if there is no roadmap for that day
    public static int getConfirmationStatus(Date day, SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            String todayDate = DateUtils.formatCompactDay(day);
            cursor = db.rawQuery("select [Confirmed] from Roadmap where [Date]=?", new String[]{todayDate});
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                // Any stored value other than 1 counts as unconfirmed. When several rows share one
                // date, only the first is read.
                int confirmed = cursor.getInt(cursor.getColumnIndex("Confirmed"));
                boolean isConfirmed2 = (confirmed == 1);
                return isConfirmed2 ? 1 : 0;
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 2;
    }
}
