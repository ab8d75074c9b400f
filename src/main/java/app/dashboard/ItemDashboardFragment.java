/*
 * Shows the stored items of one category type as a list, with a themed header, an item counter and
 * buttons to add, sort and export. The type is passed through the fragment arguments and read back
 * in onViewCreated. That method then styles the header and buttons from the view model's section
 * info. onResume refills the list from the database each time the screen comes back. Choosing a
 * sort option stores it in sortOrder and reloads at once. Views are looked up through a per-id
 * cache that onDestroyView empties, so views from a destroyed layout are not reused.
 */
package app.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.github.clans.fab.FloatingActionButton;

import com.renrinix.passwordsecure.interaction.R;

import app.storage.CategoryType;

import app.model2.SectionModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;


import app.backup.AppUtil;

import app.dashboard2.ItemViewModel;

import app.ui.CategoryListAdapter;

import app.db.PasswordDatabaseHelper;

/**
 * Dashboard fragment that lists the stored items of a single item type.
 */
public final class ItemDashboardFragment extends Fragment {

    /**
     * Set by the one-argument constructor, but onViewCreated overwrites it from the arguments, so
     * the Bundle value is what counts after the fragment is recreated.
     */
    private CategoryType itemType;

    private ItemViewModel viewModel;
    private View parentView;

    private int sortOrder = 0; // 0 = Default, 1 = Desc alphabetical, 2 = Creation order

    /**
     * The framework recreates fragments through this no-argument constructor, and the type then
     * comes only from the saved arguments.
     */
    public ItemDashboardFragment() {
        super();
    }

    public ItemDashboardFragment(CategoryType itemType) {
        super();
        this.itemType = itemType;
        Bundle args = new Bundle();
        // The key must match the one read in onViewCreated, or itemType becomes null there.
        args.putSerializable("itemType", itemType);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_item_dashboard, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here makes changes made on other screens appear when this one is shown again.
        loadItems();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewModel = new ViewModelProvider(this).get(ItemViewModel.class);
        // requireArguments throws if no arguments were ever set, as with the no-argument
        // constructor used directly.
        itemType = (CategoryType) requireArguments().getSerializable("itemType");
        parentView = view;
        bindViews();
    }

    private void bindViews() {
        ItemViewModel vm = viewModel;

        // The section info supplies every colour, the title and the icon used below.
        SectionModel model = vm.createTypeInfo(itemType, requireContext());

        findCachedView(R.id.dashboardHeader).setBackgroundColor(model.getThemeColor());
        ((TextView) findCachedView(R.id.dashboardTitle)).setText(model.getTitle());
        ((ImageView) findCachedView(R.id.dashboardIcon)).setImageResource(model.getIcon());

        ((TextView) findCachedView(R.id.itemCount)).setTextColor(model.getThemeColor());
        int itemCtrColor = ContextCompat.getColor(requireContext(), R.color.item_ctr_color);
        // The counter text takes the theme colour, while its rounded badge uses item_ctr_color for
        // both colour arguments.
        AppUtil.setRoundedBackground(requireContext(), (TextView) findCachedView(R.id.itemCount), itemCtrColor, itemCtrColor, 1, 16.0f);

        ((FloatingActionButton) findCachedView(R.id.addItemButton)).setColorNormal(model.getThemeColor());
        ((FloatingActionButton) findCachedView(R.id.addItemButton)).setColorRipple(model.getThemeColorLight());
        ((FloatingActionButton) findCachedView(R.id.addItemButton)).setColorPressed(model.getThemeColorDark());

        // -1 opens the editor for a new item
        findCachedView(R.id.addItemButton).setOnClickListener(it ->
                vm.openItem(parentView, itemType, -1)
        );

        findCachedView(R.id.sortButton).setOnClickListener(it ->
                showSortMenu(requireContext(), it)
        );

        findCachedView(R.id.exportButton).setOnClickListener(it ->
                vm.openCategoryList(parentView, itemType)
        );
    }

    private void loadItems() {
        ItemViewModel vm = viewModel;

        PasswordDatabaseHelper dbHelper = new PasswordDatabaseHelper(requireContext());

        // Ids mapped to titles for this type, decoded by the view model; the result may be null,
        // which both checks below handle.
        SparseArray<String> idTitleMap = vm.decodeTitles(dbHelper.getIdTitleMapForType(itemType, ""));

        // Export is unavailable for Card items and when there are no items; the button is dimmed
        // to 0.6 alpha rather than hidden.
        boolean showExportOption = (itemType != CategoryType.Card)
                && (idTitleMap != null && idTitleMap.size() > 0);

        ImageView exportItemsButton = (ImageView) findCachedView(R.id.exportButton);
        exportItemsButton.setEnabled(showExportOption);
        exportItemsButton.setAlpha(showExportOption ? 1.0f : 0.6f);

        if (idTitleMap != null && idTitleMap.size() > 0) {
            ((TextView) findCachedView(R.id.itemCount)).setText(String.valueOf(idTitleMap.size()));
            findCachedView(R.id.itemCount).setVisibility(View.VISIBLE);
            findCachedView(R.id.emptyView).setVisibility(View.GONE);
            // Each entry carries its item id after a "#@#" separator, and sortOrder selects the
            // order.
            ArrayList<String> titlesList = vm.buildSortedTitles(idTitleMap, sortOrder);

            ((ListView) findCachedView(R.id.itemList)).setAdapter(
                    new CategoryListAdapter(requireContext(), titlesList, vm.getTypeIcon(itemType))
            );
            ((ListView) findCachedView(R.id.itemList)).setOnItemClickListener((parent, view, position, id) -> {
                // The item id follows the "#@#" separator in each entry
                String[] components = titlesList.get(position).split(Pattern.quote("#@#"));
                // For an entry "Bank#@#12", components[1] is "12", so itemId is 12.
                int itemId = Integer.parseInt(components[1]);
                vm.openItem(parentView, itemType, itemId);
            });
        } else {
            // The adapter is left as it was, and the empty view covers the no-items case.
            findCachedView(R.id.itemCount).setVisibility(View.GONE);
            findCachedView(R.id.emptyView).setVisibility(View.VISIBLE);
        }
    }

    private void showSortMenu(Context context, View anchor) {
        PopupMenu popupMenu = new PopupMenu(context, anchor);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_sort_order, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            // Any other menu id, including the default option, resets the order to 0.
            switch (item.getItemId()) {
                case R.id.menuAlphabeticalDesc:
                    sortOrder = 1;
                    break;
                case R.id.menuCreationOrder:
                    sortOrder = 2;
                    break;
                default:
                    sortOrder = 0;
                    break;
            }
            // Reloading applies the new order immediately instead of waiting for the next
            // onResume.
            loadItems();
            return true;
        });
        popupMenu.show();
    }

    /**
     * Keyed by the Integer view id and filled lazily by findCachedView.
     */
    public Map views = new LinkedHashMap();
    public void clearViews() {
        views.clear();
    }
    public View findCachedView(int id) {
        // On a cache hit the view is returned without another findViewById.
        View view = (View)this.views.get(Integer.valueOf(id));
        if (view == null) {
            // getView is null before the layout exists or after it is destroyed, and then null is
            // returned without caching.
            view = getView();
            if (view != null) {
                view = view.findViewById(id);
            } else {
                view = null;
            }
            // Only found views are cached, so an id missing now is looked up again on the next
            // call.
            if (view != null) {
                this.views.put(Integer.valueOf(id), view);
                return view;
            }
            return view;
        }
        return view;
    }
}
