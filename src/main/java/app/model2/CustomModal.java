package app.model2;

import e3.KotlinIntrinsicsExcluded;

/**
 * Title plus an int type code. The title is required non-null.
 */
public final class CustomModal {
    private String title;
    private int type;

    public CustomModal(String title, int type) {
        KotlinIntrinsicsExcluded.checkNotNullParameter(title, "title");
        this.title = title;
        this.type = type;
    }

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
        CustomModal titleModal = (CustomModal) other;
        if (!KotlinIntrinsicsExcluded.areEqual(this.title, titleModal.title)) {
            return false;
        }
        if (this.type != titleModal.type) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // No null guard is needed because the constructor rejects a null title.
        return (this.title.hashCode() * 31) + this.type;
    }

    @Override
    public String toString() {
        return "CustomModal(title=" + this.title + ", type=" + this.type + ")";
    }
}
