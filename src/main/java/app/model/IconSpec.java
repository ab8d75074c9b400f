/*
 * Holds an icon's drawable resource id together with its name and size text, all set once in the
 * constructor and read back through getters.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

public final class IconSpec {
    private int iconRes;
    private String iconName;
    private String iconSize;

    public IconSpec(int iconRes, String iconName, String iconSize) {
        // The name and size must be non-null; a null fails here and names the parameter.
        Intrinsics.checkNotNullParameter(iconName, "iconName");
        Intrinsics.checkNotNullParameter(iconSize, "iconSize");
        this.iconRes = iconRes;
        this.iconName = iconName;
        this.iconSize = iconSize;
    }

    public final String getIconName() {
        return this.iconName;
    }

    public final String getIconSize() {
        return this.iconSize;
    }

    public final int getIconRes() {
        return this.iconRes;
    }
}
