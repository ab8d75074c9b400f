/*
 * Imports records from a backup database into the app's password database, either merging them or
 * clearing the app's records first. Touching the merge or replace button sets `mergeMode`. It then
 * opens `FileChooser` with request code 1, or first asks for storage permissions, and a granted
 * request also opens the chooser. The chosen file goes to `DatabaseFileChecker`. Unless its status
 * is -1, the path is shown and `ImportTask` runs `importDatabases` off the main thread behind a
 * progress dialog. `mergeMode` is shared state: the touch handler must set it before the chooser
 * result starts the import that reads it.
 */
package com.renrinix.passwordsecure.interaction;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renrinix.passwordsecure.fileexplorer.FileChooser;

import app.model2.FormConfig;
import app.model2.CustomData;
import app.model2.OptionItem;
import app.model2.AppInfo;
import app.model2.PluginInfo;
import app.backup.AppUtil;
import app.db.PasswordDatabaseHelper;
import lib.app.core.data.DatabaseFileChecker;
import app.db.BackupDatabase;
import app.storage.BackupStorage;

import java.io.File;
import java.util.ArrayList;

public class ImportDatabaseActivity extends AppCompatActivity {
    /**
     * Set to this activity in `onCreate` before any other method runs, since every resource lookup
     * and helper below goes through it.
     */
    private Context context;
    private int themeColor;
    private TextView mergeButton;
    private TextView replaceButton;
    /**
     * True keeps existing records and adds only missing ones; false makes `importDatabases` clear
     * all records first.
     */
    private boolean mergeMode;

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 16 dp at density 2.0 gives
     * 32.5, which becomes 32, and 1 dp at density 1.5 gives exactly 2.
     */
    private int dpToPx(float dp) {

        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Copies the string values into a list in the array's key order, so callers can test names
     * with `contains`; a null array gives an empty list rather than null.
     */
    private ArrayList<String> sparseToList(SparseArray recordNames) {

        ArrayList<String> names = new ArrayList<>();
        if (recordNames == null) {
            return names;
        }

        for (int i = 0; i < recordNames.size(); i++) {
            int index = recordNames.keyAt(i);
            // get the object by the key.
            String recordName = (String) recordNames.get(index);
            names.add(recordName);
        }
        return names;
    }

    /**
     * applyToggleStyle(View, int, int) - Applies a rounded background with the given fill and stroke colors.
     *
     **/
    private void applyToggleStyle(View btnToAdd, int bgColor, int strokeColor) {

        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(bgColor);

        // A 1 dp stroke and 16 dp corners, converted per device density; each call builds a fresh
        // drawable, so the two buttons never share one background.
        gd.setStroke(dpToPx(1), strokeColor);
        gd.setCornerRadius(dpToPx(16));
        btnToAdd.setBackground(gd);

    }

    /**
     * Both buttons start as outlined, transparent pills in the title-bar color;
     * `ModeTouchListener` fills a button while it is pressed.
     */
    private void initViews() {

        mergeButton = findViewById(R.id.textViewMerge);
        replaceButton = findViewById(R.id.textViewReplace);
        themeColor = context.getResources().getColor(R.color.titlebar_color);
        applyToggleStyle(mergeButton, Color.TRANSPARENT, themeColor);
        applyToggleStyle(replaceButton, Color.TRANSPARENT, themeColor);

        mergeButton.setOnTouchListener(new ModeTouchListener());
        replaceButton.setOnTouchListener(new ModeTouchListener());
        mergeButton.setTextColor(themeColor);
        replaceButton.setTextColor(themeColor);
    }

    // The backup folder (BackupStorage) is the app's own storage: from Android 10 no permission is asked for.
    private boolean hasReadPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Mirrors `hasReadPermission`: from API 29 this is always true without a check.
     */
    private boolean hasWritePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Runs on the `ImportTask` background thread. The source is always the path from
     * `BackupStorage.getRestorePath`, opened under the name "PwdSecuredb".
     */
    private void importDatabases() {

        String pathDatabase = BackupStorage.getRestorePath(context);

        BackupDatabase dbReader = new BackupDatabase(context, pathDatabase, "PwdSecuredb");
        PasswordDatabaseHelper appDatabase = new PasswordDatabaseHelper(context);

        // In replace mode the app database is emptied first, so every name check below finds
        // nothing and every backup record is inserted.
        if (!mergeMode) {
            appDatabase.clearAllRecords();
        }

        // Group names of type 1
        ArrayList<String> accountFromExternal = dbReader.readGroupNames(1);
        // Group names of each type (1, 2, 3) are added only when the app lacks that exact string,
        // so re-importing the same backup adds no duplicate groups.
        ArrayList<String> accountFromApp = appDatabase.getGroupNames(1);

        for (int i = 0; i < accountFromExternal.size(); i++) {
            if (!accountFromApp.contains(accountFromExternal.get(i))) {
                appDatabase.addGroupName(1, accountFromExternal.get(i));
            }
        }

        // Group names of type 2
        ArrayList<String> socialMediaFromExternal = dbReader.readGroupNames(2);
        ArrayList<String> socialMediaFromApp = appDatabase.getGroupNames(2);

        for (int i = 0; i < socialMediaFromExternal.size(); i++) {
            if (!socialMediaFromApp.contains(socialMediaFromExternal.get(i))) {
                appDatabase.addGroupName(2, socialMediaFromExternal.get(i));
            }
        }

        // Group names of type 3
        ArrayList<String> travelAccountFromExternal = dbReader.readGroupNames(3);
        ArrayList<String> travelAccountFromApp = appDatabase.getGroupNames(3);

        for (int i = 0; i < travelAccountFromExternal.size(); i++) {
            if (!travelAccountFromApp.contains(travelAccountFromExternal.get(i))) {
                appDatabase.addGroupName(3, travelAccountFromExternal.get(i));
            }
        }

        // File records not yet in the app database
        ArrayList<FormConfig> fileRecords = dbReader.readFileRecords();

        if (fileRecords != null) {

            // The name list is built once, before the loop, so two backup records sharing a name
            // are both inserted.
            ArrayList<String> fileNameList = sparseToList(appDatabase.getRecordNames(0, ""));

            for (int i = 0; i < fileRecords.size(); i++) {
                if (!fileNameList.contains(fileRecords.get(i).getName())) {
                    appDatabase.insertFileRecord(fileRecords.get(i));

                    // The password row is looked up by the backup record's own id, then attached
                    // to the id the app just assigned. This is why it must follow
                    // `insertFileRecord` directly, before any other insert of kind 0.
                    CustomData pRecord = dbReader.readPasswordRecord(0, fileRecords.get(i).getId());

                    if (pRecord != null) {
                        appDatabase.insertPasswordRecord(0, appDatabase.getLastRecordId(0), pRecord);
                    }
                }
            }
        }

        // Pattern records not yet in the app database
        ArrayList<PluginInfo> patternRecords = dbReader.readPatternRecords();

        if (patternRecords != null) {

            // Same name-based check and password linking as for file records, using record kind 1.
            ArrayList<String> patternNameList = sparseToList(appDatabase.getRecordNames(1, ""));

            for (int i = 0; i < patternRecords.size(); i++) {
                if (!patternNameList.contains(patternRecords.get(i).getName())) {
                    appDatabase.insertPatternRecord(patternRecords.get(i));

                    CustomData p2Record = dbReader.readPasswordRecord(1, patternRecords.get(i).getId());

                    if (p2Record != null) {
                        appDatabase.insertPasswordRecord(1, appDatabase.getLastRecordId(1), p2Record);
                    }
                }
            }
        }

        // Question records not yet in the app database
        ArrayList<OptionItem> questionRecords = dbReader.readQuestionRecords();

        if (questionRecords != null) {

            // Question records carry no password row, so only the record itself is inserted.
            ArrayList<String> questionNameList = sparseToList(appDatabase.getRecordNames(2, ""));

            for (int i = 0; i < questionRecords.size(); i++) {
                if (!questionNameList.contains(questionRecords.get(i).getName())) {
                    appDatabase.insertQuestionRecord(questionRecords.get(i));
                }
            }
        }

        // Fingerprint records not yet in the app database
        ArrayList<AppInfo> fingerRecords = dbReader.readFingerprintRecords();

        if (fingerRecords != null) {

            // Kind 3 follows the file-record pattern: insert when the name is new, then attach its
            // password to the newest id of kind 3.
            ArrayList<String> fingerNameList = sparseToList(appDatabase.getRecordNames(3, ""));

            for (int i = 0; i < fingerRecords.size(); i++) {
                if (!fingerNameList.contains(fingerRecords.get(i).getName())) {
                    appDatabase.insertFingerprintRecord(fingerRecords.get(i));

                    CustomData fRecord = dbReader.readPasswordRecord(3, fingerRecords.get(i).getId());

                    if (fRecord != null) {
                        appDatabase.insertPasswordRecord(3, appDatabase.getLastRecordId(3), fRecord);
                    }
                }
            }
        }

    }

    private void requestStoragePermissions() {
        // Below API 21 nothing is requested, so a touch that lacked permission does nothing
        // further.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        } else {
            if (!hasReadPermission() || !hasWritePermission()) {
                // Both permissions share request code 1, which `onRequestPermissionsResult`
                // handles.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 is the `FileChooser` launched from the touch listener or the permission result;
        // it returns the name and folder as separate extras.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {
                String fName = data.getStringExtra("GetFileName");
                String fPath = data.getStringExtra("GetPath");

                Log.e("ImportDatabaseActivity", "onActivityResult > fileName : " + fName + " - filePath : " + fPath);

                DatabaseFileChecker dfChecker = new DatabaseFileChecker(context, fPath, fName);
                int dFileStatus = dfChecker.getFileStatus();

                // Any status other than -1 starts the import. For example, folder "/sdcard/backup"
                // and name "pw.db" are shown as "/sdcard/backup/pw.db".
                if (dFileStatus != -1) {
                    String fileFullPath = fPath + "/" + fName;

                    TextView pathTV = findViewById(R.id.textViewPath);
                    pathTV.setText(fileFullPath);
                    findViewById(R.id.textViewPath).setVisibility(View.VISIBLE);
                    // A new task is made per import because an `AsyncTask` instance can be
                    // executed only once.
                    ImportTask task = new ImportTask();
                    task.execute();
                }
            }

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.importdatabase_ui);

        // Must precede `initViews`, which reads resources through `context`.
        context = this;

        initViews();

        new DatabaseFileChecker(context);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result, the read permission, decides whether the chooser opens; a denial
        // shows an alert in the root layout.
        if (requestCode == 1) {
            //If permission is granted open the file chooser
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(context, FileChooser.class);
                startActivityForResult(intent, 1);
            } else {
                AppUtil.showAlert(findViewById(R.id.rootLayout), context.getString(R.string.error_permission_import), context);
            }
        }
    }

    /**
     * Shared by both mode buttons. Returning true consumes every event, so the buttons act only
     * through this listener and never through click handling.
     */
    class ModeTouchListener implements View.OnTouchListener {

        public boolean onTouch(View v, MotionEvent m) {

            // While pressed, the button is filled with the theme color and its text turns white;
            // on release it returns to the outlined style.
            if (m.getAction() == MotionEvent.ACTION_DOWN) {

                applyToggleStyle(v, themeColor, themeColor);
                ((TextView) v).setTextColor(Color.WHITE);

            } else if (m.getAction() == MotionEvent.ACTION_UP) {

                applyToggleStyle(v, Color.TRANSPARENT, themeColor);
                ((TextView) v).setTextColor(themeColor);

                // The mode is chosen from which button was released, before the chooser opens, so
                // the later import sees it.
                switch (v.getId()) {
                    case R.id.textViewMerge:
                        mergeMode = true;
                        break;

                    case R.id.textViewReplace:
                        mergeMode = false;
                        break;
                }

                if (hasReadPermission() && hasWritePermission()) {
                    Intent intent = new Intent(context, FileChooser.class);
                    startActivityForResult(intent, 1);
                } else {
                    requestStoragePermissions();
                }
            }

            return true;
        }

    }

    /**
     * `onPreExecute` and `onPostExecute` run on the main thread around `doInBackground`, so the
     * dialog is shown before the import and dismissed after it.
     */
    private class ImportTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;

        public ImportTask() {

            // Created in the constructor on the main thread, since dialogs need a UI context.
            progressDialog = new ProgressDialog(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            importDatabases();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            progressDialog.dismiss();

            Toast.makeText(context, "Records from the database is imported!", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog.setMessage("\tImporting Database...");
            progressDialog.show();
        }

    }

}
