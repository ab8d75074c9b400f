/*
 * Keeps a count and a Slot array. Subclasses read them through protected getters, and other code
 * through static accessors that take the holder.
 */
package app.layout;

public abstract class SlotHolder {
    private int count;
    private Slot[] slots;

    public static final int getCount(SlotHolder holder) {
        return holder.count;
    }

    public static final Slot[] getSlots(SlotHolder holder) {
        return holder.slots;
    }

    protected final int getCount() {
        return this.count;
    }

    protected final Slot[] getSlots() {
        return this.slots;
    }
}
