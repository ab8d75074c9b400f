/*
 * Browses local storage as a list, starting at /sdcard/, so the user can pick an archive file.
 * showDirectory rebuilds the list for whatever is in currentDir, and onListItemClick reads back
 * from the adapter it installed. Tapping a folder entry, including the ".." parent entry, sets
 * currentDir and redraws. Tapping any other entry sends the directory and file name back to the
 * caller as the activity result and closes the screen. Only non-empty folders and names containing
 * ".7z" or ".zip" are shown, with folders first.
 */
package com.renrinix.passwordsecure.fileexplorer;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.renrinix.passwordsecure.interaction.R;

import java.io.File;
import java.sql.Date;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileChooser extends ListActivity {

    /**
     * The directory now on screen; returnSelectedFile reports it as the chosen file's location,
     * which holds because entries only come from this directory's listing.
     */
    private File currentDir;
    /**
     * Replaced on every showDirectory call, so list positions in onListItemClick always index the
     * latest listing.
     */
    private FileAdapter adapter;

    /**
     * Rounds a value to 2 decimals by looking at its 3rd decimal (a 3rd decimal of 5 or less rounds down).
     * @param value Value to round.
     * @return The value rounded to 2 decimals
     *
     * Ex : 175.1475 will become 175.15 and 175.1405 will become 175.14
     */

    private float roundToTwoDecimals(float value) {
        // The int cast truncates, so digits past the third decimal are dropped before the rounding
        // step: 175.1459 gives 175145, whose last digit 5 rounds down to 175.14.
        int thousandths = (int) (value * 1000);
        int thirdDecimal = thousandths % 10;
        return ((thousandths / 10) + (thirdDecimal <= 5 ? 0 : 1)) / 100f;
    }

    /**
     * Returns the current directory and the name of the chosen file to the caller
     * and finishes this activity.
     * @param fileChoosed The chosen list entry.
     *
     */

    private void returnSelectedFile(FileEntry fileChoosed){
        Intent intent = new Intent();
        // The caller gets the folder and the name as two separate extras, "GetPath" and
        // "GetFileName", and must join them itself.
        intent.putExtra("GetPath", currentDir.toString());
        intent.putExtra("GetFileName", fileChoosed.getName());
        // The chosen file also goes back as the result's uri, which the restore screen reads first.
        intent.setData(Uri.fromFile(new File(currentDir, fileChoosed.getName())));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Lists the non-empty folders and the .7z/.zip files of a directory and redraws the list.
    @param currentDir Directory to show
     */
    private void showDirectory(File currentDir) {
        // listFiles returns null for an unreadable path; the for loop then throws, and the catch
        // below leaves both lists empty, so only the ".." entry can appear.
        File[] allFile = currentDir.listFiles();

        getListView().setBackgroundColor(getResources().getColor(R.color.bgcolor));
        setTitle("Current Dir: " + currentDir.getName());
        getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.titlebar_color)));

        final List<FileEntry> allDir = new ArrayList<FileEntry>();
        final List<FileEntry> allFiles = new ArrayList<FileEntry>();
        try {
            for (File file : allFile) {
                Date lastModDate = new Date(file.lastModified());
                DateFormat formater = DateFormat.getDateTimeInstance();
                String date_modify = formater.format(lastModDate);
                if (file.isDirectory()) {

                    // A folder whose own listing is null counts as 0 items and, like an empty
                    // folder, is left out of the list.
                    File[] allChildFile = file.listFiles();
                    int itemCount = 0;
                    if (allChildFile != null)
                        itemCount = allChildFile.length;
                    String num_item = String.valueOf(itemCount);
                    if (itemCount > 0)
                        allDir.add(new FileEntry(file.getName(),
                                num_item + " item", date_modify, file
                                .getAbsolutePath(), R.drawable.folder));
                } else {
                    String tempName = file.getName();
                    // The match is anywhere in the name, not only at the end, so "notes.zip.bak"
                    // is listed too.
                    if(tempName.contains(".7z") || tempName.contains(".zip")){


                        // The size is in whole KB, truncated. Above 1024 KB it is shown in MB,
                        // e.g. 3000 KB gives 2.9296875, which rounds to "2.93 MB"; exactly 1024 KB
                        // still shows "1024 KB".
                        int fileSize = (int)(file.length()/1024);
                        String fSize;
                        if(fileSize > 1024)
                            fSize = ""+roundToTwoDecimals((float)fileSize /1024) + " MB";
                        else fSize = ""+fileSize+" KB";
                    allFiles.add(new FileEntry(file.getName(),
                            fSize, date_modify, file
                            .getAbsolutePath(), R.drawable.folder_zip));}
                }
            }
        }catch (Exception e){
            // an unreadable directory leaves the lists as collected so far
        }
        // Each group uses FileEntry's own ordering, and the folders are then placed ahead of the
        // files.
        Collections.sort(allDir);
        Collections.sort(allFiles);
        allDir.addAll(allFiles);

        // The parent entry is added after sorting so it stays first, and it is skipped only at a
        // folder named "sdcard" in any case. Its folder icon makes a tap on it navigate upward.
        if (!currentDir.getName().equalsIgnoreCase("sdcard"))
            allDir.add(0,new FileEntry("..", "Parent Directory","",currentDir.getParent()
                    , R.drawable.folder));

        adapter = new FileAdapter(this,R.layout.browser_row_ui,allDir);
        setListAdapter(adapter);
    }

    @Override
    @SuppressLint("SdCardPath")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // File drops the trailing slash, so getName() is "sdcard" and the start screen has no
        // parent entry.
        currentDir = new File("/sdcard/");
        showDirectory(currentDir);
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        super.onListItemClick(list, view, position, id);

        FileEntry fileChoosed = adapter.getItem(position);
        // Folder and file are told apart by icon id alone: the ".." entry uses the folder icon,
        // and archives use folder_zip.
        if (fileChoosed.getIconId() == R.drawable.folder) {
            currentDir = new File(fileChoosed.getPath());
            showDirectory(currentDir);
        }  else {
            // Highlights the tapped row just before the activity returns its result and finishes.
            view.setBackgroundColor(getResources().getColor(R.color.white_hlcolor));
            returnSelectedFile(fileChoosed);
        }
    }


}
