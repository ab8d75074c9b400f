// Stand-in for com.ortiz.touchview.TouchImageView (the TouchImageView library, which no registry
// here serves): an ImageView with the constructors layout inflation uses; the preview dialog only
// sets a bitmap on it. Pinch-zoom is not reproduced.
package com.ortiz.touchview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class TouchImageView extends AppCompatImageView {
    public TouchImageView(Context context) {
        super(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
