/*
 * Shows the saved records of one record type, chosen by the "Category" intent extra (0 to 3).
 * Titles are decrypted with the codec, and the user can sort them, filter them by a user-made
 * category, rename or delete that category, and delete selected records. onCreate binds the views
 * and applies the theme, then, for any type other than 0, builds a spinner whose first entry is
 * "All". onStart reapplies the theme and reloads the list each time the screen becomes visible.
 * The shared fields category, selectedCategory, spinnerPosition and sortOrder decide which records
 * each reload fetches and in what order.
 */
package com.renrinix.passwordsecure.interaction;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.CategorizedListAdapter;
import app.model2.Base64Codec;
import app.ui2.AnimationUtils;
import app.db.PasswordDatabaseHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Every toolbar icon and dialog button goes through one touch listener, which highlights on press
 * and acts on release.
 */
public class RecordsListActivity extends Activity{
	
	ImageView sortIcon, deleteIcon, editCategIcon, deleteCategIcon, dialogBackground;
	LinearLayout categoryLayout, overlayLayout, contentLayout; 
	TextView headerText, dialogTitle, dialogDetails, dialogNoButton, dialogYesButton;
	RelativeLayout dialogLayout;
	EditText categoryInput;
	Spinner categorySpinner;
	ListView recordsList;
	Context context;
	CategorizedListAdapter adapter;
	PasswordDatabaseHelper database;
	Base64Codec cipher;
	/**
	 * Decrypted record titles keyed by record id, replaced on each load.
	 */
	SparseArray<String> records;
	ArrayList<String> categories;
	ArrayList<Integer> selectedIds;
	/**
	 * category is the record type from the intent and must be 0 to 3, because it indexes
	 * themeColors. normalBg and tappedBg are drawable ids for the edit icon. sortOrder is 0 for
	 * ascending, 1 for descending and 2 for creation order. spinnerPosition remembers the spinner
	 * row so a reload can restore it.
	 */
	int  category, normalBg, tappedBg, highlightColor, sortOrder, spinnerPosition;
	String selectedCategory;
	/**
	 * Holds one color per record type, in the order card, web, image, misc, so
	 * themeColors[category] picks the current theme.
	 */
	int[] themeColors;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_records_screen);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// A missing extra falls back to 0, the card type, which has no category spinner.
		category=getIntent().getIntExtra("Category",0);
		context=getApplicationContext();
		bindViews();
		// Here categorySpinner is still null, so applyCategoryTheme skips its setSelection call.
		// For types other than 0 it also fills categories, which the next lines rely on.
		applyCategoryTheme();
		if(category!=0){
			// Initialize the category spinner
			categories.add(0, "All");
			String[] categoryArray=new String[categories.size()];
			categoryArray=categories.toArray(categoryArray);
			categorySpinner=new Spinner(context);
			// createCategorySpinner configures and returns the same categorySpinner field, and the
			// layout shows it as its first child.
			Spinner spinner=createCategorySpinner(categoryArray);
			categoryLayout.addView(spinner,0);
			spinner.setOnItemSelectedListener(new CategorySelectedListener());   // Add listener for the spinner
		}
	}
	
	// Decrypt all the records before loading them into the list
	private SparseArray<String> decryptValues(SparseArray<String> records){
		// Keys are copied unchanged, so ids still match the database rows. A null or empty input
		// gives an empty array, never null.
		SparseArray<String> decryptedRecords=new SparseArray<String>();
		if(records!=null&&records.size()>0){
			for(int i=0;i<records.size();i++)
				decryptedRecords.put(records.keyAt(i), cipher.decrypt(records.valueAt(i)));
		}
		return decryptedRecords;
	}
	
	// Attach the category values to the spinner
	private Spinner createCategorySpinner(String[] values){
		String[] categArray=values;
		ArrayAdapter<String> adapter=new ArrayAdapter<String>(context,R.layout.spinner_layout,categArray);
		categorySpinner.setAdapter(adapter);
		categorySpinner.setBackgroundResource(R.drawable.spinner_bg_white);
		categorySpinner.setPopupBackgroundResource(android.R.drawable.dialog_holo_light_frame);
		return categorySpinner;
	}
	
	// Sort the records to a desired order
	private ArrayList<String> buildSortedList(SparseArray<String> records, int sortOrder){
		ArrayList<String> listOfTitle = new ArrayList<String>();
		for(int i=0;i<records.size();i++){
			int key=records.keyAt(i);
			String title=records.get(key);
			listOfTitle.add(title+"#@#"+key);
		}
		if(sortOrder==0)
			Collections.sort(listOfTitle);
		else if(sortOrder==1)
			Collections.sort(listOfTitle, Collections.reverseOrder());
		return listOfTitle;
	}
	
	// Initialize views
	private void bindViews(){
		headerText=(TextView) findViewById(R.id.textViewHeaderText);
		deleteIcon=(ImageView) findViewById(R.id.imageViewDelete);
		sortIcon=(ImageView) findViewById(R.id.imageViewSort);
		editCategIcon=(ImageView) findViewById(R.id.imageViewEditCateg);
		deleteCategIcon=(ImageView) findViewById(R.id.imageViewDeleteCateg);
		LinearLayout toolbar=(LinearLayout) findViewById(R.id.toolbarLayout);
		contentLayout=(LinearLayout) findViewById(R.id.contentLayout);
		categoryInput=(EditText) findViewById(R.id.editTextCateg);
		dialogLayout=(RelativeLayout) findViewById(R.id.dialogLayout);
		dialogBackground=(ImageView) findViewById(R.id.imageViewDialogBg);
		dialogTitle =(TextView) findViewById(R.id.textViewDialogTitle);
		dialogDetails =(TextView) findViewById(R.id.textViewDialogDetails);
		dialogNoButton =(TextView) findViewById(R.id.textViewDialogNo);
		dialogYesButton =(TextView) findViewById(R.id.textViewDialogYes);
		// Sets the EditText cursor drawable by writing the private TextView field through
		// reflection. If that fails, the error is printed and the default cursor stays.
		try {
			Field f=TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(categoryInput, R.drawable.cursor);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		// The database helper and codec are created here, so bindViews must run before
		// applyCategoryTheme or loadRecords.
		database=new PasswordDatabaseHelper(this);
		cipher=new Base64Codec();
		selectedCategory="";
		spinnerPosition=0;
		sortOrder=0;
		int whiteHlColor=context.getResources().getColor(R.color.white_hlcolor);
		recordsList=(ListView) findViewById(R.id.listViewRecordDetails);
		categoryLayout=(LinearLayout) findViewById(R.id.categoryLayout);
		overlayLayout=(LinearLayout) findViewById(R.id.overlayLayout);
		// The dialog background gets a listener with no case of its own, so a touch on it is
		// consumed and does nothing instead of reaching the views behind it.
		sortIcon.setOnTouchListener(new HighlightTouchListener());
		deleteIcon.setOnTouchListener(new HighlightTouchListener());
		editCategIcon.setOnTouchListener(new HighlightTouchListener());
		deleteCategIcon.setOnTouchListener(new HighlightTouchListener());
		dialogBackground.setOnTouchListener(new HighlightTouchListener());
		dialogNoButton.setOnTouchListener(new HighlightTouchListener());
		dialogYesButton.setOnTouchListener(new HighlightTouchListener());
		
		// Theme colors indexed by category
		int cardColor=context.getResources().getColor(R.color.cardtheme_color);
		int webColor=context.getResources().getColor(R.color.webtheme_color);
		int imageColor=context.getResources().getColor(R.color.imagetheme_color);
		int miscColor=context.getResources().getColor(R.color.misctheme_color);
		themeColors=new int[]{cardColor,webColor,imageColor,miscColor};
	}
	
	// Change status bar color according to theme
	@SuppressLint("InlinedApi")
	private void setStatusBarColor(int color){
		// Status bar coloring needs API 21 or later. On older devices the call does nothing.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			Window window=getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(color);
		}
	}
	
	// Show dialog
	private void showDialog(int detailsRes, int yesTxtRes, int noTxtRes){
		// The dialog title is hidden. The yes-button text set here is what onTouch later compares
		// to tell a category deletion from a record deletion.
		AnimationUtils.fade(dialogLayout, 0, 1, 300,0);
		dialogTitle.setVisibility(View.GONE);
		dialogDetails.setText(context.getResources().getText(detailsRes));
		dialogYesButton.setText(context.getResources().getText(yesTxtRes));
		dialogNoButton.setText(context.getResources().getText(noTxtRes));
	}
	
	// Custom touch event for view
	class HighlightTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// ACTION_DOWN only highlights. The action runs on ACTION_UP, which also clears the
			// highlight. Returning true consumes the whole gesture, so no click listeners fire on
			// these views.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				// Highlight the view based on events
				switch(v.getId()){
				case R.id.textViewDialogYes:
				case R.id.textViewDialogNo: v.setBackgroundResource(R.drawable.dialog_textbg_hl); break;
				case R.id.imageViewDelete: deleteIcon.setBackgroundColor(highlightColor); break;
				case R.id.imageViewSort: sortIcon.setBackgroundColor(highlightColor); break;
				case R.id.imageViewEditCateg: editCategIcon.setBackgroundResource(tappedBg); break;
				case R.id.imageViewDeleteCateg: deleteCategIcon.setBackgroundColor(highlightColor); break;
				}
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				// Actual work of the views
				switch (v.getId()) {
				case R.id.textViewDialogYes:
					v.setBackgroundResource(R.drawable.dialog_textbg);
					AnimationUtils.fade(dialogLayout, 1, 0, 300,0);
					// The yes button's text is the mode flag. If it matches the delete-category
					// text, the category is removed and its records are also updated through
					// updateRecordsCategory with a blank name. Otherwise the selected records
					// collected by confirmDeleteSelected are deleted.
					if(dialogYesButton.getText().toString().equals(context.getResources().getString(R.string.dialog_delcategyes))){
						database.deleteCategory(category, selectedCategory);   // Delete category and restore displayed ones to default
						database.updateRecordsCategory(category, selectedCategory, "");
						closeCategoryEditor();
					}else {	
						deleteSelectedRecords();
					}
					// Both branches end by showing every record of the current type.
					loadRecords("");  // Always load all records, i.e., set the category blank
					break;
					
				case R.id.textViewDialogNo:    // Delete only category, and keep the records
					v.setBackgroundResource(R.drawable.dialog_textbg);
					AnimationUtils.fade(dialogLayout, 1, 0, 300,0);
					// This button only acts in the category dialog. In the record-delete dialog it
					// just closes the dialog. Here the records are reset with resetRecordsCategory
					// rather than deleted.
					if(dialogNoButton.getText().toString().equals(context.getResources().getString(R.string.dialog_delcategno))){
						database.deleteCategory(category, selectedCategory);  // Delete category and restore all displayed record to uncategorised
						database.resetRecordsCategory(category, selectedCategory);
						closeCategoryEditor();
					}
					break;
					
				case R.id.imageViewDelete:
					v.setBackgroundColor(Color.TRANSPARENT);
					confirmDeleteSelected();  // Open dialog. If Yes - delete the selected items
					break;
					
				case R.id.imageViewEditCateg:
					editCategIcon.setBackgroundResource(normalBg);
					// The edit icon toggles. The first release opens the overlay editor,
					// pre-filled with the spinner's selected text. The next release saves the
					// rename.
					if(overlayLayout.getVisibility() != View.VISIBLE){    // Open the editor
						AnimationUtils.slide(overlayLayout, 0,1, overlayLayout.getWidth(),0, 0,0, 300, 0, false);
						AnimationUtils.fadeScale(contentLayout, 1, 0, 1f, 0.7f,300);
						editCategIcon.setImageResource(R.drawable.save_white);
						AnimationUtils.slide(overlayLayout, 0,1, overlayLayout.getWidth(),0, 0,0, 200, 200, false);
						categoryInput.setText(categorySpinner.getSelectedItem().toString());   // Show the category which was selected
					}else {    // Save edited values
						// The category table and the records pointing at the old name are both
						// updated to the text typed in the box.
						database.renameCategory(category,selectedCategory,categoryInput.getText().toString());     // Rename category
						database.updateRecordsCategory(category, selectedCategory, categoryInput.getText().toString());
						// closeCategoryEditor replaces the spinner adapter, so the reload and
						// setSelection restore the row the user had chosen.
						closeCategoryEditor();
						loadRecords(spinnerPosition==0?"":selectedCategory);
						categorySpinner.setSelection(spinnerPosition);
					}
					break;
				
				case R.id.imageViewDeleteCateg:
					v.setBackgroundColor(Color.TRANSPARENT);
					showDialog(R.string.dialog_delcategdesc,R.string.dialog_delcategyes,R.string.dialog_delcategno);     // Delete category
					break;
					
				case R.id.imageViewSort:
					v.setBackgroundColor(Color.TRANSPARENT);
					showSortMenu(v);      // Open menu for sort order selection
					break;
				}
			}
			return true;
		}
	}
	
	private void showSortMenu(final View v){
    	PopupMenu menu=new PopupMenu(context, v);
    	MenuInflater menuInflater=menu.getMenuInflater();
    	menuInflater.inflate(R.menu.menu_sort_order, menu.getMenu());
    	menu.setOnMenuItemClickListener(new SortMenuClickListener());
    	menu.show();
    }
	
	/**
	 * Each menu item stores a sort order. applyCategoryTheme then reloads the records, sorts them
	 * and resets the spinner to "All".
	 */
	class SortMenuClickListener implements PopupMenu.OnMenuItemClickListener{

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menuAlphabeticalAsc: sortOrder=0; break;
			case R.id.menuAlphabeticalDesc: sortOrder=1; break;
			case R.id.menuCreationOrder: sortOrder=2; break;
			default: return false;
			}
			applyCategoryTheme();  // Load all records again and sort
			return true;
		}
	}
	
	// Load the records of the given category, or all of them if it is blank
	private void loadRecords(String category){
		// The field category picks the record type. The parameter category is the user category
		// name, and a blank name loads all records. The delete icon is hidden whenever the result
		// is empty.
		records=decryptValues(database.getRecords(this.category, category));  // Load encrypted values, decrypt them and display them 
		if(records!=null&&records.size()>0){
			ArrayList<String> listOfTitle=buildSortedList(records,sortOrder);
			adapter=new CategorizedListAdapter(context, listOfTitle,this.category);
			recordsList.setAdapter(adapter);   // Display the records in list
			recordsList.setVisibility(View.VISIBLE);
			deleteIcon.setVisibility(View.VISIBLE);
		}else {
			recordsList.setVisibility(View.INVISIBLE);
			deleteIcon.setVisibility(View.INVISIBLE);     // Hide the delete icon, as no value is there to delete
		}
	}
	
	// Ask confirmation before deleting the selected items
	private void confirmDeleteSelected(){
		// The adapter's SparseBooleanArray can hold false entries, so only keys whose value is
		// true are collected as ids. With no true entry, a toast appears instead of the dialog.
		SparseBooleanArray selectedItems=adapter.selectedItems;
		selectedIds=new ArrayList<Integer>();
		for(int i=0; i<selectedItems.size();i++){
			if(selectedItems.get(selectedItems.keyAt(i))){
				selectedIds.add(selectedItems.keyAt(i));
			}
		}
		if(selectedIds.size()>0){
			showDialog(R.string.dialog_multideldesc,R.string.dialog_yestxt2,R.string.dialog_notxt2);
		}else {
			Toast.makeText(context, "No records selected", Toast.LENGTH_SHORT).show();
		}
	}
	
	// Delete selected items
	private void deleteSelectedRecords(){
		// Each record type has its own delete call. Types 0, 1 and 3 also delete the history entry
		// under the same type number. Afterwards the list reloads unfiltered.
		switch (category) {
		case 0: 
			for(int i=0;i<selectedIds.size();i++){
				database.deleteCard(selectedIds.get(i));
				database.deleteHistoryEntry(0, selectedIds.get(i));   // Delete records from the specific table and from history table
			}
			break;
		case 1: 
			for(int i=0;i<selectedIds.size();i++){
				database.deleteWebsite(selectedIds.get(i));
				database.deleteHistoryEntry(1,selectedIds.get(i));
			}
			break;
		case 2: 
			for(int i=0;i<selectedIds.size();i++){
				database.deleteImage(selectedIds.get(i));
			}
			break;
		case 3: 
			for(int i=0;i<selectedIds.size();i++){
				database.deleteMiscRecord(selectedIds.get(i));
				database.deleteHistoryEntry(3, selectedIds.get(i));
			}
			break;
		}
		loadRecords("");
	}
	
	// Change theme colors for the activity according to the category selected
	private void applyCategoryTheme(){
		// If category is outside 0 to 3, no case matches, notifColor stays 0 and the header icon
		// stays the cards icon.
		int notifColor=0; // For status bar
		int resourceId=R.drawable.cards_icon;   // Header logo
		switch (category) {
		// The card type has no categories, so the category bar and edit icon are hidden and all
		// card records load at once.
		case 0: 
			headerText.setText(context.getString(R.string.text_cards));
			records = decryptValues(database.getRecords(0, ""));   // Load all card details
			findViewById(R.id.categoryBgLayout).setVisibility(View.GONE);
			editCategIcon.setVisibility(View.INVISIBLE);
			int cardColor=context.getResources().getColor(R.color.cardtheme_color);
			highlightColor=context.getResources().getColor(R.color.cardtheme_hlcolor);
			notifColor=context.getResources().getColor(R.color.cardtheme_notifcolor);	
			break;
		case 1: 
			headerText.setText(context.getString(R.string.text_websites));
			normalBg=R.drawable.web_bg;
			tappedBg=R.drawable.web_tapped_bg;
			int webColor=context.getResources().getColor(R.color.webtheme_color);
			highlightColor=context.getResources().getColor(R.color.webtheme_hlcolor);
			notifColor=context.getResources().getColor(R.color.webtheme_notifcolor);
			resourceId=R.drawable.web_white;
			break;
		case 2:
			headerText.setText(context.getString(R.string.text_images));
			normalBg=R.drawable.images_bg;
			tappedBg=R.drawable.images_tapped_bg;
			int imageColor=context.getResources().getColor(R.color.imagetheme_color);
			highlightColor=context.getResources().getColor(R.color.imagetheme_hlcolor);
			notifColor=context.getResources().getColor(R.color.imagetheme_notifcolor);
			resourceId=R.drawable.images;
			break;
		case 3:
			headerText.setText(context.getString(R.string.text_others));
			editCategIcon.setBackgroundResource(R.drawable.misc_bg);
			normalBg=R.drawable.misc_bg;
			tappedBg=R.drawable.misc_tapped_bg;
			int miscColor=context.getResources().getColor(R.color.misctheme_color);
			highlightColor=context.getResources().getColor(R.color.misctheme_hlcolor);
			notifColor=context.getResources().getColor(R.color.misctheme_notifcolor);
			resourceId=R.drawable.misc;
			break;
		}
		// Load the categories and records of the selected type
		if(category!=0){
			editCategIcon.setBackgroundResource(normalBg);
			categories=database.getCategories(category);
			records=decryptValues(database.getRecords(category,""));
		}
		findViewById(R.id.categoryBgLayout).setBackgroundColor(themeColors[category]);
		findViewById(R.id.toolbarLayout).setBackgroundColor(themeColors[category]);
		findViewById(R.id.headerLayout).setBackgroundColor(themeColors[category]);
		((TextView)findViewById(R.id.textViewCateg)).setTextColor(themeColors[category]);
		findViewById(R.id.imageViewCategLine).setBackgroundColor(themeColors[category]);
		((ImageView) findViewById(R.id.imageViewHeaderIcon)).setImageResource(resourceId);
		// Unlike loadRecords, this branch never changes the delete icon's visibility.
		if(records!=null && records.size()>0){
			ArrayList<String> listOfTitle=buildSortedList(records,sortOrder);
			adapter=new CategorizedListAdapter(context, listOfTitle,category);
			recordsList.setAdapter(adapter);   // Display the records in list
			recordsList.setVisibility(View.VISIBLE);
		}else recordsList.setVisibility(View.INVISIBLE);
		setStatusBarColor(notifColor);
		// Resetting to row 0 selects "All", so the filter is cleared after a sort change.
		if(categorySpinner!=null)
			categorySpinner.setSelection(0);   // Automatically the spinner will take 'All' to show all records
	}
	
	// Spinner listener
	class CategorySelectedListener implements AdapterView.OnItemSelectedListener{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Child 0 is the view for the selected row. Color and alpha are applied again on every
			// selection.
			TextView spinnerText=(TextView) parent.getChildAt(0);   
			// Before the spinner's first layout it has no child yet: then there is nothing to style.
			if(spinnerText!=null) spinnerText.setTextColor(Color.WHITE);   // Change text color
			if(spinnerText!=null) parent.getChildAt(0).setAlpha(0.8f);
			selectedCategory=parent.getItemAtPosition(position).toString();   // Based on the selected category, the edit icon will be shown/hidden
			// Rows 0 and 1 hide the edit icon, so only categories from row 2 onward can be
			// renamed. Those rows also reveal the icon with an animation.
			editCategIcon.setVisibility(position<=1?View.INVISIBLE:View.VISIBLE);   
			loadRecords(position==0?"":selectedCategory);   // If selected is 'All', a blank category loads all records
			spinnerPosition=position;
			if(position>1)
				AnimationUtils.reveal(editCategIcon, 300, 300);
			}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
		
	}
	
	/**
	 * Slides the overlay out and restores the content, then reloads the categories with "All" in
	 * front and puts them into the existing spinner.
	 */
	private void closeCategoryEditor(){
		AnimationUtils.slide(overlayLayout, 1,0, 0,0, overlayLayout.getWidth(),0, 300, 0, false);
		AnimationUtils.fadeScale(contentLayout, 0, 1, 0.7f, 1f,300);
		editCategIcon.setImageResource(R.drawable.edit_white); 
		categories=database.getCategories(category);
		categories.add(0, "All");
		String[] categoryArray=new String[categories.size()];
		categoryArray=categories.toArray(categoryArray);
		createCategorySpinner(categoryArray);
	}
	
	// Handle back button
	@Override
	public void onBackPressed(){
		// While the category editor is open, back closes it and any open dialog without saving.
		// Otherwise it leaves the screen as usual.
		if(overlayLayout.getVisibility()==View.VISIBLE){
			AnimationUtils.slide(overlayLayout, 1,0, 0,0, overlayLayout.getWidth(),0, 300, 0, false);
			AnimationUtils.fadeScale(contentLayout, 0, 1, 0.7f, 1f,300);
			editCategIcon.setImageResource(R.drawable.edit_white);
			if(dialogLayout.getVisibility()==View.VISIBLE)
				AnimationUtils.fade(dialogLayout, 1, 0, 300,0);
		}else super.onBackPressed();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every return to the screen, so changes made elsewhere show up. For typed
		// lists, the spinner row and its filter are restored after the theme resets them.
		applyCategoryTheme();
		if(category!=0){
			loadRecords(spinnerPosition==0?"":selectedCategory);
			categorySpinner.setSelection(spinnerPosition);
		}else loadRecords("");
	}
}
