/*
 * Hands out a Random that belongs to the calling thread, via the private RandomThreadLocal, so
 * different threads get different generator instances.
 */
package random;

import e3.KotlinIntrinsicsExcluded;

import java.util.Random;

public final class ThreadLocalRandomSource extends RandomSource {
    private final RandomThreadLocal perThreadRandom = new RandomThreadLocal();

    @Override
    public Random random() {
        Object objValue = perThreadRandom.get();
        KotlinIntrinsicsExcluded.checkNotNullExpressionValue(objValue, "implStorage.get()");
        return (Random) objValue;
    }
}
