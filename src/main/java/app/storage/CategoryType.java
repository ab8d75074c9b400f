/*
 * Four entry categories; declaration order fixes each constant's ordinal value.
 */
package app.storage;

public enum CategoryType {
    Website,
    Card,
    Images,
    Misc
}
