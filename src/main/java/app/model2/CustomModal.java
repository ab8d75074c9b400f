/*
 * Immutable pair of a non-null title and an int type, with value equality on both.
 */
package app.model2;

import kotlin.jvm.internal.Intrinsics;

public final class CustomModal {
    private String title;
    private int type;

    /**
     * Rejects a null title, which keeps hashCode from dereferencing null; the int-first overload
     * delegates here, so both argument orders get the same check.
     */
    public CustomModal(String title, int type) {
        Intrinsics.checkNotNullParameter(title, "title");
        this.title = title;
        this.type = type;
    }

    // The item screens build it as (type, name) and read the title as name or label.
    public CustomModal(int type, String title) { this(title, type); }
    public final String getName() { return this.title; }
    public final String getLabel() { return this.title; }

    public final String getTitle()  {
        return this.title;
    }

    public final int getType() {
        return this.type;
    }

    @Override
    public boolean equals( Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CustomModal)) {
            return false;
        }
        CustomModal customModal = (CustomModal) other;
        if (!Intrinsics.areEqual(this.title, customModal.title)) {
            return false;
        }
        if (this.type != customModal.type) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: title "A" (hash 65) and type 2 give 65 * 31 + 2 = 2017.
        return (this.title.hashCode() * 31) + this.type;
    }

    @Override
    public String toString() {
        return "CustomModal(title=" + this.title + ", type=" + this.type + ")";
    }
}
