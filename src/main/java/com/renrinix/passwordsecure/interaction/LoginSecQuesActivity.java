/*
 * Runs a security-question screen in one of two modes, chosen in onCreate by whether the database
 * holds any category-3 records. With none, the user picks up to three questions from one shared
 * list and types answers, and submit stores each non-blank answer, passed through encrypt, as a
 * record tagged 3a, 3b or 3c that holds the spinner position. With records present, one locked row
 * is shown per record, and submit compares each typed answer with the decrypted stored one,
 * opening the dashboard only when every row matches. A single touch-listener class tints views on
 * press and performs each button's action on release, reading answersSaved to decide between
 * saving and checking.
 */
package com.renrinix.passwordsecure.interaction;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.model2.CredentialRecord;
import app.model2.Base64Codec;
import app.db.PasswordDatabaseHelper;

import java.util.ArrayList;

public class LoginSecQuesActivity extends Activity {

	Context context;
	LinearLayout layoutQues2, layoutQues3;
	Spinner spinnerQues1, spinnerQues2, spinnerQues3;
	/**
	 * Row arrays are indexed 0 to 2 in screen order and point at the same views as the named
	 * fields, so record i from the database lines up with row i.
	 */
	Spinner[] questionSpinners;
	EditText editTextAns1, editTextAns2, editTextAns3;
	EditText[] answerFields;
	TextView submitView, cancelView;
	LinearLayout[] questionLayouts;
	ImageView addButton, deleteButton;
	PasswordDatabaseHelper questionStore;
	Base64Codec answerHasher;
	Toast toast;
	/**
	 * Filled only when stored answers exist, and read only on the submit path taken when
	 * answersSaved is true.
	 */
	ArrayList<CredentialRecord> savedQuestions = null;
	int colorTitleBar, colorTitleBarHighlight, colorBgHighlight;
	/**
	 * Number of entries in the question array resource, set by populateSpinner and used as the
	 * upper bound when searching for an unused question position.
	 */
	int questionCount;
	/**
	 * Set once in onCreate: true means submit checks stored answers, false means submit saves new
	 * ones and cancel acts as skip.
	 */
	boolean answersSaved;

	@SuppressLint("InlinedApi")
	private void applyStatusBarColor(){
		// setStatusBarColor exists only from Lollipop, so older devices keep the default status
		// bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(getResources().getColor(R.color.notificationbar_color));
		}
	}

	/**
	 * Raw touches are used instead of clicks so the view can be tinted on press and acted on at
	 * release; cancel and submit switch between the two title-bar colors, other views go from the
	 * background highlight back to transparent.
	 */
	class TouchListener implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				v.setBackgroundColor((v == cancelView || v == submitView) ? colorTitleBarHighlight : colorBgHighlight);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				v.setBackgroundColor(((v == cancelView) || (v == submitView)) ? colorTitleBar : Color.TRANSPARENT);
				String toastMessageStr;
				switch(v.getId()){

				case R.id.textViewCancel:
					// In setup mode the label reads skip and the user continues to the dashboard
					// with nothing saved; in check mode the screen only closes.
					if(!answersSaved){
						Intent toDashboard = new Intent(LoginSecQuesActivity.this, DashboardActivityNew.class);
						startActivity(toDashboard);
						toastMessageStr = "Lets get started!";
						showToast(toastMessageStr);
					}
					finish();
					break;
				case R.id.textViewSubmit:
					if(!answersSaved){
						// A row whose answer is blank or whitespace is not saved at all. A
						// non-blank answer is saved with its spaces untouched, and the check on
						// login compares it untrimmed.
						if(!editTextAns1.getText().toString().trim().equals("")){
							saveAnswer("3a", String.valueOf(spinnerQues1.getSelectedItemPosition()), editTextAns1.getText().toString());
						}
						if(!editTextAns2.getText().toString().trim().equals("")){
							saveAnswer("3b", String.valueOf(spinnerQues2.getSelectedItemPosition()), editTextAns2.getText().toString());
						}
						if(!editTextAns3.getText().toString().trim().equals("")){
							saveAnswer("3c", String.valueOf(spinnerQues3.getSelectedItemPosition()), editTextAns3.getText().toString());
						}
						Intent toDashboard = new Intent(LoginSecQuesActivity.this, DashboardActivityNew.class);
						startActivity(toDashboard);
						finish();
						toastMessageStr = "Lets get started!";
						showToast(toastMessageStr);
					}else{
						// Every row is checked, and a single mismatch fails the whole set; the
						// comparison is exact and case-sensitive, so "Paris" does not match
						// "paris".
						boolean correctAns = true;
						for(int i = 0;i<savedQuestions.size();i++){
							String actualAnswer = answerHasher.decrypt(savedQuestions.get(i).getAnswer());
							if(!answerFields[i].getText().toString().equals(actualAnswer)){
								correctAns = false;
							}
						}
						if(correctAns){
							Intent toDashboard = new Intent(LoginSecQuesActivity.this, DashboardActivityNew.class);
							startActivity(toDashboard);
							finish();
						}else{
							toastMessageStr = "Invalid Credentials!";
							showToast(toastMessageStr);
						}
					}
					break;
				case R.id.imageViewAdd1:
				case R.id.imageViewAdd2:
					// The first add press reveals row 2 and moves the add and delete controls onto
					// it; the second press reveals row 3 and hides add, so no more than three rows
					// can appear.
					if(layoutQues2.getVisibility() == View.GONE){
						layoutQues2.setVisibility(View.VISIBLE);
						showButtonWithListener(addButton, R.id.imageViewAdd2);
						showButtonWithListener(deleteButton, R.id.imageViewDel2);
						deleteButton.setVisibility(View.VISIBLE);
						editTextAns2.requestFocus();
						// Picks a question different from row 1, for example position 1 when row 1
						// shows position 0.
						spinnerQues2.setSelection(findUnusedPosition(spinnerQues1));
					}else{
						layoutQues3.setVisibility(View.VISIBLE);
						addButton.setVisibility(View.INVISIBLE);
						editTextAns3.requestFocus();
						showButtonWithListener(deleteButton, R.id.imageViewDel3);
						findViewById(R.id.imageViewAdd2).setVisibility(View.INVISIBLE);
						int usedPosition1 = spinnerQues1.getSelectedItemPosition();
						int usedPosition2 = spinnerQues2.getSelectedItemPosition();
						// Takes the lowest position not selected in spinners 1 or 2. For example,
						// with spinner 1 at 2 and spinner 2 at 0, spinner 3 gets position 1.
						for(int i = 0;i<questionCount;i++){
							if(i == usedPosition1 || i == usedPosition2){
								continue;
							}
							spinnerQues3.setSelection(i);
							break;
						}
						
					}
					break;
				case R.id.imageViewDel2:
				case R.id.imageViewDel3:
					// Delete always removes the highest visible row and blanks its answer, which
					// means a hidden row counts as empty and is skipped on submit.
					if(layoutQues3.getVisibility() == View.VISIBLE){
						layoutQues3.setVisibility(View.GONE);
						editTextAns3.setText("");
						showButtonWithListener(deleteButton, R.id.imageViewDel2);
						showButtonWithListener(addButton, R.id.imageViewAdd2);
					}else if(layoutQues2.getVisibility() == View.VISIBLE){
						layoutQues2.setVisibility(View.GONE);
						editTextAns2.setText("");
						showButtonWithListener(addButton, R.id.imageViewAdd1);
					}
					break;
				}
			}
			return true;
		}
	}

	/**
	 * Hides the current control, then shows the view with the given id and attaches a new listener
	 * to it, because initViews attaches listeners only to the first add and delete views.
	 */
	private void showButtonWithListener(ImageView currentButton, int id){
		currentButton.setVisibility(View.INVISIBLE);
		ImageView nextButton = (ImageView) findViewById(id);
		nextButton.setOnTouchListener(new TouchListener());
		nextButton.setVisibility(View.VISIBLE);
	}

	private void populateSpinner(Spinner spinner){ //Upper limit on question Id
		// Each spinner gets its own adapter over the same question array, so a given position
		// names the same question in every row.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.security_ques, R.layout.spinner_layout);
		questionCount = adapter.getCount();
		adapter.setDropDownViewResource(R.layout.spinner_layout_login);
		spinner.setAdapter(adapter);
		spinner.setPopupBackgroundResource(android.R.drawable.dialog_holo_light_frame);
	}

	private void showToast(String message){
		if(toast!=null){
			toast.cancel();
		}
		toast = Toast.makeText(LoginSecQuesActivity.this, message, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Stores one answer as a category-3 record whose name is the row tag and whose question id is
	 * the spinner position as text; the check path reverses the stored value with decrypt.
	 */
	private void saveAnswer(String id, String questionId, String answer){
		CredentialRecord newAnswer = new CredentialRecord();
		String hashedAns = answerHasher.encrypt(answer);
		newAnswer.setCategory(3);
		newAnswer.setName(id);
		newAnswer.setQuestionId(questionId);
		newAnswer.setAnswer(hashedAns);
		questionStore.addCredential(newAnswer);
	}
	
	/**
	 * Returns the lowest position different from the spinner's current one, which is 0, or 1 when
	 * the spinner is at 0; for example, a spinner at 4 gives 0. Falls back to 0 when the loop
	 * finds nothing.
	 */
	private int findUnusedPosition(Spinner spinner){
		int positionUsed = spinner.getSelectedItemPosition();
		for(int i = 0;i<questionCount; i++){
			if(i != positionUsed){
				return i;
			}
		}
		return 0;
	}
	
	/**
	 * Binds the views, fills the three spinners, attaches listeners to the initially visible
	 * controls and creates the database helper and codec used by the submit path.
	 */
	private void initViews(){
		questionSpinners = new Spinner[3];
		answerFields = new EditText[3];
		questionLayouts = new LinearLayout[3];
		questionSpinners[0] = spinnerQues1 = (Spinner) findViewById(R.id.spinnerQues1);
		questionSpinners[1] = spinnerQues2 = (Spinner) findViewById(R.id.spinnerQues2);
		questionSpinners[2] = spinnerQues3 = (Spinner) findViewById(R.id.spinnerQues3);
		answerFields[0] = editTextAns1 = (EditText) findViewById(R.id.editTextAns1);
		answerFields[1] = editTextAns2 = (EditText) findViewById(R.id.editTextAns2);
		answerFields[2] = editTextAns3 = (EditText) findViewById(R.id.editTextAns3);
		questionLayouts[0] = (LinearLayout) findViewById(R.id.layoutQues1);
		questionLayouts[1] = layoutQues2 = (LinearLayout) findViewById(R.id.layoutQues2);
		questionLayouts[2] = layoutQues3 = (LinearLayout) findViewById(R.id.layoutQues3);
		addButton = (ImageView) findViewById(R.id.imageViewAdd1);
		deleteButton = (ImageView) findViewById(R.id.imageViewDel2);
		submitView = (TextView) findViewById(R.id.textViewSubmit);
		cancelView = (TextView) findViewById(R.id.textViewCancel);
		populateSpinner(spinnerQues1);
		populateSpinner(spinnerQues2);
		populateSpinner(spinnerQues3);
		addButton.setOnTouchListener(new TouchListener());
		deleteButton.setOnTouchListener(new TouchListener());
		submitView.setOnTouchListener(new TouchListener());
		cancelView.setOnTouchListener(new TouchListener());
		colorTitleBar = getResources().getColor(R.color.titlebar_color);
		colorTitleBarHighlight = getResources().getColor(R.color.titlebar_hlcolor);
		colorBgHighlight = getResources().getColor(R.color.bg_hlcolor);
		questionStore = new PasswordDatabaseHelper(this);
		answerHasher = new Base64Codec();
		toast = new Toast(this);
		questionCount = 0;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginsecques_screen);
		context = this;
		ActionBar actionBar = getActionBar();
		if(actionBar!=null){
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.titlebar_color)));
			actionBar.setTitle(R.string.app_name);
			actionBar.setDisplayShowHomeEnabled(false);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		applyStatusBarColor();
		initViews();
		// The number of stored category-3 records selects the mode, and in check mode it also sets
		// how many rows become visible.
		if(questionStore.countByCategory(3)!=0){ //Read From Database
			addButton.setVisibility(View.INVISIBLE);
			answersSaved = true;
			savedQuestions = questionStore.getByCategory(3);
			for(int i = 0;i<savedQuestions.size(); i++){
				questionLayouts[i].setVisibility(View.VISIBLE);
				// The stored question id is the spinner position written as text, so it is parsed
				// back and the spinner is locked to show the saved question.
				questionSpinners[i].setSelection(Integer.parseInt(savedQuestions.get(i).getQuestionId()));
				questionSpinners[i].setEnabled(false);
			}
		}else{ //Store in Database
			// In setup mode the cancel control is relabeled as skip, since pressing it leads into
			// the app without saving anything.
			cancelView.setText(context.getString(R.string.text_skip));
			populateSpinner(spinnerQues1);
			populateSpinner(spinnerQues2);
			populateSpinner(spinnerQues3);
			answersSaved = false;
		}
	}

}
