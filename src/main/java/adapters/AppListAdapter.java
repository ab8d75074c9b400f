/*
 * Adapter over a list of AppInfo entries: it reports the list's size, returns entries by position,
 * and binds each entry's icon resource and title into a row_dashboard_list view.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinix.passwordsecure.R;

import app.model.AppInfo;

import java.util.List;

/**
 * Grid of the promoted apps (LibOurAppsFragment): each cell shows the app's icon and name.
 */
public class AppListAdapter extends BaseAdapter {
    private final Context context;
    private final List<AppInfo> apps;

    public AppListAdapter(Context context, List<AppInfo> apps, FrameLayout rootLayout) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled view is reused and only its icon and title are rebound, so both must be set
        // on every call; a new row is inflated with the parent for layout params but not attached
        // to it.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.row_dashboard_list, viewGroup, false);
        AppInfo app = apps.get(position);
        ((ImageView) view.findViewById(R.id.imageViewType)).setImageResource(app.getIconRes());
        ((TextView) view.findViewById(R.id.textViewTitle)).setText(app.getTitle());
        return view;
    }
}
