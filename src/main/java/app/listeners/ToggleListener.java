/*
 * Single callback that reports whether something was switched on or off.
 */
package app.listeners;

public interface ToggleListener {
    void onToggled(boolean enabled);
}
