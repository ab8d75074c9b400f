/*
 * ViewModel of stateless helpers for a category list screen. It reads and deletes rows through
 * PasswordDatabaseHelper according to CategoryType, decodes stored titles with Base64Codec, and
 * builds spinner, dialog-text and theme values. Selection lives in a caller-owned
 * SparseBooleanArray whose keys are row ids; both noneChecked and deleteCheckedItems read it, so
 * the same array belongs in both calls. Titles flow from decryptTitles into buildSortedTitles,
 * which packs each row id into its display string. Nothing is kept between calls, and each
 * database method builds its own PasswordDatabaseHelper.
 */
package app.dashboard2

import android.content.Context
import android.graphics.Color
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.ViewModel
import app.backup.AppUtil
import app.backup.NavigationUi
import app.db.PasswordDatabaseHelper
import app.listeners.ThemeListener
import app.storage.CategoryType
import app.model2.AlertModal
import app.model2.Base64Codec
import com.renrinix.passwordsecure.interaction.R
import java.util.Collections

class CategoryViewModel : ViewModel() {
    /**
     * Keys whose value is false count as unchecked. An empty array, or one holding only cleared
     * entries, therefore returns true. The first true value ends the scan with false.
     */
    fun noneChecked(
        checkList: SparseBooleanArray,
    ): Boolean {
        for (i in 0 until checkList.size()) {
            val key = checkList.keyAt(i)
            if (checkList[key]) return false
        }
        return true
    }

    /**
     * Keeps every key and replaces each value with what Base64Codec.decode returns. A null or
     * empty input yields a new empty array, never null, so callers can iterate the result without
     * a check.
     */
    fun decryptTitles(encryptedTitles: SparseArray<String>?): SparseArray<String> {
        val inStr = Base64Codec()
        val updatedTitles = SparseArray<String>()
        if (encryptedTitles != null && encryptedTitles.size() > 0) {
            val size = encryptedTitles.size()
            for (i in 0 until size) {
                val key = encryptedTitles.keyAt(i)
                val title = inStr.decode(encryptedTitles.valueAt(i))
                updatedTitles.put(key, title)
            }
        }
        return updatedTitles
    }

    /**
     * Only ids whose flag is true are deleted, from the table chosen by type, with one delete call
     * per id on the calling thread. A null list deletes nothing.
     */
    fun deleteCheckedItems(
        ctx: Context,
        checkList: SparseBooleanArray?,
        type: CategoryType,
    ) {
        val db = PasswordDatabaseHelper(ctx)
        if (checkList != null) {
            for (i in 0 until checkList.size()) {
                val id = checkList.keyAt(i)
                if (checkList[id]) {
                    when (type) {
                        CategoryType.Website -> db.deleteWeb(id)
                        CategoryType.Card -> db.deleteCard(id)
                        CategoryType.Images -> db.deleteDocument(id)
                        CategoryType.Misc -> db.deleteMisc(id)
                    }
                }
            }
        }
    }

    fun applyThemeLayout(
        ctx: Context,
        type: CategoryType,
        parentLayout: View,
        headerLayout: View,
    ) {
        // Both views get the base colour of the category. The parent passes Color.TRANSPARENT as
        // its first colour, while the header passes the theme colour twice with the corner values
        // 8, 8, 0, 0.
        val colors = NavigationUi.themeFor(ctx, type)
        AppUtil.setRoundedBackground(ctx, parentLayout, Color.TRANSPARENT, colors.themeColor, 1, 8f)
        AppUtil.setCornerBackground(
            ctx,
            headerLayout,
            colors.themeColor,
            colors.themeColor,
            1,
            intArrayOf(8, 8, 0, 0),
        )
    }

    /**
     * Gives the same code that getCategories passes to getCategoryNames: Card 0, Website 1, Images
     * 2, Misc 3. DashboardNavigator.setupTabs puts Website at tab 0 and Card at tab 1, so this
     * code and a tab index are not interchangeable.
     */
    fun categoryIndex(type: CategoryType): Int {
        return when (type) {
            CategoryType.Website -> 1
            CategoryType.Card -> 0
            CategoryType.Images -> 2
            CategoryType.Misc -> 3
        }
    }

    fun getCategories(
        ctx: Context,
        type: CategoryType,
    ): ArrayList<String> {
        // Returns the list straight from the database. setupCategorySpinner inserts into the list
        // it is given, so this result may be mutated by the caller.
        return when (type) {
            CategoryType.Website -> PasswordDatabaseHelper(ctx).getCategoryNames(1)
            CategoryType.Card -> PasswordDatabaseHelper(ctx).getCategoryNames(0)
            CategoryType.Images -> PasswordDatabaseHelper(ctx).getCategoryNames(2)
            CategoryType.Misc -> PasswordDatabaseHelper(ctx).getCategoryNames(3)
        }
    }

    /**
     * Uses text_move for the third string, where deleteItemsDialogTexts uses text_delete. Both
     * pass text_cancel last.
     */
    fun deleteCategoryDialogTexts(ctx: Context): AlertModal {
        return AlertModal(
            ctx.getString(R.string.delete_category_title),
            ctx.getString(R.string.delete_category_desc),
            ctx.getString(R.string.text_move),
            ctx.getString(R.string.text_cancel),
        )
    }

    fun deleteItemsDialogTexts(ctx: Context): AlertModal {
        return AlertModal(
            ctx.getString(R.string.dialog_multi_del_title),
            ctx.getString(R.string.dialog_multi_del),
            ctx.getString(R.string.text_delete),
            ctx.getString(R.string.text_cancel),
        )
    }

    fun getCategoryName(
        type: CategoryType,
        ctx: Context,
    ): String {
        return when (type) {
            CategoryType.Website -> ctx.getString(R.string.text_websites)
            CategoryType.Card -> ctx.getString(R.string.text_cards)
            CategoryType.Images -> ctx.getString(R.string.text_images)
            CategoryType.Misc -> ctx.getString(R.string.text_others)
        }
    }

    /**
     * Codes 102, 103 and 104 select Card, Images and Misc. Every other value falls back to
     * Website, so an unknown code never throws.
     */
    fun typeFromCode(categoryType: Int): CategoryType {
        return when (categoryType) {
            102 -> CategoryType.Card
            103 -> CategoryType.Images
            104 -> CategoryType.Misc
            else -> CategoryType.Website
        }
    }

    fun setupCategorySpinner(
        ctx: Context,
        categoryList: ArrayList<String>,
        spinner: Spinner,
        listener: ThemeListener,
    ) {
        // Mutates the caller's list. After the all-categories entry is inserted, spinner position
        // 0 means that entry and position n is the category at list index n - 1 before the insert.
        // For example, position 2 is the original second category. A second call with the same
        // list adds another entry.
        categoryList.add(0, ctx.getString(R.string.text_all_categories))
        val categoryListArr = categoryList.toTypedArray()
        val categoryAdapter = ArrayAdapter(ctx, R.layout.spinner_layout, categoryListArr)
        spinner.adapter = categoryAdapter

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long,
            ) {
                // Only the view at child 0 is recoloured white. parent!! throws if the framework
                // passes null.
                val selectedTextView = parent!!.getChildAt(0) as TextView?
                selectedTextView?.setTextColor(Color.WHITE)
                // The raw position is passed on, including 0 for the inserted all-categories
                // entry.
                listener.onThemeChanged(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Each entry is the title, "#@#" and the row id, so title Mail with id 7 becomes "Mail#@#7".
     * Sorting compares the whole string case-sensitively, so "Zeta" comes before "apple". Equal
     * titles order by the id as text, so id 10 comes before id 9. sortOrder 1 sorts descending and
     * 0 ascending. Any other value keeps the SparseArray's ascending key order.
     */
    fun buildSortedTitles(
        sortOrder: Int,
        titlesArr: SparseArray<String>,
    ): ArrayList<String> {
        val sortedTitles = ArrayList<String>()
        for (i in 0 until titlesArr.size()) {
            val row_id = titlesArr.keyAt(i)
            val title = titlesArr[row_id]
            sortedTitles.add("$title#@#$row_id")
        }

        when (sortOrder) {
            1 -> sortedTitles.sortWith(Collections.reverseOrder<String>())
            0 -> sortedTitles.sort()
        }

        return sortedTitles
    }
}
