/*
 * Sync response whose saveToDatabase writes it to local storage. Inside one transaction it
 * replaces the session's reservation and inserts the optional related lists. After closing the
 * database, it passes schedules to GpsOnOffDao along with the session's day.
 */
package com.pelterix.common.types;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.annotations.SerializedName;

import app.database.BeneficiaryDao;
import app.database.DatabaseHelper;
import app.database.GpsOnOffDao;
import app.database.ReservationDao;
import app.database.ReservationStore;
import app.database.VoyageStore;
import app.database.VoyageTable;

import java.util.ArrayList;

public class SyncPayload extends BaseResponse
{
	public void saveToDatabase(Context context)
	{
		// Variables
		SQLiteOpenHelper dbHelper = null;
		SQLiteDatabase database = null;
		Voyage voyage;

		// Database
		try
		{
			// Initialize
			voyage = session;
			// The session is marked with status 1 before it is stored, so the saved row carries
			// that value.
			voyage._MobileStatus_ = 1;
			dbHelper = new DatabaseHelper(context);
			database = dbHelper.getWritableDatabase();

			// Start transaction
			database.beginTransaction();

			// Remove session from database
			ReservationDao.deleteReservationCascade(database, voyage.reservationUid);

			// Save session to database
			ReservationDao.insertReservation(voyage, database);
			
			if(settings!= null)
				ReservationStore.insertReservation(settings, database);
		
			// Save voyages to database
			if(services!= null)
			{
				// Reservations and history are written only inside this branch, so they are
				// skipped whenever services is null.
				VoyageTable.insertVoyages(services, database);
				
				// Save reservations and history to database
				if(reservations!= null)
				{
					VoyageStore.insertVoyages(reservations, database);
					
					BeneficiaryDao.insertAll(history, database);
				}
			}
			
			
			// Transaction successful
			database.setTransactionSuccessful();
		}
		// Clean up
		finally
		{
			if (database != null)
			{
				// If an exception skipped setTransactionSuccessful, endTransaction rolls back the
				// delete and every insert together.
				database.endTransaction();
				database.close();
			}
			if (dbHelper != null)
			{
				dbHelper.close();
			}
		}
		
		
		
		// This runs only after the database is closed and only if no exception escaped, and the
		// first eight characters of departureTime form the day passed along with schedules.
		String day = voyage.departureTime.substring(0, 8); 
		GpsOnOffDao.replaceAll(schedules,day,context);

		return;
	}

	// Fields

	@SerializedName("a")
	public Voyage session;

	@SerializedName("b")
	public ArrayList<Leg> services;

	@SerializedName("c")
	public ArrayList<AddressDetails> schedules;

	@SerializedName("d")
	public StockItem settings;
	
	@SerializedName("e")
	public ArrayList<RoomDetail> reservations;

	@SerializedName("f")
	public ArrayList<RouteStop> history;
}
