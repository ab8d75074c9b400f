/*
 * Lets the user either set up a nine-icon unlock pattern, drawn twice to confirm, or unlock with a
 * pattern already stored. PatternTouchListener turns a drag across the icon grid into a string of
 * icon indices each followed by '#', drawing PatternLineView segments on canvasLayout as it goes.
 * ButtonTouchListener acts on that string when Continue or Cancel is released. initViews fixes the
 * mode once, by whether the database holds any credential of type 2. In setup a matching pair is
 * passed through Base64Codec.encrypt, saved, and LoginSecQuesActivity opens; in login the stored
 * value is passed through decrypt and compared, and a match opens DashboardActivityNew.
 */
package com.renrinix.passwordsecure.interaction;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.db.PasswordDatabaseHelper;
import app.db.PatternLineView;
import app.model2.CredentialRecord;
import app.model2.Base64Codec;

import java.util.ArrayList;
import java.util.List;

public class LoginPatternActivity extends Activity {

    /**
     * patternLayout receives the touches; canvasLayout only holds the drawn line views, so
     * clearing it removes every line.
     */
    RelativeLayout patternLayout, canvasLayout;
    ImageView[] patternIcons;
    Context context;
    /**
     * Touch coordinates as reported to the listener on patternLayout, compared directly with the
     * icons' getX and getY.
     */
    float downX,downY,moveX,moveY;
    /**
     * lineId is the view id of the live line that follows the finger; it starts at 1000 and is
     * raised each time a segment is fixed, so fixed segments keep older ids and survive later
     * removals. lastIndex is -1 when a drag began off every icon.
     */
    int lineId,lastIndex,hitIndex,iconRadius,textColor,titleColor,highlightColor;
    /**
     * True from a touch-down on an icon until touch-up; moves only draw lines while it is set.
     */
    boolean patternActive;
    TextView cancelButton,continueButton;
    /**
     * currentPattern grows during a drag, for example "0#4#8#"; the other two hold the first and
     * confirming setup entries.
     */
    String currentPattern,firstPatternStr,secondPatternStr;
    boolean firstEntry,hasStoredPattern;
    PasswordDatabaseHelper database;
    Base64Codec patternHasher;
    Toast toast;
    PatternLineView patternLine;
    /**
     * Indices not yet in the current drag, so each icon can join a pattern at most once.
     */
    ArrayList<Integer> unusedIndices;
    /**
     * The position of an id in this array is the index written into the pattern string.
     */
    int patternIconIds[] = new int[]{R.id.patternIcon1,R.id.patternIcon2,R.id.patternIcon3,R.id.patternIcon4,
            R.id.patternIcon5,R.id.patternIcon6,R.id.patternIcon7,R.id.patternIcon8,R.id.patternIcon9};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginpattern_screen);
        applyStatusBarStyle();

        // Modifying the action bar
        ActionBar actionBar = getActionBar();
        if(actionBar!=null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.titlebar_color)));
            actionBar.setTitle(R.string.app_name);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        // Must be assigned before initViews, which calls context.getString.
        context = this;

        initViews();
    }
    @SuppressLint("InlinedApi")
    private void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The translucent status flag is cleared so the window can colour the status bar itself.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            window.setStatusBarColor(getResources().getColor(R.color.notificationbar_color));
        }
    }

    // Draws a line between two points
    private void drawLine(float startX,float startY,float endX,float endY) {
        // Converts 6 dp to pixels and rounds; at density 2.0 this gives (int)(12 + 0.5) = 12
        // pixels.
        int strokeWidth = (int)(6*context.getResources().getDisplayMetrics().density + 0.5f);
        patternLine = new PatternLineView(this,startX,startY,endX,endY,textColor,strokeWidth);
        // The id lets the move handler find and remove this line with findViewById(lineId).
        patternLine.setId(lineId);
        canvasLayout.addView(patternLine);
    }

    // Shows a simple toast
    private void showToast(String message) {
        // Cancelling the previous toast makes a new message replace it instead of queueing behind
        // it.
        if(toast!=null) toast.cancel();
        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    // Returns the index of a not yet selected icon at the given point, or -1
    private int findIconAt(float x,float y) {
        // Only unused icons are tested, with right and bottom edges exclusive; an icon at x = 100
        // with width 80 covers 100 to just under 180. The vertical test also uses getWidth,
        // treating each icon as a square.
        for(int i=0;i<unusedIndices.size();i++) {
            int index = unusedIndices.get(i);
            if( (x >= patternIcons[index].getX() && x < patternIcons[index].getX()+patternIcons[index].getWidth()) &&
                    (y >= patternIcons[index].getY() && y < patternIcons[index].getY()+patternIcons[index].getWidth())) {
                return index;
            }
        }
        return -1;
    }

    class PatternTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    // Each touch-down starts a fresh drawing by clearing lines and refilling the
                    // unused indices.
                    resetPattern();
                    // Icon size is read here because view widths are known only after layout.
                    iconRadius = patternIcons[0].getWidth()/2;
                    lastIndex = findIconAt(downX,downY);
                    if(lastIndex!=-1) {
                        currentPattern = "";
                        // indexOf is needed because remove(int) on an ArrayList<Integer> removes
                        // by position, not by value. Touching icon 4 first gives "4#".
                        unusedIndices.remove(unusedIndices.indexOf(lastIndex));
                        patternActive = true;
                        currentPattern += lastIndex+"#";
                    } else {
                        // The cleared drawing is dropped too, and Continue waits for a new one.
                        currentPattern = "";
                        continueButton.setEnabled(false);
                        continueButton.setAlpha(0.4f);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveX = event.getX();
                    moveY = event.getY();
                    // The previous line following the finger is removed before a new one is drawn
                    // from the last icon's centre to the finger.
                    canvasLayout.removeView(findViewById(lineId));
                    if(patternActive) {
                        drawLine(patternIcons[lastIndex].getX()+iconRadius,
                                patternIcons[lastIndex].getY()+iconRadius,
                                moveX, moveY);
                        hitIndex = findIconAt(moveX,moveY);
                        // Entering another unused icon swaps the moving line for a fixed
                        // centre-to-centre segment, keeps it by raising lineId, and appends the
                        // index, so "4#" becomes "4#5#".
                        if(hitIndex!=-1) {
                            canvasLayout.removeView(findViewById(lineId));
                            unusedIndices.remove(unusedIndices.indexOf(hitIndex));
                            drawLine(patternIcons[lastIndex].getX()+iconRadius,
                                    patternIcons[lastIndex].getY()+iconRadius,
                                    patternIcons[hitIndex].getX()+iconRadius,
                                    patternIcons[hitIndex].getY()+iconRadius);
                            lineId++;
                            lastIndex = hitIndex;
                            currentPattern += lastIndex+"#";
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    patternActive = false;
                    // Continue is enabled only if the drag started on an icon, and Cancel then
                    // shows the cancel text instead of the skip text.
                    if(!currentPattern.equals("")) {
                        continueButton.setEnabled(true);
                        continueButton.setAlpha(1.0f);
                        cancelButton.setText(context.getString(R.string.text_cancel));
                    }
                    if(lastIndex != -1) {
                        // Removes the trailing line that follows the finger, unless the last move
                        // point equals the last icon's top-left corner; fixed segments have lower
                        // ids and stay.
                        if(moveX!=patternIcons[lastIndex].getX()||moveY!=patternIcons[lastIndex].getY()) {
                            canvasLayout.removeView(findViewById(lineId));
                        }
                    }
                    break;
            }
            return true;
        }
    }


    class ButtonTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Pressing highlights the button; its action runs only on release.
            if(event.getAction() == MotionEvent.ACTION_DOWN)
                view.setBackgroundColor(highlightColor);
            else if(event.getAction() == MotionEvent.ACTION_UP) {
                view.setBackgroundColor(titleColor);
                switch(view.getId()) {
                    case R.id.textViewContinue:
                        if(!hasStoredPattern) {
                            // Setup mode: the first press stores the drawing as the first entry,
                            // and every later press stores it as the confirmation.
                            resetPattern();
                            if(firstEntry) {
                                firstPatternStr = currentPattern;
                            }
                            else {
                                secondPatternStr = currentPattern;
                            }
                            currentPattern = "";
                            continueButton.setText(context.getString(R.string.text_confirm));
                            // Saving needs two equal, non-empty entries. Drawing "0#1#2#" twice
                            // runs like this: the first press leaves the confirmation "" with no
                            // toast, and the second press matches and saves.
                            if(firstPatternStr.equals(secondPatternStr)&&(!firstPatternStr.equals(""))) {
                                // Storing pattern
                                CredentialRecord pattern = new CredentialRecord();
                                // Type 2 is the same value that initViews counts and the login
                                // branch reads.
                                pattern.setType(2);
                                pattern.setCode("2a");
                                pattern.setKey("Pattern");
                                pattern.setValue(patternHasher.encrypt(firstPatternStr));
                                database.addCredential(pattern);
                                Intent loginSecHome = new Intent(LoginPatternActivity.this, LoginSecQuesActivity.class);
                                startActivity(loginSecHome);
                                finish();
                            }
                            else {
                                // On a mismatch the first entry is kept, so later confirmations
                                // are compared against it again.
                                if(!firstEntry)
                                    showToast("Pattern Mismatched");
                            }
                            firstEntry = false;
                        }
                        else {
                            // Login mode: hasStoredPattern was set only when at least one type 2
                            // record existed, and its first record is used.
                            List<CredentialRecord> list = database.getCredentials(2);
                            String value = list.get(0).getValue();
                            // The stored value is decrypted and compared, as a string, with the
                            // index string just drawn.
                            if(currentPattern.equals(patternHasher.decrypt(value))) {
                                Intent loginSecHome = new Intent(LoginPatternActivity.this, DashboardActivityNew.class);
                                startActivity(loginSecHome);
                                finish();
                            }
                            else {
                                showToast("Invalid Credentials!");
                                resetPattern();
                                firstPatternStr = "";
                                secondPatternStr = "";
                                firstEntry = true;
                            }
                        }
                        break;
                    case R.id.textViewCancel:
                        if(!hasStoredPattern) {
                            // Matches only when the button text equals the literal "SKIP";
                            // resetPattern and initViews set it from R.string.text_skip, and a
                            // completed drag switches it to R.string.text_cancel.
                            if(cancelButton.getText().toString().equals("SKIP")) {
                                Intent loginSecHome = new Intent(LoginPatternActivity.this, LoginSecQuesActivity.class);
                                startActivity(loginSecHome);
                                finish();
                                showToast("Pattern not recorded");
                                break;
                            }
                            // Before any first entry, Cancel discards the current drawing and
                            // disables Continue; afterwards it clears only the confirmation,
                            // keeping the first entry.
                            if(firstPatternStr.equals("")&&(!currentPattern.equals(""))) {
                                currentPattern = "";
                                continueButton.setEnabled(false);
                                continueButton.setAlpha(0.4f);
                            }
                            else {
                                secondPatternStr = currentPattern = "";
                            }
                            resetPattern();
                            break;
                        }
                        // In login mode Cancel simply closes the screen.
                        finish();
                        break;
                }
            }
            return true;
        }
    }

    /**
     * Clears all lines, makes all nine indices unused again, restarts line ids at 1000 and
     * restores the skip label; currentPattern is left as it is.
     */
    private void resetPattern() {
        canvasLayout.removeAllViews();
        unusedIndices.clear();
        for(int i=0;i<patternIcons.length;i++) unusedIndices.add(i);
        lineId = 1000;
        cancelButton.setText(context.getString(R.string.text_skip));
    }

    private void initViews() {
        patternLayout = (RelativeLayout) findViewById(R.id.patternLayout);
        canvasLayout = (RelativeLayout) findViewById(R.id.canvasLayout);
        patternIcons = new ImageView[patternIconIds.length];

        patternLayout.setOnTouchListener(new PatternTouchListener());
        lineId = 1000;
        unusedIndices = new ArrayList<Integer>();
        for(int i=0;i<patternIcons.length;i++) {
            patternIcons[i] = (ImageView) findViewById(patternIconIds[i]);
            unusedIndices.add(i);
        }
        currentPattern = secondPatternStr = firstPatternStr = "";
        cancelButton = (TextView) findViewById(R.id.textViewCancel);
        continueButton = (TextView) findViewById(R.id.textViewContinue);
        continueButton.setOnTouchListener(new ButtonTouchListener());
        cancelButton.setOnTouchListener(new ButtonTouchListener());
        cancelButton.setText(context.getString(R.string.text_skip));
        continueButton.setEnabled(false);
        continueButton.setAlpha(0.4f);
        database = new PasswordDatabaseHelper(this);
        patternHasher = new Base64Codec();
        // A placeholder toast gives showToast something to cancel on its first call.
        toast = new Toast(context);
        firstEntry = true;
        // The mode is decided once here and does not change while the screen is open.
        hasStoredPattern = database.getCredentialCount(2)!=0;
        textColor = getResources().getColor(R.color.logintext_color);
        titleColor = getResources().getColor(R.color.titlebar_color);
        highlightColor = getResources().getColor(R.color.titlebar_hlcolor);
    }

}
