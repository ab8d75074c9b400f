package app.viewmodel2;

import e3.l_2;

public abstract class ModelKeys {
    /**
     * Returns whatever modelClass.a() gives, after a null check.
     */
    public static final String getModelName(j3.b_2 modelClass) {
        l_2.f(modelClass, "<this>");
        return modelClass.a();
    }
}
