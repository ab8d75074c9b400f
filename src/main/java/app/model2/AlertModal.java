/*
 * Immutable holder for the four strings of a two-button alert: a title, a message and the texts of
 * the positive and negative buttons. The constructor rejects null for each of them through
 * Kotlin's Intrinsics checks, so the getters, equals and hashCode can rely on non-null fields.
 * Equality and hashing compare all four strings by value, in declaration order.
 */
package app.model2;

import kotlin.jvm.internal.Intrinsics;

public final class AlertModal {
    private String title;
    private String message;
    private String positiveTxt;
    private String negativeTxt;

    /**
     * Throws at construction, naming the offending parameter, if any argument is null; with no
     * setters, the values then stay exactly as given.
     */
    public AlertModal(String title, String message, String positiveTxt, String negativeTxt) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(positiveTxt, "positiveTxt");
        Intrinsics.checkNotNullParameter(negativeTxt, "negativeTxt");
        this.title = title;
        this.message = message;
        this.positiveTxt = positiveTxt;
        this.negativeTxt = negativeTxt;
    }

    public final String getMessage()  {
        return this.message;
    }

    public final String getNegativeTxt()  {
        return this.negativeTxt;
    }

    public final String getPositiveTxt()  {
        return this.positiveTxt;
    }

    public final String getTitle()  {
        return this.title;
    }

    @Override
    public boolean equals( Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AlertModal)) {
            return false;
        }
        AlertModal alertModal = (AlertModal) other;
        if (!Intrinsics.areEqual(this.title, alertModal.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, alertModal.message)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.positiveTxt, alertModal.positiveTxt)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.negativeTxt, alertModal.negativeTxt)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier fold over title, message, positiveTxt and negativeTxt; calling
        // hashCode on each field directly cannot fail because the constructor forbids nulls.
        return (((((this.title.hashCode() * 31) + this.message.hashCode()) * 31) + this.positiveTxt.hashCode()) * 31) + this.negativeTxt.hashCode();
    }

    @Override
    public String toString() {
        return "AlertModal(title=" + this.title + ", message=" + this.message + ", positiveTxt=" + this.positiveTxt + ", negativeTxt=" + this.negativeTxt + ")";
    }
}
