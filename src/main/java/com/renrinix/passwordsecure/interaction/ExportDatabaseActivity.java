/*
 * Lets the user back up the app database to external storage and share the newest backup. On
 * creation it clears the backup indicator flag and shows the newest existing backup found in the
 * PwdSecure folder. Releasing the outlined button checks storage permissions and runs an
 * ExportTask, which calls DatabaseFileChecker.exportDatabase off the main thread and updates the
 * title and path views when it finishes. exportedFilePath is shared: findLatestBackup or a
 * finished export sets it, and the share menu item reads it. A permission grant under request code
 * 1 starts the export.
 */
package com.renrinix.passwordsecure.interaction;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.storage.BackupStorage;
import app.storage.PasswordSettings;
import app.ui2.AnimationUtils;
import lib.app.core.data.DatabaseFileChecker;
import app.backup.AppUtil;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;

public class ExportDatabaseActivity extends AppCompatActivity {
    /**
     * exportedFileName comes only from an export, and latestBackupName is set by findLatestBackup
     * and by a finished export.
     */
    private String exportedFileName, exportedFilePath, latestBackupName;
    private Context context;
    private DatabaseFileChecker dbFileChecker;
    private ExportTask backupTask;
    private TextView exportBtn, titleView, pathView, timeView;
    private int backgroundColor;

    /**
     * Rounds to the nearest pixel for positive values: 16dp at density 2.0 gives 32.5, which
     * truncates to 32.
     */
    private int dpToPx(float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Redraws the view's background as a 16dp-radius rectangle with a 1dp stroke; the button calls
     * it on each touch to swap between outline and filled looks.
     */
    private void roundRect(View view, int color, int strokeColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(color);
        shape.setStroke(dpToPx(1.0f), strokeColor);
        shape.setCornerRadius(dpToPx(16.0f));
        view.setBackground(shape);
    }

    // The backup folder (BackupStorage) is the app's own storage: from Android 10 no permission is asked for.
    private boolean hasReadPermission() {
        // Checks the permission against the base context and reports true only for
        // PERMISSION_GRANTED.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || (ContextCompat.checkSelfPermission(getBaseContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private boolean hasWritePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || (ContextCompat.checkSelfPermission(getBaseContext(),android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Does nothing below API 21 or when both permissions are already held. The request code 1 must
     * match the check in onRequestPermissionsResult.
     */
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;

        if(hasReadPermission() && hasWritePermission()) return;
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exportdatabase_ui);
        context = this;
        dbFileChecker = new DatabaseFileChecker(this);

        exportBtn = findViewById(R.id.textViewExport);
        titleView = findViewById(R.id.textViewTitle);
        pathView = findViewById(R.id.textViewPath);
        timeView = findViewById(R.id.textViewTime);
        // Used both as the button's stroke colour and as its fill and text colour while pressed.
        backgroundColor = context.getResources().getColor(R.color.titlebar_color);
        roundRect(exportBtn, Color.TRANSPARENT, backgroundColor);
        backupTask = new ExportTask();

        // Clears the backup indicator so the dashboard drawer hides it the next time that screen
        // resumes.
        PasswordSettings.getInstance(context).setBackupMarker(false);

        // Installs a VM policy built with no detections, replacing whatever VM policy was in
        // effect for the process.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        findLatestBackup();

        // Returning true consumes every touch event, so the export runs on finger release rather
        // than through a click listener. Press fills the button; release restores the outline and
        // then exports or asks for permissions.
        exportBtn.setOnTouchListener( (view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                roundRect(view, backgroundColor, backgroundColor);
                ((TextView) view).setTextColor(Color.WHITE);
            }
            else if (event.getAction() == MotionEvent.ACTION_UP) {
                roundRect(view, Color.TRANSPARENT, backgroundColor);
                ((TextView) view).setTextColor(backgroundColor);

                if(hasReadPermission() && hasWritePermission() ) {
                    // a task instance can only be executed once
                    backupTask = new ExportTask();
                    backupTask.execute();
                }
                else requestStoragePermissions();
            }
            return true;
        });
    }

    @SuppressLint("StaticFieldLeak")
    private class ExportTask extends AsyncTask<Void,Void,Void> {
        ProgressDialog progressDialog;

        ExportTask() {
            progressDialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.setMessage("\tExporting Database...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a worker thread. A null return is treated as failure in onPostExecute;
            // otherwise the value is a file name in the backup folder.
            exportedFileName = dbFileChecker.exportDatabase();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread. The title, path and time views change even when the export
            // failed. On success the full path is rebuilt from the backup folder, only the
            // name is shown, and the button is animated away.
            progressDialog.dismiss();
            titleView.setText(context.getString(R.string.backup_msg4));
            pathView.setVisibility(View.VISIBLE);
            timeView.setVisibility(View.GONE);

            if(exportedFileName == null)
                Toast.makeText(context, "Error while exporting the database", Toast.LENGTH_SHORT).show();
            else {
                exportedFilePath = BackupStorage.getBackupPath(context) + File.separator + exportedFileName;
                latestBackupName = exportedFileName;
                Log.e("ExportDbActivity", "path : " + exportedFilePath);
                pathView.setText(exportedFileName);
                AnimationUtils.animate(exportBtn, 1.0f, 0.0f, 0, 0, 0, 48, 200, 0, false);
            }
        }
    }

    /**
     * Scans the PwdSecure folder and keeps the newest plain file whose name contains "PwdSecuredb"
     * and ".7z" or ".zip". Because the comparison is strict, files with equal times keep the first
     * one found, and a file reporting time 0 is never chosen. A missing folder makes listFiles
     * return null, which takes the same "no backup" path as an empty folder.
     */
    private void findLatestBackup() {
        File pathFile = new File(BackupStorage.getBackupPath(context));
        long lastModifiedTime = 0;
        File[] fList = pathFile.listFiles();

        File lastModifiedFile = null;
        if (fList != null && fList.length > 0) {
            for (File file : fList){
                if(!file.isDirectory() && file.getName().contains("PwdSecuredb") && (file.getName().contains(".7z") || file.getName().contains(".zip"))) {
                    if(lastModifiedTime < file.lastModified()) {
                        lastModifiedFile = file;
                        lastModifiedTime = file.lastModified();
                    }
                }
            }

            if(lastModifiedFile != null) {
                // The date and time are formatted with the default locale's style and appended to
                // the backup_msg2 text.
                Date lastModified = new Date(lastModifiedFile.lastModified());
                DateFormat dateFormat = DateFormat.getDateTimeInstance();
                String formattedDate = dateFormat.format(lastModified);

                titleView.setText(context.getString(R.string.backup_msg1));
                latestBackupName = lastModifiedFile.getName();
                exportedFilePath = pathFile + File.separator + lastModifiedFile.getName();

                pathView.setText(exportedFilePath);
                timeView.setText(context.getString(R.string.backup_msg2).concat(formattedDate));
            }
            else {
                titleView.setText(context.getString(R.string.backup_msg3));
                timeView.setVisibility(View.GONE);
                pathView.setVisibility(View.GONE);
            }
        } else {
            titleView.setText(context.getString(R.string.backup_msg3));
            timeView.setVisibility(View.GONE);
            pathView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.menuShare) {
            // Sharing needs a known path from findLatestBackup or an export; without one, the user
            // sees the "no backup" message instead.
            if (exportedFilePath != null) {
                if (hasReadPermission() && hasWritePermission())
                    AppUtil.shareFile(context, exportedFilePath, latestBackupName);
                else requestStoragePermissions();
            }
            else
                AppUtil.showMessage(findViewById(R.id.rootLayout), context.getString(R.string.backup_msg3));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            // Only the first result is checked, which belongs to READ_EXTERNAL_STORAGE, the first
            // permission in the request array, before the export starts.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                backupTask = new ExportTask();
                backupTask.execute();
            } else {
                AppUtil.showSnackbar(findViewById(R.id.rootLayout), context.getString(R.string.error_permission_export), context);
            }
        }
    }
}
