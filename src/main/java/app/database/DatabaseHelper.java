/*
 * Manages the local SQLite database "RideDesk": it defines every table, seeds defaults when the
 * database is first created, and on any version change drops and rebuilds all tables while keeping
 * a fixed set of settings and stored lists. SQLiteOpenHelper calls onCreate or onUpgrade when a
 * connection is opened. onUpgrade calls loadSettings before dropping the tables, then onCreate,
 * then restoreSettings, so the kept values wait in static and instance fields between those steps.
 * Static helpers run one statement or test whether a query returns rows, and the dump methods
 * render any table as HTML rows or plain text for inspection.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import app.config.AppConfig;
import app.core.AppSettings;
import app.core.DateUtils;

import com.pelterix.common.types.PassengerRecord;
import com.pelterix.common.types.Passenger;
import com.pelterix.common.types.PrinterTemplate;
import com.pelterix.common.types.StatusRecord;
import com.pelterix.common.types.Tag;
import com.pelterix.common.types.TaskRecord;
import com.pelterix.common.types.VehicleInfo;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Final subclass of SQLiteOpenHelper. The upgrade path relies on loadSettings and restoreSettings
 * running on the same instance, because the saved lists live in instance fields.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Settings values kept across a rebuild. They are static, so every helper instance shares
     * them. loadSettings fills them, restoreSettings writes them back, and between those calls
     * they still hold whatever the last upgrade read.
     */
    static String syncToken = "";
    static String deviceId = "";
    static Integer defaultServiceId = null;
    static String mandataireUid = "";
    static boolean gpsEnabled = false;
    static boolean useEstimation = false;
    static boolean allowSignature = false;
    static int maxOfflineDays = 0;
    static String printerName = "";
    static String tripNote = "";

    /**
     * Rows read from the tables before an upgrade drops them. They stay null until loadSettings
     * runs, and restoreSettings skips any list that is still null or empty.
     */
    private ArrayList<Passenger> vehicles;
    private ArrayList<PrinterTemplate> reservations;
    private ArrayList<VehicleInfo> roadmaps;
    private ArrayList<PassengerRecord> voyages;
    private ArrayList<Tag> availabilities;
    private ArrayList<StatusRecord> signatures;
    private ArrayList<TaskRecord> messages;

    Context context;

    public static void prepare(Context context) {}

    public static void release(Context context) {}

    /**
     * Schema version handed to SQLiteOpenHelper. Raising it makes the next open call onUpgrade,
     * which rebuilds every table. Lowering it below the stored version reaches SQLiteOpenHelper's
     * default onDowngrade, which throws, because this class does not override it.
     */
    public static int getSchemaVersion() {
        return (26);
    }

    /**
     * Reads each kept setting and list from the live tables. onUpgrade must call it before any
     * DROP, because afterwards the Settings table and the list tables no longer exist.
     */
    private void loadSettings(SQLiteDatabase db) {
        mandataireUid = SettingsStore.getLastDriverUID(db);
        gpsEnabled = SettingsStore.isAcceptedAvailableReservationsTerms(db);
        useEstimation = SettingsStore.isAcceptedAvailablePriceRequestsTerms(db);
        allowSignature = SettingsStore.isDeviceLinkedToVignette(db);
        maxOfflineDays = SettingsStore.getUnseenNotificationCount(db);
        syncToken = SettingsStore.getProMenuToExclude(db);

        // A stored count of -1 is normalised to 0, so restoreSettings never writes -1 back.
        if (maxOfflineDays == -1) maxOfflineDays = 0;

        printerName = SettingsStore.getCurrentVignette(db);
        // A null value becomes "", so restoreSettings always passes a non-null string to
        // setCurrentVignette.
        if (printerName == null) printerName = "";

        tripNote = SettingsStore.getOfflineValidationParameters(db);
        deviceId = SettingsStore.getDeviceUniqueID(db);
        defaultServiceId = SettingsStore.getDefaultInvoiceTemplateId(db);

        // These DAO reads fetch the full row sets that restoreSettings re-inserts after the tables
        // are recreated.
        vehicles = ToSyncDao.queryToSync(0, db);
        reservations = PrinterTemplateDao.queryPrinterTemplates(db);
        roadmaps = VadDao.queryAllVads(db);
        voyages = VadFieldDefinitions.queryAll(db);
        availabilities = VadFieldValues.queryAll(db);
        signatures = SignatureStore.getAllSignatures(db);
        messages = OfflineActionDb.getAllActions(db);
    }

    /**
     * Opens or creates the database named "RideDesk" with the default cursor factory. The version
     * passed here decides whether SQLiteOpenHelper calls onCreate, onUpgrade or neither on the
     * first getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, "RideDesk", null, getDatabaseVersion());
        this.context = context;
    }

    /**
     * Goes through getSchemaVersion, so that method alone controls the version.
     */
    public static int getDatabaseVersion() {
        return (getSchemaVersion());
    }

    /**
     * Runs one SQL statement on a new helper and connection, then closes both in finally. Any
     * exception is logged and swallowed, so callers cannot tell whether the statement ran.
     */
    public static void executeStatement(String sql, Context context) {
        DatabaseHelper dbHelper = null;
        SQLiteDatabase db = null;
        try {
            dbHelper = new DatabaseHelper(context);
            db = dbHelper.getReadableDatabase();
            db.execSQL(sql);
        } catch (Exception ex) {
            Log.e("RideDesk", ex.getMessage());
        } finally {
            if (db != null) db.close();
            if (dbHelper != null) dbHelper.close();
        }
    }

    /**
     * Runs one statement on the caller's connection and leaves that connection open. Errors are
     * logged and swallowed.
     */
    public static void execSafe(String sql, SQLiteDatabase db) {
        try {
            db.execSQL(sql);
        } catch (Exception ex) {
            Log.e("RideDesk", ex.getMessage());
        }
    }

    /**
     * Returns true only when the query returns at least one row. A failing query, a null cursor or
     * an empty result all give false. The cursor is closed here, but the caller still owns db.
     */
    public static boolean hasRows(String sql, SQLiteDatabase db) {
        boolean hasRows = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.getCount() != 0) hasRows = true;
        } catch (Exception ex) {
            Log.e("RideDesk", "DatabaseManager.hasRows query error : " + ex.getMessage());
        } finally {
            if (cursor != null) cursor.close();
        }
        return hasRows;
    }

    /**
     * Seeding for a newly created schema. onCreate calls it after every table exists, because
     * these inserts target the Settings and Status tables.
     */
    private void seedData(SQLiteDatabase db) {
        SettingsStore.initializeSettings(db);
        StatusDao.insertDefaultStatus(db);
    }

    /**
     * Writes the values from loadSettings into the rebuilt tables. mandataireUid is written only
     * when it is non-empty; the other settings are written as they stand. Each list is inserted
     * only when it is non-null with at least one element.
     */
    private void restoreSettings(SQLiteDatabase db) {
        if (!TextUtils.isEmpty(mandataireUid)) SettingsStore.setLastDriverUID(mandataireUid, db);
        SettingsStore.setAcceptedAvailableReservationsTerms(gpsEnabled, db);
        SettingsStore.setAcceptedAvailablePriceRequestsTerms(useEstimation, db);
        SettingsStore.setDeviceLinkedToVignette(allowSignature, db);
        SettingsStore.setUnseenNotificationCount(maxOfflineDays, db);
        SettingsStore.setCurrentVignette(printerName, db);
        SettingsStore.setOfflineValidationParameters(tripNote, db);
        SettingsStore.setProMenuToExclude(syncToken, db);
        SettingsStore.setDeviceUniqueID(deviceId, db);
        SettingsStore.setDefaultInvoiceTemplateId(defaultServiceId, db);

        if (vehicles != null && vehicles.size() > 0) ToSyncDao.insertToSyncList(vehicles, db);

        if (reservations != null && reservations.size() > 0) PrinterTemplateDao.insertPrinterTemplates(reservations, true, db);

        if (voyages != null && voyages.size() > 0) VadFieldDefinitions.saveAll(voyages, db);

        if (roadmaps != null && roadmaps.size() > 0) VadDao.insertVads(roadmaps, db);

        if (availabilities != null && availabilities.size() > 0) VadFieldValues.saveAll(availabilities, db);

        if (signatures != null && signatures.size() > 0) SignatureStore.saveSignatures(signatures, db);

        if (messages != null && messages.size() > 0) OfflineActionDb.insertActions(messages, db);
    }

    // <editor-fold defaultstate="collapsed" desc="Tables & dump">

    public String dumpTableAsHtml(String tableName) {
        // Builds one header row from the column names, then one tr per row. It emits only tr, th
        // and td elements, so the caller supplies the enclosing table. SQL NULL values appear as
        // the text "null" through string concatenation. Exceptions are not caught: they reach the
        // caller after the finally block has closed the cursor and the connection.
        Cursor cursor = null;
        SQLiteDatabase db = null;
        String sqlSelect = "select * from ";
        String sqlStmt = "";
        String html = "";
        try {
            db = DatabaseHelper.this.getReadableDatabase();
            sqlStmt = sqlSelect + tableName;
            html += "\r\nTable : " + tableName + "\r\n";
            cursor = db.rawQuery(sqlStmt, null);
            // An empty table, or a null cursor, yields a single "==> Empty" cell instead of a
            // header.
            if (cursor != null && cursor.getCount() != 0) {
                int count = cursor.getColumnCount();
                html += "<tr>";
                for (int i = 0; i < count; i++) {
                    html += "<th>" + cursor.getColumnName(i) + "</th>";
                }
                html += "</tr>";
                // The cursor starts before the first row. moveToFirst positions it, and the
                // do-while is safe because the count check above guarantees at least one row.
                cursor.moveToFirst();
                do {
                    html += "<tr>";
                    for (int i = 0; i < count; i++) {
                        html += "<td>" + cursor.getString(i) + "</td>";
                    }
                    html += "</tr>";
                } while (cursor.moveToNext());
            } else {
                html += "<tr>";
                html += "<td>==> Empty</td>";
                html += "</tr>";
            }
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return html;
    }

    /**
     * Text form of the same dump. Rows are numbered from 1, and each column appears on its own
     * "name : value" line. For example, a table with two rows and columns A and B gives "Row (1)",
     * then "A : …" and "B : …", then "Row (2)" and the same two lines again.
     */
    public String dumpTableAsText(String tableName) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        String sqlSelect = "select * from ";
        String sqlStmt = "";
        String result = "";
        try {
            db = DatabaseHelper.this.getReadableDatabase();
            sqlStmt = sqlSelect + tableName;
            result += "\r\nTable : " + tableName + "\r\n";
            cursor = db.rawQuery(sqlStmt, null);
            if (cursor != null && cursor.getCount() != 0) {
                int count = cursor.getColumnCount();
                int i = 0;
                cursor.moveToFirst();
                do {
                    i++;
                    result += "\r\n==> Row (" + i + ")\r\n";
                    for (int y = 0; y < count; y++) {
                        result += cursor.getColumnName(y) + " : " + cursor.getString(y) + "\r\n";
                    }
                } while (cursor.moveToNext());
            } else {
                result += "NO DATA ===> Table Empty...";
            }

        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return result;
    }

    /**
     * Lists every entry of sqlite_master whose type is 'table'. That includes SQLite and Android
     * internal tables such as sqlite_sequence, which exists because Location and LogStartStop use
     * AUTOINCREMENT. Returns an empty list when no rows match.
     */
    public ArrayList<String> getTableNames() {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        ArrayList<String> names = null;
        try {
            db = DatabaseHelper.this.getReadableDatabase();
            names = new ArrayList<String>();
            cursor = db.rawQuery("select * from sqlite_master where type='table';", null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    // Column index 1 of sqlite_master is the name column.
                    names.add(cursor.getString(1));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        return names;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="SQL API">
    @Override
    public void onCreate(SQLiteDatabase db) {
        //Create tables
        db.execSQL("CREATE TABLE [Location] ([Code] INTEGER PRIMARY KEY AUTOINCREMENT, [SessionUID] TEXT, [Latitude] REAL, [Longitude] REAL, [Bearing] REAL, [Speed] REAL, [Accuracy] REAL, [Battery] REAL, [Date] TEXT, [Vignette] TEXT, [ActionData] TEXT)");
        // Key is the primary key, so each setting has one row, and a plain insert of an existing
        // key fails.
        db.execSQL("CREATE TABLE [Settings] ([Key] TEXT PRIMARY KEY, [Value] TEXT)");
        db.execSQL("CREATE TABLE [Roadmap] ([UID] TEXT PRIMARY KEY, Date TEXT, Confirmed INTEGER)");
        // Square brackets quote identifiers, which lets reserved words such as From, To, End and
        // Order serve as column names in these statements.
        db.execSQL("CREATE TABLE [Voyage] ([UID] TEXT, [ReservationUID] TEXT, [IsService] INTEGER, [TypeCourse] TEXT, [TypeEntente] INTEGER, [ArriveTime] TEXT, [DepartureTime] TEXT, [CodePastille] TEXT, [MapAddress] TEXT, [Address] TEXT, [BeneficiaryName] TEXT, [Note] TEXT, [Editable] INTEGER, [Phone] TEXT, [ClientInOut] INTEGER, [InfoPerceptionType] INTEGER, [NoLoad] INTEGER, [InfoPerceptionSubmitted] INTEGER, [DriverArrived] INTEGER, [Lat] TEXT, [Lon] TEXT, [CaretakeEnabled] INTEGER, [CaretakeStartEnd] INTEGER, [AssistanceEnabled] INTEGER, [AssistanceStartEnd] INTEGER, [MessageBeforeStart] TEXT, [ServiceId] INTEGER, [EarliestTime] TEXT)");
        db.execSQL("CREATE TABLE [Reservation] ([Code] TEXT, [UID] TEXT, [RoadmapUID] TEXT, [Start] TEXT, [End] TEXT, [Note] TEXT, [GainDriver] REAL, [Confirmed] INTEGER, [Service] TEXT, [IsCompleted] INTEGER, [IsBooked] INTEGER, [HasInfoPerception] INTEGER, [HowToPayList] TEXT, [ArmchairList] TEXT, [Type] TEXT, [DeviationPercent] INTEGER,  [MobileStatus] INTEGER, [LastCommandUID] TEXT, [Discount] INTEGER, [NbMinutesOff] INTEGER, [MustSetDstAddressOnEmbarquement] INTEGER, [VoyageInfoPerceptionShowType] INTEGER, [StartedByDriver] INTEGER, [MessageBeforeStart] TEXT, [AsyncActions] INTEGER, [Vignette] TEXT, [DenyCancel] INTEGER, [DenyNoLoad] INTEGER, [GPSLiveTimeOnAction] INTEGER, [BillByRun] INTEGER, [AllowOrderActivity] INTEGER, [AllowAddPassenger] INTEGER, [AllowAddStop] INTEGER)");
        db.execSQL("CREATE TABLE [GpsOnOff] ([UID] TEXT, [Start] TEXT, [End] TEXT, [VehicleUID] TEXT, [InCompany] TEXT, [VehicleType] TEXT)");
        db.execSQL("CREATE TABLE [Availability] ([UID] TEXT PRIMARY KEY, [Date] TEXT, [PosteUID] TEXT, [VehicleUID] TEXT, [EventActivityTypeUID] TEXT, [From] TEXT, [To] TEXT, Note TEXT)");
        db.execSQL("CREATE TABLE [AllowedCars] ([UID] TEXT PRIMARY KEY, [Vignette] TEXT, [Year] TEXT, [Make] TEXT, [Model] TEXT, [Plate] TEXT, [Color] TEXT, [AccessoryNumber] TEXT," + " [VehicleSaaqRef] TEXT, [Accessible] INTEGER, [Electric] INTEGER, [HasLanternant] INTEGER, [AuthSAAQ] TEXT)");
        db.execSQL("CREATE TABLE [VehicleOwner] ([VehicleUID] TEXT PRIMARY KEY, [OwnerUID] TEXT, [OwnerName] TEXT, [OwnerEmail] TEXT)");
        db.execSQL("CREATE TABLE [AvailabilityTypes] (UID TEXT PRIMARY KEY, Name TEXT, VehicleNeeded TEXT, BgColor TEXT, Mobile TEXT)");
        db.execSQL("CREATE TABLE [Postes] ([UID] TEXT PRIMARY KEY, Name TEXT, Longitude TEXT, Latitude TEXT, Address TEXT)");
        db.execSQL("CREATE TABLE [MessageCenter] ([UID] TEXT, [DriverUID] TEXT, [CreationDate] TEXT, [ExecutionDate] TEXT, [SyncDate] TEXT, [ExpirationDate] TEXT, [NotifyUser] TEXT, [ExtraData] TEXT)");
        db.execSQL("CREATE TABLE [DriverConfirmView] (CommandUID TEXT, ReservationUID TEXT, ViewDate TEXT, SyncDate TEXT, CreationDate TEXT, ExpirationDate TEXT)");
        // Status has no key column. Its content comes from StatusDao.insertDefaultStatus in
        // seedData.
        db.execSQL("CREATE TABLE [Status] ([Available] INTEGER, [AcceptCalls] INTEGER, [Pickup] INTEGER, [OnBreak] INTEGER)");
        db.execSQL("CREATE TABLE [Message] ([UID] TEXT PRIMARY KEY, [DriverUID] TEXT, [Content] TEXT, [IsHtml] INTEGER, [MessageDate] TEXT, [CreationDate] TEXT, [ExpirationDate] TEXT, [Type] TEXT)");
        db.execSQL("CREATE TABLE [LogStartStop] ([Code] INTEGER PRIMARY KEY AUTOINCREMENT, [CreationDate] TEXT, [Target] TEXT, [Operation] TEXT)");
        db.execSQL("CREATE TABLE [DriverCancelReason] ([Code] INTEGER PRIMARY KEY, [NameFr] TEXT, [NameEn] TEXT, [Before] INTEGER, [After] INTEGER, [Booked] INTEGER, [Position] INTEGER)");
        db.execSQL("CREATE TABLE [Receipt] ([ReceiptNumber] TEXT, [Service] TEXT, [Date] TEXT, [ProId] TEXT, [Amount] TEXT, [From] Text, [To] Text, [Email] Text, [Note] Text, [AmountBeforeTaxes] Text, [TaxesInfo] Text)");
        db.execSQL("CREATE TABLE [InfoPerceptionReservation] ([ReservationUID] TEXT, [HowToPayId] INTEGER, [ServerValue] TEXT, [DriverValue] TEXT, [DriverNote] TEXT, [DeviationReasonId] INTEGER, [DeviationNote] TEXT, [Submitted] INTEGER, [UseEstimation] INTEGER, [AllowChangeAccompPresence] INTEGER, [RequireSignature] INTEGER)");
        db.execSQL("CREATE TABLE [InfoPerceptionVoyage] ([VoyageUID] TEXT, [HowToPayId] INTEGER, [ServerValue] TEXT, [DriverValue] TEXT, [DeviationReasonId] INTEGER, [DriverNote] TEXT, [WaitMinutes1] INTEGER, [NbrSteps1] INTEGER, [AccompanistPresent1] INTEGER, [NbrHours1] TEXT, [WaitMinutes2] INTEGER, [NbrSteps2] INTEGER, [AccompanistPresent2] INTEGER, [NbrHours2] TEXT, [DeviationNote] TEXT, [MaxFareAmount] REAL)");
        db.execSQL("CREATE TABLE [InfoPerceptionBeneficiary] ([Id] INTEGER, [VoyageUID] TEXT, [Name] TEXT, [Present] INTEGER, [PaymentId] INTEGER, [ArmChairId] INTEGER, [NbrPlaces] INTEGER, [MontantAutre] TEXT, [HowToPayList] TEXT, [Mandatory] INTEGER)");
        db.execSQL("CREATE TABLE [DeviationReasons] ([Id] INTEGER, [Category] TEXT, [Position] INTEGER, [NameFr] TEXT, [NameEn] TEXT, [RequireNote] INTEGER)");
        db.execSQL("CREATE TABLE [Chairs] ([Id] INTEGER, [NameEn] TEXT, [NameFr] TEXT)");
        db.execSQL("CREATE TABLE [ZoneInfo] ([Id] INTEGER PRIMARY KEY, [Code] TEXT, [Radius] TEXT, [Latitude] TEXT, [Longitude] TEXT, [Polygon] TEXT, [BackgroundColor] TEXT, [Opacity] TEXT)");
        db.execSQL("CREATE TABLE [DestinationZone] ([Code] TEXT, [Latitude] TEXT, [Longitude] TEXT, [Description] TEXT)");
        db.execSQL("CREATE TABLE [DriverToDispatchMessage] ([Code] TEXT, [Message] TEXT, [CodeTransporteur] TEXT, [CommentRequired] INTEGER)");
        db.execSQL("CREATE TABLE [ClientNotFound] ([TripUID] TEXT, [ExpirationDate] TEXT, [Message] TEXT)");
        db.execSQL("CREATE TABLE [Action] ([Id] INTEGER PRIMARY KEY, [NextId] INTEGER, [CategoryId] INTEGER, [Title] TEXT, [Description] TEXT, [IncludeLocation] INTEGER, [Type] INTEGER, [Order] INTEGER, [CodeTransporteur] TEXT, [Scope] TEXT, [CheckIfExecuted] TEXT, [AfterExecuted] TEXT)");
        db.execSQL("CREATE TABLE [ActionCategory] ([Id] INTEGER, [Title] TEXT, [Description] TEXT, [Order] INTEGER, [CodeTransporteur] TEXT)");
        db.execSQL("CREATE TABLE [FormCommand] ([CommandUID] TEXT PRIMARY KEY, [Action] TEXT, [CreationDate] TEXT, [DriverUID] TEXT, [NotificationUID] TEXT, [ExecutionDate] TEXT, [ExpirationDate] TEXT)");
        db.execSQL("CREATE TABLE [ReservationLastAction] ([ReservationUID] TEXT, [TripUID] TEXT, [Date] TEXT, [ActionDate] TEXT)");
        // ID INTEGER PRIMARY KEY aliases the rowid, so SQLite assigns the value when an insert
        // leaves it null.
        db.execSQL("CREATE TABLE [ToSync] ([ID] INTEGER PRIMARY KEY, [Category] TEXT, [Data] TEXT)");
        db.execSQL("CREATE TABLE [PrinterTemplate] ([ID] TEXT PRIMARY KEY, [Category] TEXT, [Template] TEXT)");
        db.execSQL("CREATE TABLE [OfflineHistory] ([Date] TEXT, [MandataireUID] TEXT, [DriverUID] TEXT, [Status] INTEGER, [Sync] INTEGER)");
        db.execSQL("CREATE TABLE [PrinterStatusHistory] ([Date] TEXT, [MandataireUID] TEXT, [DriverUID] TEXT, [Status] INTEGER, [Address] TEXT, [Sync] INTEGER, [Type] TEXT)");
        db.execSQL("CREATE TABLE [VadFieldCategory] ([ID] INTEGER, [Label] TEXT, [Order] INTEGER)");
        db.execSQL("CREATE TABLE [VadFieldDefinition] ([ID] INTEGER, [Type] TEXT, [Label] TEXT, [Status] INTEGER, [Extra] TEXT, [RegularExpression] TEXT, [IncidentRegEx] TEXT, [DefaultValue] TEXT, [Order] INTEGER, [ValidationMessage] TEXT, [CategoryID] INTEGER)");
        db.execSQL("CREATE TABLE [Vad] ([Date] TEXT, [DriverUID] TEXT, [Vignette] TEXT, [VehicleUID] TEXT, [Plate] TEXT, [Pocket] TEXT, [OwnerName] TEXT, [OwnerEmail] TEXT, [AccessoryNumber] TEXT, [VehicleSaaqRef] TEXT, [Accessible] INTEGER, [Electric] INTEGER, [HasLanternant] INTEGER, [NumIncident] INTEGER, [Sync] INTEGER)");
        db.execSQL("CREATE TABLE [VadFieldValue] ([Date] TEXT, [VadFieldID] INTEGER, [Value] TEXT)");
        db.execSQL("CREATE TABLE [Signature] ([Date] TEXT, [Type] TEXT, [UID] TEXT, [Value] TEXT, [Format] TEXT, [Sync] INTEGER)");
        // String.format inserts the table name into the bracketed identifier, giving a table named
        // OfflineAction. The next statement does the same for Pastille.
        db.execSQL(String.format("CREATE TABLE [%s] ([Date] TEXT, [DriverUID] TEXT, [Scope] TEXT, [ID] INTEGER, [ObjectID] TEXT, [Data] TEXT, [Location] TEXT, [Status] INTEGER)", "OfflineAction"));
        db.execSQL(String.format("CREATE TABLE [%s] ([Code] TEXT, [Description] TEXT, [Address] TEXT, [Latitude] REAL, [Longitude] REAL, [CallSupplierID] TEXT)", "Pastille"));

        //Init
        seedData(db);
    }

    /**
     * Ignores oldVersion and newVersion: any version change rebuilds everything. After the drops
     * it calls onCreate, which runs seedData, then resets AppSettings, then stores the service URL
     * from AppConfig, and only then calls restoreSettings. The kept values are written after the
     * defaults, and the service URL comes from configuration, not from the old database.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //save cached values on properties
        loadSettings(db);

        //Drop the tables
        db.execSQL("DROP TABLE IF EXISTS Location");
        // Every table created in onCreate has a matching drop here. A table added to onCreate
        // without one would make its CREATE TABLE fail during upgrade, because the old table would
        // still exist.
        db.execSQL("DROP TABLE IF EXISTS Settings");
        db.execSQL("DROP TABLE IF EXISTS Roadmap");
        db.execSQL("DROP TABLE IF EXISTS Reservation");
        db.execSQL("DROP TABLE IF EXISTS Voyage");
        db.execSQL("DROP TABLE IF EXISTS GpsOnOff");
        db.execSQL("DROP TABLE IF EXISTS Availability");
        db.execSQL("DROP TABLE IF EXISTS AvailabilityTypes");
        db.execSQL("DROP TABLE IF EXISTS AllowedCars");
        db.execSQL("DROP TABLE IF EXISTS VehicleOwner");
        db.execSQL("DROP TABLE IF EXISTS Postes");
        db.execSQL("DROP TABLE IF EXISTS MessageCenter");
        db.execSQL("DROP TABLE IF EXISTS Status");
        db.execSQL("DROP TABLE IF EXISTS DriverConfirmView");
        db.execSQL("DROP TABLE IF EXISTS Message");
        db.execSQL("DROP TABLE IF EXISTS LogStartStop");
        db.execSQL("DROP TABLE IF EXISTS DriverCancelReason");
        db.execSQL("DROP TABLE IF EXISTS Receipt");
        db.execSQL("DROP TABLE IF EXISTS InfoPerceptionVoyage");
        db.execSQL("DROP TABLE IF EXISTS InfoPerceptionReservation");
        db.execSQL("DROP TABLE IF EXISTS DeviationReasons");
        db.execSQL("DROP TABLE IF EXISTS InfoPerceptionBeneficiary");
        db.execSQL("DROP TABLE IF EXISTS Chairs");
        db.execSQL("DROP TABLE IF EXISTS ZoneInfo");
        db.execSQL("DROP TABLE IF EXISTS DestinationZone");
        db.execSQL("DROP TABLE IF EXISTS DriverToDispatchMessage");
        db.execSQL("DROP TABLE IF EXISTS ClientNotFound");
        db.execSQL("DROP TABLE IF EXISTS [Action]");
        db.execSQL("DROP TABLE IF EXISTS ActionCategory");
        db.execSQL("DROP TABLE IF EXISTS FormCommand");
        db.execSQL("DROP TABLE IF EXISTS ReservationLastAction");
        db.execSQL("DROP TABLE IF EXISTS ToSync");
        db.execSQL("DROP TABLE IF EXISTS PrinterTemplate");
        db.execSQL("DROP TABLE IF EXISTS OfflineHistory");
        db.execSQL("DROP TABLE IF EXISTS PrinterStatusHistory");
        db.execSQL("DROP TABLE IF EXISTS VadFieldCategory");
        db.execSQL("DROP TABLE IF EXISTS VadFieldDefinition");
        db.execSQL("DROP TABLE IF EXISTS Vad");
        db.execSQL("DROP TABLE IF EXISTS VadFieldValue");
        db.execSQL("DROP TABLE IF EXISTS Signature");
        db.execSQL("DROP TABLE IF EXISTS OfflineAction");
        db.execSQL("DROP TABLE IF EXISTS Pastille");

        //Create tables again
        onCreate(db);

        //Reset saved values
        AppSettings.reset();

        //Init important settings
        SettingsStore.setServiceUrl(AppConfig.getServiceUrl(), db);

        //Init cached values
        restoreSettings(db);
    }
    // </editor-fold>

    public void insertMessageCenter(String driverUid) {
        // Inserts a MessageCenter row with a fixed UID for the given driver. MessageCenter has no
        // primary key, so each call adds another row carrying the same UID.
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("UID", "11111111-1111-1111-1111-111111111111");
            cv.put("DriverUID", driverUid);

            Calendar c = Calendar.getInstance();
            // Creation and execution dates share one timestamp, which is formatted once.
            String dt = DateUtils.formatCompactMinute(c.getTime());
            cv.put("CreationDate", dt);
            cv.put("ExecutionDate", dt);
            cv.put("SyncDate", "");
            // Adding to DAY_OF_YEAR rolls over month and year boundaries. For example, December 31
            // plus 2 gives January 2 of the next year.
            c.add(Calendar.DAY_OF_YEAR, 2);
            cv.put("ExpirationDate", DateUtils.formatCompactMinute(c.getTime()));
            cv.put("NotifyUser", "");
            cv.put("ExtraData", "");
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, and the result is
            // not checked. The finally block still closes the connection.
            db.insert("MessageCenter", null, cv);

        } finally {
            if (db != null) db.close();
        }
    }

}
