package app.db;

import android.content.Context;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;

import app.model2.CustomData;
import app.model2.AppInfo;
import app.model2.FormConfig;
import app.model2.OptionItem;
import app.model2.PluginInfo;

/**
 * Reads a backed-up vault database (the file extracted from a backup zip): every row of each table,
 * so BackupManager can merge them into the live database.
 */
public class BackupDatabase extends PasswordDatabaseHelper {

	public BackupDatabase(Context context, String dbDirPath, String dbName) {
		super(context, dbDirPath + File.separator + dbName);
	}

	public ArrayList<String> getNames(int categoryType) {
		return getCategoryNames(categoryType);
	}

	public ArrayList getFormConfigs() {
		return readAll(0);
	}

	public ArrayList getPluginInfos() {
		return readAll(1);
	}

	public ArrayList getOptionItems() {
		return readAll(2);
	}

	public ArrayList getAppInfos() {
		return readAll(3);
	}

	public CustomData getCustomData(int type, int id) {
		return getCustomFields(type, id);
	}

	// The older import screen's names for the same reads.
	public ArrayList<String> readGroupNames(int categoryType) { return getNames(categoryType); }
	public ArrayList<FormConfig> readFileRecords() { return getFormConfigs(); }
	public ArrayList<PluginInfo> readPatternRecords() { return getPluginInfos(); }
	public ArrayList<OptionItem> readQuestionRecords() { return getOptionItems(); }
	public ArrayList<AppInfo> readFingerprintRecords() { return getAppInfos(); }
	public CustomData readPasswordRecord(int type, int id) { return getCustomData(type, id); }

	/** Every record of one kind (0 card, 1 web, 2 document, 3 misc), read by its id. */
	private ArrayList readAll(int kind) {
		ArrayList list = new ArrayList();
		SparseArray ids = getIdTitleMap(kind, "");
		for (int i = 0; ids != null && i < ids.size(); i++) {
			int id = ids.keyAt(i);
			list.add(kind == 0 ? getCard(id) : kind == 1 ? getWeb(id) : kind == 2 ? getDocument(id) : getMisc(id));
		}
		return list;
	}
}
