package common.base.app.adapter;

import android.content.Context;
import android.view.View;

import adapters.AppListAdapter;
import app.model.AppInfo;
import common.base.app.model.AppItem;

import java.util.ArrayList;
import java.util.List;

/** The grid of the older "our apps" screen: the newer screen's grid, over the older app items. */
public class AppsAdapter extends AppListAdapter {

    public AppsAdapter(Context context, ArrayList<AppItem> apps, View rootLayout) {
        super(context, asAppInfos(apps), null);
    }

    private static List<AppInfo> asAppInfos(ArrayList<AppItem> apps) {
        List<AppInfo> infos = new ArrayList<>();
        for (AppItem app : apps) infos.add(app.toAppInfo());
        return infos;
    }
}
