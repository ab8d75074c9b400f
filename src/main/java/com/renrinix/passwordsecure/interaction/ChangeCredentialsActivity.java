/*
 * Runs a three-tab screen where the signed-in user changes the stored password, draws and confirms
 * an unlock pattern on a 3x3 icon grid, or sets up to three security questions. onCreate calls
 * initViews to build the views, database helper and codec, then loads the first type-1 record and
 * decodes the user name for the greeting. Tab touches call switchTab to slide the layouts and load
 * the record for that tab into userRecord and typeRecords, which the submit handler later updates
 * or inserts. The canvas listener builds currentPattern, and the submit handler stores the first
 * drawing in savedPattern and the second in confirmPattern, saving only when they match.
 */
package com.renrinix.passwordsecure.interaction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.model2.CredentialRecord;
import app.model2.Base64Codec;
import app.ui2.AnimationUtils;
import app.db.PasswordDatabaseHelper;
import app.db.PatternLineView;

import java.util.ArrayList;

public class ChangeCredentialsActivity extends AppCompatActivity {

  /**
   * Icon view ids in grid order; an icon's position in this array is the number written into the
   * pattern string, so values run from 0 to 8.
   */
  int[] patternIconIds = {
      R.id.patternIcon1, R.id.patternIcon2, R.id.patternIcon3,
      R.id.patternIcon4, R.id.patternIcon5, R.id.patternIcon6,
      R.id.patternIcon7, R.id.patternIcon8, R.id.patternIcon9,
  };
  /**
   * Half an icon's width in pixels, set on each ACTION_DOWN; adding it to an icon's getX/getY
   * gives the icon centre used as a line endpoint.
   */
  int iconHalfSize;
  Context context;
  /**
   * downX/downY hold where the touch began, touchX/touchY the latest pointer position, and
   * inactiveAlpha (0.5) dims the tabs that are not selected.
   */
  float downX,
      downY,
      touchX,
      touchY,
      inactiveAlpha;
  /**
   * isDrawing is true only between a down that hit an icon and the next up; isFirstPattern decides
   * whether a submitted drawing goes to savedPattern or confirmPattern.
   */
  boolean isDrawing,
      isFirstPattern;
  /**
   * canvasWidth stays -1 until switchTab measures it; lineId is the view id of the line still
   * following the finger and restarts at 1000; currentTab is 1 to 3; the two icon indices are -1
   * when nothing was hit.
   */
  int canvasWidth,
      tabWidth,
      lineId,
      questionCount,
      highlightColor,
      textColor,
      titleColor,
      currentTab,
      hitIconIndex,
      lastIconIndex;
  PatternLineView patternLine;
  RelativeLayout patternLayout,
      canvasLayout,
      changePwdLayout,
      changePtrnLayout,
      changeQuesLayout;
  RelativeLayout[] tabLayouts;
  LinearLayout[] questionLayouts;
  ImageView addButton,
      delButton,
      highlightLine;
  ImageView[] patternIcons;
  /**
   * Icons not yet used in the current drawing; hitTestIcon checks only these, so an icon cannot be
   * joined twice. clearCanvas refills it with 0 to 8.
   */
  ArrayList<Integer> unusedIconIndices;
  Spinner[] questionSpinners;
  /**
   * Records loaded when the pattern or question tab is opened; on pattern submit, null means no
   * pattern exists and a new record is inserted.
   */
  ArrayList<CredentialRecord> typeRecords;
  TextView pwdTab,
      ptrnTab,
      quesTab;
  Button submitPwdButton,
      submitPatternButton,
      submitQuestionButton;
  EditText[] answerFields;
  /**
   * Patterns are icon indices each followed by '#', so joining icons 0, 4 and 8 gives "0#4#8#"; an
   * empty string means nothing drawn or stored.
   */
  String userName,
      savedPattern,
      confirmPattern,
      currentPattern;
  PasswordDatabaseHelper dbHelper;
  /**
   * Record being edited; it starts as the first type-1 record, and opening the pattern tab
   * replaces it with the first type-2 record when one exists.
   */
  CredentialRecord userRecord;
  Base64Codec hasher = null;

  /********** Handle on touch events for the pattern layout **********/
  class CanvasTouchListener implements View.OnTouchListener {
    /**
     * Always returns true, since a view that declines ACTION_DOWN gets no later move or up events
     * of that gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
      switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
          downX = e.getX();
          downY = e.getY();
          // Each new touch wipes the old lines and refills the unused list, so every drawing
          // starts from a full grid.
          clearCanvas();
          // Taken from the first icon only, so all icons are treated as the same size.
          iconHalfSize = patternIcons[0].getWidth() / 2;
          lastIconIndex = hitTestIcon(downX, downY);
          if (lastIconIndex == -1) {
            // The cleared drawing is dropped too, and submit waits for a new one.
            currentPattern = "";
            submitPatternButton.setEnabled(false);
            submitPatternButton.setAlpha(0.4f);
            return true; // did not hit the first icon so nothing to do - return from here
          }
          currentPattern = "";
          // ArrayList.remove(int) removes by position, so indexOf first turns the icon value into
          // its position in the list.
          unusedIconIndices.remove(unusedIconIndices.indexOf(lastIconIndex));
          isDrawing = true;
          // Starting on icon 3 sets the pattern to "3#".
          currentPattern += lastIconIndex + "#";
          break;
        case MotionEvent.ACTION_MOVE:
          /*
           * On each move, after 'lastIconIndex' is found for ACTION_DOWN event,
           * we will have
           * two points, the center of icon 'lastIconIndex' and (touchX, touchY),
           * which will be the line start and end points We get the 'icon.x' and
           * 'icon.y' for 'lastIconIndex' to create our starting point In case we
           * find that we are inside any other icon then we set the end point as
           * the centered coordinates of that icon, remove it from the list of
           * unused icons and then draw line between this point and last icon
           * The previous line is removed for every move of the pointer
           */
          touchX = e.getX();
          touchY = e.getY();
          // Only the line with id lineId is removed; segments already joined to icons got earlier
          // ids and stay on the canvas.
          canvasLayout.removeView(findViewById(lineId)); // clear the previous
          // line
          if (!isDrawing) {
            return true; // yet to hit an icon, no line should be drawn - return
          }
          // Rubber-band line from the centre of the last joined icon to the finger, drawn before
          // hit testing so it tracks every move.
          drawLine(patternIcons[lastIconIndex].getX() + iconHalfSize, patternIcons[lastIconIndex].getY() + iconHalfSize, touchX, touchY); // draw
          // the
          // line
          hitIconIndex = hitTestIcon(touchX, touchY);
          if (hitIconIndex == -1) {
            return true; // no new icon hit - return from here
          }
          // if reached here, a new icon is found. Since this is the center of
          // icon, this point is treated as last point from which the line will
          // be draw
          // We remove this from the list of unused icons and save the last index
          // as the index of this icon
          canvasLayout.removeView(findViewById(lineId)); // clear the previous
          // line
          unusedIconIndices.remove(unusedIconIndices.indexOf(hitIconIndex));
          // The fixed segment between the two icon centres takes the current lineId; incrementing
          // lineId next means later removals target a new id and leave this segment in place.
          drawLine(patternIcons[lastIconIndex].getX() + iconHalfSize, patternIcons[lastIconIndex].getY() + iconHalfSize, patternIcons[hitIconIndex].getX() + iconHalfSize, patternIcons[hitIconIndex].getY() + iconHalfSize);
          lineId++; // increment the line ID, this will be used to draw unique
          // new lines every time
          lastIconIndex = hitIconIndex;
          // Continuing the example, reaching icon 4 after 3 turns "3#" into "3#4#".
          currentPattern += lastIconIndex + "#";
          break;
        case MotionEvent.ACTION_UP:
          isDrawing = false;
          // Submit is enabled only if the gesture began on an icon; tapping a single icon gives
          // "3#" and still enables it.
          if (!currentPattern.equals("")) {
            submitPatternButton.setEnabled(true);
            submitPatternButton.setAlpha(1);
          }
          /*
           * If the pointer raised above the last icon hit then we need to keep
           * the last connected line intact If it has been raised anywhere else,
           * then we remove the last dangling line
           */
          if (lastIconIndex != -1) {
            if (touchX != patternIcons[lastIconIndex].getX() || touchY != patternIcons[lastIconIndex].getY()) {
              // Removes the view with the current lineId, which is the line still following the
              // finger; fixed segments keep their earlier ids.
              canvasLayout.removeView(findViewById(lineId));
            }
          }
          break;
      }
      return true;
    }
  }

  /********** Touch event handler for the tabs and the question add/delete buttons **********/
  class TabTouchListener implements View.OnTouchListener {
    /**
     * On ACTION_DOWN the touched control is tinted as pressed; on ACTION_UP the tint is cleared
     * and its action runs. Ids not listed are ignored, and true is always returned so the up event
     * arrives.
     */
    @Override
    public boolean onTouch(View c, MotionEvent event) {
      if(event.getAction() == MotionEvent.ACTION_DOWN) {
        switch (c.getId()) {
          case R.id.textViewCancel:
          case R.id.textViewChangePwd:
            c.setBackgroundColor(highlightColor);
            break;
          case R.id.textViewChangePtrn:
          // These two tabs tint their parent view rather than the text view itself.
          case R.id.textViewChangeQues:
            ((View) c.getParent())
                .setBackgroundColor(highlightColor);
            break;
          // Only Add1 and Del2 get the pressed tint; Add2 and Del3 skip it but still act on
          // ACTION_UP.
          case R.id.imageViewAdd1:
          case R.id.imageViewDel2:
            c.setBackgroundColor(context.getResources().getColor(R.color.white_hlcolor));
            break;
        }
      }else if(event.getAction() == MotionEvent.ACTION_UP) {
        switch (c.getId()) {
          case R.id.textViewCancel:
            c.setBackgroundColor(titleColor);
            // Cancel has three cases. With no pattern saved or drawn, it returns to the login
            // screen. With a pattern drawn but not submitted, the drawing is discarded. Otherwise
            // the confirmation attempt and its drawing are reset.
            if (savedPattern.equals("") && currentPattern.equals("")) {
              Intent loginScreen = new Intent(context, LoginSecQuesActivity.class);
              startActivity(loginScreen);
              finish();
              Toast.makeText(context, "Pattern not recorded", Toast.LENGTH_SHORT).show();
            } else if (savedPattern.equals("") && !currentPattern.equals("")) {
              currentPattern = "";
              submitPatternButton.setEnabled(false);
              submitPatternButton.setAlpha(0.4f);
              clearCanvas();
            } else {
              // savedPattern is kept, so after this reset the next submit is still treated as a
              // confirmation attempt.
              confirmPattern = currentPattern = "";
              clearCanvas();
            }
            break;
          case R.id.textViewChangePwd:
            c.setBackgroundColor(Color.TRANSPARENT);
            switchTab(1);
            // Reloads the first password record, so a password submit updates it even if another
            // tab replaced userRecord.
            userRecord = dbHelper.getByType(1).get(0);
            break;
          case R.id.textViewChangePtrn:
            ((View) c.getParent()).setBackgroundColor(Color.TRANSPARENT);
            switchTab(2);
            // A null result means no pattern is stored; userRecord is left as it was, and a later
            // pattern submit takes the insert branch that rewrites its type, id and detail.
            typeRecords = dbHelper.getByType(2);
            if (typeRecords != null) {
              userRecord = typeRecords.get(0);
            } else {
              return true;
            }
            break;
          case R.id.textViewChangeQues:
            ((View) c.getParent()).setBackgroundColor(Color.TRANSPARENT);
            switchTab(3);
            // userRecord is left unchanged here; question saves build their own records in
            // saveQuestion.
            typeRecords = dbHelper.getByType(3);
            break;
          case R.id.imageViewDel3:
          case R.id.imageViewDel2:
            c.setBackgroundColor(Color.TRANSPARENT);
            // Delete hides the bottom-most extra row, row 3 before row 2; row 1 is never hidden.
            // Clearing the answer matters because question submit deletes the stored record of any
            // row whose answer is blank.
            if (questionLayouts[2].getVisibility() == View.VISIBLE) {
              questionLayouts[2].setVisibility(View.GONE);
              answerFields[2].setText("");
              // Delete moves to Del2 and Add2 appears, leaving row 2 removable and row 3 addable
              // again.
              switchVisibility(delButton, R.id.imageViewDel2);
              switchVisibility(addButton, R.id.imageViewAdd2);
            } else if (questionLayouts[1].getVisibility() == View.VISIBLE) {
              questionLayouts[1].setVisibility(View.GONE);
              answerFields[1].setText("");
              // Only Add1 remains, since row 1 cannot be deleted.
              switchVisibility(addButton, R.id.imageViewAdd1);
            } else {
              return true;
            }
            break;
          case R.id.imageViewAdd2:
          case R.id.imageViewAdd1:
            c.setBackgroundColor(Color.TRANSPARENT);
            // Add shows row 2 first, then row 3, so at most three rows are ever visible.
            if (questionLayouts[1].getVisibility() == View.GONE) {
              questionLayouts[1].setVisibility(View.VISIBLE);
              switchVisibility(addButton, R.id.imageViewAdd2);
              switchVisibility(delButton, R.id.imageViewDel2);
              delButton.setVisibility(View.VISIBLE);
              answerFields[1].requestFocus();
              // Preselects a question other than row 1's: if row 1 is at 0, row 2 gets 1;
              // otherwise it gets 0.
              questionSpinners[1].setSelection(nextOtherPosition(questionSpinners[0]));
            } else {
              questionLayouts[2].setVisibility(View.VISIBLE);
              // Add is hidden because all three rows are now shown.
              addButton.setVisibility(View.INVISIBLE);
              answerFields[2].requestFocus();
              switchVisibility(delButton, R.id.imageViewDel3);
              findViewById(R.id.imageViewAdd2).setVisibility(View.INVISIBLE);
              int q1, q2;
              q1 = questionSpinners[0].getSelectedItemPosition();
              q2 = questionSpinners[1].getSelectedItemPosition();
              // The third row takes the lowest question index that differs from both q1 and q2,
              // the questions selected in rows 1 and 2.
              // Returning at once keeps the selection from being overwritten by later indices.
              for (int i = 0; i < questionCount; i++) {
                if (i != q1 && i != q2) {
                  questionSpinners[2].setSelection(i);
                  return true;
                }
              }
            }
            break;
        }
      }
      return true;
    }
  }

  /********** Click handler for the submit and back buttons **********/
  class SubmitClickListener implements View.OnClickListener {

    @Override
    public void onClick(View vw) {
      // Stays true unless the first answer is blank, in which case the screen is not closed after
      // a question submit.
      Boolean questionUpdated = true;
      switch (vw.getId()) {
        case R.id.btnSubmitPwd:
          // Both fields are trimmed, so surrounding spaces are not part of the password and an
          // all-space entry counts as empty.
          String newPwd = ((TextView) findViewById(R.id.editTextNewPwd)).getText().toString()
                .trim();
          String confirmPwd = ((TextView) findViewById(R.id.editTextNewPwd2)).getText().toString()
                .trim();
          if (newPwd.trim().equals("")) {
            Toast.makeText(context, "Password field cannot be empty!", Toast.LENGTH_SHORT)
                .show();
          } else if (confirmPwd.trim().equals("")) {
            Toast.makeText(context, "Confirm password field cannot be empty!", Toast.LENGTH_SHORT)
                .show();
          } else if (!newPwd.equals(confirmPwd)) {
            Toast.makeText(context, "Password and confirm password mismatched!",
                Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(context, "Your password has been updated!", Toast.LENGTH_SHORT).show();
            // The record is rewritten as type 1 with id "1a", storing the user name and the new
            // password, each passed through hasher.encrypt.
            userRecord.setType(1);
            userRecord.setId("1a");
            userRecord.setDetail(hasher.encrypt(userName));
            userRecord.setValue(hasher.encrypt(newPwd));
            dbHelper.updateCredential(userRecord, 1, "");
            finish();
          }
          break;
        case R.id.btnSubmitPattern:
          clearCanvas();
          // The first submit stores the drawing as savedPattern; every later submit stores it as
          // confirmPattern.
          if (isFirstPattern) {
            savedPattern = currentPattern;
          } else {
            confirmPattern = currentPattern;
          }
          currentPattern = "";
          // After any submit the button reads as a confirm button for the next drawing.
          submitPatternButton.setText(context.getString(R.string.text_confirm));
          // Example: first submit "0#1#2#" becomes savedPattern while confirmPattern is empty, so
          // nothing saves and no mismatch shows; a second "0#1#2#" matches and saves, while "0#1#"
          // shows the mismatch and waits for another try.
          if (savedPattern.equals(confirmPattern) && !savedPattern.equals("")) {
            Toast.makeText(context, "Pattern Updated", Toast.LENGTH_SHORT).show();
            // A loaded pattern record is updated in place; otherwise the current userRecord object
            // is reused as a new type-2 record with id "2a" and inserted.
            if (typeRecords != null) {
              userRecord.setValue(hasher.encrypt(savedPattern));
              dbHelper.updateCredential(userRecord, 2, "");
            } else {
              userRecord.setType(2);
              userRecord.setId("2a");
              userRecord.setDetail("Pattern");
              userRecord.setValue(hasher.encrypt(savedPattern));
              dbHelper.insertCredential(userRecord);
            }
            finish();
          } else if (!isFirstPattern) {
            Toast.makeText(context, "Pattern Mismatched", Toast.LENGTH_SHORT).show();
          }
          // Cleared only after the comparison, so the first submit never reports a mismatch.
          isFirstPattern = false;
          break;
        case R.id.imgVwBack:
          onBackPressed();
          break;
        case R.id.btnSubmitQuestion:
          // Row 1's answer is required; rows 2 and 3 are optional, and a blank answer there
          // deletes the stored "3b" or "3c" record. The detail saved is the spinner position as
          // text, for example "2".
          if (!answerFields[0].getText().toString().trim().equals("")) {
            // Only the emptiness check trims; the answer is stored as typed.
            saveQuestion("3a", String.valueOf(questionSpinners[0].getSelectedItemPosition()),
                answerFields[0].getText().toString());
          } else {
            questionUpdated = false;
            Toast.makeText(context, "Answer field cannot be empty!", Toast.LENGTH_SHORT).show();
          }
          if (!answerFields[1].getText().toString().trim().equals("")) {
            saveQuestion("3b", String.valueOf(questionSpinners[1].getSelectedItemPosition()),
                answerFields[1].getText().toString());
          } else {
            dbHelper.deleteCredential(userRecord, "3b");
          }
          if (!answerFields[2].getText().toString().trim().equals("")) {
            saveQuestion("3c", String.valueOf(questionSpinners[2].getSelectedItemPosition()),
                answerFields[2].getText().toString());
          } else {
            dbHelper.deleteCredential(userRecord, "3c");
          }
          // With a blank first answer, rows 2 and 3 are still saved or deleted, but the screen
          // stays open.
          if (questionUpdated) {
            Toast.makeText(context, "Sequrity Questions Updates!", Toast.LENGTH_SHORT)
                .show();
            finish();
          }
          break;
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features have to be requested before setContentView, or Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.changecreds_screen);
    context = this;
    // initViews must run before the database reads below, since it creates dbHelper and hasher.
    initViews();
    applyStatusBarColor();
    // Takes the first record of type 1, so at least one password record must exist when this
    // screen opens.
    userRecord = dbHelper.getByType(1).get(0);
    userName = userRecord.getUsername();
    // The stored user name passes through hasher and is decoded here for the greeting; a password
    // submit encrypts it again.
    userName = hasher.decrypt(userName);
    ((TextView) findViewById(R.id.textViewUserName)).setText(context
          .getString(R.string.text_hi)
        .concat(" " + userName + ","));
    // Keeps the soft keyboard hidden when the screen opens.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  }

  /********** Init all the layouts and buttons **********/
  private void initViews() {
    dbHelper = new PasswordDatabaseHelper(this);
    hasher = new Base64Codec();
    pwdTab = (TextView) findViewById(R.id.textViewChangePwd);
    ptrnTab = (TextView) findViewById(R.id.textViewChangePtrn);
    quesTab = (TextView) findViewById(R.id.textViewChangeQues);
    
    View pntrnNotif = findViewById(R.id.imageViewPtrnNotif);
    // The marker is shown when no pattern record exists; the next lines do the same for security
    // questions.
    int visibility = dbHelper.countByType(2) == 0 ? View.VISIBLE : View.INVISIBLE;
    pntrnNotif.setVisibility(visibility);
    
    View quesNotif = findViewById(R.id.imageViewQuesNotif);
    visibility = dbHelper.countByType(3) == 0 ? View.VISIBLE : View.INVISIBLE;
    quesNotif.setVisibility(visibility);
    
    highlightLine = (ImageView) findViewById(R.id.imageViewHlLine);
    tabLayouts = new RelativeLayout[3];
    // Index is the tab number minus one, which switchTab relies on to pick the visible layout.
    tabLayouts[0] = (changePwdLayout = (RelativeLayout) findViewById(R.id.changePwdLayout));
    tabLayouts[1] = (changePtrnLayout = (RelativeLayout) findViewById(R.id.changePtrnLayout));
    tabLayouts[2] = (changeQuesLayout = (RelativeLayout) findViewById(R.id.changeQuesLayout));
    delButton = (ImageView) findViewById(R.id.imageViewDel2);
    addButton = (ImageView) findViewById(R.id.imageViewAdd1);
    submitPwdButton = (Button) findViewById(R.id.btnSubmitPwd);
    submitPatternButton = (Button) findViewById(R.id.btnSubmitPattern);
    submitQuestionButton = (Button) findViewById(R.id.btnSubmitQuestion);
    patternLayout = (RelativeLayout) findViewById(R.id.patternLayout);
    canvasLayout = (RelativeLayout) findViewById(R.id.canvasLayout);
    textColor = getResources().getColor(R.color.logintext_color);
    highlightColor = getResources().getColor(R.color.titlebar_hlcolor);
    titleColor = getResources().getColor(R.color.titlebar_color);
    // Line ids start at 1000, and clearCanvas resets them to the same value.
    lineId = 1000;
    currentTab = 1;
    isFirstPattern = true;
    canvasWidth = -1;
    questionCount = 0;
    unusedIconIndices = new ArrayList<Integer>();
    patternIcons = new ImageView[patternIconIds.length];
    for (int i = 0; i < patternIcons.length; i++) {
      // The unused list gets 0 to 8, matching the icon positions.
      patternIcons[i] = (ImageView) findViewById(patternIconIds[i]);
      unusedIconIndices.add(i);
    }
    currentPattern = savedPattern = confirmPattern = "";
    int[] spinnerIDs = {R.id.spinnerQues1, R.id.spinnerQues2, R.id.spinnerQues3};
    int[] answerIDs = {R.id.editTextAns1, R.id.editTextAns2, R.id.editTextAns3};
    int[] questionIDs = {R.id.layoutQues1, R.id.layoutQues2, R.id.layoutQues3};
    questionSpinners = new Spinner[spinnerIDs.length];
    answerFields = new EditText[answerIDs.length];
    questionLayouts = new LinearLayout[questionIDs.length];
    for (int i = 0; i < spinnerIDs.length; i++) {
      questionSpinners[i] = (Spinner) findViewById(spinnerIDs[i]);
      answerFields[i] = (EditText) findViewById(answerIDs[i]);
      questionLayouts[i] = (LinearLayout) findViewById(questionIDs[i]);
      // Each call sets questionCount again; every spinner uses the same list, so the final value
      // matches all three.
      setupSpinner(questionSpinners[i]);
    }
    inactiveAlpha = 0.5f;
    // Pattern submit stays disabled until a drawing starts on an icon.
    submitPatternButton.setEnabled(false);
    submitPatternButton.setAlpha(0.4f);
    ptrnTab.setAlpha(inactiveAlpha);
    quesTab.setAlpha(inactiveAlpha);
    // The listener instances hold no fields of their own; all of them read and write the
    // activity's shared state.
    submitPwdButton.setOnClickListener(new SubmitClickListener());
    submitPatternButton.setOnClickListener(new SubmitClickListener());
    submitQuestionButton.setOnClickListener(new SubmitClickListener());
    findViewById(R.id.imgVwBack).setOnClickListener(new SubmitClickListener());
    findViewById(R.id.textViewCancel).setOnTouchListener(new TabTouchListener());
    pwdTab.setOnTouchListener(new TabTouchListener());
    ptrnTab.setOnTouchListener(new TabTouchListener());
    quesTab.setOnTouchListener(new TabTouchListener());
    addButton.setOnTouchListener(new TabTouchListener());
    delButton.setOnTouchListener(new TabTouchListener());
    patternLayout.setOnTouchListener(new CanvasTouchListener());
  }

  /********** Fill a security question spinner with the question list **********/
  private void setupSpinner(Spinner s) {
    ArrayAdapter<CharSequence> securitycheckerListAdapter = ArrayAdapter.createFromResource(this,
        R.array.security_ques, R.layout.spinner_layout);
    // questionCount is the number of entries in the question array, the bound used when choosing
    // distinct questions.
    questionCount = securitycheckerListAdapter.getCount();
    securitycheckerListAdapter.setDropDownViewResource(R.layout.spinner_layout_login);
    s.setAdapter(securitycheckerListAdapter);
    s.setPopupBackgroundResource(android.R.drawable.dialog_holo_light_frame);
    s.setBackgroundResource(R.drawable.spinner_bg_blue);
  }

  /********** Save the security question to the database **********/
  private void saveQuestion(String id, String question, String answer) {
    // Builds a fresh type-3 record; it is updated when a record with this id already exists and
    // inserted otherwise, so repeated saves of "3a" do not add duplicates.
    CredentialRecord cr = new CredentialRecord();
    cr.setType(3);
    cr.setId(id);
    cr.setDetail(question);
    cr.setValue(hasher.encrypt(answer));
    if (dbHelper.findCredential(3, id) != null) {
      dbHelper.updateCredential(cr, -1, id);
    } else {
      dbHelper.insertCredential(cr);
    }
  }

  /********** Get the next other position other than the given spinner value **********/
  private int nextOtherPosition(Spinner spn) {
    int p1, p2;
    // Returns 0 unless the spinner is at 0, in which case it returns 1; with one question or none
    // the loop finds nothing and 0 is returned.
    p1 = spn.getSelectedItemPosition();
    for (p2 = 0; p2 < questionCount; p2++) {
      if (p2 != p1) {
        return p2;
      }
    }
    return 0;
  }

  /********** Transition from one tab layout to another **********/
  private void switchTab(int toTab) {
    // Width is measured on the first switch; each tab gets a third of it, and the highlight bar is
    // resized to one tab width.
    if (canvasWidth == -1) {
      // first call to this function - need to register the width
      canvasWidth = changePwdLayout.getWidth();
      tabWidth = canvasWidth / 3;
      View initlLine = findViewById(R.id.imageViewInitLine);
      initlLine.setVisibility(View.INVISIBLE);
      highlightLine.setVisibility(View.VISIBLE);
      RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(tabWidth,
          RelativeLayout.LayoutParams.MATCH_PARENT);
      highlightLine.setLayoutParams(p);
    }
    // All tabs are dimmed, then the target is raised to 0.8 below.
    pwdTab.setAlpha(inactiveAlpha);
    ptrnTab.setAlpha(inactiveAlpha);
    quesTab.setAlpha(inactiveAlpha);
    // Offsets scale with the distance between tabs: with canvasWidth 900 and tabWidth 300, going
    // from tab 1 to 3 passes -1800 for the password layout, 1800 for the question layout and 600
    // for the highlight. A switch to the current tab matches no case and only resets visibility.
    switch (currentTab) {
      case 1:
        switch (toTab) {
          case 2:
            AnimationUtils.animate(changePwdLayout, 1, 1, 0, 0, -canvasWidth,
                0, 300, 0, false);
            AnimationUtils.animate(changePtrnLayout, 1, 1, canvasWidth, 0, 0,
                0, 300, 0, false);
            AnimationUtils.animate(highlightLine, 1, 1, 0, 0, tabWidth, 0, 300,
                0, true);
            break;
          case 3:
            AnimationUtils.animate(changePwdLayout, 1, 1, 0, 0, -canvasWidth
                * 2, 0, 300, 0, false);
            AnimationUtils.animate(changePtrnLayout, 1, 1, canvasWidth, 0,
                -canvasWidth, 0, 300, 0, false);
            AnimationUtils.animate(changeQuesLayout, 1, 1, canvasWidth * 2, 0,
                0, 0, 300, 0, false);
            AnimationUtils.animate(highlightLine, 1, 1, 0, 0, tabWidth * 2, 0,
                300, 0, true);
            break;
        }
        break;
      case 2:
      switch (toTab) {
        case 1:
          AnimationUtils.animate(changePwdLayout, 1, 1, -canvasWidth, 0, 0, 0,
              300, 0, false);
          AnimationUtils.animate(changePtrnLayout, 1, 1, 0, 0, canvasWidth, 0,
              300, 0, false);
          AnimationUtils.animate(highlightLine, 1, 1, tabWidth, 0, 0, 0, 300,
              0, true);
          break;
        case 3:
          AnimationUtils.animate(changePtrnLayout, 1, 1, 0, 0, -canvasWidth,
              0, 300, 0, false);
          AnimationUtils.animate(changeQuesLayout, 1, 1, canvasWidth, 0, 0, 0,
              300, 0, false);
          AnimationUtils.animate(highlightLine, 1, 1, tabWidth, 0, tabWidth * 2,
              0, 300, 0, true);
          break;
      }
      break;
      case 3:
      switch (toTab) {
        case 1:
          AnimationUtils.animate(changePwdLayout, 1, 1, -canvasWidth * 2, 0,
              0, 0, 300, 0, false);
          AnimationUtils.animate(changePtrnLayout, 1, 1, -canvasWidth, 0,
              canvasWidth, 0, 300, 0, false);
          AnimationUtils.animate(changeQuesLayout, 1, 1, 0, 0, canvasWidth * 2,
              0, 300, 0, false);
          AnimationUtils.animate(highlightLine, 1, 1, tabWidth * 2, 0, 0, 0,
              300, 0, true);
          break;
        case 2:
          AnimationUtils.animate(changePtrnLayout, 1, 1, -canvasWidth, 0, 0, 0,
              300, 0, false);
          AnimationUtils.animate(changeQuesLayout, 1, 1, 0, 0, canvasWidth,
              0, 300, 0, false);
          AnimationUtils.animate(highlightLine, 1, 1, tabWidth * 2, 0, tabWidth,
              0, 300, 0, true);
          break;
      }
      break;
    }
    switch (toTab) {
      case 1:
        pwdTab.setAlpha(0.8f);
        break;
      case 2:
        ptrnTab.setAlpha(0.8f);
        break;
      case 3:
        quesTab.setAlpha(0.8f);
        break;
    }
    // Only the target layout stays visible; currentTab is updated last so the next call knows
    // which tab it starts from.
    changePwdLayout.setVisibility(View.INVISIBLE);
    changePtrnLayout.setVisibility(View.INVISIBLE);
    changeQuesLayout.setVisibility(View.INVISIBLE);
    tabLayouts[toTab - 1].setVisibility(View.VISIBLE);
    currentTab = toTab;
  }

  /********** Switch the visibility between two views **********/
  private void switchVisibility(ImageView v, int id) {
    // The newly shown icon gets its own TabTouchListener, since initViews registers only Add1 and
    // Del2.
    v.setVisibility(View.INVISIBLE);
    final ImageView shownIcon = findViewById(id);
    shownIcon.setOnTouchListener(new TabTouchListener());
    shownIcon.setVisibility(View.VISIBLE);
  }

  /********** Clear and reset all lines in the pattern canvas **********/
  private void clearCanvas() {
    // Removes every line, refills the unused list with all nine icons and resets lineId, so line
    // ids are reused from 1000.
    canvasLayout.removeAllViews();
    unusedIconIndices.clear();
    for (int i = 0; i < patternIcons.length; i++) {
      unusedIconIndices.add(i);
    }
    lineId = 1000;
  }

  /********** Check if the pointer has hit any unused icon **********/
  private int hitTestIcon(float x, float y) {
    // Scans unused icons in list order and returns the first icon index, not list position, whose
    // box contains the point, or -1 if none does.
    int i = 0;
    for (i = 0; i < unusedIconIndices.size(); i++) {
      int idx = unusedIconIndices.get(i);
      if (x >= patternIcons[idx].getX() && x < patternIcons[idx].getX() + patternIcons[idx].getWidth()
          && y >= patternIcons[idx].getY() && y < patternIcons[idx].getY() + patternIcons[idx].getWidth()) {
        return idx;
      }
    }
    return -1;
  }

  /********** Draw a line between two given points on the pattern canvas **********/
  private void drawLine(float x1, float y1, float x2, float y2) {
    float densityMultiplier = context.getResources().getDisplayMetrics().density;
    // Converts 6dp to pixels with rounding: at density 2.0 this is 12.0 + 0.5, cast down to 12.
    int w = (int) ((6.0F * densityMultiplier) + 0.5F); // 6dp in terms of pixel
    // density

    patternLine = new PatternLineView(this, x1, y1, x2, y2, textColor, w);
    patternLine.setId(lineId);
    canvasLayout.addView(patternLine);
  }

  /********** Select the status bar color for Lollipop and newer devices **********/
  @SuppressLint("InlinedApi")
  private void applyStatusBarColor() {
    // setStatusBarColor exists only from Lollipop on, and the bar colour applies only with
    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and the translucent flag cleared.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      Window window = getWindow();
      // clear FLAG_TRANSLUCENT_STATUS flag:
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.setStatusBarColor(getResources().getColor(R.color.notificationbar_color));
    }
  }

}
