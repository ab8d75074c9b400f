package common.base.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinix.passwordsecure.interaction.R;

import common.base.app.model.AppItem;

import java.util.ArrayList;

/** The grid of the older "our apps" screen: each app's icon and name. */
public class AppsAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<AppItem> apps;

    public AppsAdapter(Context context, ArrayList<AppItem> apps, View rootLayout) {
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
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) view = LayoutInflater.from(context).inflate(R.layout.row_app_item, parent, false);
        AppItem app = apps.get(position);
        ((ImageView) view.findViewById(R.id.imgVwAppIcon)).setImageResource(app.getIconRes());
        ((TextView) view.findViewById(R.id.txtVwAppName)).setText(app.getName());
        return view;
    }
}
