/*
 * Stand-in for the help overlay library's MaterialShowcaseSequence (no registry here serves the
 * library): only the members this app calls. Written for this project; it is not the library's code.
 * It shows each item's text over the activity, one after another, under the configured mask colour;
 * the item's button goes on to the next. A sequence with an id is shown once only.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MaterialShowcaseSequence {
    private static final String PREFS = "material_showcaseview_prefs";

    private final Activity activity;
    private final String sequenceId;
    private final List<Object[]> items = new ArrayList<>();
    private ShowcaseConfig config = new ShowcaseConfig();
    private FrameLayout overlay;
    private int position;

    public MaterialShowcaseSequence(Activity activity) {
        this(activity, null);
    }

    public MaterialShowcaseSequence(Activity activity, String sequenceId) {
        this.activity = activity;
        this.sequenceId = sequenceId;
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View target, String content, String dismissText) {
        items.add(new Object[] {target, content, dismissText});
        return this;
    }

    public void start() {
        if (sequenceId != null && prefs().getBoolean(sequenceId, false)) return;
        position = 0;
        activity.getWindow().getDecorView().postDelayed(this::showCurrent, config.delay);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
    }

    private void showCurrent() {
        ViewGroup root = activity.findViewById(android.R.id.content);
        if (overlay != null) root.removeView(overlay);
        if (position >= items.size()) {
            overlay = null;
            if (sequenceId != null) prefs().edit().putBoolean(sequenceId, true).apply();
            return;
        }
        Object[] item = items.get(position);
        View target = (View) item[0];

        overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(config.maskColor);
        overlay.setClickable(true);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(48, 48, 48, 48);
        TextView text = new TextView(activity);
        text.setText((String) item[1]);
        text.setTextColor(0xFFFFFFFF);
        text.setTextSize(18);
        Button dismiss = new Button(activity);
        dismiss.setText((String) item[2]);
        dismiss.setOnClickListener(v -> {
            position++;
            showCurrent();
        });
        box.addView(text);
        box.addView(dismiss);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The text sits below the target where it can be seen, else in the middle of the screen.
        Rect bounds = new Rect();
        if (target != null && target.getGlobalVisibleRect(bounds)) {
            params.gravity = Gravity.TOP;
            params.topMargin = bounds.bottom;
        } else {
            params.gravity = Gravity.CENTER_VERTICAL;
        }
        overlay.addView(box, params);
        root.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
