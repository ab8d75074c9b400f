package app.model;

import e3.KotlinIntrinsicsExcluded;

/**
 * Pairs an icon resource with its name and size label; both strings must be non-null.
 */
public final class IconSpec {
    private int iconRes;
    private String iconName;
    private String iconSize;

    public IconSpec(int iconRes, String iconName, String iconSize) {
        KotlinIntrinsicsExcluded.checkNotNullParameter(iconName, "iconName");
        KotlinIntrinsicsExcluded.checkNotNullParameter(iconSize, "iconSize");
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
