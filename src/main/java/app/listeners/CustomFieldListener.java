/*
 * Receives a custom field's chosen type position and its entered title.
 */
package app.listeners;

public interface CustomFieldListener {
    void onFieldAdded(int fieldType, String title);
}
