/*
 * Binds FileEntry items to rows of the layout given to the constructor. getView reuses a recycled
 * row when the list passes one in, otherwise it inflates a new row, then fills the icon, name,
 * info and date views from the entry at that position.
 */
package com.renrinix.passwordsecure.fileexplorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinix.passwordsecure.interaction.R;

import java.util.List;

/** Shows the file chooser's entries in rows of the given layout (browser_row_ui). */
public class FileAdapter extends ArrayAdapter<FileEntry> {

    /**
     * Kept because getView inflates the same layout that the superclass was given.
     */
    private final int layoutId;

    public FileAdapter(Context context, int layoutId, List<FileEntry> entries) {
        super(context, layoutId, entries);
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
        // The entry comes from the list passed to the constructor, in the order that list
        // currently holds.
        FileEntry entry = getItem(position);
        ((ImageView) row.findViewById(R.id.imgVwFileIcon)).setImageResource(entry.getIconId());
        ((TextView) row.findViewById(R.id.txtVwFileName)).setText(entry.getName());
        ((TextView) row.findViewById(R.id.txtVwFileInfo)).setText(entry.getInfo());
        ((TextView) row.findViewById(R.id.txtVwFileDate)).setText(entry.getDate());
        return row;
    }
}
