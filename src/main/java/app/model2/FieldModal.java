/*
 * Describes one input field of an item form: an id, its FieldType, title, hint, current value, an
 * input type code and two flags, plus up to three Android Views attached to it. The strings and
 * the FieldType must be non-null; the three views may be null and are the only fields with
 * setters, so a model can be built first and bound to views later. Equality and hashing cover
 * every field including the views, so setting or replacing a view changes both its equality and
 * its hash.
 */
package app.model2;

import android.view.View;
import kotlin.jvm.internal.Intrinsics;
import app.storage.FieldType;

public final class FieldModal {
    /**
     * copyView, view and rootView are compared with View equality, which for Android views is
     * reference identity.
     */
    private View copyView;
    private FieldType fieldType;
    private String hint;
    private int id;
    private int inputType;
    private boolean isCustom;
    private boolean isPwdType;
    private View rootView;
    private String title;
    private String value;
    private View view;

    /**
     * Argument order matters: view sits between hint and value, copyView comes before rootView,
     * and the two booleans are isPwdType then isCustom.
     */
    public FieldModal(int id, FieldType fieldType, String title, String hint, View view, String value, int inputType, boolean isPwdType, boolean isCustom, View copyView, View rootView) {
        Intrinsics.checkNotNullParameter(fieldType, "fieldType");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(hint, "hint");
        Intrinsics.checkNotNullParameter(value, "value");
        this.id = id;
        this.fieldType = fieldType;
        this.title = title;
        this.hint = hint;
        this.view = view;
        this.value = value;
        this.inputType = inputType;
        this.isPwdType = isPwdType;
        this.isCustom = isCustom;
        this.copyView = copyView;
        this.rootView = rootView;
    }

    public final View getCopyView() {
        return this.copyView;
    }

    public final FieldType getFieldType() {
        return this.fieldType;
    }

    public final  String getHint() {
        return this.hint;
    }

    public final int getInputType() {
        return this.inputType;
    }

    public final View getRootView() {
        return this.rootView;
    }

    @Override
    public boolean equals( Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FieldModal)) {
            return false;
        }
        FieldModal dBItemFieldModel = (FieldModal) other;
        if (this.id != dBItemFieldModel.id) {
            return false;
        }
        if (this.fieldType != dBItemFieldModel.fieldType) {
            return false;
        }
        if (!Intrinsics.areEqual(this.title, dBItemFieldModel.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.hint, dBItemFieldModel.hint)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.view, dBItemFieldModel.view)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.value, dBItemFieldModel.value)) {
            return false;
        }
        if (this.inputType != dBItemFieldModel.inputType) {
            return false;
        }
        if (this.isPwdType != dBItemFieldModel.isPwdType) {
            return false;
        }
        if (this.isCustom != dBItemFieldModel.isCustom) {
            return false;
        }
        if (!Intrinsics.areEqual(this.copyView, dBItemFieldModel.copyView)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.rootView, dBItemFieldModel.rootView)) {
            return false;
        }
        return true;
    }

    public final String getTitle() {
        return this.title;
    }

    public final  String getValue() {
        return this.value;
    }

    public final View getView() {
        return this.view;
    }

    @Override
    public int hashCode() {
        // Fields are folded in declaration order with the usual 31 multiplier; each boolean counts
        // as 1 or 0 and each null view as 0.
        int hintHash = ((((((this.id * 31) + this.fieldType.hashCode()) * 31) + this.title.hashCode()) * 31) + this.hint.hashCode()) * 31;
        View view = this.view;
        int rootViewHash = 0;
        int inputTypeHash = (((((hintHash + (view == null ? 0 : view.hashCode())) * 31) + this.value.hashCode()) * 31) + this.inputType) * 31;
        int pwdTypeHash = (inputTypeHash + (this.isPwdType ? 1 : 0)) * 31;
        int customHash = (pwdTypeHash + (this.isCustom ? 1 : 0)) * 31;
        View copyView = this.copyView;
        int copyViewHash = (customHash + (copyView == null ? 0 : copyView.hashCode())) * 31;
        View rootView = this.rootView;
        if (rootView != null) {
            rootViewHash = rootView.hashCode();
        }
        // Example: for an otherwise unchanged field, setting rootView from null to a view whose
        // hash is h raises the result by exactly h, since rootView is added last without a
        // multiplier.
        return copyViewHash + rootViewHash;
    }

    public final boolean isCustom() {
        return this.isCustom;
    }

    public final boolean isPwdType() {
        return this.isPwdType;
    }

    /**
     * Changing any view through these setters changes equals and hashCode, so a FieldModal must
     * not be mutated while it is a key in a HashMap or a member of a HashSet.
     */
    public final void setCopyView( View view) {
        this.copyView = view;
    }

    public final void setRootView( View view) {
        this.rootView = view;
    }

    public final void setView( View view) {
        this.view = view;
    }

    @Override
    public String toString() {
        return "FieldModal(id=" + this.id + ", fieldType=" + this.fieldType + ", title=" + this.title + ", hint=" + this.hint + ", view=" + this.view + ", value=" + this.value + ", inputType=" + this.inputType + ", isPwdType=" + this.isPwdType + ", isCustom=" + this.isCustom + ", copyView=" + this.copyView + ", rootView=" + this.rootView + ")";
    }
}
