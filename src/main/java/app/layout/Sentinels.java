/*
 * Three distinct b0_2 marker objects labelled NULL, UNINITIALIZED and DONE, kept as shared
 * constants.
 */
package app.layout;

import r3.b0_2;

public abstract class Sentinels {
    public static final b0_2 NULL_SENTINEL = new b0_2("NULL");
    public static final b0_2 UNINITIALIZED_SENTINEL = new b0_2("UNINITIALIZED");
    public static final b0_2 DONE_SENTINEL = new b0_2("DONE");
}
