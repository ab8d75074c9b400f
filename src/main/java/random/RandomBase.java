/*
 * Defines the random-number operations and a DEFAULT instance that forwards every call to one
 * platform generator, obtained from PlatformSupport once when the class is initialized.
 */
package random;

import platform.PlatformSupport;
import runtime.ConstructorMarker;

import java.io.Serializable;

public abstract class RandomBase {
    public static final Default DEFAULT = new Default(null);

    /**
     * DEFAULT is built before this field is set, which works because Default looks the generator
     * up at call time, not in its constructor.
     */
    private static final RandomBase platformRandom = PlatformSupport.IMPLEMENTATIONS.defaultRandom();

    public static final RandomBase getPlatformRandom() {
        return platformRandom;
    }

    public abstract int nextInt();

    public abstract int nextIntUntil(int until);

    public static final class Default extends RandomBase implements Serializable {
        private Default() {
            super();
        }

        @Override
        public int nextInt() {
            return RandomBase.getPlatformRandom().nextInt();
        }

        @Override
        public int nextIntUntil(int until) {
            return RandomBase.getPlatformRandom().nextIntUntil(until);
        }

        // The marker argument is unused; it only distinguishes this public constructor.
        public Default(ConstructorMarker marker) {
            this();
        }
    }
}
