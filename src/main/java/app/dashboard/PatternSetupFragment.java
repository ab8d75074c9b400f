/*
 * Lets the user draw a pattern over nine icons, either to set one up with a draw-then-confirm pair
 * or to log in by matching a stored pattern. The inner touch listener turns touches into a string
 * of icon indices joined by '#', such as "0#4#8#", and draws line views for the joined segments
 * and the moving finger. It keeps a pool of icons not yet used in the current stroke. The Confirm
 * and Cancel handlers read that string and the stored steps, then report results through the
 * ContinueClickListener. The listener must be set before either button is pressed.
 */
package app.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.db.PasswordDatabaseHelper;
import app.db.PatternLineView;
import app.listeners.ContinueClickListener;
import app.model2.Base64Codec;
import app.model2.CredentialRecord;
import com.renrinix.passwordsecure.interaction.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PatternSetupFragment extends Fragment {

    /**
     * The arguments set this flag: true means log in against a stored pattern, false means set up
     * a new one.
     */
    private boolean isLogin;
    /**
     * When true the Cancel button is shown and may read as skip; when false it is hidden.
     */
    private boolean isLoginScreen;
    private ImageView[] patternIcons;
    /**
     * Pool of icon indices (0..8) not yet used in the current stroke; findIconAt only hits icons
     * still in this pool.
     */
    private ArrayList patternPoints;
    private int themeColor;
    /**
     * View id of the line being drawn; it starts at 1000 on each reset and goes up by one per
     * joined segment, so the line with the current id is always the one following the finger.
     */
    private int lineId;
    /**
     * Indices drawn so far, each followed by '#'; empty when no icon has been touched.
     */
    private String pattern;
    /**
     * Setup mode keeps the first entry here and the repeat in confirmPattern; the two must be
     * equal and non-empty before the pattern is passed on.
     */
    private String firstPattern;
    private String confirmPattern;
    private ContinueClickListener listener;
    /**
     * True until the first Confirm press in setup mode, which decides whether a press stores the
     * first or the repeat entry.
     */
    private boolean isFirstStep;
    /**
     * Holds the last toast so the next message can cancel it instead of queueing behind it.
     */
    private Toast toast;
    /**
     * View lookups by id, filled by findCachedView and emptied in onDestroyView.
     */
    public Map viewCache;

    public PatternSetupFragment() {
        this.patternPoints = new ArrayList();
        this.pattern = "";
        this.firstPattern = "";
        this.confirmPattern = "";
        this.isFirstStep = true;
        this.viewCache = new LinkedHashMap();
    }

    /**
     * In setup mode the first press stores the first entry, e.g. "0#1#2#". Since confirmPattern is
     * still "", no match is possible then, and because it is the first step no error shows. The
     * second press stores the repeat and passes the pattern on only if both match.
     */
    private final void handleConfirm() {
        PasswordDatabaseHelper db = new PasswordDatabaseHelper(this.requireContext());
        Base64Codec helper = new Base64Codec();

        if (!this.isLogin) {
            // Clears the drawn lines and refills the icon pool; pattern is untouched here, so it
            // can still be copied below.
            this.resetPattern();
            if (this.isFirstStep) {
                this.firstPattern = this.pattern;
            } else {
                this.confirmPattern = this.pattern;
            }

            this.pattern = "";
            Button btnUpdate = (Button)this.findCachedView(R.id.btnUpdate);
            btnUpdate.setText(this.getString(R.string.text_confirm));

            // The non-empty check stops two blank entries from counting as a match.
            if (this.firstPattern.equals(this.confirmPattern) && !this.firstPattern.equals("")) {
                RelativeLayout patternLayout = (RelativeLayout)this.findCachedView(R.id.patternLayout);
                btnUpdate = (Button)this.findCachedView(R.id.btnUpdate);
                this.listener.onContinueClick(this.isLogin, this.firstPattern, patternLayout, btnUpdate);
            } else if (!this.isFirstStep) {
                String message = this.getString(R.string.error_login7);
                this.showToast(message);
            }

            // From here on every press overwrites only confirmPattern.
            this.isFirstStep = false;
        } else {
            // Reads the first stored record from the database; its password holds the pattern in
            // encoded form, so it is decoded before the comparison.
            String loginPattern = ((CredentialRecord)db.getLogins(2).get(0)).getPassword();
            if (this.pattern.equals(helper.decode(loginPattern))) {
                // On a match the listener gets the stored encoded value, not the drawn string, and
                // no layout or button.
                ContinueClickListener.DefaultImpls.onContinueClick$default(this.listener, this.isLogin, loginPattern, (RelativeLayout)null, (Button)null, 12, (Object)null);
            } else {
                String message = this.getString(R.string.error_login8);
                this.showToast(message);
                // A failed login wipes the lines and both setup entries, so the next attempt
                // starts from step one.
                this.resetPattern();
                this.firstPattern = "";
                this.confirmPattern = "";
                this.isFirstStep = true;
            }
        }

    }

    /**
     * In login mode Cancel only reports a toggle. In setup mode it either skips setup, when the
     * button shows the literal "SKIP", or drops the current drawing and disables Confirm again.
     */
    private final void handleCancel() {
        boolean isLoginMode = this.isLogin;
        if (!isLoginMode) {
            Button btnCancel = (Button)this.findCachedView(R.id.btnCancel);
            if ("SKIP".equals(btnCancel.getText().toString())) {
                this.listener.onToggleChanged(this.isLogin);
                String message = this.getString(R.string.error_login6);
                this.showToast(message);
            } else if (this.firstPattern.equals("") && !this.pattern.equals("")) {
                this.firstPattern = "";
                this.pattern = "";
                this.resetPattern();
                this.disableView(this.findCachedView(R.id.btnUpdate));
            } else {
                // Otherwise the first entry stays and only the repeat is cleared.
                this.confirmPattern = "";
                this.pattern = "";
                this.resetPattern();
                this.disableView(this.findCachedView(R.id.btnUpdate));
            }
        } else {
            this.listener.onToggleChanged(true);
        }

    }

    /**
     * Puts the screen back to an empty grid: all line views go, all nine icons return to the pool,
     * and line ids restart at 1000.
     */
    private final void resetPattern() {
        ((RelativeLayout)this.findCachedView(R.id.lineLayout)).removeAllViews();
        this.patternPoints.clear();
        ImageView[] icons = this.patternIcons;

        int i = 0;

        for(int count = icons.length; i < count; ++i) {
            this.patternPoints.add(i);
        }

        this.lineId = 1000;
        // On the login screen Cancel reads as skip again until a new stroke is drawn.
        if (this.isLoginScreen) {
            Button btnCancel = (Button)this.findCachedView(R.id.btnCancel);
            btnCancel.setText(this.getString(R.string.text_skip));
        }

    }

    /**
     * Dims and disables a view; Confirm is enabled again by ACTION_UP once a stroke has at least
     * one icon.
     */
    private final void disableView(View v) {
        v.setAlpha(0.4F);
        v.setEnabled(false);
    }

    /**
     * Cancelling the old toast first means quick repeated errors replace each other rather than
     * stack up.
     */
    private final void showToast(String message) {
        Toast current = this.toast;
        if (current != null) {
            current.cancel();
        }

        this.toast = Toast.makeText(this.requireContext(), message, Toast.LENGTH_SHORT);
        current = this.toast;
        if (current != null) {
            current.show();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both flags stay false, which means setup mode with the Cancel button
        // hidden.
        Bundle args = this.getArguments();
        if (args != null) {
            this.isLogin = args.getBoolean("isLogin");
            this.isLoginScreen = args.getBoolean("isLoginScreen");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pattern, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed layout, so they must be dropped before a new
        // view is created.
        this.clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.themeColor = ContextCompat.getColor(this.requireContext(), R.color.app_theme_color);
        // The array order fixes each icon's index, and so the digits written into the pattern
        // string.
        this.patternIcons = new ImageView[]{(ImageView)this.findCachedView(R.id.patternIcon1), (ImageView)this.findCachedView(R.id.patternIcon2), (ImageView)this.findCachedView(R.id.patternIcon3), (ImageView)this.findCachedView(R.id.patternIcon4), (ImageView)this.findCachedView(R.id.patternIcon5), (ImageView)this.findCachedView(R.id.patternIcon6), (ImageView)this.findCachedView(R.id.patternIcon7), (ImageView)this.findCachedView(R.id.patternIcon8), (ImageView)this.findCachedView(R.id.patternIcon9)};
        int i = 0;

        // Fills the pool with 0..8, the same work resetPattern does later.
        for(int count = this.patternIcons.length; i < count; ++i) {
            this.patternPoints.add(i);
        }

        this.findCachedView(R.id.patternLayout).setOnTouchListener(new PatternTouchListener());
        Button button = (Button)this.findCachedView(R.id.btnUpdate);
        // Confirm starts disabled until something is drawn.
        this.disableView(button);
        if (!this.isLogin && this.isLoginScreen) {
            button = (Button)this.findCachedView(R.id.btnCancel);
            button.setText(this.getString(R.string.text_skip));
        }

        // In login mode on the login screen, Confirm is labelled as a login action.
        if (this.isLoginScreen && this.isLogin) {
            button = (Button)this.findCachedView(R.id.btnUpdate);
            button.setText(this.getString(R.string.text_login));
        }

        button = (Button)this.findCachedView(R.id.btnCancel);
        // Cancel is shown only on the login screen.
        button.setVisibility(this.isLoginScreen ? View.VISIBLE : View.GONE);
        this.findCachedView(R.id.btnUpdate).setOnClickListener(clicked -> this.handleConfirm());
        this.findCachedView(R.id.btnCancel).setOnClickListener(clicked -> this.handleCancel());
    }

    /**
     * Turns a single touch gesture into one stroke: down picks the start icon, each move redraws
     * the trailing line and joins any unused icon it crosses, and up removes the trailing line.
     */
    public final class PatternTouchListener implements View.OnTouchListener {
        /**
         * True only while a stroke that began on an icon is in progress.
         */
        private boolean isDrawing;

        private int indexNext;

        /**
         * Index of the last icon joined; segments and the trailing line start from its center.
         */
        private int currIndex;

        private float downX;
        private float downY;
        private float lastX;
        private float lastY;
        /**
         * Half the first icon's width, added to an icon's x and y to get its center, on the view
         * that all icons have the same width.
         */
        private float halfIconSize;

        private final void drawLine(float fromX, float fromY, float toX, float toY) {
            // Stroke width is 6 dp rounded to pixels, e.g. density 2.0 gives 12 + 0.5 = 12.5,
            // which becomes 12.
            int strokeWidth = (int)(6 * PatternSetupFragment.this.getResources().getDisplayMetrics().density + 0.5F);
            PatternLineView patternLineView = new PatternLineView(PatternSetupFragment.this.requireContext(), fromX, fromY, toX, toY, PatternSetupFragment.this.themeColor, strokeWidth);
            // The line takes the current lineId, so it can later be found and removed by that id
            // unless lineId moves past it.
            patternLineView.setId(PatternSetupFragment.this.lineId);
            ((RelativeLayout)PatternSetupFragment.this.findCachedView(R.id.lineLayout)).addView(patternLineView);
        }

        // Returns the still unused icon under (x, y), or -1 if there is none.
        private final int findIconAt(float x, float y) {
            int loop = 0;

            // Only indices still in the pool are checked, so an icon can join a stroke at most
            // once.
            for(int size = PatternSetupFragment.this.patternPoints.size(); loop < size; ++loop) {
                Object point = PatternSetupFragment.this.patternPoints.get(loop);
                int i = (Integer)point;
                ImageView[] icons = PatternSetupFragment.this.patternIcons;
                if (x >= icons[i].getX() && x < icons[i].getX() + (float)icons[i].getWidth()) {
                    // The vertical test also uses the width, so each hit area is a square as wide
                    // as the icon.
                    if (y >= icons[i].getY() && y < icons[i].getY() + (float)icons[i].getWidth()) {
                        return i;
                    }
                }
            }

            return -1;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.downX = event.getX();
                    this.downY = event.getY();
                    PatternSetupFragment.this.resetPattern();
                    // Integer division happens before the cast, e.g. width 75 gives 37.0, not
                    // 37.5.
                    this.halfIconSize = (float)(PatternSetupFragment.this.patternIcons[0].getWidth() / 2);
                    this.currIndex = this.findIconAt(this.downX, this.downY);
                    // A touch that misses every icon starts no stroke and leaves pattern as it
                    // was.
                    if (this.currIndex == -1) {
                        return true;
                    } else {
                        PatternSetupFragment.this.pattern = "";
                        // Removes by position, which indexOf finds; the start icon leaves the pool
                        // so it cannot be joined again.
                        PatternSetupFragment.this.patternPoints.remove(PatternSetupFragment.this.patternPoints.indexOf(this.currIndex));
                        this.isDrawing = true;
                        StringBuilder builder = new StringBuilder();
                        PatternSetupFragment fragment = PatternSetupFragment.this;
                        // For example, starting on the center icon gives "4#".
                        fragment.pattern = builder.append(this.currIndex).append('#').toString();
                        return true;
                    }
                case MotionEvent.ACTION_UP:
                    this.isDrawing = false;
                    // Any recorded icon enables Confirm and turns a skip label back into cancel.
                    if (PatternSetupFragment.this.pattern.length() > 0) {
                        Button btnUpdate = (Button)PatternSetupFragment.this.findCachedView(R.id.btnUpdate);
                        btnUpdate.setEnabled(true);
                        btnUpdate.setAlpha(1.0F);
                        Button btnCancel = (Button)PatternSetupFragment.this.findCachedView(R.id.btnCancel);
                        btnCancel.setText(PatternSetupFragment.this.getString(R.string.text_cancel));
                    }

                    if (this.currIndex != -1) {
                        // If the last move point equals the icon's top-left corner exactly, the
                        // line view is left in place.
                        if (this.lastX == PatternSetupFragment.this.patternIcons[this.currIndex].getX() && this.lastY == PatternSetupFragment.this.patternIcons[this.currIndex].getY()) {
                            return true;
                        }

                        RelativeLayout lines = (RelativeLayout)PatternSetupFragment.this.findCachedView(R.id.lineLayout);
                        // Otherwise the trailing line, which still holds the current lineId, is
                        // removed so only joined segments stay.
                        View danglingLine = PatternSetupFragment.this.requireView().findViewById(PatternSetupFragment.this.lineId);
                        lines.removeView(danglingLine);
                    }

                    return true;
                case MotionEvent.ACTION_MOVE:
                    this.lastX = event.getX();
                    this.lastY = event.getY();
                    RelativeLayout lineLayout = (RelativeLayout)PatternSetupFragment.this.findCachedView(R.id.lineLayout);
                    // The old trailing line is removed on every move, whether or not a stroke is
                    // active.
                    View lineView = PatternSetupFragment.this.requireView().findViewById(PatternSetupFragment.this.lineId);
                    lineLayout.removeView(lineView);
                    if (!this.isDrawing) {
                        return true;
                    } else {
                        ImageView[] icons = PatternSetupFragment.this.patternIcons;
                        // Draws a new trailing line from the current icon's center to the finger.
                        this.drawLine(icons[this.currIndex].getX() + this.halfIconSize, icons[this.currIndex].getY() + this.halfIconSize, this.lastX, this.lastY);
                        // The finger is over an unused icon, so the trailing line is swapped for a
                        // fixed segment between the two centers.
                        this.indexNext = this.findIconAt(this.lastX, this.lastY);
                        if (this.indexNext == -1) {
                            return true;
                        } else {
                            lineLayout = (RelativeLayout)PatternSetupFragment.this.findCachedView(R.id.lineLayout);
                            lineView = PatternSetupFragment.this.requireView().findViewById(PatternSetupFragment.this.lineId);
                            lineLayout.removeView(lineView);
                            PatternSetupFragment.this.patternPoints.remove(PatternSetupFragment.this.patternPoints.indexOf(this.indexNext));
                            float startX = icons[this.currIndex].getX() + this.halfIconSize;
                            float startY = icons[this.currIndex].getY() + this.halfIconSize;
                            float endX = icons[this.indexNext].getX() + this.halfIconSize;
                            float endY = icons[this.indexNext].getY() + this.halfIconSize;
                            this.drawLine(startX, startY, endX, endY);
                            PatternSetupFragment owner = PatternSetupFragment.this;
                            // Bumping the id keeps the new segment on screen, since later removals
                            // look only for the new id.
                            ++owner.lineId;
                            this.currIndex = this.indexNext;
                            StringBuilder patternBuilder = new StringBuilder();
                            // Adds the joined icon, e.g. "4#" becomes "4#2#".
                            owner.pattern = patternBuilder.append(owner.pattern).append(this.currIndex).append('#').toString();

                            return true;
                        }
                    }
                default:
                    return true;
            }
        }
    }

    /**
     * Returns a new fragment with no arguments, which is setup mode with Cancel hidden.
     */
    public final PatternSetupFragment newInstance() {
        return new PatternSetupFragment();
    }

    public final void setListener(ContinueClickListener listener) {
        this.listener = listener;
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Looks a view up once and caches it by id. It returns null when the fragment has no view or
     * the id is missing, and null results are not cached, so a later call tries again.
     */
    public View findCachedView(int id) {
        View result;
        Map cache = this.viewCache;
        View cached = (View)cache.get(id);
        if (cached == null) {
            result = this.getView();
            if (result == null) {
                cached = null;
            } else {
                View found = result.findViewById(id);
                cached = found;
                if (found == null) {
                    cached = null;
                } else {
                    cache.put(id, found);
                }
            }
        }

        result = cached;
        return result;
    }
}
