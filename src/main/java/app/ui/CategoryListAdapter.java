/*
 * Shows a list of titles with the same icon on every row, displaying only the text before "#@#"
 * for each entry.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinix.passwordsecure.interaction.R;

import java.util.ArrayList;

public class CategoryListAdapter extends BaseAdapter {
    /**
     * Static, so every instance shares one inflater, and each constructor call replaces it with
     * one from its own context.
     */
    private static LayoutInflater inflater;
    private int iconRes;
    private ArrayList titles;

    public CategoryListAdapter(Context context, ArrayList titles, int iconRes) {
        this.iconRes = iconRes;
        this.titles = titles;
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public int getCount() {
        return this.titles.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the title.
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call, with no parent and no reuse of the passed-in
        // view.
        View inflate = inflater.inflate(R.layout.row_dashboard_list, (ViewGroup) null);
        TextView textView = (TextView) inflate.findViewById(R.id.textViewTitle);
        ((ImageView) inflate.findViewById(R.id.imageViewType)).setImageResource(this.iconRes);
        // Only the part before the "#@#" separator is shown as the title.
        textView.setText(((String) this.titles.get(position)).split("#@#")[0]);
        return inflate;
    }
}
