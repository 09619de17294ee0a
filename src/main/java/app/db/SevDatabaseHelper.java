/*
 * Owns the on-device SQLite database named "Sev" at schema version 18. onCreate builds every
 * table. onUpgrade keeps data across a schema change: it reads the current rows into instance
 * fields through the DAO and store classes, drops all tables, recreates them and writes the saved
 * rows back. The fields are shared state only between loadTables and restoreData within one
 * upgrade, so the order of those calls is fixed. The static helpers clear tax reference data, and
 * dumpTable renders a table's rows as text over a separate read-only connection.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.pelterix.common.sev.types.DateRange;
import com.pelterix.common.sev.types.Document;
import com.pelterix.common.sev.types.InvoiceHeader;
import com.pelterix.common.sev.types.InvoiceLine;
import com.pelterix.common.sev.types.LineItem;
import com.pelterix.common.sev.types.NamedValue;
import com.pelterix.common.sev.types.Operation;
import com.pelterix.common.sev.types.Option;
import com.pelterix.common.sev.types.ProductInfo;
import com.pelterix.common.sev.types.Rate;
import com.pelterix.common.sev.types.ReceiptLine;
import com.pelterix.common.sev.types.ShapeOption;
import com.pelterix.common.sev.types.Slot;
import com.pelterix.common.sev.types.SyncCollections;
import com.pelterix.common.sev.types.Token;

import java.util.ArrayList;
import java.util.Hashtable;

public class SevDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Filled only when upgrading from a version below 9; if that read throws, it stays null.
	 */
	private Hashtable<Integer, Integer> legacyIdMap;
	/**
	 * Snapshot of the SevInfo rows. Null means the read threw, and then the group of tables loaded
	 * and restored under it is skipped. An empty list still lets that group through.
	 */
	private ArrayList<ProductInfo> sevInfos;
	private ArrayList<DateRange> mandataires;
	private Operation mandataireLastTrx;
	private ArrayList<Token> userReports;
	/**
	 * Field names do not follow the tables they hold. loadTables and restoreData pair each field
	 * with one DAO or store, for example this field with PaymentTypeDao and taxRates with
	 * UserReportDao, so trace that pairing before renaming or reusing a field.
	 */
	private ArrayList<ShapeOption> sevTransactionErrors;
	private ArrayList<InvoiceHeader> invoiceTemplates;
	private ArrayList<Option> invoices;
	private ArrayList<ReceiptLine> invoiceDetails;
	private ArrayList<Slot> taxRates;
	private ArrayList<Rate> paymentTypes;
	private ArrayList<InvoiceLine> taxDefinitions;
	private ArrayList<LineItem> mandataireLinks;
	private SyncCollections sevSettings;
	private ArrayList<Document> invoiceDetailRelations;
	private ArrayList<NamedValue> itemTemplateRelations;

	/**
	 * The version passed here decides whether SQLiteOpenHelper calls onCreate or onUpgrade when a
	 * connection is first opened; constructing the helper opens nothing.
	 */
	public SevDatabaseHelper(Context context) {
		super(context, "Sev", null, 18);
	}

	/**
	 * Returns the same literal as the constructor. Both must change together, or callers comparing
	 * versions will disagree with the schema actually opened.
	 */
	public static int getDbVersion() {
		return 18;
	}

	/**
	 * Reads every table into its field before the drop. The first group is read only when the
	 * SevInfo read succeeded; the rest are read unconditionally. The version only decides whether
	 * the legacy mapping is also read.
	 */
	private void loadTables(int version, SQLiteDatabase db) {
		sevInfos = SevInfoDao.queryAllSevInfos(db);
		if (sevInfos != null) {
			mandataires = MandataireStore.readAll(db);
			mandataireLastTrx = MandataireDao.queryMandataire(db);
			userReports = MandataireLastTrxInfoDao.queryLastTrxInfos(db);
			sevTransactionErrors = PaymentTypeDao.queryAllPaymentTypes(db);
			invoiceTemplates = TransactionErrorStore.readAllRows(db);
		}

		invoices = TemplateRelationDao.queryAllRelations(db);
		invoiceDetails = InvoiceDetailTemplateDao.getAllTemplates(db);
		taxRates = UserReportDao.queryAllAgencyRevenues(db);
		paymentTypes = UserReportTaxStore.readAll(db);
		taxDefinitions = TaxDefinitionStore.readAllRows(db);
		mandataireLinks = TaxRateStore.readAllRows(db);
		sevSettings = InvoiceDao.getAllInvoiceSet(db);
		invoiceDetailRelations = InvoiceDetailAuditDao.queryAllAudits(db);
		itemTemplateRelations = RevenuAgencyDao.queryAllRevenuAgencies(db);

		// BC
		if (version < 9) {
			// Before version 9 the invoice-to-service mapping is read as well. A failure is logged
			// and the upgrade continues.
			try {
				legacyIdMap = InvoiceDao.queryServiceIdsByInvoice(db);
			} catch (Exception e) {
				Log.e("SevApp", null, e);
			}
		}
	}

	/**
	 * Clears TaxDefinitionStore and then TaxRateStore through the Context. An exception from
	 * either is logged and swallowed, and if the first throws, the second is not attempted.
	 */
	public static void loadReferenceData(Context ctx) {
		try {
			TaxDefinitionStore.clearAll(ctx);
			TaxRateStore.clearAll(ctx);
		} catch (Exception e) {
			Log.e("SevApp", null, e);
		}
	}

	/**
	 * Runs the same two clears in the same order as loadReferenceData, with the same logging on
	 * failure.
	 */
	public static void reloadReferenceData(Context ctx) {
		try {
			TaxDefinitionStore.clearAll(ctx);
			TaxRateStore.clearAll(ctx);
		} catch (Exception e) {
			Log.e("SevApp", null, e);
		}
	}

	/**
	 * IF EXISTS lets this run against an older schema that lacks some of these tables without
	 * throwing and aborting the upgrade.
	 */
	private static void dropAllTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS TaxDefinition");
		db.execSQL("DROP TABLE IF EXISTS TaxRates");
		db.execSQL("DROP TABLE IF EXISTS SevInfo");
		db.execSQL("DROP TABLE IF EXISTS Mandataire");
		db.execSQL("DROP TABLE IF EXISTS MandataireLastTrxInfo");
		db.execSQL("DROP TABLE IF EXISTS SevMandataires");
		db.execSQL("DROP TABLE IF EXISTS SevTransactionError");
		db.execSQL("DROP TABLE IF EXISTS UserReport");
		db.execSQL("DROP TABLE IF EXISTS UserReportTax");
		db.execSQL("DROP TABLE IF EXISTS InvoiceTemplate");
		db.execSQL("DROP TABLE IF EXISTS InvoiceDetailTemplate");
		db.execSQL("DROP TABLE IF EXISTS PaymentType");
		db.execSQL("DROP TABLE IF EXISTS Invoice");
		db.execSQL("DROP TABLE IF EXISTS InvoiceTaxes");
		db.execSQL("DROP TABLE IF EXISTS InvoiceDetail");
		db.execSQL("DROP TABLE IF EXISTS InvoiceDetailAudit");
		db.execSQL("DROP TABLE IF EXISTS RevenuAgency");
		db.execSQL("DROP TABLE IF EXISTS InvoiceDetailItemsTemplateRelation");
		db.execSQL("DROP TABLE IF EXISTS Lists");
		db.execSQL("DROP TABLE IF EXISTS InvoiceDetailDefinition");
		db.execSQL("DROP TABLE IF EXISTS AgentPayeur");
		db.execSQL("DROP TABLE IF EXISTS " + " [InvoiceService]");
	}

	/**
	 * Writes the snapshot back into the tables onCreate just recreated. Each write is guarded so
	 * that a field that is null, and for some fields one that is empty, leaves its table empty.
	 */
	private void restoreData(int version, SQLiteDatabase db) {
		// saveSevInfos runs even for an empty list, because only null marks a failed read.
		if (sevInfos != null) {
			SevInfoDao.saveSevInfos(sevInfos, db);

			// Some fields are written only when non-empty, while others (userReports, taxRates,
			// paymentTypes, sevSettings, invoiceDetailRelations) are passed on whenever they are
			// non-null, even if empty.
			if ((mandataires != null) && (mandataires.size() > 0))
				MandataireStore.saveAll(mandataires, db);

			if (mandataireLastTrx != null)
				MandataireDao.saveMandataire(mandataireLastTrx, db);

			if (userReports != null)
				MandataireLastTrxInfoDao.replaceLastTrxInfos(userReports, db);

			if ((invoiceTemplates != null) && (invoiceTemplates.size() > 0))
				TransactionErrorStore.replaceAll(invoiceTemplates, false, db);

		}

		if ((invoices != null) && (invoices.size() > 0))
			TemplateRelationDao.saveRelations(invoices, db);

		if ((invoiceDetails != null) && (invoiceDetails.size() > 0))
			InvoiceDetailTemplateDao.replaceAll(invoiceDetails, db);

		if (taxRates != null)
			UserReportDao.replaceAllAgencyRevenues(taxRates, db);

		if (paymentTypes != null)
			UserReportTaxStore.replaceAll(paymentTypes, db);

		// Saved TaxRates rows are restored only when tax definitions were restored. With no
		// definitions, the saved rates are not written back.
		if ((taxDefinitions != null) && (taxDefinitions.size() > 0)) {
			TaxDefinitionStore.replaceAll(taxDefinitions, db);

			if ((mandataireLinks != null) && (mandataireLinks.size() > 0))
				TaxRateStore.replaceAll(mandataireLinks, db);
		}

		if (sevSettings != null)
			InvoiceDao.saveInvoiceSet(sevSettings, db);

		if (invoiceDetailRelations != null)
			InvoiceDetailAuditDao.insertAuditRecords(invoiceDetailRelations,
					db);

		if ((sevTransactionErrors != null) && (sevTransactionErrors.size() > 0))
			PaymentTypeDao.replacePaymentTypes(sevTransactionErrors, db);

		if ((itemTemplateRelations != null)
				&& (itemTemplateRelations.size() > 0))
			RevenuAgencyDao.replaceRevenuAgencies(itemTemplateRelations, db);
	}

	/**
	 * Takes the file path from getReadableDatabase, which can itself trigger onCreate or
	 * onUpgrade, then opens a second read-only connection for the select. Exceptions are not
	 * caught: the cursor and connection are closed and the exception propagates.
	 */
	public String dumpTable(String tableName) {
		SQLiteDatabase db = null;
		Cursor c = null;
		int rowIndex;

		String sql = "";
		String buffer;
		try {
			db = SQLiteDatabase.openDatabase(getReadableDatabase().getPath(), null,
					SQLiteDatabase.OPEN_READONLY);
			sql = "select * from " + tableName;

			buffer = "\r\nTable : " + tableName + "\r\n";

			c = db.rawQuery(sql, null);

			// For a table T with one row where A=1, the result is "\r\nTable : T\r\n\r\n==> Row
			// (1)\r\nA : 1\r\n". An empty table yields the header followed by the NO DATA line.
			if ((c == null) || (c.getCount() == 0)) {
				buffer += "NO DATA ===> Table Empty...";
			} else {
				int colLen = c.getColumnCount();
				c.moveToFirst();

				rowIndex = 1;

				// A do-while fits here because the count check guarantees at least one row and
				// moveToFirst has already positioned the cursor on it.
				do {
					buffer += "\r\n==> Row (" + rowIndex + ")\r\n";

					for (int i = 0; i < colLen; i++)
						buffer += c.getColumnName(i) + " : " + c.getString(i)
								+ "\r\n";

					rowIndex++;
				} while (c.moveToNext());
			}
		} finally {
			if (c != null)
				c.close();

			if (db != null)
				db.close();
		}

		return buffer;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Identifiers are bracket-quoted so that names that are SQL keywords, such as Order and
		// References, are accepted. No rows are inserted here, and onUpgrade also calls this after
		// dropping everything.
		db.execSQL("CREATE TABLE [TaxDefinition] ([TaxID] INTEGER, [Label] TEXT, [Order] INTEGER, [Reference] TEXT)");

		db.execSQL("CREATE TABLE [TaxRates] ([TaxID] INTEGER, [StartDate] TEXT, [EndDate] TEXT, [Rate] REAL)");

		db.execSQL("CREATE TABLE [InvoiceTemplate] ([ID] INTEGER, [ServiceID] INTEGER, [Name] TEXT, [RevenuAgencyID] TEXT, [PaymentIDs] TEXT, [CommerceE] INTEGER, [TriggerForPayment] INTEGER, [NameOnPrintedInvoice] TEXT, [CanSelect] INTEGER)");

		db.execSQL("CREATE TABLE [InvoiceDetailTemplate] ([ID] INTEGER, [ParentID] INTEGER, [SevTemplateID] INTEGER, [Code] TEXT, [TaxScope] TEXT, [TaxScopeStatus] TEXT, [Quantity] REAL, [UnitAmount] REAL, [IsDefault] INTEGER, [IsBasicItem] INTEGER, [CanAddMultiple] INTEGER, [MustIncludePrecision] INTEGER, [Region] INTEGER, [Order] INTEGER, [QuantityStatus] TEXT, [QuantityDecimals] INTEGER, [QuantityRegEx] TEXT, [QuantityMinValue] REAL, [QuantityMaxValue] REAL, [UnitAmountApplicable] INTEGER, [UnitAmountCalculated] INTEGER, [UnitAmountStatus] TEXT, [UnitAmountMinValue] REAL, [UnitAmountMaxValue] REAL, [ProCanAdd] INTEGER, [ProCanEdit] INTEGER, [ProCanDelete] INTEGER, [TaxIncludedOnNew] INTEGER, [AmountType] TEXT, [DescriptionDisplayFormat] TEXT, [WhatToShow] TEXT, [ExtraType] TEXT, [ExtraData] TEXT, [AutoSelect] INTEGER, [Mandatory] INTEGER, [RegularExpression] TEXT, [IgnoreQuantityInTotalAmount] INTEGER)");

		// The primary key allows one SevInfo row per RevenuAgencyID, which
		// SevInfoDao.isAttachedToDevice relies on when it expects a count of at most one.
		db.execSQL("CREATE TABLE [SevInfo] ([RevenuAgencyID] TEXT PRIMARY KEY, [DeviceID] TEXT, [MevWebUrl] TEXT, [SevID] TEXT, [AttachedToDevice] INTEGER, [SendTrxOnCloseOrBack] INTEGER, [InvoiceDefaultMessage] TEXT, [Designation] TEXT, [SevVersion] TEXT)");

		db.execSQL("CREATE TABLE [Mandataire] ([UID] TEXT, [Name] TEXT, [Address] TEXT, [Phone] TEXT, [BillingName] TEXT, [BillingAddress] TEXT, [DocAdr] TEXT, [LastTransactionNumber] INTEGER, [TransactionMode] TEXT)");

		db.execSQL("CREATE TABLE [MandataireLastTrxInfo] ([RevenuAgencyID] TEXT PRIMARY KEY, [LastTransactionSignature] TEXT, [LastTransactionNumber] INTEGER)");

		db.execSQL("CREATE TABLE [SevMandataires] ([RevenuAgencyID] TEXT PRIMARY KEY, [MandataireDeviceUID] TEXT, [MandataireUID] TEXT, [CreationDate] TEXT, [ConfirmedDate] TEXT)");

		db.execSQL("CREATE TABLE [UserReport] ([RevenuAgencyID] TEXT, [Year] INTEGER, [TotalTransactions] INTEGER, [SalesTotalTransactions] Integer, [AmountBeforeTax] REAL, [AmountAfterTax] REAL, [LastTrxDisplayNumber] TEXT, [LastTrxFormImpression] TEXT, [LastTrxEmail] TEXT, [LastTrxSubmitDate] TEXT, [LastTrxPsiTransactionID] TEXT, [LastTrxPsiDate] TEXT, [LastTrxTotalAfterTax] REAL)");

		db.execSQL("CREATE TABLE [UserReportTax] ([RevenuAgencyID] TEXT, [Year] INTEGER, [TaxID] INTEGER, [Amount] REAL)");

		db.execSQL("CREATE TABLE [SevTransactionError] ([UID] TEXT Primary KEY, [RevenuAgencyID] TEXT, [TransactionNumber] TEXT, [Data] TEXT, [Date] TEXT)");

		db.execSQL("CREATE TABLE [PaymentType] ([Code] TEXT PRIMARY KEY, [Order] INTEGER, [Description] TEXT, [Processor] TEXT)");

		db.execSQL("CREATE TABLE [Invoice] ([ID] INTEGER PRIMARY KEY, [RevenuAgencyID] TEXT, [Number] INTEGER, [DisplayNumber] TEXT, [PersonelUID] TEXT, [MandataireUID] TEXT, [Type] TEXT, [RelatedItem] TEXT, [CreateDate] TEXT, [NonTaxableAmount] REAL, [TaxableAmount] REAL, [Total] REAL, [Status] TEXT, [BillingDate] TEXT, [SubmitDate] TEXT, [Mandataire] TEXT, [HeaderLine1] TEXT, [HeaderLine2] TEXT, [HeaderLine3] TEXT, [HeaderLine4] TEXT, [HeaderLine5] TEXT, [TransactionID] TEXT, [TransactionType] TEXT, [TransactionMode] TEXT, [PrintMode] TEXT, [PrintForm] TEXT, [Signature] TEXT, [ServerConfirmationDate] TEXT, [PartnerConfirmationDate] TEXT, [References] TEXT, [SevTemplateId] INTEGER, [Thumbprint] TEXT, [Payments] TEXT, [UTC] TEXT, [User] TEXT, [Email] TEXT, [QrCode] TEXT, [RefundForModif] INTEGER, [ReplacedByInvoiceNumber] TEXT, [AppVersionInt] INTEGER, [ECommerce] TEXT, [VersementAnterieur] REAL, [VersementActuel] REAL, [Sold] REAL, [CopyIndex] INTEGER, [Arrondissement] REAL, [TotalRefundAmount] REAL, [AutoCancel] INTEGER, [Cancelled] INTEGER, [CancelledOn] TEXT, [DocAdr] TEXT, [PaymentUID] TEXT)");

		db.execSQL("CREATE TABLE [InvoiceTaxes] ([InvoiceID] INTEGER, [TaxID] INTEGER, [Rate] REAL, [Amount] REAL, [TaxReference] TEXT, [TaxLabel] TEXT)");

		db.execSQL("CREATE TABLE [InvoiceDetail] ([ID] INTEGER PRIMARY KEY, [InvoiceID] INTEGER, [ParentID] INTEGER, [Order] INTEGER, [Region] INTEGER, [Quantity] REAL, [TaxScopeCode] TEXT, [ApplicableTaxIds] TEXT, [UnitAmount] REAL, [Total] REAL, [TemplateID] INTEGER, [TemplateCode] TEXT, [Description] TEXT, [ExtraData] TEXT, [Billable] INTEGER)");

		db.execSQL("CREATE TABLE [InvoiceDetailAudit] ([Date] TEXT, [InvoiceID] INTEGER, [ID] INTEGER, [ParentID] INTEGER, [Operation] TEXT, [TemplateCode] TEXT, [Quantity] REAL, [Description] TEXT, [TaxScopeCode] TEXT, [Total] REAL, [ExtraData] TEXT, [AutoInserted] INTEGER)");

		db.execSQL("CREATE TABLE [RevenuAgency] ([ID] TEXT PRIMARY KEY, [Name] TEXT, [Description] TEXT)");

		db.execSQL("CREATE TABLE [Lists] ([CategoryID] TEXT, [ID] INTEGER, [Code] TEXT, [Name] TEXT, [Description] TEXT, [Extras] TEXT)");

		db.execSQL("CREATE TABLE [InvoiceDetailDefinition] ([ID] INTEGER, [Code] TEXT, [Name] TEXT, [Hint] TEXT, [IsInternal] INTEGER, [Type] TEXT)");

		db.execSQL("CREATE TABLE [AgentPayeur] ([Name] TEXT, [Value] TEXT)");

		db.execSQL("CREATE TABLE [InvoiceDetailItemsTemplateRelation] ([RevenuAgencyID] TEXT, [ID] INTEGER, [TargetID] INTEGER, [Mandatory] INTEGER, [AutoSelect] INTEGER)");
	}

	/**
	 * The steps depend on each other in order: loadTables must run before dropAllTables or the
	 * data is lost, and restoreData needs the tables from onCreate. The same sequence runs for
	 * every old version, and newVersion is not consulted. SQLiteOpenHelper runs this inside a
	 * transaction, so an exception escaping any step rolls the whole upgrade back.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		loadTables(oldVersion, db);
		dropAllTables(db);
		onCreate(db);
		restoreData(oldVersion, db);
	}
}
