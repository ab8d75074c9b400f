/*
 * Four kinds of form field; declaration order fixes each constant's ordinal.
 */
package app.storage;

public enum FieldType {
    Input,
    Description,
    Dropdown,
    Toggle
}
