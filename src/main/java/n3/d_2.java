/*
 * Abstract q1_2 subclass implementing l0_2; its public constructor ignores its argument.
 */
package n3;

import e3.g_2;

import m3.l0_2;
import m3.q1_2;

public abstract class d_2 extends q1_2 implements l0_2 {
    private d_2() {
    }

    public d_2(g_2 marker) {
        this();
    }
}
