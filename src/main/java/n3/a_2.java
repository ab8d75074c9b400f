/*
 * Implements s_2: c builds a c_2 from the main Looper through e_2.a, a returns a fixed constant,
 * and b returns a fixed hint about tests.
 */
package n3;

import android.os.Looper;

import java.util.List;

import m3.q1_2;

import r3.s_2;

public final class a_2 implements s_2 {
    @Override
    public q1_2 c(List list) {
        Looper mainLooper = Looper.getMainLooper();
        // Checked first so that a missing main looper fails with an explicit message.
        if (mainLooper == null) {
            throw new IllegalStateException("The main looper is not available");
        }
        return new c_2(e_2.a(mainLooper, true), null, 2, null);
    }

    @Override
    public int a() {
        return 1073741823;
    }

    @Override
    public String b() {
        return "For tests Dispatchers.setMain from kotlinx-coroutines-test module can be used";
    }
}
