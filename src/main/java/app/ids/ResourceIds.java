/*
 * Holds the layout resource id of the video bottom sheet as a constant.
 */
package app.ids;

import com.renrinix.passwordsecure.interaction.R;

public abstract class ResourceIds {
    public static final int fragmentLayoutId;

    static {
        fragmentLayoutId = R.layout.fragment_video_bottom_sheet;
    }
}
