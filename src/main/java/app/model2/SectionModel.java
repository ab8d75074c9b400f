/*
 * Immutable description of one category section: its CategoryType, a title, two icon ints, and
 * base, light and dark theme colors. The constructor requires a non-null type and title, so
 * hashCode can call hashCode on both directly. Equality covers all seven fields; dbIcon and type
 * have no getter and are seen only through equals, hashCode and toString.
 */
package app.model2;

import kotlin.jvm.internal.Intrinsics;
import app.storage.CategoryType;

public final class SectionModel  {
    private CategoryType type;
    private int dbIcon;
    private int icon;
    private String title;
    private int themeColor;
    private int themeColorDark;
    private int themeColorLight;

    /**
     * Constructor order is icon before dbIcon and base, light, dark for the colors, unlike the
     * field declaration order; swapped ints compile without error.
     */
    public SectionModel(CategoryType categoryType, String title, int icon, int dbIcon, int themeColor, int themeColorLight, int themeColorDark) {
        Intrinsics.checkNotNullParameter(categoryType, "type");
        Intrinsics.checkNotNullParameter(title, "title");
        this.type = categoryType;
        this.title = title;
        this.icon = icon;
        this.dbIcon = dbIcon;
        this.themeColor = themeColor;
        this.themeColorLight = themeColorLight;
        this.themeColorDark = themeColorDark;
    }

    public final int getIcon() {
        return this.icon;
    }

    public final int getThemeColor() {
        return this.themeColor;
    }

    public final int getThemeColorDark() {
        return this.themeColorDark;
    }

    public final int getThemeColorLight() {
        return this.themeColorLight;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public boolean equals( Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SectionModel)) {
            return false;
        }
        SectionModel aPSectionModel = (SectionModel) other;
        // type is compared by reference with !=, while title goes through a null-tolerant equality
        // check.
        if (this.type != aPSectionModel.type) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, aPSectionModel.title)) {
            return false;
        }
        if (this.icon != aPSectionModel.icon) {
            return false;
        }
        if (this.dbIcon != aPSectionModel.dbIcon) {
            return false;
        }
        if (this.themeColor != aPSectionModel.themeColor) {
            return false;
        }
        if (this.themeColorLight != aPSectionModel.themeColorLight) {
            return false;
        }
        if (this.themeColorDark != aPSectionModel.themeColorDark) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds type, title, icon, dbIcon, themeColor, themeColorLight and themeColorDark with the
        // 31 multiplier in that order, covering the same fields as equals so equal sections hash
        // alike.
        return (((((((((((this.type.hashCode() * 31) + this.title.hashCode()) * 31) + this.icon) * 31) + this.dbIcon) * 31) + this.themeColor) * 31) + this.themeColorLight) * 31) + this.themeColorDark;
    }

    @Override
    public String toString() {
        return "SectionModel(type=" + this.type + ", title=" + this.title + ", icon=" + this.icon + ", dbIcon=" + this.dbIcon + ", themeColor=" + this.themeColor + ", themeColorLight=" + this.themeColorLight + ", themeColorDark=" + this.themeColorDark + ")";
    }
}
