/*
 * Shows the records of one item type as a list filtered by the category picked in a spinner, and
 * lets the user sort that list, delete checked records, and rename or delete the selected
 * category. onCreate reads the type from the arguments. onViewCreated then themes the layout,
 * fills the spinner, wires the delete button, builds the list and registers the toolbar menu. The
 * fragment is passed as listener to the spinner setup and to its dialogs, which report back
 * through onThemeChanged, onRangeSet and onTitleEntered. Each of those paths rebuilds the list
 * through updateAdapter, which reads id and title pairs for the current type and query, decrypts
 * them and sorts them.
 */
package com.renrinix.passwordsecure.fragments

import android.content.Context
import android.os.Bundle
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import com.github.clans.fab.FloatingActionButton
import com.renrinix.passwordsecure.interaction.R
import com.renrinix.passwordsecure.R.id as ViewIds
import app.backup.AppUtil
import app.backup.NavigationUi
import app.db.PasswordDatabaseHelper
import app.dashboard2.CategoryViewModel
import app.listeners.RangeListener
import app.listeners.TitleListener
import app.listeners.ThemeListener
import app.ui.CategorizedListAdapter
import app.ui3.AddCategoryDialog
import app.ui3.AlertDialogHelper
import app.storage.CategoryType

class CategorisedListFragment : Fragment(), ThemeListener, RangeListener, TitleListener {
    private lateinit var viewModel: CategoryViewModel
    /**
     * Looked-up views keyed by id, cleared in onDestroyView so a recreated view hierarchy never
     * gets views from the old one.
     */
    val viewCache = mutableMapOf<Int, View?>()

    private var adapter: CategorizedListAdapter? = null
    /**
     * Snapshot of the selection taken when the delete button is pressed; the DELETE_ITEMS_PROMPT
     * branch of onRangeSet deletes exactly this snapshot, not the selection at confirm time.
     */
    private var checkedItems: SparseBooleanArray? = null
    /**
     * Category names whose indexes match spinner positions; onThemeChanged and the category delete
     * both index into this list.
     */
    private var categories: ArrayList<String>? = null
    /**
     * Category name passed to getIdTitleMap as the filter; empty when spinner position 0 is
     * picked.
     */
    private var currentQuery: String = ""

    private lateinit var menuItemEdit: MenuItem
    private lateinit var menuItemDelete: MenuItem
    private lateinit var parentView: View

    private var itemType: CategoryType = CategoryType.Website
    /**
     * 0 is the default order, 1 alphabetical descending, 2 creation order, as set by
     * showSortPopup.
     */
    private var sortOrder = 0

    companion object {
        /**
         * Dialog ids handed to AlertDialogHelper and matched in onRangeSet, so the two values must
         * stay distinct.
         */
        private const val DELETE_ITEMS_PROMPT = 5
        private const val DELETE_CATEGORY_PROMPT = 0
        private const val KEY_ITEM_TYPE = "ItemType"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[CategoryViewModel::class.java]
        // With arguments present, getInt returns 0 for a missing key and that code is still
        // converted; Website is kept only when arguments is null.
        arguments?.getInt(KEY_ITEM_TYPE)?.let {
            itemType = viewModel.typeFromCode(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_categorised_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : View?> getCachedView(id: Int): T? {
        // A null result, from no view yet or a wrong type rejected by as?, is looked up again next
        // call, because getOrPut treats a stored null as absent.
        return viewCache.getOrPut(id) { view?.findViewById<View>(id) }?.let { it as? T }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Kept for the snackbar and for the nav controller lookup in the menu handler.
        parentView = view
        NavigationUi.helper.setupToolbar(
            getCachedView<Toolbar?>(ViewIds.toolbar)!!,
            view,
            requireActivity(),
            viewModel.getCategoryName(itemType, requireContext()),
            R.id.dashboardFragment
        )
        // initViews must run first: onCreateMenu reads the spinner's selection, which initViews
        // fills.
        initViews()
        setupToolbar()
    }

    private fun initViews() {
        val context = requireContext()
        val parentLayout = getCachedView<LinearLayout?>(ViewIds.parentLayout)
        val headerLayout = getCachedView<LinearLayout?>(ViewIds.headerLayout)
        viewModel.applyThemeLayout(context, itemType, parentLayout!!, headerLayout!!)

        getCachedView<TextView?>(ViewIds.categoryLabel)!!.text =
            getString(R.string.text_category)

        // Setup spinner
        categories = viewModel.getCategories(requireContext(), itemType)
        // If getCategories yields null, the spinner, layout adjustment and delete button are left
        // unset, but the list is still built below.
        categories?.let {
            viewModel.setupCategorySpinner(
                requireContext(),
                it,
                getCachedView<Spinner?>(ViewIds.spinnerCategoryType)!!,
                this
            )
            AppUtil.adjustLayout(
                requireContext(),
                getCachedView<RelativeLayout?>(ViewIds.contentLayout),
                -1
            )

            // Set up the FAB click listener
            getCachedView<FloatingActionButton?>(ViewIds.addFab)!!.setOnClickListener { _ ->
                adapter?.let { listAdapter ->
                    checkedItems = listAdapter.getCheckedItems()
                    // Nothing checked shows a snackbar and stops; a null checkedItems skips the
                    // check and still shows the prompt.
                    checkedItems?.let { checked ->
                        if (viewModel.noneChecked(checked)) {
                            AppUtil.showSnackbar(parentView, getString(R.string.error_no_record))
                            return@setOnClickListener
                        }
                    }
                    val deleteItemsPrompt = viewModel.deleteItemsDialogTexts(requireContext())
                    // Confirming reaches onRangeSet with DELETE_ITEMS_PROMPT.
                    AlertDialogHelper(
                        requireContext(), deleteItemsPrompt, this, DELETE_ITEMS_PROMPT, -1
                    ).show()
                }
            }
        }
        updateAdapter()
    }

    private fun updateAdapter() {
        // Rows for this item type's index whose category matches currentQuery; titles come back
        // encrypted and are decrypted next.
        val records =
            PasswordDatabaseHelper(requireContext())
                .getIdTitleMap(viewModel.categoryIndex(itemType), currentQuery) as android.util.SparseArray<String>?
        val titles = viewModel.decryptTitles(records)
        val sortedTitles = viewModel.buildSortedTitles(sortOrder, titles)
        adapter = CategorizedListAdapter(requireContext(), sortedTitles, itemType)
        getCachedView<ListView?>(ViewIds.listCategories)!!.adapter = adapter
    }

    private fun setupToolbar() {
        try {
            val activity = activity as AppCompatActivity
            val toolbar = getCachedView<Toolbar?>(ViewIds.toolbar)!!
            activity.setSupportActionBar(toolbar)
            // Tied to the view lifecycle at RESUMED, so the menu is added on resume and removed
            // when the view drops below that state.
            requireActivity().addMenuProvider(object : MenuProvider {
                override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                    menuInflater.inflate(R.menu.menu_edit_delete_sort, menu)
                    // These lateinit fields are set only after the menu is created; a category
                    // picked before that is applied here.
                    menuItemEdit = menu.findItem(R.id.menuEdit)
                    menuItemDelete = menu.findItem(R.id.menuDelete)
                    val position = getCachedView<Spinner?>(ViewIds.spinnerCategoryType)?.selectedItemPosition ?: 0
                    // Positions 0 and 1 hide edit and delete; position 1 hides them, position 2
                    // shows them.
                    menuItemEdit.isVisible = (position > 1)
                    menuItemDelete.isVisible = (position > 1)
                }

                override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
                    when (menuItem.itemId) {
                        android.R.id.home -> Navigation.findNavController(parentView)
                            .navigate(R.id.dashboardFragment)

                        R.id.menuDelete -> {
                            val context = requireContext()
                            val prompt = viewModel.deleteCategoryDialogTexts(context)
                            // Confirming reaches onRangeSet with DELETE_CATEGORY_PROMPT.
                            AlertDialogHelper(
                                context,
                                prompt,
                                this@CategorisedListFragment,
                                DELETE_CATEGORY_PROMPT,
                                -1
                            ).show()
                        }

                        R.id.menuEdit -> {
                            val oldCategoryName =
                                getCachedView<Spinner?>(ViewIds.spinnerCategoryType)!!
                                    .selectedItem.toString()
                            // The fragment is the dialog's listener; an entered name arrives in
                            // onTitleEntered, which renames the category still selected in the
                            // spinner.
                            val dialog = AddCategoryDialog(
                                this@CategorisedListFragment,
                                oldCategoryName,
                                true
                            )
                            dialog.show(childFragmentManager, "DisplayPromptDialog")
                        }

                        R.id.menuSort -> showSortPopup(requireContext())
                    }
                    // True is returned for every item id, matched or not.
                    return true
                }
            }, viewLifecycleOwner, Lifecycle.State.RESUMED)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showSortPopup(context: Context) {
        val toolbar = getCachedView<Toolbar?>(ViewIds.toolbar)!!
        // The popup is anchored to the toolbar's child at index 2.
        val menuAnchor = toolbar.getChildAt(2)
        val popup = PopupMenu(context, menuAnchor)
        popup.menuInflater.inflate(R.menu.menu_sort_order, popup.menu)
        popup.setOnMenuItemClickListener { menuItem ->
            sortOrder = when (menuItem.itemId) {
                R.id.menuAlphabeticalDesc -> 1
                R.id.menuCreationOrder -> 2
                else -> 0
            }
            updateAdapter()
            true
        }
        popup.show()
    }

    /**
     * Refills the spinner from categories and, if a name is given, selects it by its index in that
     * list before rebuilding the list.
     */
    private fun reloadCategories(selectedCategory: String?) {
        categories?.let {
            viewModel.setupCategorySpinner(
                requireContext(),
                it,
                getCachedView<Spinner?>(ViewIds.spinnerCategoryType)!!,
                this
            )
            selectedCategory?.let { category ->
                getCachedView<Spinner?>(ViewIds.spinnerCategoryType)!!.setSelection(
                    it.indexOf(
                        category
                    )
                )
            }
            updateAdapter()
        }
    }

    /**
     * Range steps are not used by this fragment.
     */
    override fun onRangeStepped(range: Int, minValue: Int, maxValue: Int) {}
    override fun onTitleEntered(title: String?) {
        // A null or empty name changes nothing.
        if (!title.isNullOrEmpty()) {
            PasswordDatabaseHelper(requireContext()).apply {
                // Both calls read the old name from the spinner before reloadCategories refills
                // it; calling them after the reload could read a different selection.
                moveCategory(
                    viewModel.categoryIndex(itemType),
                    getCachedView<Spinner?>(ViewIds.spinnerCategoryType)!!
                        .selectedItem.toString(),
                    title
                )
                renameCategory(
                    viewModel.categoryIndex(itemType),
                    getCachedView<Spinner?>(ViewIds.spinnerCategoryType)!!
                        .selectedItem.toString(),
                    title
                )
            }
            // The list is then filtered by the new name, which reloadCategories also selects.
            currentQuery = title
            categories = viewModel.getCategories(requireContext(), itemType)
            reloadCategories(title)
        }
    }

    override fun onCancelled() {}
    /**
     * DELETE_CATEGORY_PROMPT and DELETE_ITEMS_PROMPT are the codes passed with those two prompts;
     * other codes are ignored.
     */
    override fun onRangeSet(dialogId: Int, button: Int) {
        // 0 is the positive button, 1 Cancel, which leaves everything as it is.
        if (button != 0) return
        // Matches the codes passed with the two prompts; any other dialog id does nothing.
        when (dialogId) {
            DELETE_CATEGORY_PROMPT -> {
                PasswordDatabaseHelper(requireContext()).apply {
                    // Records of the selected category are moved to the category at index 1 before
                    // deleteCategory removes the selected one.
                    moveCategory(
                        viewModel.categoryIndex(itemType),
                        getCachedView<Spinner?>(ViewIds.spinnerCategoryType)!!
                            .selectedItem.toString(),
                        categories?.get(1)
                    )
                    deleteCategory(
                        viewModel.categoryIndex(itemType),
                        getCachedView<Spinner?>(ViewIds.spinnerCategoryType)!!
                            .selectedItem.toString()
                    )
                }
                categories = viewModel.getCategories(requireContext(), itemType)
                reloadCategories(null)
            }

            DELETE_ITEMS_PROMPT -> {
                // Acts on the snapshot taken when the prompt was opened.
                viewModel.deleteCheckedItems(requireContext(), checkedItems, itemType)
                updateAdapter()
            }
        }
    }

    /**
     * position indexes categories; for example, position 3 shows edit and delete and filters by
     * categories[3], while position 0 filters by the empty query.
     */
    override fun onThemeChanged(position: Int) {
        // The guard covers calls that come before onCreateMenu has set the menu items.
        if (::menuItemEdit.isInitialized) {
        menuItemEdit.isVisible = (position > 1)
        menuItemDelete.isVisible = (position > 1)
        }
        currentQuery = if (position > 0 && categories?.get(position) != null) {
            categories?.get(position)!!
        } else ""
        updateAdapter()
    }
}
