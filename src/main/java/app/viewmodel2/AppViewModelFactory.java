/*
 * Singleton factory. b checks its arguments and asks ViewModelCreator to build the model, while a
 * and c pass the work to static helpers on p0_2.
 */
package app.viewmodel2;

import androidx.lifecycle.n0_2;
import androidx.lifecycle.o0_2;
import androidx.lifecycle.p0_2;

import e3.l_2;

public final class AppViewModelFactory implements o0_2.c_2 {
    public static final AppViewModelFactory INSTANCE = new AppViewModelFactory();

    private AppViewModelFactory() {
    }

    @Override
    public n0_2 a(Class modelClass) {
        return p0_2.b(this, modelClass);
    }

    @Override
    public n0_2 b(j3.b_2 modelClass, q0.a_2 extras) {
        l_2.f(modelClass, "modelClass");
        l_2.f(extras, "extras");
        // The extras are checked for null but not passed on to the creator.
        return ViewModelCreator.INSTANCE.create(c3.a_2.a(modelClass));
    }

    @Override
    public n0_2 c(Class modelClass, q0.a_2 extras) {
        return p0_2.c(this, modelClass, extras);
    }
}
