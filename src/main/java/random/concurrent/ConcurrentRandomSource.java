/*
 * Returns the JDK's ThreadLocalRandom for the calling thread; the returned object should stay on
 * that thread rather than be handed to others, as ThreadLocalRandom expects.
 */
package random.concurrent;

import e3.KotlinIntrinsicsExcluded;

import random.RandomSource;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ConcurrentRandomSource extends RandomSource {
    @Override
    public Random random() {
        ThreadLocalRandom threadLocalRandom = ThreadLocalRandom.current();
        KotlinIntrinsicsExcluded.checkNotNullExpressionValue(threadLocalRandom, "current()");
        return threadLocalRandom;
    }
}
