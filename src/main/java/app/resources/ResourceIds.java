/*
 * Re-exports the view ID R.id.viewId as a static int constant.
 */
package app.resources;

import com.renrinix.passwordsecure.interaction.R;

public abstract class ResourceIds {

    public static final int viewId = R.id.viewId;

}
