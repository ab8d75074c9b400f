/*
 * Backs a checkable list of the records in one category, where each entry is a title and a numeric
 * record id joined by "#@#". getView splits the entry, shows the title, and restores the row's
 * checkbox from checkedItems. That array is keyed by record id rather than row position, so checks
 * survive scrolling and row reuse. Tapping a row opens the record. The older-screen constructor
 * routes through AppUtil.openItemScreen; otherwise a navigation action from the categorised list
 * fragment is taken, with the category turned into an item type from 101 to 104.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renrinix.passwordsecure.interaction.R;

import kotlin.jvm.internal.Intrinsics;

import app.backup.AppUtil;
import app.storage.CategoryType;

import kotlin.NoWhenBranchMatchedException;

import kotlin.text.StringsKt;


import java.util.ArrayList;
import java.util.List;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

public final class CategorizedListAdapter extends BaseAdapter {
    /**
     * Keyed by record id, not position. It is read back through getCheckedItems and, for the older
     * screen, through selectedItems, which is initialised from this field and is the same object
     * only because it is declared after it.
     */
    private final SparseBooleanArray checkedItems = new SparseBooleanArray();
    private Context context;
    private ArrayList titles;
    private CategoryType type;

    public CategorizedListAdapter(Context ctx, ArrayList titlesMap, CategoryType type) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(titlesMap, "titlesMap");
        Intrinsics.checkNotNullParameter(type, "type");
        this.context = ctx;
        this.titles = titlesMap;
        this.type = type;
    }

    /**
     * The older records list (RecordsListActivity), outside the navigation graph: category 0 cards,
     * 1 websites, 2 images, 3 others; a record opens in its item screen.
     */
    public CategorizedListAdapter(Context ctx, ArrayList titlesMap, int category) {
        // An index outside 0 to 3 throws ArrayIndexOutOfBoundsException. The flag is set after
        // delegation, so the three-argument constructor always leaves it false.
        this(ctx, titlesMap, new CategoryType[]{CategoryType.Card, CategoryType.Website, CategoryType.Images, CategoryType.Misc}[category]);
        this.olderScreen = true;
    }

    private boolean olderScreen;

    /** The older records list reads the checked records under this name. */
    public final SparseBooleanArray selectedItems = checkedItems;

    /**
     * Stores the new state under the id in the entry's second part; for "Bank#@#42", checking the
     * box puts 42 to true. A non-numeric id throws NumberFormatException.
     */
    private static final void onCheckChanged(CategorizedListAdapter categorizedListAdapter, List list, CompoundButton compoundButton, boolean isChecked) {
        Intrinsics.checkNotNullParameter(categorizedListAdapter, "this$0");
        Intrinsics.checkNotNullParameter(list, "$itemValue");
        categorizedListAdapter.checkedItems.put(Integer.parseInt((String) list.get(1)), isChecked);
    }

    /**
     * Finds the navigation controller from the row view captured at bind time, not from the
     * clicked child layout.
     */
    private static final void onRowClick(CategorizedListAdapter categorizedListAdapter, View view, List list, View clickedView) {
        Intrinsics.checkNotNullParameter(categorizedListAdapter, "this$0");
        Intrinsics.checkNotNullParameter(list, "$itemValue");
        Intrinsics.checkNotNullExpressionValue(view, "view");
        categorizedListAdapter.openCategory(view, categorizedListAdapter.type, Integer.parseInt((String) list.get(1)));
    }

    /**
     * Both navigation branches pass ItemType, RecordId and IsCategorisedList set to true; only the
     * destination differs, the image screen for Images and the item screen for the rest.
     * findNavController needs the view to sit inside a navigation host.
     */
    private final void openCategory(View view, CategoryType categoryType, int recordId) {
        if (olderScreen) {
            AppUtil.openItemScreen(this.context, itemTypeOf(categoryType), recordId);
            return;
        }
        Bundle bundle;
        NavController navController;
        int actionId;
        if (categoryType == CategoryType.Images) {
            bundle = new Bundle();
            bundle.putInt("ItemType", itemTypeOf(categoryType));
            bundle.putInt("RecordId", recordId);
            bundle.putBoolean("IsCategorisedList", true);
            navController = Navigation.findNavController(view);
            actionId = R.id.action_categorisedListFragment_to_imageFragment;
        } else {
            bundle = new Bundle();
            bundle.putInt("ItemType", itemTypeOf(categoryType));
            bundle.putInt("RecordId", recordId);
            bundle.putBoolean("IsCategorisedList", true);
            navController = Navigation.findNavController(view);
            actionId = R.id.action_categorisedListFragment_to_itemFragment;
        }
        navController.navigate(actionId, bundle);
    }

    /**
     * Maps Website to 101, Card to 102, Images to 103 and Misc to 104; the default branch is
     * reached only for a value outside these four.
     */
    private final int itemTypeOf(CategoryType categoryType) {
        switch (categoryType) {
            case Website:
                return 101;
            case Card:
                return 102;
            case Images:
                return 103;
            case Misc:
                return 104;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public final SparseBooleanArray getCheckedItems() {
        return this.checkedItems;
    }

    @Override
    public int getCount() {
        return this.titles.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw joined entry, for example "Bank#@#42", not the split title.
        Object obj = this.titles.get(position);
        Intrinsics.checkNotNullExpressionValue(obj, "titlesMap[position]");
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled row is rebound in place; a new row is inflated from row_record_item only when
        // none is given.
        if (view == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.row_record_item, viewGroup, false);
        }
        // The old checkbox listener is removed before setChecked; otherwise restoring a reused
        // row's state would fire it and write the new row's value under the previous entry's id.
        Object obj = this.titles.get(position);
        Intrinsics.checkNotNullExpressionValue(obj, "titlesMap[position]");
        // Each entry holds the title and the record id, separated by "#@#".
        List itemValue = StringsKt.split((CharSequence) obj, new String[]{"#@#"}, false, 0);
        ((TextView) view.findViewById(R.id.titleText)).setText((CharSequence) itemValue.get(0));
        ((CheckBox) view.findViewById(R.id.selectCheckBox)).setOnCheckedChangeListener(null);
        ((CheckBox) view.findViewById(R.id.selectCheckBox)).setChecked(this.checkedItems.get(Integer.parseInt((String) itemValue.get(1))));
        ((CheckBox) view.findViewById(R.id.selectCheckBox)).setOnCheckedChangeListener((compoundButton, isChecked) -> onCheckChanged(this, itemValue, compoundButton, isChecked));
        // Copied into a local that never changes, because view is reassigned above and so cannot
        // be captured by the lambda.
        View rowView = view;
        view.findViewById(R.id.rowLayout).setOnClickListener(clickedView -> onRowClick(this, rowView, itemValue, clickedView));
        Intrinsics.checkNotNullExpressionValue(view, "view");
        return view;
    }
}
