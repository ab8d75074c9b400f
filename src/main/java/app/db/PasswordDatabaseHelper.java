/*
 * Stores a password vault in one SQLite database: login rows, four record kinds addressed by the
 * codes card 0, web 1, document 2 and misc 3, the custom fields of cards, web and misc records,
 * document pages, a category list per kind, a one-row password table and a seeded set of
 * notifications. onCreate builds each table by joining the column-name arrays, then seeds default
 * categories, the password row and the notifications through the handle it was given. Most public
 * methods open the database, run one query or write, read the cursor by column position and close
 * the database again. The many short methods near the middle only forward to the core queries
 * under other names.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.util.SparseArray;

import com.renrinix.passwordsecure.interaction.R;

import app.model2.Base64Codec;
import app.model2.CustomData;
import app.model2.CredentialRecord;
import app.model2.FormConfig;
import app.model2.AppInfo;
import app.model2.NotificationEntry;
import app.model2.OptionItem;
import app.model2.PayloadBuffer;
import app.model2.PluginInfo;
import app.model2.SearchResult;

import app.storage.CategoryType;

import java.util.ArrayList;

/**
 * The integer kind codes are not checked: each switch maps only the codes it lists, and the
 * readers take columns by position, so the column arrays below must keep their order.
 */
public class PasswordDatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Used only by insertNotifications, to read the notification titles, descriptions and image
	 * names from string resources.
	 */
	private Context context;

	/**
	 * These names are joined straight into SQL text and are the names of the tables on disk.
	 * Renaming one here does not rename it in a database that already exists.
	 */
	private final String loginTable = "LoginTable";
	private final String cardTable = "CardDetailsTable";
	private final String webTable = "WebDetailsTable";
	private final String documentTable = "DocumentDetailsTable";
	private final String miscTable = "MiscDetailsTable";
	private final String cardCustomFieldsTable = "CardCustomFieldsTable";
	private final String webCustomFieldsTable = "WebCustomFieldsTable";
	private final String documentMappingTable = "DocumentMappingTable";
	private final String miscCustomFieldsTable = "MiscCustomFieldsTable";
	private final String webCategoriesTable = "WebCategoriesTable";
	private final String documentCategoriesTable = "DocCategoriesTable";
	private final String miscCategoriesTable = "MiscCategoriesTable";
	private final String passwordTable = "DbPasswordTable";
	private final String notificationTable = "NotificationTable";

	/**
	 * The login table has no key and no declared types. One RecordID can own several rows, told
	 * apart by RecordSubID, and identical rows are allowed.
	 */
	private final String[] loginColumns = {"RecordID", "RecordSubID" ,"RecordKey", "RecordValue"};
	
	/**
	 * Index 0 becomes the AUTOINCREMENT key and index 2 gets INTEGER affinity in onCreate. Because
	 * SELECT * returns columns in declared order, cursor index i in getCard is cardColumns[i].
	 */
	private final String[] cardColumns = {"CardFieldId", "CardTitle", "CardProvider", "CardType", "CardHolderName",
            "CardNumber", "CardExpiryDate", "CardCvv", "CardPin", "CardPwd", "CardComments", "CustomField1",
            "CustomField2", "CustomField3", "CustomField4", "CustomField5"};
    /**
     * Index 0 is the key and index 2, WebCategory, is the column that category filters and moves
     * match against.
     */
    private final String[] webColumns = {"WebFieldId", "WebTitle", "WebCategory", "UserName", "Password",
            "WebUrl", "WebComments", "CustomField1", "CustomField2", "CustomField3", "CustomField4", "CustomField5"};
    private final String[] documentColumns = {"DocFieldId", "DocTitle", "DocCategory", "DocComments"};
    private final String[] miscColumns = {"MiscFieldId", "MiscTitle", "MiscCategory", "UserName", "Password",
            "Comments", "CustomField1", "CustomField2", "CustomField3", "CustomField4", "CustomField5"};
    /**
     * The custom fields tables put the owning record's id column first, so a row's CustomField1 is
     * at cursor index 1 and TypeCustomField5 is at index 10.
     */
    private final String[] customFieldColumns = {"CustomField1", "CustomField2", "CustomField3", "CustomField4", "CustomField5",
            "TypeCustomField1", "TypeCustomField2", "TypeCustomField3", "TypeCustomField4", "TypeCustomField5"};
	private final String[] categoryColumns = {"CategoryId", "CategoryName"};
	/**
	 * The page table puts DocFieldId in front of these three, giving four columns: owner, page id,
	 * page name and image blob.
	 */
	private final String[] documentPageColumns = {"DocPageId", "DocPageName", "DocPageImage"};

	/**
	 * All five are seeded into the web category table, and index 0 is the fallback that
	 * moveCategory uses when the target name is "".
	 */
	private final String[] webCategoryNames = {"Other Sites", "Mailing Sites",
			"Social Networking Sites", "Banking Site", "Bills Site"};

	/**
	 * With four names against the five web names, the seeding loop inserts these only while its
	 * index is below 4. Index 0 is the document fallback in moveCategory.
	 */
	private final String[] documentCategoryNames = {"Other Documents", "IDPROOF Documents", "Educational Document", "Debit/Credit cards"};
	/**
	 * This is the single seeded misc category and the misc fallback in moveCategory.
	 */
	private final String othersCategory = "Others";

	public PasswordDatabaseHelper(Context context) {
		// Schema version 2: opening a version-1 database runs onUpgrade(db, 1, 2).
		super(context, "PwdSecuredb", null, 2);
		this.context = context;
	}

	/** Opens a vault database kept at another path (a backed-up copy, see BackupDatabase). */
	protected PasswordDatabaseHelper(Context context, String databasePath) {
		// It uses the same schema version, so a copy stored at version 1 is upgraded the same way
		// when opened.
		super(context, databasePath, null, 2);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// No column types and no key, so any value kind is accepted and duplicate rows are kept.
		db.execSQL("CREATE TABLE " + loginTable + "(" + loginColumns[0] + ", "
				+ loginColumns[1] + ", " + loginColumns[2] + ", " + loginColumns[3] + ")");

		// The four detail tables start with an AUTOINCREMENT key, so SQLite hands out ever-larger
		// ids and does not reuse an id after its row is deleted.
		String cardQuery = "CREATE TABLE IF NOT EXISTS " + cardTable + "("
				+ cardColumns[0] + " INTEGER PRIMARY KEY AUTOINCREMENT";
		String webQuery = "CREATE TABLE IF NOT EXISTS " + webTable + "("
				+ webColumns[0] + " INTEGER PRIMARY KEY AUTOINCREMENT";
		String documentQuery = "CREATE TABLE IF NOT EXISTS " + documentTable
				+ "(" + documentColumns[0] + " INTEGER PRIMARY KEY AUTOINCREMENT";
        String miscQuery = "CREATE TABLE IF NOT EXISTS " + miscTable + "("
                + miscColumns[0] + " INTEGER PRIMARY KEY AUTOINCREMENT";

		// In the custom fields tables the owner's id is the INTEGER PRIMARY KEY, so each card, web
		// or misc record can have at most one custom fields row.
		String cardCustomFieldsQuery = "CREATE TABLE IF NOT EXISTS "
				+ cardCustomFieldsTable + "(" + cardColumns[0] + " INTEGER PRIMARY KEY";
		String webCustomFieldsQuery = "CREATE TABLE IF NOT EXISTS "
				+ webCustomFieldsTable + "(" + webColumns[0] + " INTEGER PRIMARY KEY";
        String miscCustomFieldsQuery = "CREATE TABLE IF NOT EXISTS "
                + miscCustomFieldsTable + "(" + miscColumns[0] + " INTEGER PRIMARY KEY";
		// One pass over the longest array (16 card columns, i from 1 to 15) feeds every table.
		// Each shorter array only takes indexes that exist: web gets 1 to 11, document 1 to 3,
		// misc 1 to 10.
		for (int i = 1; i < cardColumns.length; i++) {
			cardQuery += ", " + cardColumns[i];
			// Only cardColumns[2] gets a declared type; the other card columns are left untyped.
			if (i == 2) {
				cardQuery += " INTEGER";
			}
			if (i < webColumns.length) {
				webQuery += ", " + webColumns[i];
			}
            if (i < documentColumns.length) {
                documentQuery += ", " + documentColumns[i];
            }
            if (i < miscColumns.length) {
                miscQuery += ", " + miscColumns[i];
            }
			// customFieldColumns has 10 entries, so only i from 1 to 10 adds a custom column,
			// using index i - 1.
			if (i - 1 < customFieldColumns.length) {
				// The first five custom field columns hold values, the rest hold their integer types
				String columnType = "";
				if (i - 1 > 4) {
					columnType = " INTEGER";
				}
				// For example, i = 1 adds "CustomField1" with no type, i = 6 adds
				// "TypeCustomField1 INTEGER", and i = 11 to 15 add nothing.
				cardCustomFieldsQuery += ", " + customFieldColumns[i - 1] + columnType;
				webCustomFieldsQuery += ", " + customFieldColumns[i - 1] + columnType;
                miscCustomFieldsQuery += ", " + customFieldColumns[i - 1] + columnType;
			}
		}
		// Each statement was left open while columns were appended, so the closing parenthesis is
		// added only here.
		db.execSQL(cardQuery + ")");
		db.execSQL(webQuery + ")");
		db.execSQL(documentQuery + ")");
        db.execSQL(miscQuery + ")");
		db.execSQL(cardCustomFieldsQuery + ")");
		db.execSQL(webCustomFieldsQuery + ")");
        db.execSQL(miscCustomFieldsQuery + ")");

		// This table has no key, so one document can own many page rows; getDocumentMappings and
		// deleteDocumentMappings find them by DocFieldId.
		db.execSQL("CREATE TABLE " + documentMappingTable + "(" + documentColumns[0] + " INTEGER, "
				+ documentPageColumns[0] + ", " + documentPageColumns[1] + ", " + documentPageColumns[2]
				+ " BLOB)");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + webCategoriesTable + "(" + categoryColumns[0]
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + categoryColumns[1] + ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + documentCategoriesTable + "(" + categoryColumns[0]
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + categoryColumns[1] + ")");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + miscCategoriesTable + "(" + categoryColumns[0]
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + categoryColumns[1] + ")");

		// Holds the single DbPassword row that insertDefaultCategories and onUpgrade insert.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + passwordTable + "(" + "DbPassword" + ")");
		// Column order matters: the NotificationEntry readers take positions 0 to 8, and
		// insertNotifications inserts VALUES by position. TriggeredOn is -1 until
		// hasNewNotifications posts a row.
		String notificationQuery = "CREATE TABLE IF NOT EXISTS " + notificationTable + "("
				+ "NotificationId" + " INTEGER, " + "Title" + ", " + "Description" + ", " + "ImageName"
				+ ", " + "IsSendPush" + " INTEGER, " + "IsRead" + " INTEGER, " +  "IsBlock" + " INTEGER"
				+ ", " + "Category" + " INTEGER, " + "TriggeredOn" + ")";
		db.execSQL(notificationQuery);

		// The seeding gets this db handle because the helper's own getWritableDatabase cannot be
		// used while the helper is still opening the database inside onCreate.
		insertDefaultCategories(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the step from 1 to 2 is handled; any other version pair leaves the database as it
		// is.
		if (oldVersion == 1 && newVersion == 2) {
			// IF NOT EXISTS lets this run even when the tables are already there.
			String createLastTable = "CREATE TABLE IF NOT EXISTS " + passwordTable + "(" + "DbPassword" + ")";
			db.execSQL(createLastTable);

			String querySecond = "CREATE TABLE IF NOT EXISTS " + notificationTable + "("
					+ "NotificationId" + " INTEGER, " + "Title" + ", " + "Description" + ", " + "ImageName"
					+ ", " + "IsSendPush" + " INTEGER, " + "IsRead" + " INTEGER, " +  "IsBlock"
					+ " INTEGER, " + "Category" + " INTEGER, " + "TriggeredOn" + ")";
			db.execSQL(querySecond);

			// The upgrade adds the password row but does not add default categories, because a
			// version-1 database already has its category tables.
			db.execSQL("INSERT INTO " + passwordTable + "(" + "DbPassword" + ") VALUES ('UEBzc3cwckQkZWN1cmU=')");

			// insertNotifications deletes the notification table's rows first, so this leaves
			// exactly the seeded set.
			insertNotifications(db);
		}
	}

    /**
     * Codes 0, 1 and 3 pick the card, web or misc custom fields table together with its id column;
     * documents (2) have no custom fields table and so no case here.
     */
    public CustomData getCustomFields(int customFieldsDetailsId, int itemId) {
		String customFieldsName = "";
		String idColumn = "";
		switch (customFieldsDetailsId) {
			case 0:
				customFieldsName = cardCustomFieldsTable;
				idColumn = cardColumns[0];
				break;
			case 1:
				customFieldsName = webCustomFieldsTable;
				idColumn = webColumns[0];
				break;
            case 3:
                customFieldsName = miscCustomFieldsTable;
                idColumn = miscColumns[0];
                break;
		}
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT * FROM " + customFieldsName + " WHERE " + idColumn + " = " + itemId;
		Cursor cursor = db.rawQuery(query, null);
		// isCursorEmpty closes an empty cursor itself, and null means the record has no custom
		// fields row.
		if (isCursorEmpty(cursor)) {
			return null;
		} else {
			CustomData customFields = null;
			// The primary key allows at most one row, so the loop builds at most one object.
			// Values are read from indexes 1 to 5 and types from 6 to 10, after the owner id at 0.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				customFields = new CustomData();
				customFields.setCustomField1(cursor.getString(1));
				customFields.setCustomField2(cursor.getString(2));
				customFields.setCustomField3(cursor.getString(3));
				customFields.setCustomField4(cursor.getString(4));
				customFields.setCustomField5(cursor.getString(5));
				customFields.setTypeCustomField1(cursor.getInt(6));
				customFields.setTypeCustomField2(cursor.getInt(7));
				customFields.setTypeCustomField3(cursor.getInt(8));
				customFields.setTypeCustomField4(cursor.getInt(9));
				customFields.setTypeCustomField5(cursor.getInt(10));
			}
			cursor.close();
			db.close();
			return customFields;
		}
	}

	/**
	 * The card is rebuilt by position: cursor index i fills the same setter whose getter
	 * insertCard and updateCard write into cardColumns[i], so a card survives a save and load
	 * unchanged.
	 */
	public FormConfig getCard(int id) {
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT * from " + cardTable + " WHERE "
				+ cardColumns[0] + " = " + id;
		Cursor cursor = db.rawQuery(query, null);
		if (isCursorEmpty(cursor)) {
			return null;
		} else {
			FormConfig card = null;
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				card = new FormConfig();
				card.setSortOrder(cursor.getInt(0));
				card.setTitle(cursor.getString(1));
				card.setHint(cursor.getString(2));
				card.setMaxLength(cursor.getInt(3));
				card.setIcon(cursor.getString(4));
				card.setColor(cursor.getString(5));
				card.setSummary(cursor.getString(6));
				card.setSubtitle(cursor.getString(7));
				card.setLabel(cursor.getString(8));
				card.setDescription(cursor.getString(9));
				card.setCaption(cursor.getString(10));
				card.setFooter(cursor.getString(11));
				card.setNote(cursor.getString(12));
				card.setTag(cursor.getString(13));
				card.setLink(cursor.getString(14));
				card.setUrl(cursor.getString(15));
			}
			cursor.close();
			db.close();
			return card;
		}
	}

	/**
	 * Returns the CategoryName column of every row in the kind's table, or null when that table
	 * has no rows.
	 */
	public ArrayList<String> getCategoryNames(int categoryType) {
		SQLiteDatabase db = getReadableDatabase();
		String tableName = "";
		switch (categoryType) {
			case 0:
				// Cards have no category table, so they have no categories.
				return new ArrayList<>();
			case 1:
				tableName = webCategoriesTable;
				break;
			case 2:
				tableName = documentCategoriesTable;
				break;
            case 3:
                tableName = miscCategoriesTable;
                break;
		}
		String query = "SELECT * FROM " + tableName;
		Cursor cursor = db.rawQuery(query, null);
		// An empty table gives null here, unlike code 0, which gives an empty list.
		if (isCursorEmpty(cursor)) {
			return null;
		} else {
			ArrayList arrayList = new ArrayList();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				arrayList.add(cursor.getString(1));
			}
			cursor.close();
			db.close();
			return arrayList;
		}
	}

	/**
	 * Returns all rows sharing one RecordID, or null when there are none; each row becomes one
	 * CredentialRecord.
	 */
	public ArrayList<CredentialRecord> getLogins(int id) {
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT * FROM " + loginTable + " WHERE " + loginColumns[0] + "=" + id;
		Cursor cursor = db.rawQuery(query, null);
		if (isCursorEmpty(cursor)) {
			return null;
		} else {
			ArrayList logins = new ArrayList();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				CredentialRecord record = new CredentialRecord();
				record.setId(cursor.getInt(0));
				record.setSubId(cursor.getString(1));
				record.setKey(cursor.getString(2));
				record.setValue(cursor.getString(3));
				logins.add(record);
			}
			cursor.close();
			db.close();
			return logins;
		}
	}

	/**
	 * One entry per row, so an id that owns several rows appears once for each of them.
	 */
	// The older login screens ask for the login kinds, the logins and the insert under these names.
	public ArrayList getLoginTypes() { return getLoginIds(); }
	/**
	 * These forward unchanged, so their results, including null for no rows, match the methods
	 * they call.
	 */
	public ArrayList<CredentialRecord> getCredentials(int id) { return getLogins(id); }
	public void insertCredential(CredentialRecord loginRecord) { insertLogin(loginRecord); }

	// The older pattern and security-question screens' names for the same queries.
	public void addCredential(CredentialRecord loginRecord) { insertLogin(loginRecord); }
	/**
	 * Despite the category wording, both count login rows by RecordID through countLogins.
	 */
	public int getCredentialCount(int id) { return countLogins(id); }
	public int countByCategory(int id) { return countLogins(id); }
	public ArrayList<CredentialRecord> getByCategory(int id) { return getLogins(id); }

	// The older records list's names for the same queries: its categories, its records, the
	// deletes and moving records out of a category ("" moves them to the default one).
	public ArrayList<String> getCategories(int categoryType) { return getCategoryNames(categoryType); }
	public SparseArray getRecords(int detailsId, String categName) { return getIdTitleMap(detailsId, categName); }
	public boolean deleteWebsite(int id) { return deleteWeb(id); }
	public boolean deleteImage(int id) { return deleteDocument(id); }
	public boolean deleteMiscRecord(int id) { return deleteMisc(id); }
	public void deleteHistoryEntry(int customFieldsDetailsId, int itemId) { deleteCustomFields(customFieldsDetailsId, itemId); }
	public void updateRecordsCategory(int categoryType, String fromCategName, String toCategName) { moveCategory(categoryType, fromCategName, toCategName); }
	public void resetRecordsCategory(int categoryType, String fromCategName) { moveCategory(categoryType, fromCategName, ""); }

	// The older change-credentials screen's names for the same queries on the login table.
	public ArrayList<CredentialRecord> getByType(int id) { return getLogins(id); }
	public int countByType(int id) { return countLogins(id); }
	public void updateCredential(CredentialRecord loginRecord, int recordId, String subId) { updateLogin(loginRecord, recordId, subId); }
	/**
	 * Deletes every login row whose RecordSubID equals subId, under any RecordID; only subId
	 * decides which rows go.
	 */
	public void deleteCredential(CredentialRecord loginRecord, String subId) { deleteLoginByName(subId); }

	/** The login row of this kind with this sub id ("3b"), or null when there is none. */
	public CredentialRecord findCredential(int id, String subId) {
		// A linear scan of the rows under this RecordID. The loop guard also covers getLogins
		// returning null, and subId must not be null because equals is called on it.
		ArrayList<CredentialRecord> logins = getLogins(id);
		for (int i = 0; logins != null && i < logins.size(); i++)
			if (subId.equals(logins.get(i).getSubId())) return logins.get(i);
		return null;
	}

	/**
	 * Returns the RecordID column of every login row as boxed Integers, or null when the table is
	 * empty.
	 */
	public ArrayList getLoginIds() {
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT " + loginColumns[0] + " FROM " + loginTable;
		Cursor cursor = db.rawQuery(query, null);
		if (isCursorEmpty(cursor)) {
			return null;
		} else {
			ArrayList logins = new ArrayList();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				logins.add(cursor.getInt(0));
			}
			cursor.close();
			db.close();
			return logins;
		}
	}

	/**
	 * Returns column 0, the key, of the last row the cursor yields, or -1 when the table is empty.
	 * insertDocument uses it to learn the id of the document it just added.
	 */
	public int getLastId(int detailsId) {
		String tableName = "";
		switch (detailsId) {
			case 0:
				tableName = cardTable;
				break;
			case 1:
				tableName = webTable;
				break;
			case 2:
				tableName = documentTable;
				break;
            case 3:
                tableName = miscTable;
                break;
		}
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT * from " + tableName;
		Cursor cursor = db.rawQuery(query, null);
		if (isCursorEmpty(cursor)) {
			return -1;
		} else {
			cursor.moveToLast();
			int lastId = cursor.getInt(0);
			cursor.close();
			db.close();
			return lastId;
		}
	}

	/**
	 * Like getCard, it fills the object by position: cursor index i matches the getter that
	 * insertWeb writes into webColumns[i].
	 */
	public PluginInfo getWeb(int id) {
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT * from " + webTable + " WHERE "
				+ webColumns[0] + " = " + id;
		Cursor cursor = db.rawQuery(query, null);
		if (isCursorEmpty(cursor)) {
			return null;
		} else {
			PluginInfo web = null;
			for (cursor.moveToFirst(); !cursor.isAfterLast();					cursor.moveToNext()) {
				web = new PluginInfo();
				web.setPriority(cursor.getInt(0));
				web.setName(cursor.getString(1));
				web.setDesc(cursor.getString(2));
				web.setAuthor(cursor.getString(3));
				web.setLicense(cursor.getString(4));
				web.setUrl(cursor.getString(5));
				web.setIconName(cursor.getString(6));
				web.setColorHex(cursor.getString(7));
				web.setPath(cursor.getString(8));
				web.setDateStr(cursor.getString(9));
				web.setStatus(cursor.getString(10));
				web.setNote(cursor.getString(11));
			}
			cursor.close();
			db.close();
			return web;
		}
	}

	/**
	 * position is matched against NotificationId, so callers pass a seeded id such as 10001, not a
	 * list index.
	 */
	public NotificationEntry getNotification(int position) {
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT * from " + notificationTable + " WHERE NotificationId = " + position;
		Cursor cursor = db.rawQuery(query, null);
		if (isCursorEmpty(cursor)) {
			return null;
		} else {
			cursor.moveToFirst();
			NotificationEntry notification = new NotificationEntry(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7),
					cursor.getString(8));
			cursor.close();
			db.close();
			return notification;
		}
	}

	/**
	 * Maps id to stored title for one kind. An empty categName lists every row, and any other
	 * value keeps only rows whose category column equals it, passed as a bound argument. Cards
	 * have no category column, so categName is ignored for them. For the other kinds categName
	 * must not be null, and the result is null when no row matches.
	 */
	public SparseArray getIdTitleMapForType(CategoryType categoryType, String categName) {
		SQLiteDatabase db = getReadableDatabase();
		String query = "";
		String[] selectionArgs = null;
		switch (categoryType) {
			case Card:
				query = "SELECT " + cardColumns[0] + ", " + cardColumns[1]
						+ " from " + cardTable;
				break;
			case Website:
				query = "SELECT " + webColumns[0] + ", " + webColumns[1]
						+ " from " + webTable;
				if (!categName.equals("")) {
					query += " WHERE " + webColumns[2] + " = ?";
					selectionArgs = new String[]{categName};
				}
				break;
            case Images:
                query = "SELECT " + documentColumns[0] + ", " + documentColumns[1]
                        + " from " + documentTable;
                if (!categName.equals("")) {
                    query += " WHERE " + documentColumns[2] + " = ?";
                    selectionArgs = new String[]{categName};
                }
				break;
            case Misc:
                query = "SELECT " + miscColumns[0] + ", " + miscColumns[1]
                        + " from " + miscTable;
                if (!categName.equals("")) {
                    query += " WHERE " + miscColumns[2] + " = ?";
                    selectionArgs = new String[]{categName};
                }
                break;
		}

		Cursor cursor = db.rawQuery(query, selectionArgs);
		if (isCursorEmpty(cursor)) {
			return null;
		} else {
			SparseArray map = new SparseArray();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				map.put(cursor.getInt(0), cursor.getString(1));
			}
			cursor.close();
			db.close();
			return map;
		}
	}

	/**
	 * The same query as getIdTitleMapForType, with kinds chosen by the codes 0 to 3. The alias
	 * methods for record lists call this one.
	 */
	public SparseArray getIdTitleMap(int detailsId, String categName) {
		SQLiteDatabase db = getReadableDatabase();
		String query = "";
		String[] selectionArgs = null;
		switch (detailsId) {
			case 0:
				query = "SELECT " + cardColumns[0] + ", " + cardColumns[1]
						+ " from " + cardTable;
				break;
			case 1:
				query = "SELECT " + webColumns[0] + ", " + webColumns[1]
						+ " from " + webTable;
				if (!categName.equals("")) {
					query += " WHERE " + webColumns[2] + " = ?";
					selectionArgs = new String[]{categName};
				}
				break;
			case 2:
				query = "SELECT " + documentColumns[0] + ", " + documentColumns[1]
						+ " from " + documentTable;
				if (!categName.equals("")) {
					query += " WHERE " + documentColumns[2] + " = ?";
					selectionArgs = new String[]{categName};
				}
				break;
            case 3:
                query = "SELECT " + miscColumns[0] + ", " + miscColumns[1]
                        + " from " + miscTable;
                if (!categName.equals("")) {
                    query += " WHERE " + miscColumns[2] + " = ?";
                    selectionArgs = new String[]{categName};
                }
                break;
		}

		// selectionArgs stays null when no filter was added, which rawQuery accepts for a query
		// with no placeholders.
		Cursor cursor = db.rawQuery(query, selectionArgs);
		if (isCursorEmpty(cursor)) {
			return null;
		} else {
			SparseArray map = new SparseArray();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				map.put(cursor.getInt(0), cursor.getString(1));
			}
			cursor.close();
			db.close();
			return map;
		}
	}

	/**
	 * Loads the document's four columns and then its pages through getDocumentMappings(id); the
	 * page list is null when the document has no pages.
	 */
	public OptionItem getDocument(int id) {
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT * from " + documentTable + " WHERE "
				+ documentColumns[0] + " = " + id;
		Cursor cursor = db.rawQuery(query, null);
		if (isCursorEmpty(cursor)) {
			return null;
		} else {
			OptionItem record = null;
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				record = new OptionItem();
				record.setIndex(cursor.getInt(0));
				record.setKey(cursor.getString(1));
				record.setText(cursor.getString(2));
				record.setSubText(cursor.getString(3));
				record.setItems(getDocumentMappings(id));
			}
			cursor.close();
			db.close();
			return record;
		}
	}

	/**
	 * Each page row becomes one PayloadBuffer: DocFieldId to setCode, DocPageId to setLength, the
	 * name to setName and the blob to setData. This mirrors insertDocumentMapping, which stores
	 * getLength in DocPageId.
	 */
	private ArrayList getDocumentMappings(int pid) {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList arrayList = new ArrayList();
		String query = "SELECT * from " + documentMappingTable
				+ " WHERE " + documentColumns[0] + " = " + pid;
		Cursor cursor = db.rawQuery(query, null);
		if (isCursorEmpty(cursor)) {
			return null;
		} else {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				PayloadBuffer record = new PayloadBuffer();
				record.setCode(cursor.getInt(0));
				record.setLength(cursor.getInt(1));
				record.setName(cursor.getString(2));
				record.setData(cursor.getBlob(3));
				arrayList.add(record);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
			return arrayList;
		}
	}

	/**
	 * Reads the eleven misc columns by position, in the same order that insertMisc and updateMisc
	 * write them.
	 */
	public AppInfo getMisc(int id) {
        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT * from " + miscTable + " WHERE "
                + miscColumns[0] + " = " + id;
        Cursor cursor = db.rawQuery(query, null);
        if (isCursorEmpty(cursor)) {
            return null;
        } else {
			AppInfo app = null;
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				app = new AppInfo();
				app.setVersion(cursor.getInt(0));
				app.setName(cursor.getString(1));
				app.setDesc(cursor.getString(2));
				app.setAuthor(cursor.getString(3));
				app.setLicense(cursor.getString(4));
				app.setUrl(cursor.getString(5));
				app.setIconName(cursor.getString(6));
				app.setColorHex(cursor.getString(7));
				app.setPath(cursor.getString(8));
				app.setDateStr(cursor.getString(9));
				app.setStatus(cursor.getString(10));
            }
            cursor.close();
            db.close();
			return app;
        }
    }

	/**
	 * The key column is left out, so AUTOINCREMENT assigns it. The returned id is
	 * SQLiteDatabase.insert's row id cast to int, and -1 if the insert failed.
	 */
	public int insertCard(FormConfig card) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(cardColumns[1], card.getTitle());
		values.put(cardColumns[2], card.getHint());
		values.put(cardColumns[3], card.getMaxLength());
		values.put(cardColumns[4], card.getIcon());
		values.put(cardColumns[5], card.getColor());
		values.put(cardColumns[6], card.getSummary());
		values.put(cardColumns[7], card.getSubtitle());
		values.put(cardColumns[8], card.getLabel());
		values.put(cardColumns[9], card.getDescription());
		values.put(cardColumns[10], card.getCaption());
		values.put(cardColumns[11], card.getFooter());
		values.put(cardColumns[12], card.getNote());
		values.put(cardColumns[13], card.getTag());
		values.put(cardColumns[14], card.getLink());
		values.put(cardColumns[15], card.getUrl());

		int id = (int) db.insert(cardTable, null, values);
		db.close();
		return id;
	}

    /**
     * Like insertCard: the key is assigned by SQLite and the new row id, or -1, is returned so the
     * caller can attach custom fields to it.
     */
    public int insertWeb(PluginInfo web) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(webColumns[1], web.getName());
		values.put(webColumns[2], web.getDesc());
		values.put(webColumns[3], web.getAuthor());
		values.put(webColumns[4], web.getLicense());
		values.put(webColumns[5], web.getUrl());
		values.put(webColumns[6], web.getIconName());
		values.put(webColumns[7], web.getColorHex());
		values.put(webColumns[8], web.getPath());
		values.put(webColumns[9], web.getDateStr());
		values.put(webColumns[10], web.getStatus());
		values.put(webColumns[11], web.getNote());

		int id = (int) db.insert(webTable, null, values);
		db.close();
		return id;
	}

    /**
     * Returns the new misc row id, or -1 on failure, for later insertCustomFields(3, id, ...)
     * calls.
     */
    public int insertMisc(AppInfo misc) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(miscColumns[1], misc.getName());
        values.put(miscColumns[2], misc.getDesc());
        values.put(miscColumns[3], misc.getAuthor());
        values.put(miscColumns[4], misc.getLicense());
        values.put(miscColumns[5], misc.getUrl());
        values.put(miscColumns[6], misc.getIconName());
        values.put(miscColumns[7], misc.getColorHex());
        values.put(miscColumns[8], misc.getPath());
        values.put(miscColumns[9], misc.getDateStr());
        values.put(miscColumns[10], misc.getStatus());

		int id = (int) db.insert(miscTable, null, values);
        db.close();
        return id;
    }

	/**
	 * The caller supplies RecordID and RecordSubID. Nothing here checks for an existing row with
	 * the same pair, so calling twice stores two rows.
	 */
	public void insertLogin(CredentialRecord loginRecord) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(loginColumns[0], loginRecord.getId());
		values.put(loginColumns[1], loginRecord.getSubId());
		values.put(loginColumns[2], loginRecord.getKey());
		values.put(loginColumns[3], loginRecord.getValue());

		db.insert(loginTable, null, values);
		db.close();
	}

	/** The newer screens save a category under this name. */
	public void saveCategory(int categoryType, String categName) {
		insertCategory(categoryType, categName);
	}

	/**
	 * Codes 1, 2 and 3 pick the web, document or misc category table. The name is passed as a
	 * bound argument, and the table has no uniqueness rule, so a repeated name gives a second row.
	 */
	public void insertCategory(int categoryType, String categName) {
		SQLiteDatabase db = getWritableDatabase();
		String tableName	=	"";
		switch (categoryType) {
			case 1:
				tableName = webCategoriesTable;
				break;
			case 2:
				tableName = documentCategoriesTable;
				break;
            case 3:
                tableName = miscCategoriesTable;
                break;
		}
		db.execSQL("INSERT INTO " + tableName + " (" + categoryColumns[1]
				+ ") VALUES (?) ", new Object[]{categName});
		db.close();
	}

	/**
	 * itemId goes into the table's primary key, so this is for a record that has no custom fields
	 * row yet; insert returns -1 instead of adding a second row for the same id.
	 * updateCustomFields changes an existing row.
	 */
	public void insertCustomFields(int customFieldsDetailsId, int itemId, CustomData customFields) {
		String customFieldsName = "";
		String idColumn = "";
		switch (customFieldsDetailsId) {
			case 0:
				customFieldsName = cardCustomFieldsTable;
				idColumn = cardColumns[0];
				break;
			case 1:
				customFieldsName = webCustomFieldsTable;
				idColumn = webColumns[0];
				break;
            case 3:
                customFieldsName = miscCustomFieldsTable;
                idColumn = miscColumns[0];
                break;
		}
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(idColumn, itemId);
		values.put(customFieldColumns[0], customFields.getCustomField1());
		values.put(customFieldColumns[1], customFields.getCustomField2());
		values.put(customFieldColumns[2], customFields.getCustomField3());
		values.put(customFieldColumns[3], customFields.getCustomField4());
		values.put(customFieldColumns[4], customFields.getCustomField5());
		values.put(customFieldColumns[5], customFields.getTypeCustomField1());
		values.put(customFieldColumns[6], customFields.getTypeCustomField2());
		values.put(customFieldColumns[7], customFields.getTypeCustomField3());
		values.put(customFieldColumns[8], customFields.getTypeCustomField4());
		values.put(customFieldColumns[9], customFields.getTypeCustomField5());

		db.insert(customFieldsName, null, values);
		db.close();
	}

	/**
	 * The document's insert result is not used. Its id is taken afterwards from getLastId(2), and
	 * only then are the pages written under that id, so the document row must exist before the
	 * pages are inserted.
	 */
	public void insertDocument(OptionItem documentRecord) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(documentColumns[1], documentRecord.getKey());
		values.put(documentColumns[2], documentRecord.getText());
		values.put(documentColumns[3], documentRecord.getSubText());

		db.insert(documentTable, null, values);
		db.close();
		int id = getLastId(2);
		ArrayList pages = documentRecord.getItems();
		if (pages != null) {
			for (int i = 0; i < pages.size(); i++) {
				insertDocumentMapping((PayloadBuffer)pages.get(i), id);
			}
		}
	}

    /**
     * Returns true when a row with this NotificationId was updated, and false for an id that is
     * not in the table.
     */
    public boolean setNotificationBlocked(int notificationId, int isBlock) {
        SQLiteDatabase db = getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("IsBlock", isBlock);
        boolean ret = db.update(notificationTable, cv, "NotificationId = ?",
                new String[]{String.valueOf(notificationId)}) > 0;
        db.close();
        return ret;
    }

	/**
	 * The same pattern as setNotificationBlocked, but for IsRead; the older dashboard reaches it
	 * through updateNotificationStatus.
	 */
	public boolean setNotificationRead(int notificationId, int isRead) {
		SQLiteDatabase db = getReadableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("IsRead", isRead);
		boolean ret = db.update(notificationTable, cv, "NotificationId = ?",
				new String[]{String.valueOf(notificationId)}) > 0;
		db.close();
		return ret;
	}

	/**
	 * Posts the next notification that has not been sent yet (and is not blocked), stamped with
	 * this session's time, so each session of the older dashboard brings at most one new one.
	 * True when a posted notification is still unread.
	 */
	public boolean hasNewNotifications(String sessionId) {
		SQLiteDatabase db = getWritableDatabase();
		// The subquery picks the lowest unsent, unblocked id, and only that row is marked sent and
		// stamped with sessionId. For example, after 10001 has been sent the next call stamps
		// 10002. When none are left, MIN gives NULL, NotificationId = NULL matches no row, and
		// nothing changes.
		db.execSQL("UPDATE " + notificationTable + " SET IsSendPush = 1, TriggeredOn = ? WHERE NotificationId = "
				+ "(SELECT MIN(NotificationId) FROM " + notificationTable + " WHERE IsSendPush = 0 AND IsBlock = 0)",
				new Object[]{sessionId});
		db.close();
		// The count runs on a fresh open after the update is closed, so it includes the row just
		// stamped.
		return getUnreadCount() > 0;
	}

	/** The posted notifications not read yet (blocked ones aside). */
	public int getUnreadCount() {
		// Seeded rows hold TriggeredOn -1, so "<> -1" keeps only posted rows. COUNT(*) always
		// returns one row, which is why no empty check is needed.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + notificationTable
				+ " WHERE TriggeredOn <> -1 AND IsRead = ? AND IsBlock = ?", new String[]{"0", "0"});
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		db.close();
		return count;
	}

	// The older dashboard's names for the search and for marking a notification read.
	public ArrayList<SearchResult> searchRecords(String key) { return searchAll(key); }
	public boolean updateNotificationStatus(int notificationId, int isRead) { return setNotificationRead(notificationId, isRead); }

	/**
	 * Returns every posted notification, with the largest stored TriggeredOn value first, or null
	 * when none has been posted.
	 */
	public ArrayList getTriggeredNotifications() {
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT * from " + notificationTable + " WHERE TriggeredOn<> -1 ORDER BY TriggeredOn DESC";
		Cursor cursor = db.rawQuery(query, null);
		if (isCursorEmpty(cursor)) {
			return null;
		} else {
			ArrayList arrayList = new ArrayList();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				NotificationEntry notification = new NotificationEntry(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getInt(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7),
						cursor.getString(8));
				arrayList.add(notification);
			}
			cursor.close();
			db.close();
			return arrayList;
		}
	}

	/**
	 * categoryId is the category name to move away from, compared with the record's category
	 * column, and categoryName is the target. An empty target becomes the kind's default. For
	 * example, moveCategory(1, "Bills Site", "") sets every web row in "Bills Site" to "Other
	 * Sites".
	 */
	public void moveCategory(int categoryType, String categoryId, String categoryName) {
		SQLiteDatabase db = getWritableDatabase();
		String tableName = "";
		String columnName = "";
		switch (categoryType) {
			case 1:
				tableName = webTable;
				columnName = webColumns[2];
				if (categoryName.equals("")) {
					categoryName = webCategoryNames[0];
				}
				break;
			case 2:
				tableName = documentTable;
				columnName = documentColumns[2];
				if (categoryName.equals("")) {
					categoryName = documentCategoryNames[0];
				}
				break;
            case 3:
                tableName = miscTable;
                columnName = miscColumns[2];
                if (categoryName.equals("")) {
                    categoryName = othersCategory;
                }
                break;
		}
		Log.e("DatabaseHelper", "tableName : " + tableName + " - columnName - " + columnName);
		Log.e("DatabaseHelper", "fromCategId : " + categoryId + " - toCategName - " + categoryName);
		// Both names are bound arguments; only the table and column names are joined into the SQL.
		db.execSQL("UPDATE " + tableName	+ " SET " + columnName +	" = ? WHERE " + columnName + " = ?",
				new Object[]{categoryName, categoryId});
		db.close();
	}

	/**
	 * The first argument is the kind code (1 web, 2 document, 3 misc). Only the category row is
	 * removed; records keep the old name in their category column until moveCategory reassigns
	 * them.
	 */
	public void deleteCategory(int categoryId, String categoryName) {
		SQLiteDatabase db = getWritableDatabase();
		String tableName = "";
		switch (categoryId) {
			case 1:
				tableName = webCategoriesTable;
				break;
			case 2:
				tableName = documentCategoriesTable;
				break;
            case 3:
                tableName = miscCategoriesTable;
                break;
		}
		Log.e("DatabaseHelper", "categName : " + categoryName + " - tableName : " + tableName + " - columnName : " + categoryColumns[1]);
		db.execSQL("DELETE FROM " + tableName + " WHERE " + categoryColumns[1] + " = ?", new Object[]{categoryName});
		db.close();
	}

	/**
	 * Removes only the card row; the card's custom fields row is removed separately through
	 * deleteCustomFields(0, id).
	 */
	public boolean deleteCard(int id) {
		SQLiteDatabase db = getWritableDatabase();
		boolean result = db.delete(cardTable, cardColumns[0] + " = "
				+ id, null) > 0;
		db.close();
		return result;
	}

	/**
	 * The pages are deleted before the document row. The result is true only when the document row
	 * itself was removed.
	 */
	public boolean deleteDocument(int id) {
		deleteDocumentMappings(id);
		SQLiteDatabase db = getWritableDatabase();
		boolean result = db.delete(documentTable, documentColumns[0] + " = " + id, null) > 0;
		return result;
	}

	/**
	 * Returns true when at least one page row with this DocFieldId was removed.
	 */
	private boolean deleteDocumentMappings(int id) {
		SQLiteDatabase db = getWritableDatabase();
		boolean result = db.delete(documentMappingTable, documentColumns[0]	+ " = " + id, null) > 0;
		return result;
	}

	/**
	 * Removes only the web row; its custom fields row is removed separately through
	 * deleteCustomFields(1, id).
	 */
	public boolean deleteWeb(int id) {
		SQLiteDatabase db = getWritableDatabase();
		boolean result = db.delete(webTable, webColumns[0] + " = "
				+ id, null) > 0;
		db.close();
		return result;
	}

	/**
	 * Removes only the misc row; its custom fields row is removed separately through
	 * deleteCustomFields(3, id).
	 */
	public boolean deleteMisc(int id) {
        SQLiteDatabase db = getWritableDatabase();
        boolean result = db.delete(miscTable, miscColumns[0] + " = "
                + id, null) > 0;
        db.close();
        return result;
    }

	// The older record screens' names for the web (pattern) and misc (record) queries, their
	// custom fields (password record / field info, by type 0, 1 or 3) and a new category.
	public PluginInfo getPatternRecord(int id) { return getWeb(id); }
	public int insertPattern(PluginInfo web) { return insertWeb(web); }
	public void updatePattern(PluginInfo web, int id) { updateWeb(web, id); }
	public boolean deletePattern(int id) { return deleteWeb(id); }
	public AppInfo getRecord(int id) { return getMisc(id); }
	public int insertRecord(AppInfo misc) { return insertMisc(misc); }
	public void updateRecord(AppInfo misc, int id) { updateMisc(misc, id); }
	public boolean deleteRecord(int id) { return deleteMisc(id); }
	public CustomData getPasswordRecord(int type, int id) { return getCustomFields(type, id); }
	public CustomData getFieldInfo(int type, int id) { return getCustomFields(type, id); }
	public void savePasswordRecord(int type, int id, CustomData fields) { insertCustomFields(type, id, fields); }
	public void insertFieldInfo(int type, int id, CustomData fields) { insertCustomFields(type, id, fields); }
	public void updatePasswordRecord(int type, int id, CustomData fields) { updateCustomFields(type, id, fields); }
	public void updateFieldInfo(int type, int id, CustomData fields) { updateCustomFields(type, id, fields); }
	/**
	 * This two-argument deleteRecord deletes custom fields, while the one-argument deleteRecord
	 * above deletes a misc row; Java picks between them by the number of arguments.
	 */
	public void deleteRecord(int type, int id) { deleteCustomFields(type, id); }
	public void deleteFieldInfo(int type, int id) { deleteCustomFields(type, id); }
	public void addCategory(int categoryType, String categName) { insertCategory(categoryType, categName); }

	// The older import screen's names for the categories, the record titles, the inserts of card
	// (file), web (pattern), document (question) and misc (fingerprint) rows and their custom
	// fields (password record), the last row id and the wipe before a replace.
	public ArrayList<String> getGroupNames(int categoryType) { return getCategoryNames(categoryType); }
	public void addGroupName(int categoryType, String categName) { insertCategory(categoryType, categName); }
	public SparseArray getRecordNames(int detailsId, String categName) { return getIdTitleMap(detailsId, categName); }
	public int insertFileRecord(FormConfig card) { return insertCard(card); }
	public int insertPatternRecord(PluginInfo web) { return insertWeb(web); }
	public void insertQuestionRecord(OptionItem document) { insertDocument(document); }
	public int insertFingerprintRecord(AppInfo misc) { return insertMisc(misc); }
	public void insertPasswordRecord(int type, int id, CustomData fields) { insertCustomFields(type, id, fields); }
	public int getLastRecordId(int detailsId) { return getLastId(detailsId); }
	/**
	 * Wipes records and categories through clearAllData, which then re-seeds the defaults.
	 */
	public void clearAllRecords() { clearAllData(); }

	/**
	 * Deletes the custom fields row of one card (0), web (1) or misc (3) record.
	 */
	public void deleteCustomFields(int customFieldsDetailsId, int itemId) {
		// Both arrays are indexed by kind code, with null at 2 so documents return early. A code
		// outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		String[] tables = {cardCustomFieldsTable, webCustomFieldsTable, null, miscCustomFieldsTable};
		String[] idColumns = {cardColumns[0], webColumns[0], null, miscColumns[0]};
		if (tables[customFieldsDetailsId] == null) return;
		SQLiteDatabase db = getWritableDatabase();
		db.delete(tables[customFieldsDetailsId], idColumns[customFieldsDetailsId] + " = ?", new String[]{String.valueOf(itemId)});
		db.close();
	}

	/**
	 * Removes every login row with this RecordSubID, whatever its RecordID.
	 */
	public void deleteLoginByName(String title) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DELETE FROM " + loginTable + " WHERE "
				+ loginColumns[1] + " = ?", new Object[]{title});
		db.close();
	}

	/**
	 * Writes the same fifteen columns as insertCard but leaves the key alone. An id with no
	 * matching row updates nothing.
	 */
	public void updateCard(FormConfig cardRecord, int cardId) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(cardColumns[1], cardRecord.getTitle());
		values.put(cardColumns[2], cardRecord.getHint());
		values.put(cardColumns[3], cardRecord.getMaxLength());
		values.put(cardColumns[4], cardRecord.getIcon());
		values.put(cardColumns[5], cardRecord.getColor());
		values.put(cardColumns[6], cardRecord.getSummary());
		values.put(cardColumns[7], cardRecord.getSubtitle());
		values.put(cardColumns[8], cardRecord.getLabel());
		values.put(cardColumns[9], cardRecord.getDescription());
		values.put(cardColumns[10], cardRecord.getCaption());
		values.put(cardColumns[11], cardRecord.getFooter());
		values.put(cardColumns[12], cardRecord.getNote());
		values.put(cardColumns[13], cardRecord.getTag());
		values.put(cardColumns[14], cardRecord.getLink());
		values.put(cardColumns[15], cardRecord.getUrl());

		db.update(cardTable, values, cardColumns[0] + " = " + cardId, null);
		db.close();
	}

	/**
	 * Writes webColumns 1 to 11 from the same getters as insertWeb, so a later getWeb returns the
	 * updated values by position.
	 */
	public void updateWeb(PluginInfo webRecord,
							  int webId) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(webColumns[1], webRecord.getName());
		values.put(webColumns[2], webRecord.getDesc());
		values.put(webColumns[3], webRecord.getAuthor());
		values.put(webColumns[4], webRecord.getLicense());
		values.put(webColumns[5], webRecord.getUrl());
		values.put(webColumns[6], webRecord.getIconName());
		values.put(webColumns[7], webRecord.getColorHex());
		values.put(webColumns[8], webRecord.getPath());
		values.put(webColumns[9], webRecord.getDateStr());
		values.put(webColumns[10], webRecord.getStatus());
		values.put(webColumns[11], webRecord.getNote());

		db.update(webTable, values, webColumns[0] + " = "
				+ webId, null);
		db.close();
	}

	/**
	 * Writes miscColumns 1 to 10 in insertMisc's order; a misc id with no row updates nothing.
	 */
	public void updateMisc(AppInfo miscRecord, int miscId) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(miscColumns[1], miscRecord.getName());
		values.put(miscColumns[2], miscRecord.getDesc());
		values.put(miscColumns[3], miscRecord.getAuthor());
		values.put(miscColumns[4], miscRecord.getLicense());
		values.put(miscColumns[5], miscRecord.getUrl());
		values.put(miscColumns[6], miscRecord.getIconName());
		values.put(miscColumns[7], miscRecord.getColorHex());
		values.put(miscColumns[8], miscRecord.getPath());
		values.put(miscColumns[9], miscRecord.getDateStr());
		values.put(miscColumns[10], miscRecord.getStatus());

		db.update(miscTable, values, miscColumns[0] + " = " + miscId, null);
		db.close();
	}

    public void updateLogin(CredentialRecord loginRecord, int recordId, String subId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(loginColumns[0], loginRecord.getId());
        values.put(loginColumns[1], loginRecord.getSubId());
        values.put(loginColumns[2], loginRecord.getKey());
        values.put(loginColumns[3], loginRecord.getValue());

        // A recordId of -1 picks rows by subId. Any other value picks every row with that
        // RecordID, so if id 3 owns three rows, all three receive the same four values.
        if (recordId != -1) {
            db.update(loginTable, values, loginColumns[0] + " = " + recordId, null);
        } else {
            db.update(loginTable, values, loginColumns[1] + " = ?", new String[]{subId});
        }
        db.close();
    }

	/**
	 * The owner id column is not written. If the record has no custom fields row yet, the update
	 * matches nothing and nothing is stored.
	 */
	public void updateCustomFields(int customFieldsDetailsId, int itemId, CustomData customFields) {
		String customFieldsName = "";
		String idColumn = "";
		switch (customFieldsDetailsId) {
			case 0:
				customFieldsName = cardCustomFieldsTable;
				idColumn = cardColumns[0];
				break;
			case 1:
				customFieldsName = webCustomFieldsTable;
				idColumn = webColumns[0];
				break;
            case 3:
                customFieldsName = miscCustomFieldsTable;
                idColumn = miscColumns[0];
                break;
		}
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(customFieldColumns[0], customFields.getCustomField1());
		values.put(customFieldColumns[1], customFields.getCustomField2());
		values.put(customFieldColumns[2], customFields.getCustomField3());
		values.put(customFieldColumns[3], customFields.getCustomField4());
		values.put(customFieldColumns[4], customFields.getCustomField5());
		values.put(customFieldColumns[5], customFields.getTypeCustomField1());
		values.put(customFieldColumns[6], customFields.getTypeCustomField2());
		values.put(customFieldColumns[7], customFields.getTypeCustomField3());
		values.put(customFieldColumns[8], customFields.getTypeCustomField4());
		values.put(customFieldColumns[9], customFields.getTypeCustomField5());

		db.update(customFieldsName, values, idColumn + " = " + itemId, null);
		db.close();
	}

	/**
	 * The page list is replaced whole: all of the document's pages are deleted and every page in
	 * documentRecord is inserted again under documentId.
	 */
	public void updateDocument(OptionItem documentRecord, int documentId) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(documentColumns[1], documentRecord.getKey());
		values.put(documentColumns[2], documentRecord.getText());
		values.put(documentColumns[3], documentRecord.getSubText());

		db.update(documentTable, values, documentColumns[0] + " = " + documentId, null);
		deleteDocumentMappings(documentId);
		ArrayList pages = documentRecord.getItems();
		if (pages != null) {
			for (int i = 0; i < pages.size(); i++) {
				insertDocumentMapping((PayloadBuffer)pages.get(i), documentId);
			}
		}
		db.close();
	}

	/**
	 * pageRecord.getLength() is stored in DocPageId, which getDocumentMappings reads back into
	 * setLength, so the pair survives a save and load.
	 */
	private void insertDocumentMapping(PayloadBuffer pageRecord, int baseId) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(documentColumns[0], baseId);
		values.put(documentPageColumns[0], pageRecord.getLength());
		values.put(documentPageColumns[1], pageRecord.getName());
		values.put(documentPageColumns[2], pageRecord.getData());

		db.insert(documentMappingTable, null, values);
		db.close();
	}

	/**
	 * Renames the entry in the category table only. Records still hold the old name until
	 * moveCategory(categoryType, fromCategName, toCategName) is also run.
	 */
	public void renameCategory(int categoryType, String fromCategName, String toCategName) {
		SQLiteDatabase db = getWritableDatabase();
		String tableName = "";
		switch (categoryType) {
			case 1:
				tableName = webCategoriesTable;
				break;
			case 2:
				tableName = documentCategoriesTable;
				break;
            case 3:
                tableName = miscCategoriesTable;
                break;
		}
		db.execSQL("UPDATE " + tableName + " SET " + categoryColumns[1] + " = ?" +
				" WHERE " + categoryColumns[1] + " = ?", new Object[]{toCategName, fromCategName});
		db.close();
	}

	/**
	 * No empty check is needed here, because getCount on a cursor with no rows returns 0.
	 */
	public int countLogins(int id) {
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT * FROM " + loginTable + " WHERE "
				+ loginColumns[0] + "=" + id;
		Cursor cursor = db.rawQuery(query, null);
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * Counts login rows whose RecordSubID equals subId, across all RecordIDs.
	 */
	public int countLoginsByName(String subId) {
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT * FROM " + loginTable + " WHERE "
				+ loginColumns[1] + " = ?";
		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(subId)});
		int count = cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * Titles are decoded and lowercased before matching, and contains is case-sensitive, so key
	 * should be lowercase. For example, "bank" matches a title "My Bank" once it is read as "my
	 * bank", and an empty key matches every title. Results carry their kind code 0 to 3.
	 */
	public ArrayList searchAll(String key) {
		ArrayList result = new ArrayList();
		SparseArray tempArray = queryLowerCaseMap(cardColumns[0], cardColumns[1], cardTable);
		// queryLowerCaseMap returns null for an empty table, so that kind adds no results.
		if (tempArray != null) {
			if (tempArray.size() > 0) {
				for (int index = 0; index < tempArray.size(); index++) {
					if (((String) tempArray.valueAt(index)).contains(key)) {
						result.add(new SearchResult(tempArray.keyAt(index), 0, (String) tempArray.valueAt(index)));
					}
				}
			}
		}

		tempArray = queryLowerCaseMap(webColumns[0], webColumns[1], webTable);
		if (tempArray != null) {
			if (tempArray.size() > 0) {
				for (int index = 0; index < tempArray.size(); index++) {
					if (((String) tempArray.valueAt(index)).contains(key)) {
						result.add(new SearchResult(tempArray.keyAt(index), 1, (String) tempArray.valueAt(index)));
					}
				}
			}
		}

        tempArray = queryLowerCaseMap(documentColumns[0], documentColumns[1], documentTable);
        if (tempArray != null) {
            if (tempArray.size() > 0) {
                for (int index = 0; index < tempArray.size(); index++) {
                    if (((String) tempArray.valueAt(index)).contains(key)) {
                        result.add(new SearchResult(tempArray.keyAt(index), 2, (String) tempArray.valueAt(index)));
                    }
                }
            }
        }

        tempArray = queryLowerCaseMap(miscColumns[0], miscColumns[1], miscTable);
        if (tempArray != null) {
            if (tempArray.size() > 0) {
                for (int index = 0; index < tempArray.size(); index++) {
                    if (((String) tempArray.valueAt(index)).contains(key)) {
                        result.add(new SearchResult(tempArray.keyAt(index), 3, (String) tempArray.valueAt(index)));
                    }
                }
            }
		}
		return result;
	}

	/**
	 * SparseArray keeps its keys sorted, so each kind's matches come out in ascending id order.
	 */
	private SparseArray queryLowerCaseMap(String columnName, String secondColumnName, String tableName) {
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT " + columnName + ", " + secondColumnName + " from " + tableName;
		Cursor cursor = db.rawQuery(query, null);
		if (isCursorEmpty(cursor)) {
			return null;
		} else {
			SparseArray map = new SparseArray();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				// Titles are stored encoded; decode them before lowercasing for search
				String encrTitle = cursor.getString(1);
				String decTitle = new Base64Codec().decode(encrTitle);
				map.put(cursor.getInt(0), decTitle.toLowerCase());
			}
			cursor.close();
			db.close();
			return map;
		}
	}

	/**
	 * An empty cursor is closed here, so callers only close cursors that have rows. A non-empty
	 * cursor is returned still positioned before its first row.
	 */
	private boolean isCursorEmpty(Cursor cursor) {
		if (cursor == null) {
			return true;
		} else if (cursor.getCount() == 0) {
			cursor.close();
			return true;
		} else {
			return false;
		}
	}

    /**
     * Empties every table except the login table, then re-seeds the default categories, the
     * password row and the notifications on the same handle before closing it.
     */
    public void clearAllData() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM " + cardTable);
        db.execSQL("DELETE FROM " + webTable);
        db.execSQL("DELETE FROM " + documentTable);
        db.execSQL("DELETE FROM " + miscTable);

        db.execSQL("DELETE FROM " + cardCustomFieldsTable);
        db.execSQL("DELETE FROM " + webCustomFieldsTable);
        db.execSQL("DELETE FROM " + documentMappingTable);
        db.execSQL("DELETE FROM " + miscCustomFieldsTable);

        db.execSQL("DELETE FROM " + webCategoriesTable);
        db.execSQL("DELETE FROM " + documentCategoriesTable);
        db.execSQL("DELETE FROM " + miscCategoriesTable);

        db.execSQL("DELETE FROM " + passwordTable);
        db.execSQL("DELETE FROM " + notificationTable);

        insertDefaultCategories(db);
		db.close();
	}

	/**
	 * One loop over the five web names inserts all five. It adds a document name only while index
	 * is below 4, giving four, and the misc default only at index 0, giving one.
	 */
	private void insertDefaultCategories(SQLiteDatabase db) {
		for (int index = 0; index < webCategoryNames.length; index++) {
			db.execSQL("INSERT INTO " + webCategoriesTable + " ("
					+ categoryColumns[1] + ") VALUES ('" + webCategoryNames[index] + "') ");
			if (index < documentCategoryNames.length) {
				db.execSQL("INSERT INTO " + documentCategoriesTable + " ("
						+ categoryColumns[1] + ") VALUES ('" + documentCategoryNames[index] + "') ");
			}
			if (index == 0) {
				db.execSQL("INSERT INTO " + miscCategoriesTable + " ("
						+ categoryColumns[1] + ") VALUES ('" + othersCategory + "') ");
			}
		}

		// Seeds the single password row after the categories, so a database made by onCreate or
		// clearAllData always starts with one row here.
		db.execSQL("INSERT INTO " + passwordTable + "(" + "DbPassword" + ") VALUES ('UEBzc3cwckQkZWN1cmU=')");

		insertNotifications(db);
	}

	private void insertNotifications(SQLiteDatabase db) {
		// Removes every row first, so calling this again does not duplicate the seeded set.
		db.delete(notificationTable, null, null);
		// Each entry holds the notification id and its category
		int[][] ids = {{10001, 101}, {10002, 101}, {10003, 101}, {10004, 103}, {10005, 103},
				{10006, 101}, {10007, 101}, {10008, 101}, {10009, 101}, {10010, 101}, {10011, 101},
				{10051, 102}, {10052, 102}, {10053, 102}};
		// Titles and descriptions are indexed by the same i as ids, so each resource array must
		// hold at least 14 entries or the loop throws.
		String[] titleArr = context.getResources().getStringArray(R.array.notif_title_arr);
		String[] descriptionArr = context.getResources().getStringArray(R.array.notif_desc_arr);
		// There are 14 image names, one per entry in ids; two of them are empty strings.
		String[] imageNameArr = {context.getString(R.string.ic_finger_print),
				context.getString(R.string.ic_pattern), context.getString(R.string.ic_backup),
				context.getString(R.string.poster_pwd_secure), context.getString(R.string.poster_pwd_secure),
				"", context.getString(R.string.db_list_img), context.getString(R.string.db_list_misc),
				"", context.getString(R.string.ic_security), context.getString(R.string.ic_feedback),
				context.getString(R.string.poster_time_tracker), context.getString(R.string.poster_listy),
				context.getString(R.string.poster_dslate)};
		for (int i = 0; i < ids.length; i++) {
			// Values follow the table's column order: id, title, description, image, IsSendPush 0,
			// IsRead 0, IsBlock 0, category and TriggeredOn -1. Because hasNewNotifications posts
			// by lowest id, 10001 to 10011 are posted before 10051.
			db.execSQL("INSERT INTO " + notificationTable + " VALUES ("	+ ids[i][0] + ", '" + titleArr[i]
					+ "', '" + descriptionArr[i]
					+ "', '" + imageNameArr[i] + "', 0, 0, 0, " + ids[i][1] + ", -1)");
		}
	}

}
