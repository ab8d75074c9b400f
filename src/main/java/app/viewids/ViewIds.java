/*
 * Exposes three view resource ids, a toolbar, a user-name text and a video view, as constants set
 * once at class initialization.
 */
package app.viewids;

import com.renrinix.passwordsecure.interaction.R;

public abstract class ViewIds {
    public static final int firstViewId;
    public static final int secondViewId;
    public static final int thirdViewId;

    static {
        firstViewId = R.id.video_toolbar;
        secondViewId = R.id.userNameText;
        thirdViewId = R.id.videoView;
    }
}
