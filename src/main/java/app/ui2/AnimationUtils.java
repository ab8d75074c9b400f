/*
 * Runs short view animations on one View at a time (fades, fade plus scale about the centre, fade
 * plus translation) and sets the view's visibility to match the end state right after starting
 * them. The older-named helpers forward their arguments unchanged to fadeView and
 * fadeTranslateView, and every helper builds new Animation objects per call, so no state is shared
 * between calls.
 */
package app.ui2;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public abstract class AnimationUtils
{
    /**
     *
     * @param v view to apply animation
     */
    // The older screens' names for fadeView and fadeTranslateView.
    public static void animateAlpha(View v, float start, float end, int duration, int offset) { fadeView(v, start, end, duration, offset); }
    public static void fade(View v, float start, float end, int duration, int offset) { fadeView(v, start, end, duration, offset); }
    /**
     * Arguments pass straight through, so the x and y values are pixel offsets from the view's
     * laid-out position, and fillAfter decides whether the end state is kept.
     */
    public static void animate(View v, float start, float end, int startX, int startY, int endX, int endY, int duration, int offset, boolean fillAfter) {
        fadeTranslateView(v, start, end, startX, startY, endX, endY, duration, offset, fillAfter);
    }
    public static void slide(View v, float start, float end, int startX, int startY, int endX, int endY, int duration, int offset, boolean fillAfter) {
        fadeTranslateView(v, start, end, startX, startY, endX, endY, duration, offset, fillAfter);
    }

    /** Fades and scales a view about its centre; it ends visible unless it fades out to 0. */
    public static void fadeScale(View v, float start_opacity, float end_opacity, float start_scale, float end_scale, int anim_duration) {
        // With false each child keeps its own interpolator; the duration set below on the set
        // applies to both children, so opacity and scale change in step.
        AnimationSet anim_set = new AnimationSet(false);
        anim_set.addAnimation(new AlphaAnimation(start_opacity, end_opacity));
        // Pivots of 0.5 relative to self scale about the centre, so going from 0.8 to 1 grows the
        // view equally on every side.
        anim_set.addAnimation(new ScaleAnimation(start_scale, end_scale, start_scale, end_scale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        anim_set.setDuration(anim_duration);
        v.startAnimation(anim_set);
        v.setVisibility(end_opacity == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /** Brings a view in: it grows from nothing and fades in, after the offset. */
    public static void reveal(View v, int anim_duration, int anim_start_offset) {
        AnimationSet anim_set = new AnimationSet(false);
        anim_set.addAnimation(new AlphaAnimation(0, 1));
        anim_set.addAnimation(new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
        anim_set.setDuration(anim_duration);
        anim_set.setStartOffset(anim_start_offset);
        v.startAnimation(anim_set);
        v.setVisibility(View.VISIBLE);
    }
    public static void fadeView( View v, float start_opacity,float end_opacity,int anim_duration, int anim_start_offset )
    {
        Animation fadeIn = new AlphaAnimation(start_opacity, end_opacity);
        fadeIn.setDuration(anim_duration);
        fadeIn.setStartOffset(anim_start_offset);
        v.startAnimation(fadeIn);
        // Only an end opacity of exactly 1 gives VISIBLE; any other end, such as 0.5, makes the
        // view INVISIBLE.
        v.setVisibility(end_opacity == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     *
     * @param v view to apply animation
     */
    public static void fadeTranslateView( View v, float start_opacity,float end_opacity,
                                          int start_x_offset, int start_y_offset, int end_x_offset, int end_y_offset,
                                          int anim_duration, int anim_start_offset, boolean fill_after )
    {
        Animation fade_anim = new AlphaAnimation(start_opacity, end_opacity);
        fade_anim.setDuration(anim_duration);
        fade_anim.setStartOffset(anim_start_offset);

        // TranslateAnimation takes fromX, toX, fromY, toY, hence the reordered arguments; the
        // values are pixels relative to the view's own position.
        Animation trans_anim = new TranslateAnimation(start_x_offset, end_x_offset, start_y_offset, end_y_offset);
        trans_anim.setDuration(anim_duration);
        trans_anim.setStartOffset(anim_start_offset);

        // Duration and offset were set on each child rather than on the set, and false keeps their
        // interpolators separate.
        AnimationSet anim_set = new AnimationSet(false);
        anim_set.addAnimation(trans_anim);
        anim_set.addAnimation(fade_anim);

        // Without fill-after the view drops the end offset and opacity when the set finishes,
        // because view animations do not move the view itself.
        if( fill_after == true )
            anim_set.setFillAfter(true);

        v.startAnimation(anim_set);

        // Only an end of exactly 1 or 0 changes visibility; a partial end such as 0.5 keeps
        // whatever visibility the view already had.
        if( end_opacity == 1 )
            v.setVisibility(View.VISIBLE);
        else if( end_opacity == 0 )
            v.setVisibility(View.INVISIBLE);
    }
}
