/*
 * A shared zero-length v2.d_2 array for callers that need an empty one.
 */
package app.layout;

public abstract class EmptyArrays {
    public static final v2.d_2[] EMPTY_ARRAY = new v2.d_2[0];
}
