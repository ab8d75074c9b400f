/*
 * Listens to a category spinner whose adapter array ends with an "add category" entry. Choosing
 * that last position opens AddCategoryDialog, which gets the title listener, and shows it through
 * the given fragment manager. Choosing any other position does nothing here.
 */
package app.dashboard2;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentManager;

import app.listeners.TitleListener;
import app.ui3.AddCategoryDialog;

public final class CategorySpinnerListener implements AdapterView.OnItemSelectedListener {
    /**
     * This must be the same array that backs the spinner's adapter, so that its last index is the
     * add-category entry.
     */
    final String[] categoryArr;
    final TitleListener listener;
    final FragmentManager fragmentManager;

    CategorySpinnerListener(String[] categoryArr, TitleListener listener, FragmentManager fragmentManager) {
        this.categoryArr = categoryArr;
        this.listener = listener;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // The last entry opens the add-category prompt
        if (position == this.categoryArr.length - 1)
            (new AddCategoryDialog(this.listener)).
                    show(this.fragmentManager, "DisplayPromptDialog");
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }
}
