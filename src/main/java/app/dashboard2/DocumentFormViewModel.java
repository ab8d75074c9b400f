/*
 * Holds the UI and storage logic for a form that edits one image document: a title, a category and
 * a description, plus a list of image pages. setupDocumentFields and setupCategorySpinner prepare
 * the views. When the position is not -1 they load the stored record for that position, and
 * setupDocumentFields returns its pages as BinaryPayload objects. saveDocument turns those pages
 * back into PayloadBuffer objects, encrypts the text fields and then inserts or updates the
 * record. navigateAfterSave then leaves the form. The class keeps no fields, so every method works
 * only on the views and context passed to it.
 */
package app.dashboard2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModel;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.renrinix.passwordsecure.interaction.R;

import app.backup.AppUtil;
import app.backup.NavigationUi;
import app.db.PasswordDatabaseHelper;
import app.listeners.TitleListener;
import app.model2.AlertModal;
import app.model2.BinaryPayload;
import app.model2.OptionItem;
import app.model2.PayloadBuffer;

import app.storage.CategoryType;

import text.StringUtils;


import androidx.navigation.Navigation;

import kotlin.NoWhenBranchMatchedException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class DocumentFormViewModel extends ViewModel {

    /**
     * Turns the hint, label and input text white, with a lighter hint inside the text box. It must
     * run after setupField, because setupField sets the hint colour that this overrides.
     */
    private final void applyTextColors(Context context, View view) {
        AppUtil.setHintColor(context, (TextInputLayout) view.findViewById(R.id.inputLayout), Color.WHITE);
        ((TextView) view.findViewById(R.id.labelText)).setTextColor(Color.WHITE);
        ((TextInputEditText) view.findViewById(R.id.editText)).setTextColor(Color.WHITE);
        ((TextInputEditText) view.findViewById(R.id.editText)).setHintTextColor(ContextCompat.getColor(context, R.color.white_hl_color));
    }

    /**
     * The field is editable only when enableField is true; otherwise it is shown at 60% opacity.
     * The share icon's click handler reads the field's text when it is clicked, not when it is set
     * up.
     */
    private final void setupField(final Context ctx, final View view, final String title, String hint, boolean enableField) {
        ((TextView) view.findViewById(R.id.labelText)).setText(title);
        ((TextInputEditText) view.findViewById(R.id.editText)).setHint(hint);
        view.findViewById(R.id.editText).setEnabled(enableField);
        view.findViewById(R.id.editText).setAlpha(enableField ? 1f : 0.6f);
        view.findViewById(R.id.shareIcon).setOnClickListener(view1 -> shareField(ctx, title, view, view1));
        AppUtil.setHintColor(ctx, (TextInputLayout) view.findViewById(R.id.inputLayout), ContextCompat.getColor(ctx, R.color.hint_color));
    }

    /**
     * Sends the field's current text to NavigationUi.helper.shareText, with the field label as the
     * title.
     */
    private static final void shareField(Context ctx, String title, View view, View view1) {
        NavigationUi.helper
                .shareText(ctx, title, String.valueOf(((TextInputEditText) view.findViewById(R.id.editText)).getText()));
    }

    /**
     * Copies code, length, name and data from each page into a new PayloadBuffer, keeping the list
     * order. An empty input gives an empty list.
     */
    private final ArrayList<PayloadBuffer> toStoredPages(List<BinaryPayload> list) {
        ArrayList<PayloadBuffer> mPageDetails = new ArrayList<>();
        int size = list.size();
        for (int index = 0; index < size; index++) {
            BinaryPayload page = list.get(index);
            PayloadBuffer docPageDetail = new PayloadBuffer();
            docPageDetail.setCode(page.getCode());
            docPageDetail.setLength(page.getLength());
            docPageDetail.setName(page.getName());
            docPageDetail.setData(page.getData());
            mPageDetails.add(docPageDetail);
        }
        return mPageDetails;
    }

    /**
     * Does the reverse of toStoredPages, building one BinaryPayload from the same four fields of
     * each stored entry, in order.
     */
    private final List<BinaryPayload> toPageList(ArrayList<PayloadBuffer> arrayList) {
        List<BinaryPayload> mPages = new ArrayList<>();
        int size = arrayList.size();
        for (int index = 0; index < size; index++) {
            PayloadBuffer docPageDetail = arrayList.get(index);
            BinaryPayload page = new BinaryPayload(docPageDetail.getCode(), docPageDetail.getLength(), docPageDetail.getName(), docPageDetail.getData());
            mPages.add(page);
        }
        return mPages;
    }

    /**
     * Builds the fixed arguments passed to both navigation targets in navigateAfterSave.
     */
    private final Bundle buildNavArgs() {
        Bundle bundle = new Bundle();
        bundle.putInt("Position", 2);
        bundle.putInt("ItemType", 103);
        return bundle;
    }

    /**
     * Counts whitespace-only text as empty. It returns true only when both the title and the
     * description are blank after trimming.
     */
    public final boolean isFormEmpty(EditText edtTxtTitle, EditText edtTxtDesc) {
        return StringUtils.trim(edtTxtTitle.getText().toString()).toString().length() == 0
                && StringUtils.trim(edtTxtDesc.getText().toString()).toString().length() == 0;
    }

    public final void setupToolbar(Toolbar customToolBar, String title) {
        customToolBar.setNavigationIcon(R.mipmap.ic_lib_back);
        customToolBar.setTitle(title);
    }

    /**
     * When showAll is true, both fields show and both share icons hide. Otherwise each field shows
     * only if its trimmed text is non-empty, and only the description keeps its share icon. The
     * title's share icon is hidden in every case.
     */
    public final void updateFieldVisibility(View titleLayout, View descLayout, boolean showAll) {
        titleLayout.setVisibility(showAll || StringUtils.trim(String.valueOf(
                ((TextInputEditText) titleLayout.findViewById(R.id.editText)).getText())).toString().length() > 0
                ? View.VISIBLE : View.GONE);
        descLayout.setVisibility(showAll || StringUtils.trim(String.valueOf(
                ((TextInputEditText) descLayout.findViewById(R.id.editText)).getText())).toString().length() > 0
                ? View.VISIBLE : View.GONE);
        titleLayout.findViewById(R.id.shareIcon).setVisibility(View.GONE);
        descLayout.findViewById(R.id.shareIcon).setVisibility(showAll ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds the file name by turning spaces in the title into underscores and adding the 1-based
     * page number. For example, "My Doc" at index 0 becomes "My_Doc_1.jpg" in the public Downloads
     * folder.
     */
    public final Snackbar saveBitmapToDownloads(String title, int index, Context ctx, View parentVw, Bitmap finalBitmap) {
        String imageName = StringUtils.replace(title, " ", "_", false, 4, null) + "_" + (index + 1) + '.' + "jpg";
        try {
            File imgFile = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), imageName);
            FileOutputStream fos = new FileOutputStream(imgFile);
            // The finally block closes the stream even when compress or flush throws; the outer
            // catch then handles the error.
            try {
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            // The leading space separates the message text from the full saved path in the
            // snackbar.
            String downloadFolderPath = " " + Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS)
                    + File.separator + imageName;
            return AppUtil.showSnackbar(parentVw, ctx.getString(R.string.text_image_download) + downloadFolderPath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A new record goes to the categorised list and an edited one goes to the dashboard.
     * Navigation errors are printed and swallowed, so the caller stays on the form.
     */
    public final void navigateAfterSave(View parentVw, boolean wasNew) {
        try {
            if (wasNew) Navigation.findNavController(parentVw).navigate(R.id.categorisedListFragment, buildNavArgs());
            else Navigation.findNavController(parentVw).navigate(R.id.dashboardFragment, buildNavArgs());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 0 of the field arrays is the title and index 2 is the description. Index 1 belongs to
     * the category label set in setupCategorySpinner.
     */
    public final List<BinaryPayload> setupDocumentFields(final Context ctx, final View titleLayout, final View descLayout, int position, boolean isViewMode) {
        String[] titles = ctx.getResources().getStringArray(R.array.images_et_fields);
        String[] hints = ctx.getResources().getStringArray(R.array.images_et_hints);
        int padding = (int) ctx.getResources().getDimension(R.dimen.dimen_8);
        titleLayout.setPadding(padding, 0, padding, padding);
        descLayout.setPadding(padding, 0, padding, 0);
        ((TextInputEditText) descLayout.findViewById(R.id.editText)).setMinLines(4);
        ((TextInputEditText) descLayout.findViewById(R.id.editText)).setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        ((TextInputEditText) titleLayout.findViewById(R.id.editText)).setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        // isViewMode is passed straight through as enableField, so both fields are editable
        // exactly when isViewMode is true.
        setupField(ctx, titleLayout, titles[0], hints[0], isViewMode);
        setupField(ctx, descLayout, titles[2], hints[2], isViewMode);
        // Only the title gets the white colours; the description keeps the hint colour set by
        // setupField.
        applyTextColors(ctx, titleLayout);
        // A position of -1 marks a new document: the fields stay empty and an empty, mutable page
        // list is returned.
        if (position != -1) {
            PasswordDatabaseHelper databaseHelper = new PasswordDatabaseHelper(ctx);
            OptionItem recordData = databaseHelper.getDocument(position);
            ((TextInputEditText) titleLayout.findViewById(R.id.editText)).setText(AppUtil.decryptValue(recordData.getKey()));
            ((TextInputEditText) descLayout.findViewById(R.id.editText)).setText(AppUtil.decryptValue(recordData.getSubText()));
            ArrayList<PayloadBuffer> arrayList = recordData.getItems();
            return toPageList(arrayList);
        }
        return new ArrayList<>();
    }

    /**
     * Fills the spinner with the image categories plus the trailing add entry. For an existing
     * record it selects the stored category by its index in that list. indexOf returns -1 if the
     * stored name is no longer present.
     */
    public final void setupCategorySpinner(Context ctx, View spinnerLayout, int position, FragmentManager mFragmentMgr, TitleListener mListener) {
        AppUtil.setHintColor(ctx, (RelativeLayout) spinnerLayout.findViewById(R.id.spinnerContainer), ContextCompat.getColor(ctx, R.color.hint_color));
        var title = ctx.getResources().getStringArray(R.array.images_et_fields)[1];
        ((TextView) spinnerLayout.findViewById(R.id.labelText)).setText(title);
        int padding = (int) ctx.getResources().getDimension(R.dimen.dimen_8);
        spinnerLayout.setPadding(padding, 0, padding, 0);
        var mCategories = getCategories(ctx, CategoryType.Images);
        String[] mCategoryArray = mCategories.toArray(new String[0]);
        Spinner spinner = spinnerLayout.
                findViewById(R.id.categorySpinner);
        bindCategorySpinner(spinner, ctx, mFragmentMgr, mCategoryArray, mListener);
        if (position != -1) {
            PasswordDatabaseHelper dbHelper = new PasswordDatabaseHelper(ctx);
            OptionItem recordData = dbHelper.getDocument(position);
            ((Spinner) spinnerLayout.findViewById(R.id.categorySpinner)).
                    setSelection(mCategories.indexOf(recordData.getText()));
        }
    }

    /**
     * Maps each category type to the number passed to getCategoryNames: Card 0, Website 1, Images
     * 2, Misc 3. This is the same mapping as categoryToIndex, so the two switches must change
     * together.
     */
    public final ArrayList<String> getCategories(Context ctx, CategoryType type) {
        ArrayList<String> categories;
        switch (type) {
            case Website:
                categories = new PasswordDatabaseHelper(ctx).getCategoryNames(1);
                break;
            case Card:
                categories = new PasswordDatabaseHelper(ctx).getCategoryNames(0);
                break;
            case Images:
                categories = new PasswordDatabaseHelper(ctx).getCategoryNames(2);
                break;
            case Misc:
                categories = new PasswordDatabaseHelper(ctx).getCategoryNames(3);
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        // The last entry lets the user add a new category
        categories.add(ctx.getString(R.string.text_add_category));
        return categories;
    }

    public final AlertModal buildDeleteDialog(Context ctx, String title) {
        // A non-empty title is added as " title?". For example, "Passport" gives the delete text
        // followed by " Passport?", while an empty title adds only "?".
        String themeString = title.length() > 0 ? " " + title + "?" : "?";
        String dialogTitle = ctx.getString(R.string.text_delete_record);
        String dialogDesc = ctx.getString(R.string.text_delete_desc) + themeString;
        String posBtn = ctx.getString(R.string.text_delete);
        String negBtn = ctx.getString(R.string.text_cancel);
        return new AlertModal(dialogTitle, dialogDesc, posBtn, negBtn);
    }

    public final AlertModal buildDiscardDialog(Context ctx) {
        String dialogTitle = ctx.getString(R.string.dialog_backtitle);
        String dialogDesc = ctx.getString(R.string.dialog_backdesc);
        String posBtn = ctx.getString(R.string.text_discard);
        String negBtn = ctx.getString(R.string.text_cancel);
        return new AlertModal(dialogTitle, dialogDesc, posBtn, negBtn);
    }

    /**
     * This mapping must stay equal to the one in getCategories.
     */
    public final int categoryToIndex(CategoryType type) {
        switch (type) {
            case Website:
                return 1;
            case Card:
                return 0;
            case Images:
                return 2;
            case Misc:
                return 3;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Returns true once the record has been inserted (position -1) or updated at the given
     * position. It returns false after showing a toast when validation fails.
     */
    public final boolean saveDocument(Context ctx, int position, EditText edtTxtTitle, EditText edtTxtDesc, Spinner spinner, List<BinaryPayload> imagesList) {
        OptionItem imgDetailsClass = new OptionItem();
        imgDetailsClass.setKey(AppUtil.
                encryptValue(StringUtils.trim(edtTxtTitle.getText().
                        toString()).toString()));
        // The category is stored as the spinner's displayed text, not as an index, which is why
        // setupCategorySpinner looks it up with indexOf.
        imgDetailsClass.setText(spinner.getSelectedItem().toString());
        imgDetailsClass.setSubText(AppUtil.
                encryptValue(StringUtils.trim(edtTxtDesc.getText().
                        toString()).toString()));
        imgDetailsClass.setItems(toStoredPages(imagesList));
        // Saving needs a non-empty stored key and at least one page. The toast names the empty
        // title when the key is empty, and otherwise the missing image.
        if (imgDetailsClass.getKey().length() > 0 && imgDetailsClass.getItems().size() > 0) {
            PasswordDatabaseHelper dbHelper = new PasswordDatabaseHelper(ctx);
            if (position == -1) dbHelper.insertDocument(imgDetailsClass);
            else dbHelper.updateDocument(imgDetailsClass, position);
            return true;
        } else {
            AppUtil.showToast(ctx, ctx.getString(imgDetailsClass.getKey().
                    length() == 0 ? R.string.error_title_empty : R.string.error_no_image));
            return false;
        }
    }

    /**
     * The adapter and the listener get the same array, so the listener's last-index check matches
     * the entry shown last in the spinner.
     */
    public final void bindCategorySpinner(Spinner spinner, Context ctx, FragmentManager mFragmentMgr, String[] mCategoryArray, TitleListener mListener) {
        spinner.setAdapter(new ArrayAdapter(ctx, R.layout.spinner_layout, mCategoryArray));
        spinner.setOnItemSelectedListener(new CategorySpinnerListener(mCategoryArray, mListener, mFragmentMgr));
    }
}
