package com.renrinix.passwordsecure.interaction;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.backup.AppUtil;
import app.db.PasswordDatabaseHelper;
import app.model2.Base64Codec;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One tab of the older dashboard: the records of one kind ("Position" 0 cards, 1 websites,
 * 2 images, 3 others) by title. A record opens in its item screen with its "recordId"; the list
 * icon opens the kind's full list and the sort icon switches between A to Z and Z to A.
 */
public class ItemListFragment extends Fragment {
    private static final int[] ITEM_TYPES = {102, 101, 103, 104};

    private int position;
    private boolean descending;
    private ListView recordsList;
    private final ArrayList<Integer> recordIds = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_list_fragment, container, false);
        position = getArguments() != null ? getArguments().getInt("Position") : 0;
        recordsList = view.findViewById(R.id.listViewItems);
        recordsList.setEmptyView(view.findViewById(R.id.txtVwNoItems));
        recordsList.setOnItemClickListener((parent, row, index, id) -> {
            AppUtil.openItemScreen(requireContext(), ITEM_TYPES[position], recordIds.get(index));
        });
        view.findViewById(R.id.imgVwListAll).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), RecordsListActivity.class).putExtra("Category", position)));
        view.findViewById(R.id.imgVwSort).setOnClickListener(v -> {
            descending = !descending;
            clearSearch();
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        clearSearch();
    }

    /** Shows the whole list again (the dashboard calls this when its search is cleared). */
    public void clearSearch() {
        if (recordsList == null) return;
        SparseArray<String> records = new PasswordDatabaseHelper(requireContext()).getIdTitleMap(position, "");
        Base64Codec cipher = new Base64Codec();
        ArrayList<String> entries = new ArrayList<>();
        for (int i = 0; records != null && i < records.size(); i++)
            entries.add(cipher.decrypt(records.valueAt(i)) + "#@#" + records.keyAt(i));
        if (descending) Collections.sort(entries, Collections.reverseOrder());
        else Collections.sort(entries);
        ArrayList<String> titles = new ArrayList<>();
        recordIds.clear();
        for (String entry : entries) {
            int split = entry.lastIndexOf("#@#");
            titles.add(entry.substring(0, split));
            recordIds.add(Integer.parseInt(entry.substring(split + 3)));
        }
        recordsList.setAdapter(new ArrayAdapter<>(requireContext(), R.layout.spinner_layout, titles));
    }
}
