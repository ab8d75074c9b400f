/*
 * Receives a position and whether its password check passed; ValidatePasswordSheet reports both.
 */
package app.listeners;

public interface ValidationListener {
    void onValidated(int position, boolean valid);
}
