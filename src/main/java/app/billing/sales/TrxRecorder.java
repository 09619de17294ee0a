/*
 * Keeps the per-agency, per-year report rows in the local database up to date from invoices.
 * tallyByYear groups the loaded invoices by the year in the first four characters of endDate and
 * adds each year's count through UserReportDao. storeTrx adds one transaction into its year's Slot
 * and tax rates and writes both back in one database transaction, joining one the caller already
 * has open.
 */
package app.billing.sales;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.db.InvoiceDao;
import app.db.UserReportDao;
import app.db.UserReportTaxStore;

import com.pelterix.common.sev.types.DateRange2;
import com.pelterix.common.sev.types.InvoiceRecord;
import com.pelterix.common.sev.types.Line;
import com.pelterix.common.sev.types.Rate;
import com.pelterix.common.sev.types.Slot;

import java.util.ArrayList;
import java.util.Hashtable;

public class TrxRecorder  {


	/**
	 * For example, three invoices, two in one year and one in another, lead to two addTransactions
	 * calls, with counts 2 and 1. A null or empty load does nothing.
	 */
	public static void tallyByYear(String code, String opco, String rcp, ArrayList<Integer> trxIds, Context ctx) {

		ArrayList<InvoiceRecord> transactions = InvoiceDao.loadInvoicesByIds(opco, rcp, trxIds, ctx);
		if (transactions != null && transactions.size() > 0) {
			Hashtable<Integer, Integer> count = new Hashtable<>();
			for (int i = 0; i < transactions.size(); i++) {
				int year = Integer.parseInt(transactions.get(i).endDate.substring(0, 4));
				if (!count.containsKey(year))
					count.put(year, 1);
				else
					count.put(year, count.get(year) + 1);
			}

			for (int y : count.keySet())
				UserReportDao.addTransactions(code, y, count.get(y), ctx);
		}
	}

	public static void storeTrx(InvoiceRecord trx, ArrayList<Line> taxes, SQLiteDatabase c) {


		/** cancel */
		if(trx.rounding!=null && trx.rounding!=0)
			return;

		int year = Integer.parseInt(trx.endDate.substring(0, 4));
		Slot report = UserReportDao.queryAgencyRevenue(trx.payload, year, c);
		if (report == null) {
			report = new Slot(trx.payload);
			report.reset(year);
		}

		ArrayList<Rate> userTaxes = UserReportTaxStore.readByAgencyAndYearRows(trx.payload, year, c);
		if (report.header == null)
			report.header = new DateRange2();

		// keep the last transaction details unless it is a SOB or ANN entry
		if (!"SOB".equalsIgnoreCase(trx.printMode)
				&& !"ANN".equalsIgnoreCase(trx.printMode) &&
				!"SOB".equalsIgnoreCase(trx.transactionType)) {
			report.header.notes = trx.shippingMethod;
			if (trx.note != null && !trx.note.isEmpty())
				report.header.reference = trx.note.substring(0, Math.min(4, trx.note.length())) + "******";
			else
				report.header.reference = "";
			report.header.endDate = trx.endDate;
			report.header.comment = trx.transactionId;
			report.header.startDate = trx.deliveryDate;
			report.header.amount = trx.discount;
			report.header.label = trx.formattedNumber;
		}
		// rows counts every transaction that gets this far. cols, weight, ratio and the taxes grow
		// only on the RFER/OPE/FAC path, and there only when the discount is not both zero and
		// paired with reference AUT.
		report.rows++;
		// only RFER / OPE / FAC transactions count towards the paid totals and taxes
		if(trx.transactionType.equalsIgnoreCase("RFER") && trx.transactionMode.equalsIgnoreCase("OPE") && trx.printMode.equalsIgnoreCase("FAC")) {

			Double cancelledAmount = trx.rounding;
			if(cancelledAmount==null || cancelledAmount==0.0)
				if(!(trx.discount==0 && "AUT".equalsIgnoreCase(trx.reference))) {
					report.cols++;
					report.weight += trx.subtotal + trx.tax;
					report.ratio += trx.discount;
					// Adds each line's value into the first stored rate with the same code, then
					// appends a new Rate for each code not yet stored. With no stored rates, one
					// Rate is made per line.
					if (userTaxes != null && userTaxes.size() != 0) {
						for (int j = 0; j < userTaxes.size(); j++) {
							Rate userTax = userTaxes.get(j);
							for (int l = 0; l < taxes.size(); l++) {
								Line tax = taxes.get(l);
								if (tax.code == userTax.index) {
									userTax.value += tax.value;
									break;
								}
							}
						}
						for (int l = 0; l < taxes.size(); l++) {
							boolean known = false;
							for (int j = 0; j < userTaxes.size() && !known; j++)
								known = taxes.get(l).code == userTaxes.get(j).index;
							if (!known)
								userTaxes.add(new Rate(trx.payload, year, taxes.get(l).code, taxes.get(l).value));
						}
					} else {
						userTaxes = new ArrayList<>();
						for (int l = 0; l < taxes.size(); l++)
							userTaxes.add(new Rate(trx.payload, year, taxes.get(l).code, taxes.get(l).value));
					}
				}

		}


		// When the caller already has a transaction open, both writes join it and the caller
		// commits. Otherwise a transaction is begun here, marked successful and ended, so both
		// writes are saved or neither is.
		boolean isPart = c.inTransaction();
		if (!isPart)
			c.beginTransaction();
		try {
			UserReportDao.insertAgencyRevenue(report, true, c);
			UserReportTaxStore.insertAll(userTaxes, c);
			if (!isPart)
				c.setTransactionSuccessful();
		} finally {
			if (!isPart)
				c.endTransaction();
		}
	}
}
