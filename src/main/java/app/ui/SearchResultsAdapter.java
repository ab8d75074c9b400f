/*
 * Backs the dashboard search result list: each SearchResult row shows its title, plus a type label
 * and icon that buildRowModel picks from the result's category. That model also carries the item
 * type, 101 to 104, used when the row is tapped. With a parent view, a tap navigates from the
 * dashboard fragment to the image screen for type 103 or to the item screen otherwise. The
 * two-argument constructor has no parent view, so its taps go to AppUtil.openItemScreen instead.
 */
package app.ui;

import android.content.Context;

import app.backup.AppUtil;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrinix.passwordsecure.interaction.R;

import kotlin.jvm.internal.Intrinsics;

import app.model2.SearchItemModal;
import app.model2.SearchResult;


import java.util.ArrayList;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

public final class SearchResultsAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Null selects the older path; when present, it is used instead of the tapped row to find the
     * navigation controller.
     */
    private final View parentView;
    private final ArrayList recordsList;

    public SearchResultsAdapter(View parentView, ArrayList recordsList, Context context) {
        Intrinsics.checkNotNullParameter(parentView, "parentView");
        Intrinsics.checkNotNullParameter(recordsList, "recordsList");
        Intrinsics.checkNotNullParameter(context, "context");
        this.parentView = parentView;
        this.recordsList = recordsList;
        this.context = context;
    }

    /** The older dashboard's search list, outside the navigation graph: a record opens in its item screen. */
    public SearchResultsAdapter(Context context, ArrayList recordsList) {
        // Unlike the three-argument constructor, nothing here checks the arguments for null.
        this.parentView = null;
        this.recordsList = recordsList;
        this.context = context;
    }

    private static final void onRowClick(SearchResultsAdapter searchResultsAdapter, SearchResult searchResult, SearchItemModal searchItemModal, View view) {
        Intrinsics.checkNotNullParameter(searchResultsAdapter, "this$0");
        Intrinsics.checkNotNullParameter(searchResult, "$itemDetails");
        Intrinsics.checkNotNullParameter(searchItemModal, "$searchItem");
        // Passes the adapter's parentView rather than the tapped view, with the record id from the
        // result and the item type from its row model.
        searchResultsAdapter.openRecord(searchResultsAdapter.parentView, searchResult.getRecordId(), searchItemModal.getIntType());
    }

    // Item type 103 holds images, which open in their own screen.
    private final void openRecord(View view, int recordId, int itemType) {
        if (view == null) {
            AppUtil.openItemScreen(this.context, itemType, recordId);
            return;
        }
        Bundle bundle;
        NavController navController;
        int actionId;
        // Both branches pass ItemType and RecordId; only the destination action differs.
        if (itemType == 103) {
            bundle = new Bundle();
            bundle.putInt("ItemType", itemType);
            bundle.putInt("RecordId", recordId);
            navController = Navigation.findNavController(view);
            actionId = R.id.action_dashboardFragment_to_imageFragment;
        } else {
            bundle = new Bundle();
            bundle.putInt("ItemType", itemType);
            bundle.putInt("RecordId", recordId);
            navController = Navigation.findNavController(view);
            actionId = R.id.action_dashboardFragment_to_itemFragment;
        }
        navController.navigate(actionId, bundle);
    }

    /**
     * Maps a stored category to an icon, label and item type: 0 is cards with 102, 1 is web with
     * 101, 2 is images with 103, 3 is misc with 104, and any other value is cards with 102. For 2
     * it returns icon_img_list, title_images and 103. The parameter is reused to hold the item
     * type before the shared return.
     */
    private final SearchItemModal buildRowModel(int category) {
        int iconRes;
        String string;
        if (category != 0) {
            if (category == 1) {
                string = this.context.getString(R.string.title_web);
                Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.title_web)");
                // The web case returns here directly instead of going through the shared return
                // below.
                return new SearchItemModal(R.mipmap.icon_web_list, string, 101);
            } else if (category != 2) {
                if (category != 3) {
                    string = this.context.getString(R.string.title_cards);
                    Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.title_cards)");
                    iconRes = R.mipmap.icon_card_list;
                    category = 102;
                } else {
                    string = this.context.getString(R.string.title_misc);
                    Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.title_misc)");
                    iconRes = R.mipmap.icon_misc_list;
                    category = 104;
                }
            } else {
                string = this.context.getString(R.string.title_images);
                Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.title_images)");
                iconRes = R.mipmap.icon_img_list;
                category = 103;
            }
        } else {
            string = this.context.getString(R.string.title_cards);
            Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string.title_cards)");
            iconRes = R.mipmap.icon_card_list;
            category = 102;
        }
        return new SearchItemModal(iconRes, string, category);
    }

    @Override
    public int getCount() {
        return this.recordsList.size();
    }

    @Override
    public Object getItem(int position) {
        Object obj = this.recordsList.get(position);
        Intrinsics.checkNotNullExpressionValue(obj, "recordsList[position]");
        return obj;
    }

    @Override
    public long getItemId(int position) {
        // The record id, not the position, serves as the row id.
        return ((SearchResult) this.recordsList.get(position)).getRecordId();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled row is rebound in place; every view and the click listener are reset below.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.row_dashboard_search_list, viewGroup, false);
        }
        Object obj = this.recordsList.get(position);
        Intrinsics.checkNotNullExpressionValue(obj, "recordsList[position]");
        SearchResult searchResult = (SearchResult) obj;
        // The row model is rebuilt on each bind, so the label, icon and tap target follow the
        // current result.
        SearchItemModal rowModel = buildRowModel(searchResult.getCategory());
        ((ImageView) view.findViewById(R.id.typeIcon)).setImageResource(rowModel.getIcon());
        ((TextView) view.findViewById(R.id.titleText)).setText(searchResult.getTitle());
        ((TextView) view.findViewById(R.id.typeText)).setText(rowModel.getTitle());
        // The listener is set on the whole row and captures this result and model, replacing the
        // previous binding's target.
        view.setOnClickListener(clickedView -> onRowClick(this, searchResult, rowModel, clickedView));
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return view;
    }
}
