/*
 * Holds one shared static integer resource id, named as the default.
 */
package app.constants;

public abstract class ResourceIds {
    public static final int defaultResId = 2130968967;
}
