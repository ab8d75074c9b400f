/*
 * Immutable search entry of an int icon, a non-null title and an int type, with value equality
 * over all three.
 */
package app.model2;

import kotlin.jvm.internal.Intrinsics;

public final class SearchItemModal {
    private int icon;
    private int intType;
    private String title;

    /**
     * Argument order is icon, title, type; the null check on title keeps hashCode from failing.
     */
    public SearchItemModal(int icon, String title, int intType) {
        Intrinsics.checkNotNullParameter(title, "title");
        this.icon = icon;
        this.title = title;
        this.intType = intType;
    }

    public final int getIcon() {
        return this.icon;
    }

    public final int getIntType() {
        return this.intType;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public boolean equals( Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SearchItemModal)) {
            return false;
        }
        SearchItemModal item = (SearchItemModal) other;
        if (this.icon != item.icon) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, item.title)) {
            return false;
        }
        if (this.intType != item.intType) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: icon 1, title "A" (hash 65) and type 3 give (1 * 31 + 65) * 31 + 3 = 2979.
        return (((this.icon * 31) + this.title.hashCode()) * 31) + this.intType;
    }

    @Override
    public String toString() {
        return "SearchItemModal(icon=" + this.icon + ", title=" + this.title + ", intType=" + this.intType + ")";
    }
}
